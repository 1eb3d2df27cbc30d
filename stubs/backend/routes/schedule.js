// Stub backend routes (plain in-memory stand-in for the app's backend): league match schedule, league table
// and player statistics, player availability per match, friendly matches (own and shared between two clubs)
// and friendly-match invitations. Emits `schedule:match:updated` to the club room after each match write.
//
// Shared state (other route files may read and fill it):
//   state.leagues        {id, clubId, seasonId, name}                 (club teams point at them via leagueId)
//   state.leagueMatches  {id, leagueId, seasonId, date, time, homeTeamName, guestTeamName, homeClubId,
//                         guestClubId, code, homePin, guestPin, location, homeMatchPoints, guestMatchPoints,
//                         isCompleted, pdfUrl, playersReady, playersPlanned, playersPlayed}
//   state.friendlyMatches {id, clubId (creator), sharedWith (other club id or null), homeClubId, guestClubId,
//                         date, time, homeTeamName, guestTeamName, matchSystem, winningSets, homeParticipants,
//                         guestParticipants, homeMatchPoints, guestMatchPoints, isCompleted, isLocked,
//                         resultDetails, playersReady, playersPlanned, playersPlayed}
//   state.friendlyInvitations {id, fromClubId, toClubId, proposedDate, proposedStartTime, proposedMatchName,
//                         message, status, createdByUserId, acceptedByUserId, acceptedAt}
// League matches reach the stand-in the way myTischtennis would deliver them: POST /__stub/league-matches
// (see the end of this file), or from other route files writing state.leagueMatches.
'use strict';

