// Stub backend: a plain stand-in for the app's real backend (which can't be had), in-memory, for runs and tests.
// One HTTP server on 127.0.0.1 (port from env STUB_PORT, default 3050) with socket.io on the same server.
// Every routes/*.js file is loaded automatically: module.exports = (api) => { api.get('/api/...', handler) }.
'use strict';

const fs = require('fs');
const http = require('http');
const path = require('path');
const { Server } = require('socket.io');
const core = require('./core');

const routesDir = path.join(__dirname, 'routes');
for (const file of fs.readdirSync(routesDir).filter((f) => f.endsWith('.js')).sort()) {
  require(path.join(routesDir, file))(core);
}

// What the routes set up at load time: POST /__stub/reset (routes/stub.js) goes back to it between tests.
core.initialState = structuredClone(core.state);

const port = Number(process.env.STUB_PORT || 3050);
const server = http.createServer((req, res) => {
  core.handle(req, res);
});
// No idle timeout on kept-alive connections: the client closes them. With Node's 5 s the server could close a
// connection the JVM's HttpURLConnection was just reusing, and the request failed ("Unexpected end of file").
server.keepAliveTimeout = 0;
core.attachSocket(new Server(server, { path: '/socket.io/', serveClient: false, cors: { origin: '*' } }));

server.listen(port, '127.0.0.1', () => {
  console.log(`stub backend listening on http://127.0.0.1:${port} (socket.io on the same port)`);
});
