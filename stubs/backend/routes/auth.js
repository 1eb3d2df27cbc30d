// Stub backend routes (plain in-memory stand-in for the app's backend): auth and session.
// Register, activate, login, logout, delete account, forgot/reset password, session status.
'use strict';

module.exports = (api) => {
  const { state, nextId, nowIso, randomToken, httpError, requireAuth } = api;

  const norm = (email) => String(email || '').trim().toLowerCase();
  const findUser = (email) => state.users.find((u) => u.email.toLowerCase() === norm(email));
  const mailbox = (email) => (state.mail[norm(email)] ||= { activationCode: null, resetToken: null });

  function revokeTokensOf(userId) {
    for (const [token, id] of Object.entries(state.tokens)) if (id === userId) delete state.tokens[token];
  }

  api.post('/api/auth/register', (req) => {
    const email = String(req.body.email || '').trim();
    const password = String(req.body.password || '');
    if (!email || !password) throw httpError(400, 'E-Mail und Passwort sind erforderlich.');
    if (!/^[^@\s]+@[^@\s]+$/.test(email)) throw httpError(400, 'Ungültige E-Mail-Adresse.');
    if (findUser(email)) throw httpError(409, 'Diese E-Mail-Adresse ist bereits registriert.');
    const activationCode = randomToken(4);
    state.users.push({
      id: nextId(), email, password, isActive: false, firstName: null, lastName: null, activationCode, createdAt: nowIso(),
    });
    mailbox(email).activationCode = activationCode;
    console.log(`[stub mail] activation code for ${email}: ${activationCode}`);
    return { success: true, message: 'Registrierung erfolgreich. Bitte Konto mit dem Aktivierungscode aktivieren.' };
  });

  api.get('/api/auth/activate/:activationCode', (req) => {
    const code = req.params.activationCode.trim();
    const user = state.users.find((u) => u.activationCode && u.activationCode === code);
    if (!user) throw httpError(404, 'Ungültiger Aktivierungscode.');
    user.isActive = true;
    user.activationCode = null;
    return { success: true, message: 'Konto aktiviert.' };
  });

  api.post('/api/auth/login', (req) => {
    const email = String(req.body.email || '').trim();
    const password = String(req.body.password || '');
    if (!email || !password) throw httpError(400, 'E-Mail und Passwort sind erforderlich.');
    const user = findUser(email);
    if (!user || user.password !== password) throw httpError(400, 'E-Mail oder Passwort ist falsch.');
    if (!user.isActive) throw httpError(403, 'Konto ist noch nicht aktiviert.');
    const token = randomToken();
    state.tokens[token] = user.id;
    return { success: true, token, user: { id: user.id, email: user.email, isActive: true } };
  });

  api.post('/api/auth/logout', requireAuth, (req) => {
    delete state.tokens[req.token];
    return { success: true };
  });

  api.post('/api/auth/delete-account', requireAuth, (req) => {
    const password = String(req.body.password || '');
    if (!password) throw httpError(400, 'Passwort ist erforderlich.');
    if (password !== req.user.password) throw httpError(400, 'Passwort ist falsch.');
    const id = req.user.id;
    revokeTokensOf(id);
    state.users = state.users.filter((u) => u.id !== id);
    state.memberships = state.memberships.filter((m) => m.userId !== id);
    state.accessRequests = state.accessRequests.filter((r) => r.userId !== id);
    for (const [token, userId] of Object.entries(state.resetTokens)) if (userId === id) delete state.resetTokens[token];
    return { success: true, message: 'Konto gelöscht.' };
  });

  // Answers 200 for unknown addresses too, so the answer does not tell which addresses exist.
  api.post('/api/auth/forgot-password', (req) => {
    const email = String(req.body.email || '').trim();
    if (!email) throw httpError(400, 'E-Mail ist erforderlich.');
    const user = findUser(email);
    if (user) {
      const token = randomToken(8);
      state.resetTokens[token] = user.id;
      mailbox(email).resetToken = token;
      console.log(`[stub mail] password reset token for ${user.email}: ${token}`);
    }
    return { success: true, message: 'Falls die E-Mail-Adresse registriert ist, wurde ein Link zum Zurücksetzen gesendet.' };
  });

  api.post('/api/auth/reset-password', (req) => {
    const token = String(req.body.token || '').trim();
    const password = String(req.body.password || '');
    if (!token || !password) throw httpError(400, 'Token und neues Passwort sind erforderlich.');
    const user = state.users.find((u) => u.id === state.resetTokens[token]);
    if (!user) throw httpError(400, 'Ungültiger oder abgelaufener Token.');
    user.password = password;
    delete state.resetTokens[token];
    return { success: true, message: 'Passwort wurde zurückgesetzt.' };
  });

  // An unknown or revoked token is answered with valid=false (200), which the app treats as logged out.
  api.get('/api/session/status', (req) => {
    try {
      requireAuth(req);
    } catch (e) {
      return { valid: false, message: 'Session ungültig oder abgelaufen.' };
    }
    return { valid: true, message: 'Session gültig.', user: { id: req.user.id, email: req.user.email } };
  });
};
