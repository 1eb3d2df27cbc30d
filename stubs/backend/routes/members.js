// Stub backend routes (plain in-memory stand-in for the app's backend): club members, member notes, member
// images, quick actions, ratings, play interest, the member transfer run and member activity statistics.
// Other areas read `state.members` (rows as the app's Member JSON, plus `images` holding the stored bytes).
// Test hooks (not app contract): POST /__stub/ratings, POST /__stub/members-unreachable.
'use strict';

module.exports = (api) => {
  const { state, nextId, nowIso, httpError, requireClubRight, emitToClub, parseMultipart } = api;
  state.members = state.members || []; // {id, clubId, firstName, lastName, ..., contacts: [], images: [{id, data, contentType}]}
  state.memberNotes = state.memberNotes || []; // {id, clubId, memberId, content, createdAt}
  state.playInterests = state.playInterests || []; // {clubId, memberId, seasonId, lineupHalf, interested}
  // What myTischtennis would answer for a club's ranking list: clubId -> [{firstName, lastName, ttr, qttr}].
  state.clubRankings = state.clubRankings || {};

  const bool = (v, dflt) => (v === undefined || v === null ? dflt : v === true || v === 'true');
  const str = (v, dflt = null) => (v === undefined || v === null ? dflt : String(v));

  function memberJson(m) {
    const { images, ...rest } = m;
    const primary = images.find((i) => i.id === m.primaryImageId) || images[images.length - 1];
    return {
      ...rest,
      images: images.map((i) => ({ id: i.id, url: `/api/clubmembers/image/${m.clubId}/${m.id}` })),
      primaryImageId: primary ? primary.id : null,
      hasImage: images.length > 0,
      imageUrl: primary ? `/api/clubmembers/image/${m.clubId}/${m.id}` : null,
    };
  }

  function findMember(clubId, memberId) {
    const m = state.members.find((x) => x.id === Number(memberId) && x.clubId === Number(clubId));
    if (!m) throw httpError(404, 'Mitglied nicht gefunden');
    return m;
  }

  function changed(clubId, memberId) {
    emitToClub(clubId, 'member:changed', { memberId });
  }

  // Test hooks (stand-in only): what myTischtennis answers for a club's ranking list, and a club whose
  // member list is unreachable (503) until switched back.
  state.membersUnreachable = state.membersUnreachable || {};
  api.post('/__stub/ratings', (req) => {
    state.clubRankings[Number(req.body.clubId)] = Array.isArray(req.body.ratings) ? req.body.ratings : [];
    return { success: true };
  });
  api.post('/__stub/members-unreachable', (req) => {
    state.membersUnreachable[Number(req.body.clubId)] = req.body.unreachable !== false;
    return { success: true };
  });

  api.get('/api/clubmembers/get/:clubId/:showAll', requireClubRight('members', 'read'), (req) => {
    if (state.membersUnreachable[req.club.id]) throw httpError(503, 'Dienst nicht erreichbar');
    return state.members
      .filter((m) => m.clubId === req.club.id && (req.params.showAll === 'true' || m.active))
      .map(memberJson);
  });

  // Create (no id) or update. Wire names are lower-case firstname/lastname/birthdate; fields left out
  // because they equal the app's defaults get those defaults here.
  api.post('/api/clubmembers/set/:clubId', requireClubRight('members', 'write'), (req) => {
    const b = req.body;
    const firstName = str(b.firstname ?? b.firstName, '').trim();
    const lastName = str(b.lastname ?? b.lastName, '').trim();
    if (!firstName || !lastName) throw httpError(400, 'Vorname und Nachname sind erforderlich.');
    let m;
    if (b.id) {
      m = findMember(req.club.id, b.id);
    } else {
      m = { id: nextId(), clubId: req.club.id, images: [], createdAt: nowIso(), clickTtApplicationSubmitted: false };
      state.members.push(m);
    }
    const birthDate = str(b.birthdate ?? b.birthDate);
    if (birthDate && !/^\d{4}-\d{2}-\d{2}$/.test(birthDate)) throw httpError(400, 'Ungültiges Geburtsdatum.');
    const contacts = Array.isArray(b.contacts) ? b.contacts : [];
    Object.assign(m, {
      firstName,
      lastName,
      street: str(b.street, ''),
      city: str(b.city, ''),
      postalCode: str(b.postalCode),
      birthDate,
      phone: str(b.phone, ''),
      email: str(b.email, ''),
      active: bool(b.active, true),
      testMembership: bool(b.testMembership, false),
      picsInInternetAllowed: bool(b.picsInInternetAllowed, false),
      gender: str(b.gender, 'unknown'),
      ttr: b.ttr ?? m.ttr ?? null,
      qttr: b.qttr ?? m.qttr ?? null,
      memberFormHandedOver: bool(b.memberFormHandedOver, false),
      adultReleaseApproved: bool(b.adultReleaseApproved, false),
      adultReserveApproved: bool(b.adultReserveApproved, false),
      contacts: contacts.map((c) => ({
        id: nextId(),
        memberId: m.id,
        type: str(c.type, 'phone'),
        value: str(c.value, ''),
        isParent: bool(c.isParent, false),
        parentName: str(c.parentName),
        isPrimary: bool(c.isPrimary, false),
      })),
    });
    changed(req.club.id, m.id);
    return { success: true, member: memberJson(m) };
  });

  // Takes TTR/QTTR from the club's ranking list (matched by name); needs the association number.
  api.post('/api/clubmembers/update-ratings/:clubId', requireClubRight('members', 'write'), (req) => {
    if (!String(req.club.associationNumber || '').trim()) {
      throw httpError(400, 'Keine Vereinsnummer hinterlegt (Vereinseinstellungen).');
    }
    const ranking = state.clubRankings[req.club.id] || [];
    let updated = 0;
    for (const m of state.members.filter((x) => x.clubId === req.club.id)) {
      const row = ranking.find((r) => r.firstName === m.firstName && r.lastName === m.lastName);
      if (row) {
        m.ttr = row.ttr ?? null;
        m.qttr = row.qttr ?? null;
        updated += 1;
      }
    }
    changed(req.club.id, null);
    return { success: true, updated };
  });

  // Quick flag changes answer {success, message|error}; a member without the flag to change is a failure.
  function quick(path, apply) {
    api.post(`/api/clubmembers/${path}/:clubId/:memberId`, requireClubRight('members', 'write'), (req) => {
      const m = findMember(req.club.id, req.params.memberId);
      const result = apply(m);
      if (result.success) changed(req.club.id, m.id);
      return result;
    });
  }
  quick('quick-update-test-membership', (m) => {
    if (!m.testMembership) return { success: false, error: 'Mitglied ist kein Testmitglied.' };
    m.testMembership = false;
    return { success: true, message: 'Testmitgliedschaft beendet.' };
  });
  quick('quick-update-member-form', (m) => {
    if (m.memberFormHandedOver) return { success: false, error: 'Formular ist bereits übergeben.' };
    m.memberFormHandedOver = true;
    return { success: true, message: 'Formular als übergeben markiert.' };
  });
  quick('quick-deactivate', (m) => {
    if (!m.active) return { success: false, error: 'Mitglied ist bereits inaktiv.' };
    m.active = false;
    return { success: true, message: 'Mitglied deaktiviert.' };
  });
  quick('clicktt-registration', (m) => {
    if (!m.birthDate) return { success: false, error: 'Für den click-TT-Antrag fehlt das Geburtsdatum.' };
    if (m.clickTtApplicationSubmitted) return { success: false, error: 'Der click-TT-Antrag läuft bereits.' };
    m.clickTtApplicationSubmitted = true;
    return { success: true, message: 'click-TT-Antrag gestellt.' };
  });

  // Member-level notes; every mutation answers the member's whole list.
  const notesOf = (clubId, memberId) =>
    state.memberNotes
      .filter((n) => n.clubId === Number(clubId) && n.memberId === Number(memberId))
      .map(({ clubId: _c, ...n }) => n);

  api.get('/api/member-notes/:memberId', requireClubRight('members', 'read'), (req) => {
    findMember(req.club.id, req.params.memberId);
    return notesOf(req.club.id, req.params.memberId);
  });

  api.post('/api/member-notes', requireClubRight('members', 'write'), (req) => {
    const m = findMember(req.club.id, req.body.memberId);
    const content = str(req.body.content, '').trim();
    if (!content) throw httpError(400, 'Die Notiz ist leer.');
    state.memberNotes.push({ id: nextId(), clubId: req.club.id, memberId: m.id, content, createdAt: nowIso() });
    return notesOf(req.club.id, m.id);
  });

  api.delete('/api/member-notes/:noteId', requireClubRight('members', 'write'), (req) => {
    const note = state.memberNotes.find((n) => n.id === Number(req.params.noteId) && n.clubId === req.club.id);
    if (!note) throw httpError(404, 'Notiz nicht gefunden');
    state.memberNotes.splice(state.memberNotes.indexOf(note), 1);
    return notesOf(req.club.id, note.memberId);
  });

  // Portrait upload (multipart part "image"); the image URL answers with the stored bytes.
  api.post('/api/clubmembers/image/:clubId/:memberId', requireClubRight('members', 'write'), (req) => {
    const m = findMember(req.club.id, req.params.memberId);
    const file = (req.files || {}).image;
    if (!file || !file.data || file.data.length === 0) throw httpError(400, 'Kein Bild übermittelt.');
    const img = { id: nextId(), data: file.data, contentType: file.contentType || 'image/jpeg' };
    m.images.push(img);
    if (req.query.makePrimary === 'true' || m.images.length === 1) m.primaryImageId = img.id;
    changed(req.club.id, m.id);
    return { success: true, imageId: img.id };
  });

  api.get('/api/clubmembers/image/:clubId/:memberId', requireClubRight('members', 'read'), (req, res) => {
    const m = findMember(req.club.id, req.params.memberId);
    const img = m.images.find((i) => i.id === m.primaryImageId) || m.images[m.images.length - 1];
    if (!img) throw httpError(404, 'Kein Bild');
    res.bytes(img.data, img.contentType);
  });

  // Play interest for team planning (per season and lineup half).
  api.get('/api/clubmembers/play-interest/:clubId', requireClubRight('members', 'read'), (req) =>
    state.playInterests
      .filter((p) => p.clubId === req.club.id && p.interested
        && (!req.query.seasonId || p.seasonId === Number(req.query.seasonId))
        && (!req.query.lineupHalf || p.lineupHalf === req.query.lineupHalf))
      .map(({ clubId: _c, ...p }) => p));

  api.post('/api/clubmembers/play-interest/:clubId', requireClubRight('members', 'write'), (req) => {
    const m = findMember(req.club.id, req.body.memberId);
    const seasonId = Number(req.body.seasonId);
    const lineupHalf = req.body.lineupHalf ?? null;
    let row = state.playInterests.find((p) => p.clubId === req.club.id && p.memberId === m.id
      && p.seasonId === seasonId && p.lineupHalf === lineupHalf);
    if (!row) {
      row = { clubId: req.club.id, memberId: m.id, seasonId, lineupHalf };
      state.playInterests.push(row);
    }
    row.interested = bool(req.body.interested, true);
    return { success: true };
  });

  // Runs a transfer of the club's active members with the given settings (shared with the config route).
  function runTransfer(club, cfg, userData) {
    if (!cfg || !cfg.transferEndpoint || !cfg.transferTemplate) {
      return { success: false, error: 'Transfer-Endpoint und Vorlage sind erforderlich.' };
    }
    if (cfg.loginEndpoint && !(userData && userData.username)) {
      return { success: false, error: 'Für den Login fehlen die Zugangsdaten.' };
    }
    const active = state.members.filter((m) => m.clubId === club.id && m.active);
    const bodies = active.map((m) => cfg.transferTemplate
      .replace(/\{firstName\}/g, m.firstName).replace(/\{lastName\}/g, m.lastName)
      .replace(/\{birthDate\}/g, m.birthDate || '').replace(/\{email\}/g, m.email || ''));
    return {
      success: true,
      message: `${active.length} von ${active.length} Mitgliedern übertragen.`,
      transferred: active.length,
      total: active.length,
      details: { endpoint: `${cfg.server || ''}${cfg.transferEndpoint}`, method: cfg.transferMethod || 'POST',
        requests: cfg.useBulkMode ? 1 : bodies.length },
    };
  }
  api.runMemberTransfer = runTransfer;

  api.post('/api/clubmembers/transfer/:clubId', requireClubRight('members', 'write'), (req) =>
    runTransfer(req.club, req.body, req.body.userData));

  // Exercise statistics and last participations of a member, from the diary's data (state.diaryDates,
  // state.participants) and the training plan's member links (state.memberActivityLinks ->
  // state.diaryDateActivities -> state.predefinedActivities).
  function participationsOf(clubId, memberId) {
    const dates = (state.diaryDates || []).filter((d) => d.clubId === clubId);
    const parts = state.participants || [];
    return dates
      .filter((d) => parts.some((p) => p.diaryDateId === d.id && p.memberId === memberId
        && (p.attendanceStatus || 'present') === 'present'))
      .sort((a, b) => String(b.date).localeCompare(String(a.date)));
  }

  api.get('/api/member-activities/:clubId/:memberId/last-participations', requireClubRight('members', 'read'), (req) => {
    const m = findMember(req.club.id, req.params.memberId);
    const limit = Number(req.query.limit || 12);
    return participationsOf(req.club.id, m.id).slice(0, limit)
      .map((d) => ({ id: d.id, diaryDateId: d.id, date: d.date }));
  });

  api.get('/api/member-activities/:clubId/:memberId', requireClubRight('members', 'read'), (req) => {
    const m = findMember(req.club.id, req.params.memberId);
    const period = String(req.query.period || 'year');
    const since = period === 'all' ? '' : new Date(Date.now() - (period === 'month' ? 31 : period === 'quarter' ? 92 : 365)
      * 86400000).toISOString().slice(0, 10);
    const dates = participationsOf(req.club.id, m.id).filter((d) => String(d.date) >= since);
    const counts = {};
    for (const d of dates) {
      const rows = (state.participants || []).filter((p) => p.diaryDateId === d.id && p.memberId === m.id).map((p) => p.id);
      for (const link of (state.memberActivityLinks || []).filter((l) => rows.includes(l.participantId))) {
        const item = (state.diaryDateActivities || []).find((x) => x.id === link.diaryDateActivityId);
        const pre = item && (state.predefinedActivities || []).find((x) => x.id === item.predefinedActivityId);
        if (!pre) continue;
        counts[pre.id] = counts[pre.id] || { name: pre.name, code: pre.code || null, count: 0, dates: [] };
        counts[pre.id].count += 1;
        counts[pre.id].dates.push(d.date);
      }
    }
    return Object.values(counts).sort((a, b) => b.count - a.count);
  });
};
