// Stub backend routes (plain in-memory stand-in for the app's backend): mobile feedback.
'use strict';

module.exports = (api) => {
  const { state, nextId, nowIso, httpError, requireAuth } = api;

  api.post('/api/mobile-feedback', requireAuth, (req) => {
    const b = req.body;
    const message = String(b.message || '').trim();
    if (!message) throw httpError(400, 'Nachricht ist erforderlich.');
    const entry = {
      id: nextId(),
      userId: req.user.id,
      message,
      screen: b.screen ?? b.contextLabel ?? '',
      clubId: b.clubId ?? b.activeClubId ?? null,
      appVersion: b.appVersion ?? '',
      platform: b.platform ?? 'Android',
      backendBaseUrl: b.backendBaseUrl ?? '',
      createdAt: nowIso(),
    };
    state.feedback.push(entry);
    return { success: true, id: entry.id };
  });
};
