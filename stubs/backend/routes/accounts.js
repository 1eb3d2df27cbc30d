// Stub backend routes (plain in-memory stand-in for the app's backend): the user's myTischtennis and
// click-TT accounts (link, status, verify, unlink) and the click-TT proxy page. The external portals
// cannot be reached: verify checks the given or the stored password, and the proxy answers with a plain
// HTML page naming what was asked for.
'use strict';

module.exports = (api) => {
  const { state, nextId, nowIso, httpError, requireAuth, userForToken } = api;
  state.myTtAccounts = state.myTtAccounts || {}; // userId -> {id, email, password, savePassword, ...}
  state.clickTtAccounts = state.clickTtAccounts || {}; // userId -> {id, username, password, savePassword, status, ...}

  // A new portal password may only be stored together with the user's own app password.
  function checkAppPassword(user, given) {
    if (!given) throw httpError(400, 'Zum Speichern des Passworts ist dein App-Passwort erforderlich.');
    if (given !== user.password) throw httpError(403, 'Das App-Passwort ist falsch.');
  }

  // ---------------------------------------------------------------------------------------------
  // myTischtennis
  // ---------------------------------------------------------------------------------------------
  const myTtJson = ({ password, ...a }) => a;

  api.get('/api/mytischtennis/account', requireAuth, (req) => {
    const a = state.myTtAccounts[req.user.id];
    return { success: true, account: a ? myTtJson(a) : null };
  });

  api.get('/api/mytischtennis/status', requireAuth, (req) => {
    const a = state.myTtAccounts[req.user.id];
    return { success: true, exists: !!a, hasPassword: !!(a && a.password) };
  });

  api.post('/api/mytischtennis/account', requireAuth, (req) => {
    const b = req.body;
    const email = String(b.myTischtennisEmail || '').trim();
    if (!/^[^@\s]+@[^@\s]+$/.test(email)) throw httpError(400, 'Bitte eine gültige E-Mail-Adresse angeben.');
    const prev = state.myTtAccounts[req.user.id];
    if (b.password) checkAppPassword(req.user, b.currentUserPassword);
    const savePassword = b.savePassword === true;
    const a = prev || { id: nextId(), createdAt: nowIso(), clubId: null, clubName: null, fedNickname: null };
    Object.assign(a, {
      email,
      savePassword,
      autoUpdateRatings: savePassword && b.autoRat === true,
      password: savePassword ? (b.password || (prev && prev.password) || null) : null,
    });
    state.myTtAccounts[req.user.id] = a;
    return { success: true, account: myTtJson(a) };
  });

  api.post('/api/mytischtennis/verify', requireAuth, (req) => {
    const a = state.myTtAccounts[req.user.id];
    if (!a) throw httpError(404, 'Kein myTischtennis-Account verknüpft.');
    const password = req.body.password || a.password;
    a.lastLoginAttempt = nowIso();
    if (!password) throw httpError(400, 'Passwort erforderlich.');
    if (a.password && req.body.password && req.body.password !== a.password) {
      throw httpError(400, 'Login fehlgeschlagen.');
    }
    a.lastLoginSuccess = a.lastLoginAttempt;
    return { success: true };
  });

  api.delete('/api/mytischtennis/account', requireAuth, (req) => {
    delete state.myTtAccounts[req.user.id];
    return { success: true };
  });

  // ---------------------------------------------------------------------------------------------
  // click-TT
  // ---------------------------------------------------------------------------------------------
  const ctJson = ({ password, ...a }) => a;

  api.get('/api/clicktt-account/account', requireAuth, (req) => {
    const a = state.clickTtAccounts[req.user.id];
    return { success: true, account: a ? ctJson(a) : null };
  });

  api.get('/api/clicktt-account/status', requireAuth, (req) => {
    const a = state.clickTtAccounts[req.user.id];
    return { success: true, status: a ? a.status : null, hasPassword: !!(a && a.password) };
  });

  api.post('/api/clicktt-account/account', requireAuth, (req) => {
    const b = req.body;
    const username = String(b.username || '').trim();
    if (!username) throw httpError(400, 'Benutzername ist erforderlich.');
    const prev = state.clickTtAccounts[req.user.id];
    if (b.password) checkAppPassword(req.user, b.userPw);
    const savePassword = b.savePassword === true;
    const a = prev || { id: nextId(), createdAt: nowIso(), status: 'pending' };
    Object.assign(a, { username, savePassword, password: savePassword ? (b.password || (prev && prev.password) || null) : null });
    state.clickTtAccounts[req.user.id] = a;
    return { success: true, account: ctJson(a) };
  });

  api.post('/api/clicktt-account/verify', requireAuth, (req) => {
    const a = state.clickTtAccounts[req.user.id];
    if (!a) throw httpError(404, 'Kein click-TT-Account hinterlegt.');
    const password = req.body.password || a.password;
    a.lastLoginAttempt = nowIso();
    if (!password) throw httpError(400, 'Passwort erforderlich.');
    if (a.password && req.body.password && req.body.password !== a.password) {
      a.status = 'auth_failed';
      throw httpError(400, 'Login fehlgeschlagen.');
    }
    a.status = 'ok';
    a.lastLoginSuccess = a.lastLoginAttempt;
    return { success: true, ok: true, message: 'Login erfolgreich', code: 'ok' };
  });

  api.delete('/api/clicktt-account/account', requireAuth, (req) => {
    delete state.clickTtAccounts[req.user.id];
    return { success: true };
  });

  // The browser's page, loaded by a WebView without auth headers: the session token comes as sid.
  api.get('/api/clicktt/proxy', (req, res) => {
    const q = req.query;
    if (!q.sid || !userForToken(String(q.sid))) throw httpError(401, 'Sitzung ungültig');
    const esc = (s) => String(s).replace(/[&<>"]/g, (c) => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' }[c]));
    const asked = q.url
      ? `URL: ${q.url}`
      : `${q.type || '?'} · ${q.association || '?'} · ${q.championship || q.clubId || '?'}`;
    const html = `<!DOCTYPE html><html><head><meta charset="utf-8"><title>click-TT</title></head>`
      + `<body><h1>click-TT</h1><p>${esc(asked)}</p></body></html>`;
    res.bytes(Buffer.from(html, 'utf8'), 'text/html; charset=utf-8');
  });
};
