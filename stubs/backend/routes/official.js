// Stub backend routes (plain in-memory stand-in for the app's backend): official tournaments imported from a
// tender PDF, the members' participation per competition (wants / registered / participated / placement),
// auto-registration and the club's participation summary. Reading a real tender PDF is the real server's
// work; this stand-in builds the tournament plainly from the uploaded file: the file name (without .pdf) is
// the title, and the PDF's text may state, one per line, "Termin: <d.M.yyyy>", "Ort: <text>" and
// "Wettbewerb: <class>; <open to>; <performance class>; <start time>" (the parts after the class optional).
// Every write sends 'tournament:changed' to the club's socket room.
'use strict';

module.exports = (api) => {
  const { state, nextId, nowIso, httpError, requireClubRight, emitToClub } = api;
  state.officialTournaments = state.officialTournaments || []; // {id, clubId, title, eventDate, parsedData, createdAt}
  state.officialParticipation = state.officialParticipation || []; // {tournamentId, competitionId, memberId, wants, registered, participated, placement}
  state.members = state.members || [];

  const read = requireClubRight('tournaments', 'read');
  const write = requireClubRight('tournaments', 'write');
  const bool = (v) => v === true || v === 'true' || v === 1;

  function findTournament(clubId, id) {
    const t = state.officialTournaments.find((x) => x.id === Number(id) && x.clubId === Number(clubId));
    if (!t) throw httpError(404, 'Turnier nicht gefunden');
    return t;
  }
  const changed = (t) => emitToClub(t.clubId, 'tournament:changed', { officialTournamentId: t.id });
  const rowsOf = (t) => state.officialParticipation.filter((p) => p.tournamentId === t.id);
  const stateJson = (p) => ({
    competitionId: p.competitionId, memberId: p.memberId, wants: p.wants, registered: p.registered,
    participated: p.participated, placement: p.placement,
  });
  function row(t, competitionId, memberId) {
    const cid = Number(competitionId);
    const mid = Number(memberId);
    if (!t.parsedData.competitions.some((c) => c.id === cid)) throw httpError(404, 'Wettbewerb nicht gefunden');
    if (!state.members.some((m) => m.id === mid && m.clubId === t.clubId)) throw httpError(404, 'Mitglied nicht gefunden');
    let p = rowsOf(t).find((x) => x.competitionId === cid && x.memberId === mid);
    if (!p) {
      p = { tournamentId: t.id, competitionId: cid, memberId: mid, wants: false, registered: false, participated: false, placement: null };
      state.officialParticipation.push(p);
    }
    return p;
  }

  // The text lines the stand-in reads from the uploaded file (see the top of this file).
  function parseUpload(buffer) {
    // UTF-8 text (as the tests write it); bytes that are no UTF-8 are read as Latin-1.
    const utf8 = buffer.toString('utf8');
    const text = utf8.includes('\uFFFD') ? buffer.toString('latin1') : utf8;
    const competitions = [];
    let termin = null;
    const orte = [];
    for (const line of text.split(/\r?\n|\\n|\(|\)/)) {
      let m = /Termin:\s*([0-3]?\d\.[01]?\d\.\d{4}(?:\s*-\s*[0-3]?\d\.[01]?\d\.\d{4})?)/.exec(line);
      if (m && !termin) termin = m[1].trim();
      m = /Ort:\s*([^\r\n]+)/.exec(line);
      if (m) orte.push(m[1].trim());
      m = /Wettbewerb:\s*([^\r\n]+)/.exec(line);
      if (m) {
        const [ageClass, openTo, performanceClass, startTime] = m[1].split(';').map((s) => s.trim());
        competitions.push({
          id: nextId(), ageClassCompetition: ageClass || null, openTo: openTo || null,
          performanceClass: performanceClass || null, startTime: startTime || null,
        });
      }
    }
    return { termin, austragungsorte: orte, meldeschluesse: [], entryFees: {}, competitions };
  }

  api.get('/api/official-tournaments/:clubId', read, (req) => state.officialTournaments
    .filter((t) => t.clubId === req.club.id)
    .map((t) => ({ id: t.id, title: t.title, eventDate: t.eventDate })));

  // One bucket per tournament with the entries of members who took part.
  api.get('/api/official-tournaments/:clubId/participations/summary', read, (req) => state.officialTournaments
    .filter((t) => t.clubId === req.club.id)
    .map((t) => {
      const [startDate, endDate] = String(t.parsedData.termin || '').split('-').map((s) => s.trim());
      return {
        tournamentId: t.id,
        title: t.title,
        startDate: startDate || null,
        endDate: endDate || startDate || null,
        entries: rowsOf(t).filter((p) => p.participated).map((p) => {
          const m = state.members.find((x) => x.id === p.memberId);
          const c = t.parsedData.competitions.find((x) => x.id === p.competitionId);
          return {
            memberId: p.memberId, memberName: m ? `${m.firstName} ${m.lastName}`.trim() : null,
            competitionId: p.competitionId, competitionName: c ? c.ageClassCompetition : null,
            date: startDate || null, placement: p.placement,
          };
        }),
      };
    })
    .filter((b) => b.entries.length > 0));

  api.post('/api/official-tournaments/:clubId/upload', write, (req) => {
    const file = req.files && (req.files.pdf || Object.values(req.files)[0]);
    if (!file || !file.data.length) throw httpError(400, 'Keine PDF-Datei erhalten');
    const parsedData = parseUpload(file.data);
    const title = String(file.filename || 'turnier.pdf').replace(/\.pdf$/i, '').trim() || 'Turnier';
    const t = { id: nextId(), clubId: req.club.id, title, eventDate: parsedData.termin, parsedData, createdAt: nowIso() };
    state.officialTournaments.push(t);
    changed(t);
    return { id: String(t.id) };
  });

  api.get('/api/official-tournaments/:clubId/:tournamentId', read, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    const rows = rowsOf(t).map(stateJson);
    return { id: t.id, title: t.title, parsedData: t.parsedData, participation: rows };
  });

  api.patch('/api/official-tournaments/:clubId/:tournamentId', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    const title = req.body.title == null ? null : String(req.body.title).trim();
    if (!title) throw httpError(400, 'Titel fehlt');
    t.title = title;
    changed(t);
    return { id: t.id, title: t.title, eventDate: t.eventDate };
  });

  api.delete('/api/official-tournaments/:clubId/:tournamentId', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    state.officialTournaments = state.officialTournaments.filter((x) => x !== t);
    state.officialParticipation = state.officialParticipation.filter((p) => p.tournamentId !== t.id);
    changed(t);
  });

  api.post('/api/official-tournaments/:clubId/:tournamentId/participation', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    const b = req.body;
    const p = row(t, b.competitionId, b.memberId);
    p.wants = bool(b.wantsToParticipate ?? b.wants);
    p.registered = bool(b.registered);
    p.participated = bool(b.participated);
    p.placement = b.placement == null || String(b.placement).trim() === '' ? null : String(b.placement).trim();
    changed(t);
    return { success: true, participation: stateJson(p) };
  });

  api.post('/api/official-tournaments/:clubId/:tournamentId/status', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    const p = row(t, req.body.competitionId, req.body.memberId);
    switch (String(req.body.action)) {
      case 'register': p.registered = true; break;
      case 'participate': p.registered = true; p.participated = true; break;
      case 'reset': p.wants = false; p.registered = false; p.participated = false; p.placement = null; break;
      default: throw httpError(400, 'Unbekannte Aktion');
    }
    changed(t);
    return { success: true, status: { wants: p.wants, registered: p.registered, participated: p.participated, placement: p.placement } };
  });

  // Registers every row that wants to take part and is neither registered nor played yet.
  api.post('/api/official-tournaments/:clubId/:tournamentId/auto-register', write, (req) => {
    const t = findTournament(req.club.id, req.params.tournamentId);
    const pending = rowsOf(t).filter((p) => p.wants && !p.registered && !p.participated);
    pending.forEach((p) => { p.registered = true; });
    changed(t);
    return { success: true, registered: pending.length };
  });
};
