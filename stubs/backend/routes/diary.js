// Stub backend routes (plain in-memory stand-in for the app's backend): training diary dates with their notes
// and tags, training participants (attendance, status, group), freeform activities, accidents, per-date member
// notes/tags and the club's member group photos. Each change is sent to the club's socket room with its dateId.
// Collections other areas read: state.diaryDates {id, clubId, date, trainingStart, trainingEnd, excludeFromBilling},
// state.participants {id, diaryDateId, memberId, attendanceStatus, groupId}, state.diaryActivities (freeform:
// {id, diaryDateId, description}), state.tags {id, name}. A date is only deleted while nothing hangs on it
// (participants, freeform activities, accidents, notes, plan items in state.diaryDateActivities).
'use strict';

module.exports = (api) => {
  const { state, nextId, nowIso, httpError, requireClubRight, emitToClub } = api;
  state.diaryDates = state.diaryDates || [];
  state.diaryNotes = state.diaryNotes || []; // {id, diaryDateId, content, createdAt}
  state.tags = state.tags || []; // {id, name}: global, not club-scoped
  state.diaryDateTags = state.diaryDateTags || []; // {id, diaryDateId, tagId}
  state.participants = state.participants || [];
  state.diaryActivities = state.diaryActivities || [];
  state.accidents = state.accidents || []; // {id, clubId, diaryDateId, memberId, description, createdAt}
  state.diaryMemberNotes = state.diaryMemberNotes || []; // {id, clubId, diaryDateId, memberId, content, createdAt}
  state.diaryMemberTags = state.diaryMemberTags || []; // {id, clubId, diaryDateId, memberId, tagId}
  state.memberGroupPhotos = state.memberGroupPhotos || []; // {id, clubId, title, description, data, contentType}

  const isoDate = /^\d{4}-\d{2}-\d{2}$/;
  const hhmm = /^([01]\d|2[0-3]):[0-5]\d$/;

  function tagJson(t) {
    return { id: t.id, name: t.name };
  }

  function dateJson(d) {
    return {
      id: d.id,
      clubId: d.clubId,
      date: d.date,
      trainingStart: d.trainingStart,
      trainingEnd: d.trainingEnd,
      excludeFromBilling: d.excludeFromBilling,
      diaryNotes: state.diaryNotes.filter((n) => n.diaryDateId === d.id).map((n) => ({ id: n.id, content: n.content })),
      diaryTags: state.diaryDateTags.filter((l) => l.diaryDateId === d.id)
        .map((l) => state.tags.find((t) => t.id === l.tagId)).filter(Boolean).map(tagJson),
    };
  }

  function findDate(id) {
    return state.diaryDates.find((d) => d.id === Number(id));
  }

  // Club of a date given in the path, body or query (for routes without a club id).
  const clubOfDate = (pick) => (req) => {
    const d = findDate(pick(req));
    if (!d) throw httpError(404, 'Trainingstag nicht gefunden');
    return d.clubId;
  };

  function dateOfClub(req, id) {
    const d = findDate(id);
    if (!d || d.clubId !== req.club.id) throw httpError(404, 'Trainingstag nicht gefunden');
    return d;
  }

  function member(req, memberId) {
    const m = (state.members || []).find((x) => x.id === Number(memberId) && x.clubId === req.club.id);
    if (!m) throw httpError(404, 'Mitglied nicht gefunden');
    return m;
  }

  // Times: empty means not set; otherwise HH:mm, and the end after the start.
  function times(b, prev = {}) {
    const t = (v, old) => (v === undefined ? old : v === null || String(v).trim() === '' ? null : String(v).trim().slice(0, 5));
    const start = t(b.trainingStart, prev.trainingStart ?? null);
    const end = t(b.trainingEnd, prev.trainingEnd ?? null);
    for (const v of [start, end]) if (v !== null && !hhmm.test(v)) throw httpError(400, `Ungültige Uhrzeit: ${v}`);
    if (start && end && end <= start) throw httpError(400, 'Das Trainingsende muss nach dem Trainingsbeginn liegen.');
    return { trainingStart: start, trainingEnd: end };
  }

  const changed = (d, event, extra = {}) => emitToClub(d.clubId, event, { dateId: d.id, ...extra });

  // ----- dates ------------------------------------------------------------------------------------
  api.get('/api/diary/:clubId', requireClubRight('diary', 'read'), (req) =>
    state.diaryDates.filter((d) => d.clubId === req.club.id)
      .sort((a, b) => String(a.date).localeCompare(String(b.date)) || a.id - b.id).map(dateJson));

  api.post('/api/diary/:clubId', requireClubRight('diary', 'write'), (req) => {
    const b = req.body || {};
    const date = String(b.date || '').trim().slice(0, 10);
    if (!isoDate.test(date) || Number.isNaN(Date.parse(date))) throw httpError(400, 'Ungültiges Datum.');
    const d = { id: nextId(), clubId: req.club.id, date, ...times(b), excludeFromBilling: b.excludeFromBilling === true, createdAt: nowIso() };
    state.diaryDates.push(d);
    changed(d, 'diary:date:updated');
    return dateJson(d);
  });

  api.put('/api/diary/:clubId', requireClubRight('diary', 'write'), (req) => {
    const b = req.body || {};
    const d = dateOfClub(req, b.dateId);
    Object.assign(d, times(b, d));
    if (typeof b.excludeFromBilling === 'boolean') d.excludeFromBilling = b.excludeFromBilling;
    changed(d, 'diary:date:updated');
    return dateJson(d);
  });

  api.delete('/api/diary/:clubId/:dateId', requireClubRight('diary', 'write'), (req) => {
    const d = dateOfClub(req, req.params.dateId);
    const on = (list) => (list || []).some((x) => x.diaryDateId === d.id);
    if (on(state.participants) || on(state.diaryActivities) || on(state.accidents) || on(state.diaryNotes)
      || on(state.diaryDateActivities)) {
      throw httpError(409, 'Termin kann nicht gelöscht werden: Es sind noch Inhalte vorhanden '
        + '(Trainingsplan, Teilnehmer, Aktivitäten, Unfälle oder Notizen).');
    }
    state.diaryDates = state.diaryDates.filter((x) => x.id !== d.id);
    state.diaryDateTags = state.diaryDateTags.filter((x) => x.diaryDateId !== d.id);
    state.diaryMemberNotes = state.diaryMemberNotes.filter((x) => x.diaryDateId !== d.id);
    state.diaryMemberTags = state.diaryMemberTags.filter((x) => x.diaryDateId !== d.id);
    changed(d, 'diary:date:updated');
  });

  // ----- notes and tags of a date -------------------------------------------------------------------
  const notesOf = (d) => state.diaryNotes.filter((n) => n.diaryDateId === d.id).map((n) => ({ id: n.id, content: n.content }));

  api.post('/api/diary/note', requireClubRight('diary', 'write', clubOfDate((r) => r.body?.diaryDateId)), (req) => {
    const d = findDate(req.body.diaryDateId);
    const content = String(req.body.content || '').trim();
    if (!content) throw httpError(400, 'Die Notiz ist leer.');
    const n = { id: nextId(), diaryDateId: d.id, content, createdAt: nowIso() };
    state.diaryNotes.push(n);
    changed(d, 'diary:note:added', { noteId: n.id });
    return notesOf(d);
  });

  const noteDate = (req) => {
    const n = state.diaryNotes.find((x) => x.id === Number(req.params.noteId));
    if (!n) throw httpError(404, 'Notiz nicht gefunden');
    return n.diaryDateId;
  };
  api.delete('/api/diary/note/:noteId', requireClubRight('diary', 'write', clubOfDate(noteDate)), (req) => {
    const d = findDate(noteDate(req));
    state.diaryNotes = state.diaryNotes.filter((x) => x.id !== Number(req.params.noteId));
    changed(d, 'diary:note:deleted');
    return notesOf(d);
  });

  api.get('/api/tags', (req) => {
    api.requireAuth(req);
    return state.tags.map(tagJson);
  });

  // Creating a tag whose name exists returns the existing one.
  api.post('/api/tags', (req) => {
    api.requireAuth(req);
    const name = String(req.body?.name || '').trim();
    if (!name) throw httpError(400, 'Der Tag-Name ist leer.');
    let t = state.tags.find((x) => x.name.toLowerCase() === name.toLowerCase());
    if (!t) {
      t = { id: nextId(), name };
      state.tags.push(t);
    }
    return tagJson(t);
  });

  api.post('/api/diary/tag/:clubId/add-tag', requireClubRight('diary', 'write'), (req) => {
    const d = dateOfClub(req, req.body?.diaryDateId);
    const t = state.tags.find((x) => x.id === Number(req.body?.tagId));
    if (!t) throw httpError(404, 'Tag nicht gefunden');
    if (!state.diaryDateTags.some((l) => l.diaryDateId === d.id && l.tagId === t.id)) {
      state.diaryDateTags.push({ id: nextId(), diaryDateId: d.id, tagId: t.id });
    }
    changed(d, 'diary:tag:added', { tagId: t.id });
    return dateJson(d).diaryTags;
  });

  // Only the tag id is sent: the links of that tag on the club's dates are removed.
  api.delete('/api/diary/:clubId/tag', requireClubRight('diary', 'write'), (req) => {
    const tagId = Number(req.query.tagId);
    const hit = state.diaryDateTags.filter((l) => (l.tagId === tagId || l.id === tagId)
      && findDate(l.diaryDateId)?.clubId === req.club.id);
    state.diaryDateTags = state.diaryDateTags.filter((l) => !hit.includes(l));
    for (const l of hit) changed(findDate(l.diaryDateId), 'diary:tag:removed', { tagId });
  });

  // ----- participants -----------------------------------------------------------------------------
  const partJson = (p) => ({ id: p.id, memberId: p.memberId, diaryDateId: p.diaryDateId, attendanceStatus: p.attendanceStatus, groupId: p.groupId });
  const byDateBody = clubOfDate((r) => r.body?.diaryDateId);
  const byDatePath = clubOfDate((r) => r.params.diaryDateId);

  api.get('/api/participants/:diaryDateId', requireClubRight('diary', 'read', byDatePath), (req) =>
    state.participants.filter((p) => p.diaryDateId === Number(req.params.diaryDateId)).map(partJson));

  // Idempotent: adding an existing participant returns the row (marked present again).
  api.post('/api/participants/add', requireClubRight('diary', 'write', byDateBody), (req) => {
    const d = findDate(req.body.diaryDateId);
    const m = member(req, req.body.memberId);
    let p = state.participants.find((x) => x.diaryDateId === d.id && x.memberId === m.id);
    if (!p) {
      p = { id: nextId(), diaryDateId: d.id, memberId: m.id, attendanceStatus: 'present', groupId: null };
      state.participants.push(p);
    } else {
      p.attendanceStatus = 'present';
    }
    changed(d, 'participant:added', { memberId: m.id });
    return partJson(p);
  });

  api.post('/api/participants/remove', requireClubRight('diary', 'write', byDateBody), (req) => {
    const d = findDate(req.body.diaryDateId);
    const memberId = Number(req.body.memberId);
    const gone = state.participants.filter((x) => x.diaryDateId === d.id && x.memberId === memberId).map((x) => x.id);
    state.participants = state.participants.filter((x) => !gone.includes(x.id));
    if (state.memberActivityLinks) {
      state.memberActivityLinks = state.memberActivityLinks.filter((x) => !gone.includes(x.participantId));
    }
    changed(d, 'participant:removed', { memberId });
  });

  function participantRow(req) {
    const d = findDate(req.params.diaryDateId);
    const p = state.participants.find((x) => x.diaryDateId === d.id && x.memberId === Number(req.params.memberId));
    if (!p) throw httpError(404, 'Teilnehmer nicht gefunden');
    return { d, p };
  }

  api.put('/api/participants/:diaryDateId/:memberId/status', requireClubRight('diary', 'write', byDatePath), (req) => {
    const { d, p } = participantRow(req);
    const st = String(req.body?.attendanceStatus ?? req.body?.status ?? '').trim().toLowerCase();
    if (!['present', 'excused', 'cancelled'].includes(st)) throw httpError(400, `Ungültiger Status: ${st}`);
    p.attendanceStatus = st;
    changed(d, 'participant:updated', { memberId: p.memberId });
  });

  api.put('/api/participants/:diaryDateId/:memberId/group', requireClubRight('diary', 'write', byDatePath), (req) => {
    const { d, p } = participantRow(req);
    if (!req.body || !('groupId' in req.body)) throw httpError(400, 'groupId fehlt');
    p.groupId = req.body.groupId === null ? null : Number(req.body.groupId);
    changed(d, 'participant:updated', { memberId: p.memberId });
    emitToClub(d.clubId, 'group:changed', { dateId: d.id });
  });

  // ----- freeform activities ---------------------------------------------------------------------
  api.get('/api/activities/:diaryDateId', requireClubRight('diary', 'read', byDatePath), (req) =>
    state.diaryActivities.filter((a) => a.diaryDateId === Number(req.params.diaryDateId))
      .map((a) => ({ id: a.id, description: a.description, diaryDateId: a.diaryDateId })));

  api.post('/api/activities/add', requireClubRight('diary', 'write', byDateBody), (req) => {
    const d = findDate(req.body.diaryDateId);
    const description = String(req.body.description || '').trim();
    if (!description) throw httpError(400, 'Die Beschreibung ist leer.');
    const a = { id: nextId(), diaryDateId: d.id, description };
    state.diaryActivities.push(a);
    changed(d, 'activity:changed');
    return { id: a.id, description: a.description, diaryDateId: a.diaryDateId };
  });

  // ----- accidents ---------------------------------------------------------------------------------
  api.get('/api/accident/:clubId/:diaryDateId', requireClubRight('diary', 'read'), (req) => {
    const d = dateOfClub(req, req.params.diaryDateId);
    return state.accidents.filter((a) => a.diaryDateId === d.id)
      .map(({ id, memberId, diaryDateId, description, createdAt }) => ({ id, memberId, diaryDateId, description, createdAt }));
  });

  api.post('/api/accident', requireClubRight('diary', 'write'), (req) => {
    const d = dateOfClub(req, req.body.diaryDateId);
    const m = member(req, req.body.memberId);
    const description = String(req.body.description || '').trim();
    if (!description) throw httpError(400, 'Bitte den Unfall beschreiben.');
    state.accidents.push({ id: nextId(), clubId: req.club.id, diaryDateId: d.id, memberId: m.id, description, createdAt: nowIso() });
  });

  // ----- per-date member notes and tags -----------------------------------------------------------------
  function pair(req, src) {
    const d = dateOfClub(req, src.diaryDateId);
    const m = member(req, src.memberId);
    return { d, m };
  }
  const memberNotes = (d, m) => state.diaryMemberNotes.filter((n) => n.diaryDateId === d.id && n.memberId === m.id)
    .map((n) => ({ id: n.id, memberId: n.memberId, diaryDateId: n.diaryDateId, content: n.content }));
  const memberTags = (d, m) => state.diaryMemberTags.filter((l) => l.diaryDateId === d.id && l.memberId === m.id)
    .map((l) => ({ id: l.id, tagId: l.tagId, tag: tagJson(state.tags.find((t) => t.id === l.tagId) || { id: l.tagId, name: '' }) }));

  api.get('/api/diarymember/:clubId/note', requireClubRight('diary', 'read'), (req) => {
    const { d, m } = pair(req, req.query);
    return memberNotes(d, m);
  });

  api.post('/api/diarymember/:clubId/note', requireClubRight('diary', 'write'), (req) => {
    const { d, m } = pair(req, req.body);
    const content = String(req.body.note ?? req.body.content ?? '').trim();
    if (!content) throw httpError(400, 'Die Notiz ist leer.');
    state.diaryMemberNotes.push({ id: nextId(), clubId: req.club.id, diaryDateId: d.id, memberId: m.id, content, createdAt: nowIso() });
    return memberNotes(d, m);
  });

  api.delete('/api/diarymember/:clubId/note/:noteId', requireClubRight('diary', 'write'), (req) => {
    const { d, m } = pair(req, req.query);
    state.diaryMemberNotes = state.diaryMemberNotes.filter((n) => !(n.id === Number(req.params.noteId) && n.clubId === req.club.id));
    return memberNotes(d, m);
  });

  api.get('/api/diarymember/:clubId/tag', requireClubRight('diary', 'read'), (req) => {
    const { d, m } = pair(req, req.query);
    return memberTags(d, m);
  });

  api.post('/api/diarymember/:clubId/tag', requireClubRight('diary', 'write'), (req) => {
    const { d, m } = pair(req, req.body);
    const t = state.tags.find((x) => x.id === Number(req.body.tagId));
    if (!t) throw httpError(404, 'Tag nicht gefunden');
    if (!state.diaryMemberTags.some((l) => l.diaryDateId === d.id && l.memberId === m.id && l.tagId === t.id)) {
      state.diaryMemberTags.push({ id: nextId(), clubId: req.club.id, diaryDateId: d.id, memberId: m.id, tagId: t.id });
    }
    return memberTags(d, m);
  });

  api.post('/api/diarymember/:clubId/tag/remove', requireClubRight('diary', 'write'), (req) => {
    const { d, m } = pair(req, req.body);
    const tagId = Number(req.body.tagId);
    state.diaryMemberTags = state.diaryMemberTags.filter((l) => !(l.diaryDateId === d.id && l.memberId === m.id && l.tagId === tagId));
    return memberTags(d, m);
  });

  // ----- member group photos -----------------------------------------------------------------------------
  const photoJson = (p) => ({
    id: p.id, title: p.title, description: p.description, imageUrl: `/api/member-group-photos/${p.clubId}/${p.id}/image`, createdAt: p.createdAt,
  });

  api.get('/api/member-group-photos/:clubId', requireClubRight('members', 'read'), (req) =>
    ({ photos: state.memberGroupPhotos.filter((p) => p.clubId === req.club.id).map(photoJson) }));

  api.post('/api/member-group-photos/:clubId', requireClubRight('members', 'write'), (req) => {
    const file = req.files?.image || Object.values(req.files || {})[0];
    if (!file || !file.data || file.data.length === 0) throw httpError(400, 'Kein Bild übermittelt.');
    const title = String(req.body?.title || '').trim() || 'Gruppenfoto';
    const description = String(req.body?.description || '').trim() || null;
    const p = { id: nextId(), clubId: req.club.id, title, description, data: file.data, contentType: file.contentType, createdAt: nowIso() };
    state.memberGroupPhotos.push(p);
    emitToClub(req.club.id, 'member:changed', {});
    return photoJson(p);
  });

  api.get('/api/member-group-photos/:clubId/:photoId/image', requireClubRight('members', 'read'), (req, res) => {
    const p = state.memberGroupPhotos.find((x) => x.id === Number(req.params.photoId) && x.clubId === req.club.id);
    if (!p) throw httpError(404, 'Foto nicht gefunden');
    res.bytes(p.data, p.contentType || 'image/jpeg');
  });

  api.delete('/api/member-group-photos/:clubId/:photoId', requireClubRight('members', 'write'), (req) => {
    const before = state.memberGroupPhotos.length;
    state.memberGroupPhotos = state.memberGroupPhotos.filter((x) => !(x.id === Number(req.params.photoId) && x.clubId === req.club.id));
    if (state.memberGroupPhotos.length === before) throw httpError(404, 'Foto nicht gefunden');
  });
};
