// Stub backend routes (plain in-memory stand-in for the app's backend): the request log that core.js fills
// while serving (GET /api/logs with paging and filters, one entry by id) and the scheduler's last runs
// (the stand-in runs no scheduler, so both blocks are empty). Readable by owners/admins of any club.
'use strict';

module.exports = (api) => {
  const { state, httpError, requireAuth } = api;

  function requireLogRight(req) {
    const ok = state.memberships.some((m) => m.userId === req.user.id && m.approved && (m.isOwner || m.role === 'admin'));
    if (!ok) throw httpError(403, 'noaccess');
  }

  const rowJson = ({ ipAddress, userAgent, requestBody, ...row }) => row;

  api.get('/api/logs', requireAuth, requireLogRight, (req) => {
    const q = req.query;
    const limit = Math.min(Math.max(Number(q.limit) || 50, 1), 500);
    const offset = Math.max(Number(q.offset) || 0, 0);
    const path = q.path ? String(q.path).toLowerCase() : null;
    const rows = state.logs
      .filter((l) => !q.logType || l.logType === q.logType)
      .filter((l) => !q.method || l.method === String(q.method).toUpperCase())
      .filter((l) => q.statusCode === undefined || l.statusCode === Number(q.statusCode))
      .filter((l) => !path || String(l.path).toLowerCase().includes(path))
      .slice()
      .reverse();
    return { success: true, data: { logs: rows.slice(offset, offset + limit).map(rowJson), total: rows.length, offset, limit } };
  });

  api.get('/api/logs/scheduler/last-executions', requireAuth, requireLogRight, () => ({
    success: true,
    data: { rating_updates: null, match_results: null },
  }));

  api.get('/api/logs/:id', requireAuth, requireLogRight, (req) => {
    const row = state.logs.find((l) => l.id === Number(req.params.id));
    if (!row) throw httpError(404, 'Log nicht gefunden');
    return { success: true, data: row };
  });
};
