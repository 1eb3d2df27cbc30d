// Stub backend routes (plain in-memory stand-in for the app's backend): seasons, club teams with their lineups
// per season half, the club's leagues for the team editor, team documents (code list / PIN list: upload, parse
// into league matches, download, delete) and the myTischtennis team parts (parse a URL, link a team or a league,
// fetch the team's data as a polled job).
//
// Shared state:
//   state.seasons      {id, season}                       (label "2025/2026"; seeded: current and previous season)
//   state.clubTeams    {id, clubId, seasonId, name, leagueId, teamGender, teamAgeGroup, plannedLeagueName,
//                       myTischtennisTeamId, myTischtennisUrl}
//   state.teamLineups  {id, clubTeamId, lineupHalf, memberId, position}
//   state.teamDocuments {id, clubId, clubTeamId, documentType, mimeType, originalFileName, data, createdAt}
//   state.myTtJobs     {id, clubTeamId, status, error, doneAt}
// Leagues live in state.leagues {id, clubId, seasonId, name, myTischtennisGroupId} (see schedule.js), league
// matches in state.leagueMatches.
'use strict';

module.exports = (api) => {
  const { state, nextId, nowIso, httpError, requireAuth, requireClubRight, checkClubRight, hasClubRight } = api;
  state.seasons = state.seasons || [];
  state.clubTeams = state.clubTeams || [];
  state.teamLineups = state.teamLineups || [];
  state.teamDocuments = state.teamDocuments || [];
  state.myTtJobs = state.myTtJobs || [];
  state.leagues = state.leagues || [];
  state.leagueMatches = state.leagueMatches || [];

  const num = (v, dflt = null) => (v === undefined || v === null || v === '' || isNaN(Number(v)) ? dflt : Number(v));
  const str = (v) => (v === undefined || v === null ? null : String(v));
  const halves = ['first_half', 'second_half'];
  const genders = ['open', 'female'];
  const ageGroups = ['adult', 'J19', 'J17', 'J15', 'J13', 'J11'];

  // The season runs from July to June: in March 2026 it is "2025/2026".
  function seasonLabelFor(date) {
    const start = date.getMonth() >= 6 ? date.getFullYear() : date.getFullYear() - 1;
    return `${start}/${start + 1}`;
  }
  function ensureSeason(label) {
    let s = state.seasons.find((x) => x.season === label);
    if (!s) {
      s = { id: nextId(), season: label };
      state.seasons.push(s);
    }
    return s;
  }
  function currentSeason() {
    return ensureSeason(seasonLabelFor(new Date()));
  }
  {
    const now = new Date();
    ensureSeason(seasonLabelFor(new Date(now.getFullYear() - 1, now.getMonth(), 1)));
    currentSeason();
  }

  function teamJson(t) {
    const league = state.leagues.find((l) => l.id === t.leagueId);
    const season = state.seasons.find((s) => s.id === t.seasonId);
    return {
      id: t.id,
      clubId: t.clubId,
      name: t.name,
      leagueId: t.leagueId ?? null,
      seasonId: t.seasonId ?? null,
      league: league ? { id: league.id, name: league.name } : null,
      season: season ? { id: season.id, season: season.season } : null,
      teamGender: t.teamGender,
      teamAgeGroup: t.teamAgeGroup,
      plannedLeagueName: t.plannedLeagueName ?? null,
      myTischtennisTeamId: t.myTischtennisTeamId ?? null,
    };
  }

  function teamFor(req, action) {
    requireAuth(req);
    const t = state.clubTeams.find((x) => x.id === Number(req.params.teamId));
    if (!t) throw httpError(404, 'Mannschaft nicht gefunden');
    checkClubRight(req, t.clubId, 'teams', action);
    return t;
  }

  // Applies name, league, season, gender, age group and planned league from a create/update body.
  function applyTeamBody(t, b, isCreate) {
    if (isCreate || b.name !== undefined) {
      const name = String(b.name ?? '').trim();
      if (!name) throw httpError(400, 'Der Name der Mannschaft fehlt.');
      t.name = name;
    }
    if (isCreate || b.seasonId !== undefined) {
      t.seasonId = num(b.seasonId) ?? currentSeason().id;
      if (!state.seasons.some((s) => s.id === t.seasonId)) throw httpError(400, 'Unbekannte Saison.');
    }
    if (isCreate || b.leagueId !== undefined) {
      const leagueId = num(b.leagueId);
      if (leagueId !== null && !state.leagues.some((l) => l.id === leagueId && l.clubId === t.clubId)) {
        throw httpError(400, 'Unbekannte Liga.');
      }
      t.leagueId = leagueId;
    }
    if (isCreate || b.teamGender !== undefined) {
      const g = b.teamGender ?? 'open';
      if (!genders.includes(g)) throw httpError(400, 'Ungültiges Geschlecht.');
      t.teamGender = g;
    }
    if (isCreate || b.teamAgeGroup !== undefined) {
      const a = b.teamAgeGroup ?? 'adult';
      if (!ageGroups.includes(a)) throw httpError(400, 'Ungültige Altersklasse.');
      t.teamAgeGroup = a;
    }
    if (isCreate || b.plannedLeagueName !== undefined) {
      const p = str(b.plannedLeagueName);
      t.plannedLeagueName = p && p.trim() ? p.trim() : null;
    }
  }

  // ---- Seasons (SE1, SE2) ------------------------------------------------------------------------------
  api.get('/api/seasons', (req) => {
    requireAuth(req);
    return [...state.seasons].sort((a, b) => b.id - a.id);
  });
  api.get('/api/seasons/current', (req) => {
    requireAuth(req);
    return currentSeason();
  });

  // ---- Club teams (CT1..CT8) -----------------------------------------------------------------------------
  api.get('/api/club-teams/club/:clubId', requireClubRight('teams', 'read'), (req) => {
    const seasonId = num(req.query.seasonid) ?? currentSeason().id;
    return state.clubTeams
      .filter((t) => t.clubId === req.club.id && t.seasonId === seasonId)
      .sort((a, b) => a.id - b.id)
      .map(teamJson);
  });

  api.get('/api/club-teams/leagues/:clubId', requireClubRight('teams', 'read'), (req) => {
    const seasonId = num(req.query.seasonid);
    return state.leagues
      .filter((l) => l.clubId === req.club.id && (seasonId === null || l.seasonId === null || l.seasonId === undefined || l.seasonId === seasonId))
      .map((l) => ({ id: l.id, name: l.name, seasonId: l.seasonId ?? null }));
  });

  api.post('/api/club-teams/club/:clubId', requireClubRight('teams', 'write'), (req) => {
    const t = { id: nextId(), clubId: req.club.id, myTischtennisTeamId: null, createdAt: nowIso() };
    applyTeamBody(t, req.body || {}, true);
    state.clubTeams.push(t);
    return teamJson(t);
  });

  api.get('/api/club-teams/:teamId', (req) => teamJson(teamFor(req, 'read')));

  api.put('/api/club-teams/:teamId', (req) => {
    const t = teamFor(req, 'write');
    applyTeamBody(t, req.body || {}, false);
    return teamJson(t);
  });

  api.delete('/api/club-teams/:teamId', (req) => {
    const t = teamFor(req, 'write');
    state.clubTeams = state.clubTeams.filter((x) => x !== t);
    state.teamLineups = state.teamLineups.filter((l) => l.clubTeamId !== t.id);
    state.teamDocuments = state.teamDocuments.filter((d) => d.clubTeamId !== t.id);
    return { success: true };
  });

  function lineupOf(t, half) {
    return state.teamLineups
      .filter((l) => l.clubTeamId === t.id && l.lineupHalf === half)
      .sort((a, b) => a.position - b.position)
      .map((l) => ({ id: l.id, memberId: l.memberId, position: l.position, lineupHalf: l.lineupHalf }));
  }

  api.get('/api/club-teams/:teamId/lineup', (req) => {
    const t = teamFor(req, 'read');
    const half = req.query.half || 'first_half';
    if (!halves.includes(half)) throw httpError(400, 'Ungültige Halbserie.');
    return lineupOf(t, half);
  });

  // Replaces the lineup of the half; positions are renumbered 1..n in the given order.
  api.put('/api/club-teams/:teamId/lineup', (req) => {
    const t = teamFor(req, 'write');
    const b = req.body || {};
    const half = b.lineupHalf;
    if (!halves.includes(half)) throw httpError(400, 'Ungültige Halbserie.');
    const items = Array.isArray(b.assignments) ? b.assignments : [];
    const ids = items.slice().sort((a, c) => num(a.position, 0) - num(c.position, 0)).map((a) => num(a.memberId));
    if (new Set(ids).size !== ids.length) throw httpError(400, 'Ein Mitglied ist doppelt gemeldet.');
    for (const id of ids) {
      if (!(state.members || []).some((m) => m.id === id && m.clubId === t.clubId)) throw httpError(400, `Unbekanntes Mitglied ${id}.`);
    }
    state.teamLineups = state.teamLineups.filter((l) => !(l.clubTeamId === t.id && l.lineupHalf === half));
    ids.forEach((memberId, i) => state.teamLineups.push({ id: nextId(), clubTeamId: t.id, lineupHalf: half, memberId, position: i + 1 }));
    return lineupOf(t, half);
  });

  // ---- Team documents (TD1..TD5) -------------------------------------------------------------------------
  const docTypes = ['code_list', 'pin_list'];
  function docJson(d) {
    const { data: _data, clubId: _clubId, ...rest } = d;
    return rest;
  }
  function docFor(req, action) {
    requireAuth(req);
    const d = state.teamDocuments.find((x) => x.id === Number(req.params.docId));
    if (!d) throw httpError(404, 'Dokument nicht gefunden');
    checkClubRight(req, d.clubId, 'teams', action);
    return d;
  }

  api.get('/api/team-documents/club-team/:teamId', (req) => {
    const t = teamFor(req, 'read');
    return state.teamDocuments.filter((d) => d.clubTeamId === t.id).sort((a, b) => b.id - a.id).map(docJson);
  });

  api.post('/api/team-documents/club-team/:teamId/upload', (req) => {
    const t = teamFor(req, 'write');
    const type = req.body && req.body.documentType;
    if (!docTypes.includes(type)) throw httpError(400, 'Unbekannter Dokumenttyp.');
    const file = req.files && req.files.document;
    if (!file || !file.data || file.data.length === 0) throw httpError(400, 'Keine Datei hochgeladen.');
    const d = {
      id: nextId(), clubId: t.clubId, clubTeamId: t.id, documentType: type,
      mimeType: file.contentType || 'application/octet-stream', originalFileName: file.filename || 'dokument',
      data: file.data, createdAt: nowIso(),
    };
    state.teamDocuments.push(d);
    return docJson(d);
  });

  // A code / PIN list holds one match per line: "dd.mm.yyyy HH:MM Home - Guest CODE [HOMEPIN GUESTPIN]".
  // Matches of the league are updated (same date and teams) or created.
  const lineRe = /^\s*(\d{1,2})\.(\d{1,2})\.(\d{4})\s+(\d{1,2}:\d{2})\s+(.+?)\s+[-–]\s+(.+?)\s+([A-Z0-9]{4,})(?:\s+(\d{3,})\s+(\d{3,}))?\s*$/;
  api.post('/api/team-documents/:docId/parse', (req) => {
    const d = docFor(req, 'write');
    const leagueId = num(req.query.leagueid);
    const league = state.leagues.find((l) => l.id === leagueId && l.clubId === d.clubId);
    if (!league) throw httpError(400, 'Unbekannte Liga.');
    const text = Buffer.from(d.data).toString('utf8');
    let matchesFound = 0;
    let created = 0;
    let updated = 0;
    for (const line of text.split(/\r?\n/)) {
      const m = lineRe.exec(line);
      if (!m) continue;
      matchesFound += 1;
      const date = `${m[3]}-${m[2].padStart(2, '0')}-${m[1].padStart(2, '0')}`;
      const [home, guest, code, homePin, guestPin] = [m[5].trim(), m[6].trim(), m[7], m[8] || null, m[9] || null];
      let match = state.leagueMatches.find((x) => x.leagueId === league.id && x.date === date
        && x.homeTeamName === home && x.guestTeamName === guest);
      if (match) {
        updated += 1;
      } else {
        created += 1;
        match = {
          id: nextId(), leagueId: league.id, seasonId: league.seasonId ?? null, date, homeTeamName: home, guestTeamName: guest,
          homeClubId: null, guestClubId: null, location: null, homeMatchPoints: 0, guestMatchPoints: 0, isCompleted: false,
          pdfUrl: null, playersReady: [], playersPlanned: [], playersPlayed: [],
        };
        state.leagueMatches.push(match);
      }
      match.time = m[4].padStart(5, '0');
      match.code = code;
      if (homePin) match.homePin = homePin;
      if (guestPin) match.guestPin = guestPin;
    }
    return { parseResult: { matchesFound }, saveResult: { created, updated } };
  });

  api.get('/api/team-documents/:docId/download', (req, res) => {
    const d = docFor(req, 'read');
    res.bytes(d.data, d.mimeType);
  });

  api.delete('/api/team-documents/:docId', (req) => {
    const d = docFor(req, 'write');
    state.teamDocuments = state.teamDocuments.filter((x) => x !== d);
    return { success: true };
  });

  // ---- myTischtennis team parts (MT6..MT10) --------------------------------------------------------------
  // https://www.mytischtennis.de/click-tt/{association}/{25--26}/ligen/{league}/gruppe/{groupId}/[mannschaft/{teamId}/{teamName}/]...
  function parseMyTtUrl(url) {
    const m = /^https?:\/\/(?:www\.)?mytischtennis\.de\/click-tt\/([^/]+)\/(\d{2})--(\d{2})\/ligen\/([^/]+)\/gruppe\/(\d+)(?:\/mannschaft\/(\d+)\/([^/?#]+))?/i
      .exec(String(url || '').trim());
    if (!m) throw httpError(400, 'Keine gültige myTischtennis-URL.');
    return {
      association: m[1],
      season: `20${m[2]}/20${m[3]}`,
      leagueName: decodeURIComponent(m[4]).replace(/[-_]+/g, ' '),
      groupId: m[5],
      teamId: m[6] || null,
      teamName: m[7] ? decodeURIComponent(m[7]).replace(/[-_]+/g, ' ') : null,
    };
  }

  function leagueFor(clubId, parsed, seasonId) {
    let league = state.leagues.find((l) => l.clubId === clubId && (l.myTischtennisGroupId === parsed.groupId
      || (l.name === parsed.leagueName && (l.seasonId ?? null) === seasonId)));
    if (!league) {
      league = { id: nextId(), clubId, seasonId, name: parsed.leagueName, myTischtennisGroupId: parsed.groupId };
      state.leagues.push(league);
    }
    league.myTischtennisGroupId = parsed.groupId;
    return league;
  }

  api.post('/api/mytischtennis/parse-url', (req) => {
    requireAuth(req);
    return { success: true, data: parseMyTtUrl(req.body && req.body.url) };
  });

  api.post('/api/mytischtennis/configure-team', (req) => {
    requireAuth(req);
    const b = req.body || {};
    const parsed = parseMyTtUrl(b.url);
    if (!parsed.teamId) throw httpError(400, 'Die URL enthält keine Mannschaft.');
    const t = state.clubTeams.find((x) => x.id === num(b.clubTeamId));
    if (!t) throw httpError(404, 'Mannschaft nicht gefunden');
    checkClubRight(req, t.clubId, 'teams', 'write');
    let seasonId = t.seasonId;
    if (b.createSeason) seasonId = ensureSeason(parsed.season).id;
    t.myTischtennisTeamId = parsed.teamId;
    t.myTischtennisUrl = String(b.url).trim();
    if (b.createLeague) t.leagueId = leagueFor(t.clubId, parsed, seasonId).id;
    return { success: true, team: teamJson(t), parsed };
  });

  // A league URL links (or creates) the league in every club the user manages teams for.
  api.post('/api/mytischtennis/configure-league', (req) => {
    requireAuth(req);
    const user = req.user;
    const b = req.body || {};
    const parsed = parseMyTtUrl(b.url);
    const seasonId = b.createSeason ? ensureSeason(parsed.season).id : (state.seasons.find((s) => s.season === parsed.season) || {}).id ?? null;
    const clubIds = state.clubs.filter((c) => hasClubRight(user, c.id, 'teams', 'write')).map((c) => c.id);
    if (clubIds.length === 0) throw httpError(403, 'noaccess');
    const leagues = clubIds.map((clubId) => leagueFor(clubId, parsed, seasonId));
    return { success: true, leagues: leagues.map((l) => ({ id: l.id, name: l.name })), parsed };
  });

  function jobJson(job) {
    // A running job finishes once its time has come (the fetch takes a moment, as it would online).
    if (job.status === 'running' && Date.now() >= job.doneAt) {
      const t = state.clubTeams.find((x) => x.id === job.clubTeamId);
      if (!t) {
        job.status = 'failed';
        job.error = 'Mannschaft nicht gefunden';
      } else {
        t.myTischtennisFetchedAt = nowIso();
        job.status = 'completed';
      }
    }
    return { job: { id: job.id, status: job.status, error: job.error } };
  }

  api.post('/api/mytischtennis/fetch-team-data/async', (req) => {
    requireAuth(req);
    const t = state.clubTeams.find((x) => x.id === num(req.body && req.body.clubTeamId));
    if (!t) throw httpError(404, 'Mannschaft nicht gefunden');
    checkClubRight(req, t.clubId, 'teams', 'write');
    const job = { id: String(nextId()), clubTeamId: t.id, status: 'running', error: null, doneAt: Date.now() + 500 };
    if (!t.myTischtennisTeamId) {
      job.status = 'failed';
      job.error = 'Die Mannschaft ist nicht mit myTischtennis verknüpft.';
    }
    state.myTtJobs.push(job);
    return { success: true, jobId: job.id };
  });

  api.get('/api/mytischtennis/fetch-team-data/jobs/:jobId', (req) => {
    requireAuth(req);
    const job = state.myTtJobs.find((j) => j.id === req.params.jobId);
    if (!job) throw httpError(404, 'Job nicht gefunden');
    const t = state.clubTeams.find((x) => x.id === job.clubTeamId);
    if (t) checkClubRight(req, t.clubId, 'teams', 'read');
    return jobJson(job);
  });
};
