// Stub backend routes (plain in-memory stand-in for the app's backend): per-club permissions and roles.
'use strict';

module.exports = (api) => {
  const {
    state, httpError, requireAuth, requireClubRight, findClub, membershipOf, effectivePermissions, permissionStructure, roles,
  } = api;

  // The caller's own permissions in a club: {role, isOwner, permissions}; 403 without approved access.
  api.get('/api/permissions/:clubId', requireAuth, (req) => {
    const club = findClub(req.params.clubId);
    if (!club) throw httpError(404, 'Verein nicht gefunden');
    const m = membershipOf(club.id, req.user.id);
    if (!m || !m.approved) throw httpError(403, 'noaccess');
    return { role: m.role, isOwner: m.isOwner, permissions: effectivePermissions(m) };
  });

  api.get('/api/permissions/roles/available', requireAuth, () => roles);

  api.get('/api/permissions/structure/all', requireAuth, () => permissionStructure);

  api.get('/api/permissions/:clubId/members', requireClubRight('permissions', 'read'), (req) =>
    state.memberships
      .filter((m) => m.clubId === req.club.id)
      .map((m) => {
        const u = state.users.find((x) => x.id === m.userId) || {};
        return {
          userId: m.userId,
          clubId: m.clubId,
          user: { id: m.userId, email: u.email ?? '', firstName: u.firstName ?? null, lastName: u.lastName ?? null },
          role: m.role,
          isOwner: m.isOwner,
          approved: m.approved,
          permissions: m.permissions,
          effectivePermissions: effectivePermissions(m),
        };
      }));

  function targetMembership(req) {
    const m = membershipOf(req.club.id, req.params.userId);
    if (!m) throw httpError(404, 'Mitglied nicht gefunden');
    if (m.isOwner) throw httpError(400, 'Die Rechte des Vereinsinhabers können nicht geändert werden.');
    return m;
  }

  api.put('/api/permissions/:clubId/user/:userId/role', requireClubRight('permissions', 'write'), (req) => {
    const role = String(req.body.role || '');
    if (!roles.some((r) => r.value === role)) throw httpError(400, `Unbekannte Rolle: ${role}`);
    targetMembership(req).role = role;
    return { success: true };
  });

  api.put('/api/permissions/:clubId/user/:userId/status', requireClubRight('permissions', 'write'), (req) => {
    if (typeof req.body.approved !== 'boolean') throw httpError(400, 'approved fehlt');
    targetMembership(req).approved = req.body.approved;
    return { success: true };
  });

  // Replaces the member's custom overrides; only true/false per known resource.action is kept.
  api.put('/api/permissions/:clubId/user/:userId/permissions', requireClubRight('permissions', 'write'), (req) => {
    const m = targetMembership(req);
    const given = req.body.permissions && typeof req.body.permissions === 'object' ? req.body.permissions : {};
    const custom = {};
    for (const [resource, block] of Object.entries(permissionStructure)) {
      for (const action of block.actions) {
        const v = given[resource]?.[action];
        if (typeof v === 'boolean') (custom[resource] ||= {})[action] = v;
      }
    }
    m.permissions = custom;
    return { success: true };
  });
};
