// Stub backend routes (plain in-memory stand-in for the app's backend): club settings beyond the club
// record (PUT /api/clubs/{id}/settings lives in clubs.js): training groups with their members, training
// times per group, and the member-transfer configuration.
'use strict';

module.exports = (api) => {
  const { state, nextId, httpError, requireClubRight, emitToClub } = api;
  state.trainingGroups = state.trainingGroups || []; // {id, clubId, name, sortOrder, isPreset, memberIds: []}
  state.trainingTimes = state.trainingTimes || []; // {id, clubId, trainingGroupId, weekday, startTime, endTime}
  state.memberTransferConfigs = state.memberTransferConfigs || {}; // clubId -> config (+ loginCredentials)

  const TIME = /^([01]\d|2[0-3]):[0-5]\d$/;

  function groupJson(g, withTimes) {
    const members = (state.members || [])
      .filter((m) => g.memberIds.includes(m.id))
      .map((m) => ({ id: m.id, firstName: m.firstName, lastName: m.lastName }));
    const out = { id: g.id, name: g.name, sortOrder: g.sortOrder, isPreset: g.isPreset, members };
    if (withTimes) {
      out.trainingTimes = state.trainingTimes
        .filter((t) => t.trainingGroupId === g.id)
        .sort((a, b) => a.weekday - b.weekday || a.startTime.localeCompare(b.startTime))
        .map(timeJson);
    }
    return out;
  }

  function timeJson(t) {
    const { clubId: _c, ...rest } = t;
    return rest;
  }

  const groupsOf = (clubId) =>
    state.trainingGroups.filter((g) => g.clubId === clubId).sort((a, b) => (a.sortOrder ?? 0) - (b.sortOrder ?? 0) || a.id - b.id);

  function findGroup(clubId, groupId) {
    const g = state.trainingGroups.find((x) => x.id === Number(groupId) && x.clubId === clubId);
    if (!g) throw httpError(404, 'Trainingsgruppe nicht gefunden');
    return g;
  }

  function groupName(body) {
    const name = String(body.name || '').trim();
    if (!name) throw httpError(400, 'Der Gruppenname darf nicht leer sein.');
    return name;
  }

  function changed(clubId) {
    emitToClub(clubId, 'member:changed', {});
  }

  // ---- training groups ----
  api.get('/api/training-groups/:clubId', requireClubRight('members', 'read'), (req) =>
    groupsOf(req.club.id).map((g) => groupJson(g, false)));

  api.get('/api/training-groups/:clubId/member/:memberId', requireClubRight('members', 'read'), (req) =>
    groupsOf(req.club.id).filter((g) => g.memberIds.includes(Number(req.params.memberId))).map((g) => groupJson(g, false)));

  api.post('/api/training-groups/:clubId', requireClubRight('members', 'write'), (req) => {
    const name = groupName(req.body);
    if (groupsOf(req.club.id).some((g) => g.name.toLowerCase() === name.toLowerCase())) {
      throw httpError(409, 'Eine Gruppe mit diesem Namen existiert bereits.');
    }
    const g = { id: nextId(), clubId: req.club.id, name, sortOrder: groupsOf(req.club.id).length, isPreset: false, memberIds: [] };
    state.trainingGroups.push(g);
    return groupJson(g, false);
  });

  api.put('/api/training-groups/:clubId/:groupId', requireClubRight('members', 'write'), (req) => {
    const g = findGroup(req.club.id, req.params.groupId);
    g.name = groupName(req.body);
    if (req.body.sortOrder !== undefined && req.body.sortOrder !== null) g.sortOrder = Number(req.body.sortOrder);
    return groupJson(g, false);
  });

  api.delete('/api/training-groups/:clubId/:groupId', requireClubRight('members', 'write'), (req) => {
    const g = findGroup(req.club.id, req.params.groupId);
    if (g.isPreset) throw httpError(400, 'Voreingestellte Gruppen können nicht gelöscht werden.');
    state.trainingGroups.splice(state.trainingGroups.indexOf(g), 1);
    state.trainingTimes = state.trainingTimes.filter((t) => t.trainingGroupId !== g.id);
    changed(req.club.id);
  });

  api.post('/api/training-groups/:clubId/:groupId/member/:memberId', requireClubRight('members', 'write'), (req) => {
    const g = findGroup(req.club.id, req.params.groupId);
    const memberId = Number(req.params.memberId);
    if (!(state.members || []).some((m) => m.id === memberId && m.clubId === req.club.id)) {
      throw httpError(404, 'Mitglied nicht gefunden');
    }
    if (!g.memberIds.includes(memberId)) g.memberIds.push(memberId);
    changed(req.club.id);
  });

  api.delete('/api/training-groups/:clubId/:groupId/member/:memberId', requireClubRight('members', 'write'), (req) => {
    const g = findGroup(req.club.id, req.params.groupId);
    g.memberIds = g.memberIds.filter((id) => id !== Number(req.params.memberId));
    changed(req.club.id);
  });

  // ---- training times (weekday 0 = Sunday … 6 = Saturday) ----
  function timeFields(body, t) {
    const weekday = Number(body.weekday);
    const startTime = String(body.startTime || '');
    const endTime = body.endTime === undefined || body.endTime === null ? null : String(body.endTime);
    if (!Number.isInteger(weekday) || weekday < 0 || weekday > 6) throw httpError(400, 'Ungültiger Wochentag.');
    if (!TIME.test(startTime) || (endTime && !TIME.test(endTime))) throw httpError(400, 'Uhrzeit im Format HH:MM angeben.');
    if (endTime && endTime <= startTime) throw httpError(400, 'Das Ende muss nach dem Beginn liegen.');
    Object.assign(t, { weekday, startTime, endTime });
    return t;
  }

  api.get('/api/training-times/:clubId', requireClubRight('members', 'read'), (req) =>
    groupsOf(req.club.id).map((g) => groupJson(g, true)));

  api.post('/api/training-times/:clubId', requireClubRight('members', 'write'), (req) => {
    const g = findGroup(req.club.id, req.body.trainingGroupId);
    const t = timeFields(req.body, { id: nextId(), clubId: req.club.id, trainingGroupId: g.id });
    state.trainingTimes.push(t);
    return timeJson(t);
  });

  api.put('/api/training-times/:clubId/:timeId', requireClubRight('members', 'write'), (req) => {
    const t = state.trainingTimes.find((x) => x.id === Number(req.params.timeId) && x.clubId === req.club.id);
    if (!t) throw httpError(404, 'Trainingszeit nicht gefunden');
    return timeJson(timeFields(req.body, t));
  });

  api.delete('/api/training-times/:clubId/:timeId', requireClubRight('members', 'write'), (req) => {
    const t = state.trainingTimes.find((x) => x.id === Number(req.params.timeId) && x.clubId === req.club.id);
    if (!t) throw httpError(404, 'Trainingszeit nicht gefunden');
    state.trainingTimes.splice(state.trainingTimes.indexOf(t), 1);
  });

  // ---- member-transfer configuration (the password is kept but never answered) ----
  function configJson(clubId) {
    const c = state.memberTransferConfigs[clubId];
    if (!c) return null;
    const { password: _p, ...rest } = c;
    return { ...rest, loginCredentials: c.loginCredentials ? { username: c.loginCredentials.username ?? null } : null };
  }

  api.get('/api/member-transfer-config/:clubId', requireClubRight('members', 'read'), (req) =>
    ({ success: true, config: configJson(req.club.id) }));

  api.post('/api/member-transfer-config/:clubId', requireClubRight('settings', 'write'), (req) => {
    const b = req.body;
    const server = String(b.server || '').trim();
    const transferEndpoint = String(b.transferEndpoint || '').trim();
    const transferTemplate = String(b.transferTemplate || '');
    if (!server || !transferEndpoint || !transferTemplate.trim()) {
      return { success: false, error: 'Server, Endpoint und Vorlage sind erforderlich.' };
    }
    const old = state.memberTransferConfigs[req.club.id];
    const creds = b.loginCredentials || null;
    state.memberTransferConfigs[req.club.id] = {
      id: old ? old.id : nextId(),
      clubId: req.club.id,
      server,
      loginEndpoint: b.loginEndpoint ?? null,
      loginFormat: b.loginFormat ?? 'json',
      // Fields left out keep the stored login (a blank password field means "keep").
      loginCredentials: creds ? { ...(old && old.loginCredentials), ...creds } : (old ? old.loginCredentials : null),
      transferEndpoint,
      transferMethod: b.transferMethod ?? 'POST',
      transferFormat: b.transferFormat ?? 'json',
      transferTemplate,
      useBulkMode: b.useBulkMode === true,
      bulkWrapperTemplate: b.bulkWrapperTemplate ?? null,
    };
    return { success: true, config: configJson(req.club.id) };
  });

  api.delete('/api/member-transfer-config/:clubId', requireClubRight('settings', 'write'), (req) => {
    if (!state.memberTransferConfigs[req.club.id]) return { success: false, error: 'Keine Transfer-Konfiguration vorhanden.' };
    delete state.memberTransferConfigs[req.club.id];
    return { success: true, message: 'Transfer-Konfiguration gelöscht.' };
  });

  // Runs the transfer with the stored configuration; loginData (if given) overrides the stored login.
  api.post('/api/member-transfer-config/:clubId/transfer', requireClubRight('members', 'write'), (req) => {
    const cfg = state.memberTransferConfigs[req.club.id];
    if (!cfg) throw httpError(400, 'Keine Transfer-Konfiguration vorhanden.');
    const login = req.body.loginData && req.body.loginData.username ? req.body.loginData : cfg.loginCredentials;
    const result = api.runMemberTransfer(req.club, cfg, login);
    if (!result.success) throw httpError(400, result.error);
    return result;
  });
};
