// Stub backend routes (plain in-memory stand-in for the app's backend): endpoints that exist only in the
// stand-in, for tests. Not part of the app's contract.
'use strict';

module.exports = (api) => {
  const { state, httpError } = api;

  // What the real backend would mail: the last activation code and password reset token of an address.
  api.get('/__stub/mail', (req) => {
    const email = String(req.query.email || '').trim().toLowerCase();
    const box = state.mail[email];
    if (!box) throw httpError(404, `Keine Mail für ${email}`);
    return { email, activationCode: box.activationCode, resetToken: box.resetToken };
  });

  // Empties the stand-in's data (back to what the routes set up at start), so each test starts alone.
  api.post('/__stub/reset', () => {
    for (const key of Object.keys(state)) delete state[key];
    Object.assign(state, structuredClone(api.initialState));
    return { success: true };
  });

  // How many app sockets have joined a club's room: a test waits for the join before it counts on the club's events.
  api.get('/__stub/room/:clubId', (req) => ({ sockets: api.roomSize(req.params.clubId) }));

  // Revokes one token ({token}) or every token of a user ({email}), so the next authed call answers 401.
  api.post('/__stub/revoke', (req) => {
    const { token, email } = req.body;
    let revoked = 0;
    if (token && token in state.tokens) {
      delete state.tokens[token];
      revoked += 1;
    }
    if (email) {
      const user = state.users.find((u) => u.email.toLowerCase() === String(email).trim().toLowerCase());
      for (const [t, id] of Object.entries(state.tokens)) {
        if (user && id === user.id) {
          delete state.tokens[t];
          revoked += 1;
        }
      }
    }
    return { success: true, revoked };
  });
};
