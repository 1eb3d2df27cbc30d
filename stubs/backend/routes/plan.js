// Stub backend routes (plain in-memory stand-in for the app's backend): the training plan of a diary
// date. Plan items and time blocks (/api/diary-date-activities), group activities inside a time block,
// the day's training groups (/api/group), member <-> activity links (/api/diary-member-activities, by
// participant row id) and predefined activities (/api/predefined-activities). Each write emits the
// matching socket event (activity:changed, group:changed, activity:member:added/removed) to the club.
'use strict';

module.exports = (api) => {
  const { state, nextId, httpError, requireAuth, requireClubRight, emitToClub } = api;
  state.diaryDateActivities = state.diaryDateActivities || []; // {id, diaryDateId, orderId, isTimeblock, duration, durationText, groupId, predefinedActivityId}
  state.planGroupActivities = state.planGroupActivities || []; // {id, planItemId, orderId, groupId, duration, durationText, predefinedActivityId}
  state.diaryGroups = state.diaryGroups || []; // {id, clubId, diaryDateId, name, lead}
  state.memberActivityLinks = state.memberActivityLinks || []; // {id, diaryDateActivityId, participantId}
  state.predefinedActivities = state.predefinedActivities || []; // {id, name, code, description, duration, durationText, imageLink, drawingData, excludeFromStats}

  const has = (body, key) => body && Object.prototype.hasOwnProperty.call(body, key);
  const numOrNull = (v) => (v === undefined || v === null || v === '' ? null : Number(v));
  const textOrNull = (v) => (v === undefined || v === null || String(v).trim() === '' ? null : String(v).trim());

  function findDate(clubId, diaryDateId) {
    const d = (state.diaryDates || []).find((x) => x.id === Number(diaryDateId));
    if (!d || (d.clubId !== undefined && Number(d.clubId) !== Number(clubId))) throw httpError(404, 'Trainingstag nicht gefunden');
    return d;
  }

  // ---- predefined activities ----
  function predefinedJson(p) {
    let drawing = p.drawingData ?? null;
    // Stored drawings go out as JSON objects (as a real database column of type JSON would).
    if (typeof drawing === 'string') {
      try { drawing = JSON.parse(drawing); } catch (_) { /* plain text stays a string */ }
    }
    return { ...p, drawingData: drawing };
  }

  function findPredefined(id) {
    const p = state.predefinedActivities.find((x) => x.id === Number(id));
    if (!p) throw httpError(404, 'Aktivität nicht gefunden');
    return p;
  }

  // A typed name reuses a predefined activity of that name or creates one.
  function predefinedForName(name, duration, durationText) {
    const n = String(name || '').trim();
    if (!n) return null;
    let p = state.predefinedActivities.find((x) => String(x.name || '').toLowerCase() === n.toLowerCase());
    if (!p) {
      p = { id: nextId(), name: n, code: null, description: null, duration: duration ?? null, durationText: durationText ?? null,
        imageLink: null, drawingData: null, excludeFromStats: false };
      state.predefinedActivities.push(p);
    }
    return p;
  }

  function applyPredefined(p, body) {
    for (const key of ['code', 'description', 'durationText', 'imageLink', 'drawingData']) {
      if (has(body, key)) p[key] = body[key] === null ? null : String(body[key]);
    }
    if (has(body, 'duration')) p.duration = numOrNull(body.duration);
    if (has(body, 'excludeFromStats')) p.excludeFromStats = Boolean(body.excludeFromStats);
  }

  api.get('/api/predefined-activities', (req) => {
    requireAuth(req);
    return [...state.predefinedActivities].sort((a, b) => String(a.name).localeCompare(String(b.name))).map(predefinedJson);
  });

  api.get('/api/predefined-activities/search/query', (req) => {
    requireAuth(req);
    const q = String(req.query.q || '').trim().toLowerCase();
    const limit = Number(req.query.limit || 20);
    return state.predefinedActivities
      .filter((p) => q && (String(p.name || '').toLowerCase().includes(q) || String(p.code || '').toLowerCase().includes(q)))
      .slice(0, limit)
      .map(predefinedJson);
  });

  api.get('/api/predefined-activities/:id', (req) => {
    requireAuth(req);
    return predefinedJson(findPredefined(req.params.id));
  });

  api.post('/api/predefined-activities', (req) => {
    requireAuth(req);
    const name = String(req.body.name || '').trim();
    if (!name) throw httpError(400, 'Bitte einen Namen für die Aktivität angeben.');
    const p = { id: nextId(), name, code: null, description: null, duration: null, durationText: null, imageLink: null,
      drawingData: null, excludeFromStats: false };
    applyPredefined(p, req.body);
    state.predefinedActivities.push(p);
    return predefinedJson(p);
  });

  api.put('/api/predefined-activities/:id', (req) => {
    requireAuth(req);
    const p = findPredefined(req.params.id);
    if (has(req.body, 'name')) {
      const name = String(req.body.name || '').trim();
      if (!name) throw httpError(400, 'Bitte einen Namen für die Aktivität angeben.');
      p.name = name;
    }
    applyPredefined(p, req.body);
    return predefinedJson(p);
  });

  // ---- plan items ----
  function summary(predefinedActivityId) {
    const p = state.predefinedActivities.find((x) => x.id === predefinedActivityId);
    if (!p) return null;
    const j = predefinedJson(p);
    return { id: j.id, name: j.name, code: j.code, imageLink: j.imageLink, drawingData: j.drawingData, images: [] };
  }

  const groupOf = (id) => state.diaryGroups.find((g) => g.id === id) || null;
  const itemsOf = (dateId) => state.diaryDateActivities.filter((i) => i.diaryDateId === dateId)
    .sort((a, b) => a.orderId - b.orderId || a.id - b.id);

  function itemJson(i) {
    const g = groupOf(i.groupId);
    return {
      id: i.id, diaryDateId: i.diaryDateId, orderId: i.orderId, isTimeblock: i.isTimeblock, duration: i.duration,
      durationText: i.durationText, groupId: i.groupId, planGroup: g ? { id: g.id, name: g.name } : null,
      predefinedActivity: summary(i.predefinedActivityId), drawingData: null,
      groupActivities: state.planGroupActivities.filter((n) => n.planItemId === i.id)
        .sort((a, b) => a.orderId - b.orderId || a.id - b.id)
        .map((n) => ({ id: n.id, orderId: n.orderId, groupId: n.groupId, duration: n.duration, durationText: n.durationText,
          groupPredefinedActivity: summary(n.predefinedActivityId), drawingData: null })),
    };
  }

  function checkGroup(dateId, groupId) {
    if (groupId === null) return null;
    const g = groupOf(groupId);
    if (!g || g.diaryDateId !== dateId) throw httpError(400, 'Gruppe gehört nicht zu diesem Trainingstag');
    return g.id;
  }

  function findItem(clubId, id) {
    const i = state.diaryDateActivities.find((x) => x.id === Number(id));
    if (!i) throw httpError(404, 'Planeintrag nicht gefunden');
    findDate(clubId, i.diaryDateId);
    return i;
  }

  function findNested(clubId, id) {
    const n = state.planGroupActivities.find((x) => x.id === Number(id));
    if (!n) throw httpError(404, 'Gruppenaktivität nicht gefunden');
    findItem(clubId, n.planItemId);
    return n;
  }

  function renumber(list) {
    list.forEach((x, idx) => { x.orderId = idx + 1; });
  }

  const changed = (clubId, dateId) => emitToClub(clubId, 'activity:changed', { dateId });

  api.get('/api/diary-date-activities/:clubId/:diaryDateId', requireClubRight('diary', 'read'), (req) => {
    const d = findDate(req.club.id, req.params.diaryDateId);
    return itemsOf(d.id).map(itemJson);
  });

  api.post('/api/diary-date-activities/group', requireClubRight('diary', 'write'), (req) => {
    const b = req.body;
    const d = findDate(req.club.id, b.diaryDateId);
    const groupId = checkGroup(d.id, numOrNull(b.groupId));
    if (groupId === null) throw httpError(400, 'Bitte eine Gruppe wählen');
    const blocks = itemsOf(d.id).filter((i) => i.isTimeblock);
    const block = b.timeblockId != null ? blocks.find((i) => i.id === Number(b.timeblockId)) : blocks[blocks.length - 1];
    if (!block) throw httpError(400, 'Kein Zeitblock vorhanden – bitte zuerst einen Zeitblock anlegen');
    const p = b.predefinedActivityId != null ? findPredefined(b.predefinedActivityId)
      : predefinedForName(b.activity, numOrNull(b.duration), textOrNull(b.durationText));
    if (!p) throw httpError(400, 'Bitte eine Aktivität angeben');
    const n = { id: nextId(), planItemId: block.id, groupId, duration: numOrNull(b.duration), durationText: textOrNull(b.durationText),
      predefinedActivityId: p.id, orderId: state.planGroupActivities.filter((x) => x.planItemId === block.id).length + 1 };
    state.planGroupActivities.push(n);
    changed(req.club.id, d.id);
    return { id: n.id };
  });

  api.post('/api/diary-date-activities/:clubId', requireClubRight('diary', 'write'), (req) => {
    const b = req.body;
    const d = findDate(req.club.id, b.diaryDateId);
    const isTimeblock = Boolean(b.isTimeblock);
    let p = null;
    if (!isTimeblock) {
      p = b.predefinedActivityId != null ? findPredefined(b.predefinedActivityId)
        : predefinedForName(b.activity, numOrNull(b.duration), textOrNull(b.durationText));
      if (!p) throw httpError(400, 'Bitte eine Aktivität angeben');
    }
    const item = { id: nextId(), diaryDateId: d.id, isTimeblock, duration: numOrNull(b.duration), durationText: textOrNull(b.durationText),
      groupId: checkGroup(d.id, numOrNull(b.groupId)), predefinedActivityId: p ? p.id : null, orderId: itemsOf(d.id).length + 1 };
    state.diaryDateActivities.push(item);
    changed(req.club.id, d.id);
    return itemJson(item);
  });

  api.put('/api/diary-date-activities/group/:clubId/:groupActivityId', requireClubRight('diary', 'write'), (req) => {
    const n = findNested(req.club.id, req.params.groupActivityId);
    const b = req.body;
    const dateId = state.diaryDateActivities.find((i) => i.id === n.planItemId).diaryDateId;
    if (b.predefinedActivityId != null) n.predefinedActivityId = findPredefined(b.predefinedActivityId).id;
    if (has(b, 'duration')) n.duration = numOrNull(b.duration);
    if (has(b, 'durationText')) n.durationText = textOrNull(b.durationText);
    if (b.groupId != null) n.groupId = checkGroup(dateId, Number(b.groupId));
    if (b.orderId != null) n.orderId = Number(b.orderId);
    changed(req.club.id, dateId);
  });

  api.delete('/api/diary-date-activities/group/:clubId/:groupActivityId', requireClubRight('diary', 'write'), (req) => {
    const n = findNested(req.club.id, req.params.groupActivityId);
    const dateId = state.diaryDateActivities.find((i) => i.id === n.planItemId).diaryDateId;
    state.planGroupActivities = state.planGroupActivities.filter((x) => x !== n);
    state.memberActivityLinks = state.memberActivityLinks.filter((l) => l.diaryDateActivityId !== n.id);
    changed(req.club.id, dateId);
  });

  api.put('/api/diary-date-activities/:clubId/:activityId/order', requireClubRight('diary', 'write'), (req) => {
    const item = findItem(req.club.id, req.params.activityId);
    const list = itemsOf(item.diaryDateId).filter((i) => i !== item);
    const target = Math.min(Math.max(Number(req.body.orderId) || 1, 1), list.length + 1);
    list.splice(target - 1, 0, item);
    renumber(list);
    changed(req.club.id, item.diaryDateId);
  });

  api.put('/api/diary-date-activities/:clubId/:activityId', requireClubRight('diary', 'write'), (req) => {
    const item = findItem(req.club.id, req.params.activityId);
    const b = req.body;
    if (b.predefinedActivityId != null) item.predefinedActivityId = findPredefined(b.predefinedActivityId).id;
    else if (textOrNull(b.customActivityName)) {
      item.predefinedActivityId = predefinedForName(b.customActivityName, numOrNull(b.duration), textOrNull(b.durationText)).id;
    }
    if (has(b, 'duration')) item.duration = numOrNull(b.duration);
    if (has(b, 'durationText')) item.durationText = textOrNull(b.durationText);
    if (has(b, 'groupId')) item.groupId = checkGroup(item.diaryDateId, numOrNull(b.groupId));
    if (b.orderId != null) item.orderId = Number(b.orderId);
    changed(req.club.id, item.diaryDateId);
    return itemJson(item);
  });

  api.delete('/api/diary-date-activities/:clubId/:activityId', requireClubRight('diary', 'write'), (req) => {
    const item = findItem(req.club.id, req.params.activityId);
    const nestedIds = state.planGroupActivities.filter((n) => n.planItemId === item.id).map((n) => n.id);
    state.planGroupActivities = state.planGroupActivities.filter((n) => n.planItemId !== item.id);
    state.memberActivityLinks = state.memberActivityLinks
      .filter((l) => l.diaryDateActivityId !== item.id && !nestedIds.includes(l.diaryDateActivityId));
    state.diaryDateActivities = state.diaryDateActivities.filter((i) => i !== item);
    renumber(itemsOf(item.diaryDateId));
    changed(req.club.id, item.diaryDateId);
  });

  // ---- training groups of a diary date ----
  const groupJson = (g) => ({ id: g.id, diaryDateId: g.diaryDateId, name: g.name, lead: g.lead });

  function findDiaryGroup(req) {
    const g = state.diaryGroups.find((x) => x.id === Number(req.params.groupId) && x.clubId === req.club.id);
    if (!g) throw httpError(404, 'Gruppe nicht gefunden');
    return g;
  }

  function groupNameOf(body) {
    const name = String(body.name || '').trim();
    if (!name) throw httpError(400, 'Der Gruppenname darf nicht leer sein.');
    return name;
  }

  api.get('/api/group/:clubId/:diaryDateId', requireClubRight('diary', 'read'), (req) => {
    const d = findDate(req.club.id, req.params.diaryDateId);
    return state.diaryGroups.filter((g) => g.diaryDateId === d.id).sort((a, b) => a.id - b.id).map(groupJson);
  });

  api.post('/api/group', requireClubRight('diary', 'write'), (req) => {
    const d = findDate(req.club.id, req.body.diaryDateId);
    const g = { id: nextId(), clubId: req.club.id, diaryDateId: d.id, name: groupNameOf(req.body), lead: textOrNull(req.body.lead) };
    state.diaryGroups.push(g);
    emitToClub(req.club.id, 'group:changed', { dateId: d.id });
    return groupJson(g);
  });

  api.put('/api/group/:groupId', requireClubRight('diary', 'write'), (req) => {
    const g = findDiaryGroup(req);
    g.name = groupNameOf(req.body);
    g.lead = textOrNull(req.body.lead);
    emitToClub(req.club.id, 'group:changed', { dateId: g.diaryDateId });
    return groupJson(g);
  });

  api.delete('/api/group/:groupId', requireClubRight('diary', 'write'), (req) => {
    const g = findDiaryGroup(req);
    state.diaryGroups = state.diaryGroups.filter((x) => x !== g);
    for (const i of state.diaryDateActivities) if (i.groupId === g.id) i.groupId = null;
    const gone = state.planGroupActivities.filter((n) => n.groupId === g.id).map((n) => n.id);
    state.planGroupActivities = state.planGroupActivities.filter((n) => n.groupId !== g.id);
    state.memberActivityLinks = state.memberActivityLinks.filter((l) => !gone.includes(l.diaryDateActivityId));
    for (const p of state.participants || []) if (p.groupId === g.id) p.groupId = null;
    emitToClub(req.club.id, 'group:changed', { dateId: g.diaryDateId });
  });

  // ---- member <-> activity links (participant row ids) ----
  // The id names a plan item or a group activity; returns the diary date it belongs to.
  function activityDateId(clubId, id) {
    const item = state.diaryDateActivities.find((x) => x.id === Number(id));
    if (item) return findItem(clubId, item.id).diaryDateId;
    const n = findNested(clubId, id);
    return state.diaryDateActivities.find((i) => i.id === n.planItemId).diaryDateId;
  }

  api.get('/api/diary-member-activities/:clubId/:activityId', requireClubRight('diary', 'read'), (req) => {
    activityDateId(req.club.id, req.params.activityId);
    return state.memberActivityLinks.filter((l) => l.diaryDateActivityId === Number(req.params.activityId));
  });

  api.post('/api/diary-member-activities/:clubId/:activityId', requireClubRight('diary', 'write'), (req) => {
    const dateId = activityDateId(req.club.id, req.params.activityId);
    const activityId = Number(req.params.activityId);
    const ids = Array.isArray(req.body.participantIds) ? req.body.participantIds.map(Number) : [];
    for (const pid of ids) {
      const row = (state.participants || []).find((p) => p.id === pid);
      if (!row || row.diaryDateId !== dateId) throw httpError(400, 'Teilnehmer gehört nicht zu diesem Trainingstag');
    }
    const added = [];
    for (const pid of ids) {
      if (state.memberActivityLinks.some((l) => l.diaryDateActivityId === activityId && l.participantId === pid)) continue;
      const link = { id: nextId(), diaryDateActivityId: activityId, participantId: pid };
      state.memberActivityLinks.push(link);
      added.push(link);
    }
    emitToClub(req.club.id, 'activity:member:added', { dateId });
    return added;
  });

  api.delete('/api/diary-member-activities/:clubId/:activityId/:participantId', requireClubRight('diary', 'write'), (req) => {
    const dateId = activityDateId(req.club.id, req.params.activityId);
    const activityId = Number(req.params.activityId);
    const pid = Number(req.params.participantId);
    const before = state.memberActivityLinks.length;
    state.memberActivityLinks = state.memberActivityLinks
      .filter((l) => !(l.diaryDateActivityId === activityId && l.participantId === pid));
    if (state.memberActivityLinks.length === before) throw httpError(404, 'Zuordnung nicht gefunden');
    emitToClub(req.club.id, 'activity:member:removed', { dateId });
  });
};
