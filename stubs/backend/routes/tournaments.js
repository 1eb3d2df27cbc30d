// Stub backend routes (plain in-memory stand-in for the app's backend): club-internal tournaments (standard and
// mini championships), their classes, internal and external participants, groups (filled round-robin from the
// participants), all-pairs group matches, set results, tables numbered in turn, knockout matches, stages,
// pools, doubles pairings and the internal statistics ranking counted from the stored results.
// Every write sends 'tournament:changed' to the club's socket room.
'use strict';

module.exports = (api) => {
  const { state, nextId, nowIso, httpError, requireClubRight, emitToClub } = api;
  state.tournaments = state.tournaments || []; // {id, clubId, name, date, type, winningSets, allowsExternal, miniChampionshipYear, location, ...}
  state.tournamentClasses = state.tournamentClasses || []; // {id, tournamentId, name, hasDoubles}
  state.tournamentParticipants = state.tournamentParticipants || []; // {id, tournamentId, clubMemberId, classId, groupId, seeded, gaveUp}
  state.tournamentExternals = state.tournamentExternals || []; // {id, tournamentId, firstName, lastName, classId, groupId, seeded, gaveUp}
  state.tournamentGroups = state.tournamentGroups || []; // {id, tournamentId, classId, groupNumber}
  state.tournamentMatches = state.tournamentMatches || []; // {id, tournamentId, groupId, classId, groupRound, round, player1Id, player2Id, isFinished, isActive, tableNumber, results: [{set, p1, p2}]}
  state.tournamentPairings = state.tournamentPairings || []; // {id, tournamentId, classId, player1Id, player2Id}
  state.tournamentStages = state.tournamentStages || {}; // tournamentId -> {stages, advancement}
  state.tournamentPools = state.tournamentPools || []; // {tournamentId, classIds}
  state.members = state.members || [];

  const read = requireClubRight('tournaments', 'read');
  const write = requireClubRight('tournaments', 'write');
  const num = (v) => (v === undefined || v === null || v === '' ? null : Number(v));
  const bool = (v, dflt = false) => (v === undefined || v === null ? dflt : v === true || v === 'true' || v === 1 || v === '1');

  function findTournament(clubId, tournamentId) {
    const t = state.tournaments.find((x) => x.id === Number(tournamentId) && x.clubId === Number(clubId));
    if (!t) throw httpError(404, 'Turnier nicht gefunden');
    return t;
  }
  // Body-addressed calls name the tournament as tournamentId (or id).
  const bodyTournament = (req) => findTournament(req.club.id, req.body.tournamentId ?? req.body.id);
  const changed = (t) => emitToClub(t.clubId, 'tournament:changed', { tournamentId: t.id });

  function detailJson(t) {
    return {
      id: t.id, name: t.name, date: t.date, type: t.type, clubId: t.clubId, winningSets: t.winningSets,
      allowsExternal: t.allowsExternal, miniChampionshipYear: t.miniChampionshipYear, numberOfTables: t.numberOfTables,
      numberOfGroups: t.numberOfGroups, advancingPerGroup: t.advancingPerGroup, isDoublesTournament: t.isDoublesTournament,
      bestOfEndroundSize: t.bestOfEndroundSize, status: t.status,
    };
  }
  const summaryJson = (t) => ({
    id: t.id, name: t.name, date: t.date, type: t.type, allowsExternal: t.allowsExternal,
    miniChampionshipYear: t.miniChampionshipYear, location: t.location,
  });

  const memberOf = (p) => state.members.find((m) => m.id === p.clubMemberId);
  function participantJson(p) {
    const m = memberOf(p);
    return {
      id: p.id, tournamentId: p.tournamentId, clubMemberId: p.clubMemberId, classId: p.classId, groupId: p.groupId,
      seeded: p.seeded, gaveUp: p.gaveUp,
      member: m ? { id: m.id, firstName: m.firstName, lastName: m.lastName } : null,
    };
  }
  const externalJson = (e) => ({ id: e.id, firstName: e.firstName, lastName: e.lastName, classId: e.classId, groupId: e.groupId, seeded: e.seeded, gaveUp: e.gaveUp });

  // Internal and external participants share one id space (nextId), so a player id names either.
  function players(t) {
    return [
      ...state.tournamentParticipants.filter((p) => p.tournamentId === t.id).map((p) => ({ row: p, external: false })),
      ...state.tournamentExternals.filter((e) => e.tournamentId === t.id).map((e) => ({ row: e, external: true })),
    ];
  }
  function playerName(playerId) {
    const p = state.tournamentParticipants.find((x) => x.id === playerId);
    if (p) {
      const m = memberOf(p);
      return m ? { firstName: m.firstName, lastName: m.lastName } : { firstName: '', lastName: `#${p.id}` };
    }
    const e = state.tournamentExternals.find((x) => x.id === playerId);
    return e ? { firstName: e.firstName, lastName: e.lastName } : null;
  }
  function matchJson(m) {
    return {
      id: m.id, tournamentId: m.tournamentId, groupId: m.groupId, classId: m.classId, groupRound: m.groupRound,
      round: m.round, player1Id: m.player1Id, player2Id: m.player2Id, isFinished: m.isFinished, isActive: m.isActive,
      result: m.result, tableNumber: m.tableNumber, player1: playerName(m.player1Id), player2: playerName(m.player2Id),
      tournamentResults: m.results.slice().sort((a, b) => a.set - b.set)
        .map((r) => ({ set: r.set, pointsPlayer1: r.p1, pointsPlayer2: r.p2 })),
    };
  }
  const matchesOf = (t) => state.tournamentMatches.filter((m) => m.tournamentId === t.id);
  const groupsOf = (t) => state.tournamentGroups.filter((g) => g.tournamentId === t.id)
    .sort((a, b) => (a.classId ?? 0) - (b.classId ?? 0) || a.groupNumber - b.groupNumber);

  function setsWon(m) {
    let a = 0;
    let b = 0;
    for (const r of m.results) {
      if (r.p1 > r.p2) a += 1;
      else if (r.p2 > r.p1) b += 1;
    }
    return [a, b];
  }

  // Group table from the finished group matches: wins, then set difference, then point difference.
  function groupTable(t, g) {
    const members = players(t).filter((p) => p.row.groupId === g.id);
    const rows = members.map((p) => ({ id: p.row.id, wins: 0, setsWon: 0, setsLost: 0, pointsWon: 0, pointsLost: 0 }));
    const byId = new Map(rows.map((r) => [r.id, r]));
    for (const m of matchesOf(t).filter((x) => x.groupId === g.id && x.isFinished)) {
      const r1 = byId.get(m.player1Id);
      const r2 = byId.get(m.player2Id);
      if (!r1 || !r2) continue;
      const [a, b] = setsWon(m);
      r1.setsWon += a; r1.setsLost += b; r2.setsWon += b; r2.setsLost += a;
      for (const s of m.results) {
        r1.pointsWon += s.p1; r1.pointsLost += s.p2; r2.pointsWon += s.p2; r2.pointsLost += s.p1;
      }
      if (a > b) r1.wins += 1;
      else if (b > a) r2.wins += 1;
    }
    rows.sort((x, y) => y.wins - x.wins || (y.setsWon - y.setsLost) - (x.setsWon - x.setsLost)
      || (y.pointsWon - y.pointsLost) - (x.pointsWon - x.pointsLost) || x.id - y.id);
    return rows.map((r, i) => ({ ...r, position: i + 1 }));
  }
  function groupsJson(t) {
    return groupsOf(t).map((g) => ({
      id: g.id,
      classId: g.classId,
      groupNumber: g.groupNumber,
      participants: groupTable(t, g).map((r) => {
        const n = playerName(r.id) || {};
        return {
          id: r.id, name: `${n.firstName || ''} ${n.lastName || ''}`.trim(), position: r.position,
          setsWon: r.setsWon, setsLost: r.setsLost, pointsWon: r.pointsWon, pointsLost: r.pointsLost,
        };
      }),
    }));
  }

  // Classes the groups are made for: the tournament's classes, or one class-less set.
  function classKeys(t) {
    const classes = state.tournamentClasses.filter((c) => c.tournamentId === t.id).map((c) => c.id);
    return classes.length ? classes : [null];
  }
  function createGroups(t, count) {
    const n = Math.max(1, Number(count) || t.numberOfGroups || 1);
    for (const classId of classKeys(t)) {
      const existing = state.tournamentGroups.filter((g) => g.tournamentId === t.id && g.classId === classId).length;
      for (let i = existing + 1; i <= n; i += 1) state.tournamentGroups.push({ id: nextId(), tournamentId: t.id, classId, groupNumber: i });
    }
    t.numberOfGroups = n;
  }
  // Round-robin fill: seeded first, then in order of entry; player i goes to group i mod n of its class.
  function fillGroups(t) {
    if (!groupsOf(t).length) createGroups(t, t.numberOfGroups || 1);
    const keys = classKeys(t);
    for (const classId of keys) {
      const groups = groupsOf(t).filter((g) => g.classId === classId);
      const list = players(t)
        .filter((p) => (keys.length === 1 && classId === null) || p.row.classId === classId || (p.row.classId == null && classId === keys[0]))
        .filter((p) => !p.row.gaveUp)
        .sort((a, b) => Number(!!b.row.seeded) - Number(!!a.row.seeded) || a.row.id - b.row.id);
      list.forEach((p, i) => { p.row.groupId = groups[i % groups.length].id; });
    }
  }
  // All pairs of each group that have no match yet; groupRound counts the pairs in turn.
  function createGroupMatches(t) {
    for (const g of groupsOf(t)) {
      const ids = players(t).filter((p) => p.row.groupId === g.id).map((p) => p.row.id);
      let round = matchesOf(t).filter((m) => m.groupId === g.id).length;
      for (let i = 0; i < ids.length; i += 1) {
        for (let j = i + 1; j < ids.length; j += 1) {
          const exists = matchesOf(t).some((m) => m.groupId === g.id
            && ((m.player1Id === ids[i] && m.player2Id === ids[j]) || (m.player1Id === ids[j] && m.player2Id === ids[i])));
          if (exists) continue;
          round += 1;
          state.tournamentMatches.push({
            id: nextId(), tournamentId: t.id, groupId: g.id, classId: g.classId, groupRound: round, round: 'group',
            player1Id: ids[i], player2Id: ids[j], isFinished: false, isActive: false, result: null, tableNumber: null, results: [],
          });
        }
      }
    }
  }
  function findMatch(t, matchId) {
    const m = state.tournamentMatches.find((x) => x.id === Number(matchId) && x.tournamentId === t.id);
    if (!m) throw httpError(404, 'Spiel nicht gefunden');
    return m;
  }
  const bodyMatch = (req, t) => findMatch(t, req.body.matchId ?? req.body.id);

  // ---------------------------------------------------------------------------------------------------
  // Tournaments
  // ---------------------------------------------------------------------------------------------------
  api.get('/api/tournament/:clubId', read, (req) => state.tournaments
    .filter((t) => t.clubId === req.club.id && (req.query.type !== 'mini' || t.miniChampionshipYear != null))
    .map(summaryJson));

  api.get('/api/tournament/:clubId/:tournamentId', read, (req) => detailJson(findTournament(req.club.id, req.params.tournamentId)));

  api.post('/api/tournament', write, (req) => {
    const b = req.body;
    const date = String(b.date ?? '').trim();
    if (!date) throw httpError(400, 'Bitte Datum eingeben');
    const t = {
      id: nextId(), clubId: req.club.id, name: String(b.name ?? '').trim() || date, date, type: null,
      winningSets: Math.max(1, num(b.winningSets) ?? 3), allowsExternal: bool(b.allowsExternal),
      miniChampionshipYear: null, location: null, numberOfTables: null, numberOfGroups: null, advancingPerGroup: null,
      isDoublesTournament: bool(b.isDoublesTournament), bestOfEndroundSize: null, status: 'setup', createdAt: nowIso(),
    };
    state.tournaments.push(t);
    changed(t);
    return detailJson(t);
  });

  api.post('/api/tournament/mini', write, (req) => {
    const b = req.body;
    const location = String(b.location ?? '').trim();
    const date = String(b.date ?? '').trim();
    const year = num(b.year);
    if (!location || !date) throw httpError(400, 'Ort und Datum eingeben');
    if (year === null || !(year >= 2000 && year <= 2100)) throw httpError(400, 'Jahr ungültig');
    const t = {
      id: nextId(), clubId: req.club.id, name: `Minimeisterschaft ${year} ${location}`, date, type: null,
      winningSets: Math.max(1, num(b.winningSets) ?? 1), allowsExternal: false, miniChampionshipYear: year, location,
      numberOfTables: null, numberOfGroups: null, advancingPerGroup: null, isDoublesTournament: false,
      bestOfEndroundSize: null, status: 'setup', createdAt: nowIso(),
    };
    state.tournaments.push(t);
    changed(t);
    return detailJson(t);
  });

  api.put('/api/tournament/:clubId/:tournamentId', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    const b = req.body;
    if (b.name !== undefined && b.name !== null) t.name = String(b.name).trim() || t.name;
    if (b.date !== undefined && b.date !== null) t.date = String(b.date).trim() || t.date;
    if (b.winningSets !== undefined && b.winningSets !== null) t.winningSets = Math.max(1, Number(b.winningSets));
    if (b.numberOfTables !== undefined) t.numberOfTables = num(b.numberOfTables);
    if (b.isDoublesTournament !== undefined && b.isDoublesTournament !== null) t.isDoublesTournament = bool(b.isDoublesTournament);
    changed(t);
    return detailJson(t);
  });

  api.post('/api/tournament/modus', write, (req) => {
    const t = bodyTournament(req);
    const type = String(req.body.type ?? '');
    if (type !== 'groups' && type !== 'knockout') throw httpError(400, 'Ungültiger Modus');
    t.type = type;
    if (req.body.numberOfGroups != null) t.numberOfGroups = Math.max(1, Number(req.body.numberOfGroups));
    if (req.body.advancingPerGroup != null) t.advancingPerGroup = Math.max(1, Number(req.body.advancingPerGroup));
    changed(t);
  });

  // ---------------------------------------------------------------------------------------------------
  // Groups
  // ---------------------------------------------------------------------------------------------------
  api.get('/api/tournament/groups', read, (req) => groupsJson(findTournament(req.club.id, req.query.tournamentId)));

  api.put('/api/tournament/groups', write, (req) => {
    const t = bodyTournament(req);
    createGroups(t, req.body.numberOfGroups ?? req.body.groupSize);
    changed(t);
  });

  api.post('/api/tournament/groups/create', write, (req) => {
    const t = bodyTournament(req);
    createGroups(t, req.body.numberOfGroups);
    changed(t);
  });

  api.post('/api/tournament/groups', write, (req) => {
    const t = bodyTournament(req);
    fillGroups(t);
    changed(t);
    return state.tournamentParticipants.filter((p) => p.tournamentId === t.id).map(participantJson);
  });

  api.post('/api/tournament/groups/reset', write, (req) => {
    const t = bodyTournament(req);
    const groupIds = new Set(groupsOf(t).map((g) => g.id));
    state.tournamentMatches = state.tournamentMatches.filter((m) => !(m.tournamentId === t.id && groupIds.has(m.groupId)));
    state.tournamentGroups = state.tournamentGroups.filter((g) => g.tournamentId !== t.id);
    players(t).forEach((p) => { p.row.groupId = null; });
    changed(t);
  });

  api.post('/api/tournament/groups/manual', write, (req) => {
    const t = bodyTournament(req);
    if (req.body.numberOfGroups != null) createGroups(t, req.body.numberOfGroups);
    for (const a of Array.isArray(req.body.assignments) ? req.body.assignments : []) {
      const p = players(t).find((x) => x.row.id === Number(a.participantId));
      const g = groupsOf(t).find((x) => x.groupNumber === Number(a.groupNumber) && (x.classId === (p?.row.classId ?? x.classId)));
      if (p) p.row.groupId = g ? g.id : null;
    }
    changed(t);
    return groupsJson(t);
  });

  api.put('/api/tournament/participant/group', write, (req) => {
    const t = bodyTournament(req);
    const p = players(t).find((x) => x.row.id === Number(req.body.participantId));
    if (!p) throw httpError(404, 'Teilnehmer nicht gefunden');
    const g = groupsOf(t).find((x) => x.groupNumber === Number(req.body.groupNumber));
    p.row.groupId = g ? g.id : null;
    changed(t);
  });

  api.post('/api/tournament/pools/merge', write, (req) => {
    const t = bodyTournament(req);
    const classIds = (Array.isArray(req.body.classIds) ? req.body.classIds : []).map(Number);
    state.tournamentPools = state.tournamentPools.filter((p) => p.tournamentId !== t.id || !p.classIds.some((c) => classIds.includes(c)));
    if (classIds.length > 1) state.tournamentPools.push({ tournamentId: t.id, classIds });
    changed(t);
  });

  api.post('/api/tournament/pools/reset', write, (req) => {
    const t = bodyTournament(req);
    const classId = num(req.body.classId);
    state.tournamentPools = state.tournamentPools.filter((p) => p.tournamentId !== t.id || (classId !== null && !p.classIds.includes(classId)));
    changed(t);
  });

  // ---------------------------------------------------------------------------------------------------
  // Matches
  // ---------------------------------------------------------------------------------------------------
  api.get('/api/tournament/matches/:clubId/:tournamentId', read, (req) =>
    matchesOf(findTournament(req.club.id, req.params.tournamentId)).map(matchJson));

  api.post('/api/tournament/matches/create', write, (req) => {
    const t = bodyTournament(req);
    createGroupMatches(t);
    changed(t);
  });

  api.post('/api/tournament/matches/reset', write, (req) => {
    const t = bodyTournament(req);
    state.tournamentMatches = state.tournamentMatches.filter((m) => m.tournamentId !== t.id);
    changed(t);
  });

  api.post('/api/tournament/matches/cleanup-orphaned', write, (req) => {
    const t = bodyTournament(req);
    const ids = new Set(players(t).map((p) => p.row.id));
    const groupIds = new Set(groupsOf(t).map((g) => g.id));
    state.tournamentMatches = state.tournamentMatches.filter((m) => m.tournamentId !== t.id
      || (ids.has(m.player1Id) && ids.has(m.player2Id) && (m.groupId == null || groupIds.has(m.groupId))));
    changed(t);
  });

  // Open matches get the tables 1..numberOfTables in turn.
  api.post('/api/tournament/matches/distribute', write, (req) => {
    const t = bodyTournament(req);
    const tables = Math.max(1, t.numberOfTables || 1);
    const open = matchesOf(t).filter((m) => !m.isFinished);
    open.forEach((m, i) => { m.tableNumber = (i % tables) + 1; });
    changed(t);
    return { updated: open.map(matchJson), message: `${open.length} Spiele auf ${tables} Tische verteilt.` };
  });

  api.post('/api/tournament/match/result', write, (req) => {
    const t = bodyTournament(req);
    const m = bodyMatch(req, t);
    if (m.isFinished) throw httpError(400, 'Spiel ist abgeschlossen');
    const set = Number(req.body.set);
    const r = /^\s*(\d{1,2})\s*:\s*(\d{1,2})\s*$/.exec(String(req.body.result ?? ''));
    if (!(set >= 1) || !r) throw httpError(400, 'Ungültiges Satzergebnis');
    m.results = m.results.filter((x) => x.set !== set);
    m.results.push({ set, p1: Number(r[1]), p2: Number(r[2]) });
    m.result = setsWon(m).join(':');
    changed(t);
  });

  api.delete('/api/tournament/match/result', write, (req) => {
    const t = bodyTournament(req);
    const m = bodyMatch(req, t);
    m.results = m.results.filter((x) => x.set !== Number(req.body.set));
    m.result = m.results.length ? setsWon(m).join(':') : null;
    changed(t);
  });

  api.post('/api/tournament/match/finish', write, (req) => {
    const t = bodyTournament(req);
    const m = bodyMatch(req, t);
    m.isFinished = true;
    m.isActive = false;
    m.result = setsWon(m).join(':');
    changed(t);
  });

  api.post('/api/tournament/match/reopen', write, (req) => {
    const t = bodyTournament(req);
    const m = bodyMatch(req, t);
    m.isFinished = false;
    changed(t);
  });

  api.put('/api/tournament/match/:clubId/:tournamentId/:matchId/active', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    findMatch(t, req.params.matchId).isActive = bool(req.body.isActive);
    changed(t);
  });

  api.put('/api/tournament/match/:clubId/:tournamentId/:matchId/table', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    findMatch(t, req.params.matchId).tableNumber = num(req.body.tableNumber);
    changed(t);
  });

  // Knockout: the first advancingPerGroup of each group table, best against worst.
  api.post('/api/tournament/knockout', write, (req) => {
    const t = bodyTournament(req);
    const adv = Math.max(1, t.advancingPerGroup || 1);
    const qualified = [];
    for (const g of groupsOf(t)) qualified.push(...groupTable(t, g).slice(0, adv).map((r) => r.id));
    state.tournamentMatches = state.tournamentMatches.filter((m) => !(m.tournamentId === t.id && m.groupId == null));
    for (let i = 0; i < Math.floor(qualified.length / 2); i += 1) {
      state.tournamentMatches.push({
        id: nextId(), tournamentId: t.id, groupId: null, classId: null, groupRound: null, round: 'KO',
        player1Id: qualified[i], player2Id: qualified[qualified.length - 1 - i], isFinished: false, isActive: false,
        result: null, tableNumber: null, results: [],
      });
    }
    t.status = 'knockout';
    changed(t);
  });

  api.delete('/api/tournament/matches/knockout', write, (req) => {
    const t = bodyTournament(req);
    state.tournamentMatches = state.tournamentMatches.filter((m) => !(m.tournamentId === t.id && m.groupId == null));
    changed(t);
  });

  // ---------------------------------------------------------------------------------------------------
  // Stages (stored as sent)
  // ---------------------------------------------------------------------------------------------------
  const stagesJson = (t) => ({ tournamentId: t.id, ...(state.tournamentStages[t.id] || { stages: [], advancement: null }) });
  api.get('/api/tournament/stages', read, (req) => stagesJson(findTournament(req.club.id, req.query.tournamentId)));
  api.put('/api/tournament/stages', write, (req) => {
    const t = bodyTournament(req);
    state.tournamentStages[t.id] = {
      stages: req.body.stages ?? [],
      advancement: req.body.advancement ?? req.body.advancements ?? null,
    };
    changed(t);
    return stagesJson(t);
  });
  api.post('/api/tournament/stages/advance', write, (req) => {
    const t = bodyTournament(req);
    const entry = state.tournamentStages[t.id] || { stages: [], advancement: null };
    entry.current = num(req.body.toStageIndex) ?? (num(req.body.fromStageIndex) ?? 1) + 1;
    state.tournamentStages[t.id] = entry;
    changed(t);
    return stagesJson(t);
  });

  // ---------------------------------------------------------------------------------------------------
  // Classes
  // ---------------------------------------------------------------------------------------------------
  const classJson = (c) => ({ id: c.id, name: c.name, hasDoubles: c.hasDoubles });
  function findClass(t, classId) {
    const c = state.tournamentClasses.find((x) => x.id === Number(classId) && x.tournamentId === t.id);
    if (!c) throw httpError(404, 'Klasse nicht gefunden');
    return c;
  }
  api.get('/api/tournament/classes/:clubId/:tournamentId', read, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    return state.tournamentClasses.filter((c) => c.tournamentId === t.id).map(classJson);
  });
  api.post('/api/tournament/class/:clubId/:tournamentId', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    const name = String(req.body.name ?? '').trim();
    if (!name) throw httpError(400, 'Name fehlt');
    const c = { id: nextId(), tournamentId: t.id, name, hasDoubles: bool(req.body.hasDoubles) };
    state.tournamentClasses.push(c);
    changed(t);
    return classJson(c);
  });
  api.put('/api/tournament/class/:clubId/:tournamentId/:classId', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    const c = findClass(t, req.params.classId);
    if (req.body.name != null && String(req.body.name).trim()) c.name = String(req.body.name).trim();
    changed(t);
    return classJson(c);
  });
  api.delete('/api/tournament/class/:clubId/:tournamentId/:classId', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    const c = findClass(t, req.params.classId);
    state.tournamentClasses = state.tournamentClasses.filter((x) => x !== c);
    players(t).forEach((p) => { if (p.row.classId === c.id) p.row.classId = null; });
    changed(t);
  });

  // ---------------------------------------------------------------------------------------------------
  // Participants
  // ---------------------------------------------------------------------------------------------------
  const byClass = (classId) => (p) => classId == null || p.classId === Number(classId);
  api.post('/api/tournament/participants', read, (req) => {
    const t = bodyTournament(req);
    return state.tournamentParticipants.filter((p) => p.tournamentId === t.id).filter(byClass(req.body.classId)).map(participantJson);
  });
  api.post('/api/tournament/participant', write, (req) => {
    const t = bodyTournament(req);
    const memberId = Number(req.body.participant ?? req.body.memberId ?? req.body.clubMemberId);
    const m = state.members.find((x) => x.id === memberId && x.clubId === req.club.id);
    if (!m) throw httpError(404, 'Mitglied nicht gefunden');
    if (!state.tournamentParticipants.some((p) => p.tournamentId === t.id && p.clubMemberId === memberId)) {
      state.tournamentParticipants.push({
        id: nextId(), tournamentId: t.id, clubMemberId: memberId, classId: num(req.body.classId), groupId: null, seeded: false, gaveUp: false,
      });
    }
    changed(t);
    return state.tournamentParticipants.filter((p) => p.tournamentId === t.id).map(participantJson);
  });
  api.delete('/api/tournament/participant', write, (req) => {
    const t = bodyTournament(req);
    const id = Number(req.body.participantId);
    state.tournamentParticipants = state.tournamentParticipants.filter((p) => !(p.tournamentId === t.id && p.id === id));
    state.tournamentMatches = state.tournamentMatches.filter((m) => !(m.tournamentId === t.id && (m.player1Id === id || m.player2Id === id)));
    changed(t);
  });
  function participantFlag(list, field, bodyField) {
    return (req) => {
      const t = findTournament(req.club.id, req.params.tournamentId);
      const p = state[list].find((x) => x.id === Number(req.params.participantId) && x.tournamentId === t.id);
      if (!p) throw httpError(404, 'Teilnehmer nicht gefunden');
      if (field === 'classId') p.classId = num(req.body.classId);
      else p[field] = bool(req.body[bodyField]);
      changed(t);
    };
  }
  api.put('/api/tournament/participant/:clubId/:tournamentId/:participantId/class', write, (req) => {
    const list = bool(req.body.isExternal) ? 'tournamentExternals' : 'tournamentParticipants';
    return participantFlag(list, 'classId')(req);
  });
  api.put('/api/tournament/participant/:clubId/:tournamentId/:participantId/seeded', write, participantFlag('tournamentParticipants', 'seeded', 'seeded'));
  api.put('/api/tournament/participant/:clubId/:tournamentId/:participantId/gave-up', write, participantFlag('tournamentParticipants', 'gaveUp', 'gaveUp'));

  api.post('/api/tournament/external-participants', read, (req) => {
    const t = bodyTournament(req);
    return state.tournamentExternals.filter((e) => e.tournamentId === t.id).filter(byClass(req.body.classId)).map(externalJson);
  });
  api.post('/api/tournament/external-participant', write, (req) => {
    const t = bodyTournament(req);
    const firstName = String(req.body.firstName ?? '').trim();
    const lastName = String(req.body.lastName ?? '').trim();
    if (!firstName || !lastName) throw httpError(400, 'Vorname und Nachname sind erforderlich.');
    const e = { id: nextId(), tournamentId: t.id, firstName, lastName, classId: num(req.body.classId), groupId: null, seeded: false, gaveUp: false };
    state.tournamentExternals.push(e);
    changed(t);
    return externalJson(e);
  });
  api.delete('/api/tournament/external-participant', write, (req) => {
    const t = bodyTournament(req);
    const id = Number(req.body.id ?? req.body.participantId);
    state.tournamentExternals = state.tournamentExternals.filter((e) => !(e.tournamentId === t.id && e.id === id));
    state.tournamentMatches = state.tournamentMatches.filter((m) => !(m.tournamentId === t.id && (m.player1Id === id || m.player2Id === id)));
    changed(t);
  });
  api.put('/api/tournament/external-participant/:clubId/:tournamentId/:participantId/seeded', write, participantFlag('tournamentExternals', 'seeded', 'seeded'));
  api.put('/api/tournament/external-participant/:clubId/:tournamentId/:participantId/gave-up', write, participantFlag('tournamentExternals', 'gaveUp', 'gaveUp'));

  // ---------------------------------------------------------------------------------------------------
  // Doubles pairings
  // ---------------------------------------------------------------------------------------------------
  const pairingJson = (p) => ({ id: p.id, classId: p.classId, player1Id: p.player1Id, player2Id: p.player2Id, player1: playerName(p.player1Id), player2: playerName(p.player2Id) });
  function pairingPlayers(t, body) {
    const ids = players(t).map((p) => p.row.id);
    const a = num(body.player1Id);
    const b = num(body.player2Id);
    if (a === null || b === null || a === b || !ids.includes(a) || !ids.includes(b)) throw httpError(400, 'Ungültige Paarung');
    return [a, b];
  }
  api.get('/api/tournament/pairings/:clubId/:tournamentId/:classId', read, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    return state.tournamentPairings.filter((p) => p.tournamentId === t.id && p.classId === Number(req.params.classId)).map(pairingJson);
  });
  api.post('/api/tournament/pairing/:clubId/:tournamentId/:classId', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    const [a, b] = pairingPlayers(t, req.body);
    const p = { id: nextId(), tournamentId: t.id, classId: Number(req.params.classId), player1Id: a, player2Id: b };
    state.tournamentPairings.push(p);
    changed(t);
    return pairingJson(p);
  });
  function findPairing(t, id) {
    const p = state.tournamentPairings.find((x) => x.id === Number(id) && x.tournamentId === t.id);
    if (!p) throw httpError(404, 'Paarung nicht gefunden');
    return p;
  }
  api.put('/api/tournament/pairing/:clubId/:tournamentId/:pairingId', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    const p = findPairing(t, req.params.pairingId);
    const [a, b] = pairingPlayers(t, { player1Id: req.body.player1Id ?? p.player1Id, player2Id: req.body.player2Id ?? p.player2Id });
    p.player1Id = a;
    p.player2Id = b;
    changed(t);
    return pairingJson(p);
  });
  api.delete('/api/tournament/pairing/:clubId/:tournamentId/:pairingId', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    const p = findPairing(t, req.params.pairingId);
    state.tournamentPairings = state.tournamentPairings.filter((x) => x !== p);
    changed(t);
  });

  // ---------------------------------------------------------------------------------------------------
  // Internal statistics: per tournament in the period, each member's group place as a percentage (first
  // 100, last 0) plus 10 per won knockout match; absolute = sum, average = sum / tournaments played.
  // Age bands U11/U13/U15/U18 (age on the tournament date) and adults; female members count as
  // "female", everybody else as "open".
  // ---------------------------------------------------------------------------------------------------
  const bands = [11, 13, 15, 18];
  function ageOn(birthDate, date) {
    const b = /^(\d{4})-(\d{2})-(\d{2})/.exec(birthDate || '');
    const d = /^(\d{4})-(\d{2})-(\d{2})/.exec(date || '');
    if (!b || !d) return null;
    let age = Number(d[1]) - Number(b[1]);
    if (Number(d[2]) < Number(b[2]) || (d[2] === b[2] && Number(d[3]) < Number(b[3]))) age -= 1;
    return age;
  }
  function ageKey(member, date) {
    const age = ageOn(member.birthDate, date);
    const band = age === null ? 'adult' : bands.find((n) => age < n) ?? 'adult';
    const gender = member.gender === 'female' ? 'female' : 'open';
    return `tt|${band}|${gender}`;
  }
  // Test hook (stand-in only): a club whose age-filtered statistics fail (503) from now on; the hook's GET
  // tells how many such requests were refused.
  state.statsFilterRefusals = state.statsFilterRefusals || {};
  api.post('/__stub/stats-filter-failing', (req) => {
    state.statsFilterRefusals[Number(req.body.clubId)] = 0;
    return { success: true };
  });
  api.get('/__stub/stats-filter-failing/:clubId', (req) => ({ refused: state.statsFilterRefusals[Number(req.params.clubId)] ?? null }));

  api.get('/api/tournament/internal-stats/:clubId', read, (req) => {
    if (req.query.ageClassKeys !== undefined && req.club.id in state.statsFilterRefusals) {
      state.statsFilterRefusals[req.club.id] += 1;
      throw httpError(503, 'Dienst nicht erreichbar');
    }
    const months = Number(req.query.months) || 12;
    const since = new Date();
    since.setMonth(since.getMonth() - months);
    const sinceIso = since.toISOString().slice(0, 10);
    const todayIso = new Date().toISOString().slice(0, 10);
    const filter = req.query.ageClassKeys === undefined ? null
      : new Set(String(req.query.ageClassKeys).split(',').map((s) => s.trim()).filter(Boolean));
    const tournaments = state.tournaments.filter((t) => t.clubId === req.club.id && t.date >= sinceIso && t.date <= todayIso);
    const totals = new Map(); // memberId -> {points, count}
    for (const t of tournaments) {
      const earned = new Map();
      for (const g of groupsOf(t)) {
        const table = groupTable(t, g);
        table.forEach((r) => {
          const pct = table.length > 1 ? (100 * (table.length - r.position)) / (table.length - 1) : 100;
          earned.set(r.id, (earned.get(r.id) || 0) + pct);
        });
      }
      for (const m of matchesOf(t).filter((x) => x.groupId == null && x.isFinished)) {
        const [a, b] = setsWon(m);
        const winner = a > b ? m.player1Id : b > a ? m.player2Id : null;
        if (winner !== null) earned.set(winner, (earned.get(winner) || 0) + 10);
      }
      for (const [playerId, points] of earned) {
        const p = state.tournamentParticipants.find((x) => x.id === playerId);
        const member = p && memberOf(p);
        if (!member) continue;
        if (filter && !filter.has(ageKey(member, t.date))) continue;
        const tot = totals.get(member.id) || { member, points: 0, count: 0 };
        tot.points += points;
        tot.count += 1;
        totals.set(member.id, tot);
      }
    }
    const rows = [...totals.values()];
    const name = (r) => ({ firstName: r.member.firstName, lastName: r.member.lastName });
    const round2 = (x) => Math.round(x * 100) / 100;
    const ageClassOptions = [];
    for (const band of [...bands, 'adult']) {
      for (const gender of ['female', 'open']) {
        ageClassOptions.push({
          key: `tt|${band}|${gender}`, band: band === 'adult' ? 'adult' : 'youth',
          bandNum: band === 'adult' ? null : band, genderMode: gender, isNoClass: false,
        });
      }
    }
    return {
      tournamentCount: tournaments.length,
      ageClassOptions,
      absoluteRanking: rows.slice().sort((a, b) => b.points - a.points).map((r) => ({ ...name(r), totalPoints: round2(r.points) })),
      averageRanking: rows.slice().sort((a, b) => b.points / b.count - a.points / a.count)
        .map((r) => ({ ...name(r), averagePoints: round2(r.points / r.count) })),
    };
  });
};
