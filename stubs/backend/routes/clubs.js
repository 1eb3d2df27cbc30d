// Stub backend routes (plain in-memory stand-in for the app's backend): clubs, access requests, approvals.
'use strict';

module.exports = (api) => {
  const { state, nextId, nowIso, httpError, requireAuth, requireClubRight, findClub, membershipOf } = api;

  function clubJson(club) {
    const { ownerId, ...rest } = club;
    return rest;
  }

  api.get('/api/clubs', requireAuth, () => state.clubs.map(clubJson));

  api.post('/api/clubs', requireAuth, (req) => {
    const name = String(req.body.name || '').trim();
    if (!name) throw httpError(400, 'Name ist erforderlich.');
    if (state.clubs.some((c) => c.name.toLowerCase() === name.toLowerCase())) throw httpError(409, 'alreadyexists');
    const club = {
      id: nextId(),
      name,
      ownerId: req.user.id,
      greeting: '',
      associationNumber: '',
      countryCode: 'DE',
      stateCode: null,
      myTtNickname: null,
      dsbAutoFetchEnabled: false,
      dsbDataQualityRequirements: {},
      createdAt: nowIso(),
    };
    state.clubs.push(club);
    // The creator becomes the approved owner (admin).
    state.memberships.push({
      clubId: club.id, userId: req.user.id, role: 'admin', isOwner: true, approved: true, permissions: {}, createdAt: nowIso(),
    });
    return clubJson(club);
  });

  api.get('/api/clubs/:clubId', requireAuth, (req) => {
    const club = findClub(req.params.clubId);
    if (!club) throw httpError(404, 'Verein nicht gefunden');
    const m = membershipOf(club.id, req.user.id);
    if (!m || !m.approved) throw httpError(403, 'noaccess');
    return clubJson(club);
  });

  api.put('/api/clubs/:clubId/settings', requireClubRight('settings', 'write'), (req) => {
    const fields = ['greeting', 'associationNumber', 'countryCode', 'stateCode', 'myTtNickname', 'dsbAutoFetchEnabled',
      'dsbDataQualityRequirements'];
    for (const f of fields) if (f in req.body) req.club[f] = req.body[f];
    return clubJson(req.club);
  });

  // A state change sent as GET by the app: records a pending access request.
  api.get('/api/clubs/request/:clubId', requireAuth, (req) => {
    const club = findClub(req.params.clubId);
    if (!club) throw httpError(404, 'Verein nicht gefunden');
    const m = membershipOf(club.id, req.user.id);
    if (m && m.approved) throw httpError(409, 'Zugriff auf diesen Verein besteht bereits.');
    if (!state.accessRequests.some((r) => r.clubId === club.id && r.userId === req.user.id)) {
      state.accessRequests.push({ clubId: club.id, userId: req.user.id, createdAt: nowIso() });
    }
    return { success: true, status: 'pending' };
  });

  api.get('/api/clubs/pending/:clubId', requireClubRight('approvals', 'read'), (req) =>
    state.accessRequests
      .filter((r) => r.clubId === req.club.id)
      .map((r) => {
        const u = state.users.find((x) => x.id === r.userId) || {};
        return {
          userId: r.userId,
          clubId: r.clubId,
          createdAt: r.createdAt,
          user: { id: r.userId, email: u.email ?? null, firstName: u.firstName ?? null, lastName: u.lastName ?? null },
        };
      }));

  function takeRequest(req) {
    const userId = Number(req.body.requestingUserId);
    const idx = state.accessRequests.findIndex((r) => r.clubId === req.club.id && r.userId === userId);
    if (idx === -1) throw httpError(400, 'notrequested');
    state.accessRequests.splice(idx, 1);
    return userId;
  }

  api.post('/api/clubs/approve', requireClubRight('approvals', 'write'), (req) => {
    const userId = takeRequest(req);
    const m = membershipOf(req.club.id, userId);
    if (m) m.approved = true;
    else {
      state.memberships.push({
        clubId: req.club.id, userId, role: 'member', isOwner: false, approved: true, permissions: {}, createdAt: nowIso(),
      });
    }
    return { success: true };
  });

  api.post('/api/clubs/reject', requireClubRight('approvals', 'write'), (req) => {
    takeRequest(req);
    return { success: true };
  });
};