module.exports = (api) => {
  const { state, nextId, nowIso, httpError, requireAuth, requireClubRight, checkClubRight, findClub, emitToClub } = api;
  state.leagues = state.leagues || [];
  state.leagueMatches = state.leagueMatches || [];
  state.friendlyMatches = state.friendlyMatches || [];
  state.friendlyInvitations = state.friendlyInvitations || [];

  const str = (v, dflt = null) => (v === undefined || v === null ? dflt : String(v));
  const num = (v, dflt) => (v === undefined || v === null || v === '' || isNaN(Number(v)) ? dflt : Number(v));
  const list = (v) => (Array.isArray(v) ? v.map(Number).filter((n) => !isNaN(n)) : []);

  function leagueOf(id) {
    return state.leagues.find((l) => l.id === Number(id));
  }

  // The leagues a club plays in: those of its club teams, plus leagues registered for the club itself.
  function clubLeagueIds(clubId) {
    const ids = new Set(state.leagues.filter((l) => l.clubId === clubId).map((l) => l.id));
    for (const t of state.clubTeams || []) {
      const leagueId = t.leagueId ?? (t.league && t.league.id);
      if (t.clubId === clubId && leagueId) ids.add(Number(leagueId));
    }
    return ids;
  }

  function leagueMatchJson(m) {
    const league = leagueOf(m.leagueId);
    return {
      id: m.id,
      isFriendly: false,
      date: m.date,
      time: m.time,
      homeClubId: m.homeClubId ?? null,
      guestClubId: m.guestClubId ?? null,
      leagueId: m.leagueId,
      code: m.code ?? null,
      homePin: m.homePin ?? null,
      guestPin: m.guestPin ?? null,
      homeMatchPoints: m.homeMatchPoints || 0,
      guestMatchPoints: m.guestMatchPoints || 0,
      isCompleted: !!m.isCompleted,
      pdfUrl: m.pdfUrl ?? null,
      playersReady: m.playersReady || [],
      playersPlanned: m.playersPlanned || [],
      playersPlayed: m.playersPlayed || [],
      homeTeam: { name: m.homeTeamName },
      guestTeam: { name: m.guestTeamName },
      location: m.location ? { name: m.location.name ?? null, address: m.location.address || '', zip: m.location.zip || '', city: m.location.city || '' } : null,
      leagueDetails: league ? { name: league.name } : null,
    };
  }

  const bySchedule = (a, b) => `${a.date} ${a.time || ''}`.localeCompare(`${b.date} ${b.time || ''}`);
  // A match is the club's when a side is marked with its id, or a side's name is one of the club's team
  // names in that league or starts with the club's name (matches read from a code list carry names only).
  function ownsMatch(m, clubId) {
    if (m.homeClubId === clubId || m.guestClubId === clubId) return true;
    const club = findClub(clubId);
    const names = (state.clubTeams || [])
      .filter((t) => t.clubId === clubId && Number(t.leagueId) === m.leagueId)
      .map((t) => t.name);
    const isOwn = (n) => !!n && (names.includes(n) || (!!club && n.startsWith(club.name)));
    return isOwn(m.homeTeamName) || isOwn(m.guestTeamName);
  }

  // SM1: every league match of the club's teams (optionally of one season).
  api.get('/api/matches/leagues/:clubId/matches', requireClubRight('schedule', 'read'), (req) => {
    const seasonId = num(req.query.seasonid, null);
    const leagues = clubLeagueIds(req.club.id);
    return state.leagueMatches
      .filter((m) => leagues.has(m.leagueId) && ownsMatch(m, req.club.id))
      .filter((m) => seasonId === null || m.seasonId === seasonId)
      .sort(bySchedule)
      .map(leagueMatchJson);
  });

  // SM2: the matches of one league; scope=own keeps those the club plays in.
  api.get('/api/matches/leagues/:clubId/matches/:leagueId', requireClubRight('schedule', 'read'), (req) => {
    const leagueId = Number(req.params.leagueId);
    if (!leagueOf(leagueId)) throw httpError(404, 'Liga nicht gefunden');
    const own = str(req.query.scope, 'own') !== 'all';
    return state.leagueMatches
      .filter((m) => m.leagueId === leagueId && (!own || ownsMatch(m, req.club.id)))
      .sort(bySchedule)
      .map(leagueMatchJson);
  });

  // SM3: the table computed from the completed matches: 2 points per win, 1 per draw, shown "plus:minus".
  api.get('/api/matches/leagues/:clubId/table/:leagueId', requireClubRight('schedule', 'read'), (req) => {
    const leagueId = Number(req.params.leagueId);
    if (!leagueOf(leagueId)) throw httpError(404, 'Liga nicht gefunden');
    const rows = new Map();
    const row = (name) => {
      if (!rows.has(name)) rows.set(name, { teamName: name, plus: 0, minus: 0, games: 0, won: 0, lost: 0 });
      return rows.get(name);
    };
    for (const m of state.leagueMatches.filter((x) => x.leagueId === leagueId)) {
      const home = row(m.homeTeamName);
      const guest = row(m.guestTeamName);
      if (!m.isCompleted) continue;
      const h = m.homeMatchPoints || 0;
      const g = m.guestMatchPoints || 0;
      const hp = h > g ? 2 : h === g ? 1 : 0;
      home.plus += hp;
      home.minus += 2 - hp;
      guest.plus += 2 - hp;
      guest.minus += hp;
      home.games += 1;
      guest.games += 1;
      home.won += h;
      home.lost += g;
      guest.won += g;
      guest.lost += h;
    }
    return [...rows.values()]
      .sort((a, b) => b.plus - a.plus || a.minus - b.minus || (b.won - b.lost) - (a.won - a.lost) || a.teamName.localeCompare(b.teamName))
      .map((r, i) => ({
        position: i + 1,
        teamName: r.teamName,
        matchesPlayed: r.games,
        matchPoints: `${r.won}:${r.lost}`,
        tablePoints: `${r.plus}:${r.minus}`,
      }));
  });

  // SM4: appearances of the club's members in the league's matches (from playersPlayed).
  api.get('/api/matches/leagues/:clubId/stats/:leagueId', requireClubRight('schedule', 'read'), (req) => {
    const leagueId = Number(req.params.leagueId);
    const seasonId = num(req.query.seasonid, null);
    const counts = new Map();
    state.leagueMatches
      .filter((m) => m.leagueId === leagueId && ownsMatch(m, req.club.id))
      .filter((m) => seasonId === null || m.seasonId === seasonId)
      .forEach((m) => (m.playersPlayed || []).forEach((id) => counts.set(id, (counts.get(id) || 0) + 1)));
    return [...counts.entries()].map(([memberId, matchesPlayed]) => {
      const member = (state.members || []).find((x) => x.id === memberId) || {};
      return { memberId, firstName: member.firstName || '', lastName: member.lastName || '', matchesPlayed };
    });
  });

  // Player availability: missing lists mean "none" (the app leaves empty lists out).
  function setPlayers(match, body) {
    match.playersReady = list(body.playersReady);
    match.playersPlanned = list(body.playersPlanned);
    match.playersPlayed = list(body.playersPlayed);
  }

  // SM5
  api.patch('/api/matches/:matchId/players', requireClubRight('schedule', 'write', (req) => req.body.clubId), (req) => {
    const match = state.leagueMatches.find((m) => m.id === Number(req.params.matchId));
    if (!match || !clubLeagueIds(req.club.id).has(match.leagueId)) throw httpError(404, 'Spiel nicht gefunden');
    setPlayers(match, req.body);
    emitToClub(req.club.id, 'schedule:match:updated', { matchId: match.id });
    return { success: true };
  });

  // ---------------------------------------------------------------------------------------------------
  // Friendly matches
  // ---------------------------------------------------------------------------------------------------
  function friendlyJson(f) {
    return {
      id: f.id,
      friendlyMatchId: f.sharedWith ? null : f.id,
      sharedMatchId: f.sharedWith ? f.id : null,
      isFriendly: true,
      isSharedFriendly: !!f.sharedWith,
      date: f.date,
      time: f.time,
      homeClubId: f.homeClubId,
      guestClubId: f.guestClubId,
      homeMatchPoints: f.homeMatchPoints,
      guestMatchPoints: f.guestMatchPoints,
      isCompleted: f.isCompleted,
      isLocked: f.isLocked,
      matchSystem: f.matchSystem,
      winningSets: f.winningSets,
      homeParticipants: f.homeParticipants,
      guestParticipants: f.guestParticipants,
      resultDetails: f.resultDetails,
      playersReady: f.playersReady,
      playersPlanned: f.playersPlanned,
      playersPlayed: f.playersPlayed,
      homeTeam: { name: f.homeTeamName },
      guestTeam: { name: f.guestTeamName },
      location: null,
      leagueDetails: null,
    };
  }

  // Fields the app leaves out because they equal its defaults get those defaults here.
  function applyFriendlyBody(f, b) {
    const date = str(b.date, '').trim();
    const homeTeamName = str(b.homeTeamName, '').trim();
    const guestTeamName = str(b.guestTeamName, '').trim();
    if (!/^\d{4}-\d{2}-\d{2}/.test(date) || !homeTeamName || !guestTeamName) {
      throw httpError(400, 'Datum, Heimteam und Gastteam sind erforderlich.');
    }
    f.date = date.slice(0, 10);
    f.time = str(b.time);
    f.homeTeamName = homeTeamName;
    f.guestTeamName = guestTeamName;
    f.matchSystem = str(b.matchSystem, 'Braunschweiger System');
    f.winningSets = num(b.winningSets, 3);
    f.homeParticipants = Array.isArray(b.homeParticipants) ? b.homeParticipants : [];
    f.guestParticipants = Array.isArray(b.guestParticipants) ? b.guestParticipants : [];
    f.homeMatchPoints = num(b.homeMatchPoints, 0);
    f.guestMatchPoints = num(b.guestMatchPoints, 0);
    f.isCompleted = b.isCompleted === true;
    f.resultDetails = Array.isArray(b.resultDetails) ? b.resultDetails : [];
    f.updatedAt = nowIso();
  }

  function ownFriendly(clubId, id) {
    const f = state.friendlyMatches.find((x) => x.id === Number(id) && x.clubId === clubId && !x.sharedWith);
    if (!f) throw httpError(404, 'Freundschaftsspiel nicht gefunden');
    return f;
  }

  function sharedFriendly(clubId, id) {
    const f = state.friendlyMatches.find(
      (x) => x.id === Number(id) && x.sharedWith && (x.homeClubId === clubId || x.guestClubId === clubId));
    if (!f) throw httpError(404, 'Freundschaftsspiel nicht gefunden');
    return f;
  }

  function changed(f, event = 'schedule:match:updated') {
    for (const clubId of new Set([f.homeClubId, f.guestClubId, f.clubId].filter(Boolean))) {
      emitToClub(clubId, event, { matchId: f.id });
    }
  }

  // Members as the app's Member JSON (stored image bytes left out).
  function clubMembers(clubId) {
    return (state.members || [])
      .filter((m) => m.clubId === clubId)
      .map(({ images, ...rest }) => rest);
  }

  // FM1 / FM2
  api.get('/api/friendly-matches/shared/:clubId', requireClubRight('schedule', 'read'), (req) =>
    state.friendlyMatches
      .filter((f) => f.sharedWith && (f.homeClubId === req.club.id || f.guestClubId === req.club.id))
      .sort(bySchedule)
      .map(friendlyJson));

  api.get('/api/friendly-matches/:clubId', requireClubRight('schedule', 'read'), (req) =>
    state.friendlyMatches
      .filter((f) => f.clubId === req.club.id && !f.sharedWith)
      .sort(bySchedule)
      .map(friendlyJson));

  // FM3 / FM4
  api.get('/api/friendly-matches/:clubId/members/list', requireClubRight('schedule', 'read'), (req) =>
    clubMembers(req.club.id));

  api.get('/api/friendly-matches/shared/:clubId/:matchId/members/:side', requireClubRight('schedule', 'read'), (req) => {
    const f = sharedFriendly(req.club.id, req.params.matchId);
    if (req.params.side !== 'home' && req.params.side !== 'guest') throw httpError(400, 'Seite muss home oder guest sein.');
    return clubMembers(req.params.side === 'home' ? f.homeClubId : f.guestClubId);
  });

  // FM5
  api.post('/api/friendly-matches/:clubId', requireClubRight('schedule', 'write'), (req) => {
    const f = {
      id: nextId(), clubId: req.club.id, sharedWith: null, homeClubId: req.club.id, guestClubId: null,
      isLocked: false, playersReady: [], playersPlanned: [], playersPlayed: [], createdAt: nowIso(),
    };
    applyFriendlyBody(f, req.body);
    state.friendlyMatches.push(f);
    changed(f);
    return friendlyJson(f);
  });

  // FM6 / FM7
  api.put('/api/friendly-matches/shared/:clubId/:matchId', requireClubRight('schedule', 'write'), (req) => {
    const f = sharedFriendly(req.club.id, req.params.matchId);
    applyFriendlyBody(f, req.body);
    changed(f, 'friendly:shared:match:updated');
    changed(f);
    return friendlyJson(f);
  });

  api.put('/api/friendly-matches/:clubId/:matchId', requireClubRight('schedule', 'write'), (req) => {
    const f = ownFriendly(req.club.id, req.params.matchId);
    applyFriendlyBody(f, req.body);
    changed(f);
    return friendlyJson(f);
  });

  // FM8 / FM9
  api.patch('/api/friendly-matches/shared/:clubId/:matchId/players', requireClubRight('schedule', 'write'), (req) => {
    const f = sharedFriendly(req.club.id, req.params.matchId);
    setPlayers(f, req.body);
    changed(f, 'friendly:shared:match:updated');
    changed(f);
    return { success: true };
  });

  api.patch('/api/friendly-matches/:clubId/:matchId/players', requireClubRight('schedule', 'write'), (req) => {
    const f = ownFriendly(req.club.id, req.params.matchId);
    setPlayers(f, req.body);
    changed(f);
    return { success: true };
  });

  // FM10 / FM11
  api.delete('/api/friendly-matches/shared/:clubId/:matchId', requireClubRight('schedule', 'write'), (req) => {
    const f = sharedFriendly(req.club.id, req.params.matchId);
    state.friendlyMatches.splice(state.friendlyMatches.indexOf(f), 1);
    changed(f, 'friendly:shared:match:deleted');
    changed(f);
    return { success: true };
  });

  api.delete('/api/friendly-matches/:clubId/:matchId', requireClubRight('schedule', 'write'), (req) => {
    const f = ownFriendly(req.club.id, req.params.matchId);
    state.friendlyMatches.splice(state.friendlyMatches.indexOf(f), 1);
    changed(f);
    return { success: true };
  });

  // ---------------------------------------------------------------------------------------------------
  // Friendly-match invitations
  // ---------------------------------------------------------------------------------------------------
  const invitationJson = (i) => ({ ...i });

  function invitation(clubId, id, field) {
    const inv = state.friendlyInvitations.find((i) => i.id === Number(id) && i[field] === clubId);
    if (!inv) throw httpError(404, 'Einladung nicht gefunden');
    return inv;
  }

  // FI1: the receiving club must exist; date and name are required.
  api.post('/api/friendly-match-invitations/:clubId', requireClubRight('schedule', 'write'), (req) => {
    const b = req.body;
    const toClubId = num(b.toClubId, null);
    if (toClubId === null || !findClub(toClubId)) throw httpError(404, 'Verein nicht gefunden');
    if (toClubId === req.club.id) throw httpError(400, 'Ein Verein kann sich nicht selbst einladen.');
    const proposedDate = str(b.date, '').trim();
    const proposedMatchName = str(b.matchName, '').trim();
    if (!proposedDate || !proposedMatchName) throw httpError(400, 'Datum und Name sind erforderlich.');
    const inv = {
      id: nextId(), fromClubId: req.club.id, toClubId, proposedDate, proposedStartTime: str(b.startTime),
      proposedMatchName, message: str(b.message), status: 'pending', createdByUserId: req.user.id,
      acceptedByUserId: null, acceptedAt: null,
    };
    state.friendlyInvitations.push(inv);
    for (const c of [inv.fromClubId, inv.toClubId]) emitToClub(c, 'friendly:invitation:created', { invitationId: inv.id });
    return invitationJson(inv);
  });

  // FI2 / FI3
  api.get('/api/friendly-match-invitations/:clubId/incoming', requireClubRight('schedule', 'read'), (req) =>
    state.friendlyInvitations.filter((i) => i.toClubId === req.club.id).map(invitationJson));

  api.get('/api/friendly-match-invitations/:clubId/outgoing', requireClubRight('schedule', 'read'), (req) =>
    state.friendlyInvitations.filter((i) => i.fromClubId === req.club.id).map(invitationJson));

  // FI4: accepting creates a friendly shared by both clubs, the inviting club at home.
  api.post('/api/friendly-match-invitations/:clubId/:invitationId/accept', requireClubRight('schedule', 'write'), (req) => {
    const inv = invitation(req.club.id, req.params.invitationId, 'toClubId');
    if (inv.status !== 'pending') throw httpError(409, 'Einladung wurde bereits beantwortet.');
    inv.status = 'accepted';
    inv.acceptedByUserId = req.user.id;
    inv.acceptedAt = nowIso();
    const home = findClub(inv.fromClubId);
    const guest = findClub(inv.toClubId);
    const f = {
      id: nextId(), clubId: inv.fromClubId, sharedWith: inv.toClubId, homeClubId: inv.fromClubId,
      guestClubId: inv.toClubId, isLocked: false, playersReady: [], playersPlanned: [], playersPlayed: [],
      createdAt: nowIso(),
    };
    applyFriendlyBody(f, {
      date: inv.proposedDate, time: inv.proposedStartTime,
      homeTeamName: home ? home.name : inv.proposedMatchName, guestTeamName: guest ? guest.name : inv.proposedMatchName,
    });
    state.friendlyMatches.push(f);
    for (const c of [inv.fromClubId, inv.toClubId]) emitToClub(c, 'friendly:invitation:accepted', { invitationId: inv.id, matchId: f.id });
    return friendlyJson(f);
  });

  // FI5
  api.post('/api/friendly-match-invitations/:clubId/:invitationId/decline', requireClubRight('schedule', 'write'), (req) => {
    const inv = invitation(req.club.id, req.params.invitationId, 'toClubId');
    if (inv.status !== 'pending') throw httpError(409, 'Einladung wurde bereits beantwortet.');
    inv.status = 'declined';
    for (const c of [inv.fromClubId, inv.toClubId]) emitToClub(c, 'friendly:invitation:declined', { invitationId: inv.id });
    return invitationJson(inv);
  });

  // ---------------------------------------------------------------------------------------------------
  // Stand-in only (tests): a league's schedule as myTischtennis would deliver it for a club.
  // Body: {clubId, league: {id?, name, seasonId?}, matches: [{date, time, homeTeamName, guestTeamName,
  //        home (true when the club plays at home), guest (true when it plays away), code, homePin, guestPin,
  //        location {name, address, zip, city}, homeMatchPoints, guestMatchPoints, isCompleted, pdfUrl}]}
  // Returns {leagueId, matchIds}. An existing league (by id, or by name for the club) is reused.
  // ---------------------------------------------------------------------------------------------------
  api.post('/__stub/league-matches', (req) => {
    requireAuth(req);
    const b = req.body;
    const clubId = num(b.clubId, null);
    checkClubRight(req, clubId, 'schedule', 'write');
    const name = str(b.league && b.league.name, '').trim();
    if (!name) throw httpError(400, 'league.name fehlt');
    const seasonId = num(b.league.seasonId, null);
    let league = b.league.id ? leagueOf(b.league.id) : state.leagues.find((l) => l.clubId === clubId && l.name === name);
    if (!league) {
      league = { id: nextId(), clubId, seasonId, name };
      state.leagues.push(league);
    }
    const matchIds = (Array.isArray(b.matches) ? b.matches : []).map((m) => {
      const match = {
        id: nextId(), leagueId: league.id, seasonId: league.seasonId, date: str(m.date), time: str(m.time),
        homeTeamName: str(m.homeTeamName, ''), guestTeamName: str(m.guestTeamName, ''),
        homeClubId: m.home ? clubId : null, guestClubId: m.guest ? clubId : null,
        code: str(m.code), homePin: str(m.homePin), guestPin: str(m.guestPin), location: m.location || null,
        homeMatchPoints: num(m.homeMatchPoints, 0), guestMatchPoints: num(m.guestMatchPoints, 0),
        isCompleted: m.isCompleted === true, pdfUrl: str(m.pdfUrl),
        playersReady: [], playersPlanned: [], playersPlayed: [],
      };
      state.leagueMatches.push(match);
      return match.id;
    });
    return { leagueId: league.id, matchIds };
  });

  // Stand-in only (tests): a match result arriving later, as a myTischtennis fetch would bring it.
  api.post('/__stub/league-matches/:matchId/result', (req) => {
    requireAuth(req);
    const match = state.leagueMatches.find((m) => m.id === Number(req.params.matchId));
    if (!match) throw httpError(404, 'Spiel nicht gefunden');
    const league = leagueOf(match.leagueId);
    checkClubRight(req, league.clubId, 'schedule', 'write');
    match.homeMatchPoints = num(req.body.homeMatchPoints, 0);
    match.guestMatchPoints = num(req.body.guestMatchPoints, 0);
    match.isCompleted = true;
    return leagueMatchJson(match);
  });
};
