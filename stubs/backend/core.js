// Core of the stub backend: a plain stand-in for the app's real backend, in-memory, for runs and tests.
// Holds the shared state, the tiny router, body/multipart parsing, auth and per-club permission checks,
// the request log and the socket.io room helper. Route files in routes/ receive this module as `api`.
'use strict';

const crypto = require('crypto');

// ---------------------------------------------------------------------------------------------------
// State (in memory; every area adds its own collections, e.g. `api.state.members = []`)
// ---------------------------------------------------------------------------------------------------
const state = {
  users: [], // {id, email, password, isActive, firstName, lastName, activationCode, createdAt}
  tokens: {}, // token -> userId (revoked tokens are deleted)
  resetTokens: {}, // reset token -> userId
  mail: {}, // email (lower case) -> {activationCode, resetToken}: what a real backend would mail
  clubs: [], // {id, name, ownerId, greeting, associationNumber, countryCode, ...}
  memberships: [], // {clubId, userId, role, isOwner, approved, permissions (custom overrides), createdAt}
  accessRequests: [], // {clubId, userId, createdAt}
  feedback: [],
  logs: [], // request log: {id, userId, method, path, statusCode, executionTime, errorMessage, logType, ...}
};

// One global id counter: the client mixes ids of different kinds in one map.
let lastId = 0;
function nextId() {
  lastId += 1;
  return lastId;
}

function nowIso() {
  return new Date().toISOString();
}

function randomToken(bytes = 24) {
  return crypto.randomBytes(bytes).toString('hex');
}

// ---------------------------------------------------------------------------------------------------
// Errors
// ---------------------------------------------------------------------------------------------------
class HttpError extends Error {
  constructor(status, message, extra) {
    super(message);
    this.status = status;
    this.extra = extra;
  }
}

function httpError(status, message, extra) {
  return new HttpError(status, message, extra);
}

// ---------------------------------------------------------------------------------------------------
// Permissions: resources with read/write, role defaults, owner has all
// ---------------------------------------------------------------------------------------------------
const permissionStructure = {
  diary: { label: 'Tagebuch', actions: ['read', 'write'] },
  members: { label: 'Mitglieder', actions: ['read', 'write'] },
  teams: { label: 'Mannschaften', actions: ['read', 'write'] },
  schedule: { label: 'Spielplan', actions: ['read', 'write'] },
  tournaments: { label: 'Turniere', actions: ['read', 'write'] },
  statistics: { label: 'Statistiken', actions: ['read', 'write'] },
  approvals: { label: 'Freigaben', actions: ['read', 'write'] },
  permissions: { label: 'Berechtigungen', actions: ['read', 'write'] },
  settings: { label: 'Vereinseinstellungen', actions: ['read', 'write'] },
};

const roles = [
  { value: 'admin', label: 'Administrator' },
  { value: 'trainer', label: 'Trainer' },
  { value: 'team_manager', label: 'Mannschaftsführer' },
  { value: 'member', label: 'Mitglied' },
];

// Role defaults: resource -> actions granted. admin gets everything.
const roleDefaults = {
  trainer: {
    diary: ['read', 'write'], members: ['read', 'write'], teams: ['read'], schedule: ['read'],
    tournaments: ['read', 'write'], statistics: ['read'],
  },
  team_manager: {
    diary: ['read'], members: ['read'], teams: ['read', 'write'], schedule: ['read', 'write'],
    tournaments: ['read'], statistics: ['read'],
  },
  member: {
    diary: ['read'], members: ['read'], teams: ['read'], schedule: ['read'], tournaments: ['read'], statistics: ['read'],
  },
};

function roleDefault(role, resource, action) {
  if (role === 'admin') return true;
  return ((roleDefaults[role] || {})[resource] || []).includes(action);
}

// Effective permissions of a membership: owner/admin all; else role default, overridden by custom true/false.
function effectivePermissions(membership) {
  const out = {};
  for (const [resource, block] of Object.entries(permissionStructure)) {
    out[resource] = {};
    for (const action of block.actions) {
      let allowed;
      if (membership.isOwner || membership.role === 'admin') {
        allowed = true;
      } else {
        const custom = (membership.permissions || {})[resource];
        allowed = custom && typeof custom[action] === 'boolean' ? custom[action] : roleDefault(membership.role, resource, action);
      }
      out[resource][action] = allowed;
    }
  }
  return out;
}

function findClub(clubId) {
  return state.clubs.find((c) => c.id === Number(clubId));
}

function membershipOf(clubId, userId) {
  return state.memberships.find((m) => m.clubId === Number(clubId) && m.userId === Number(userId));
}

// True when the user has an approved membership in the club that grants resource/action.
function hasClubRight(user, clubId, resource, action) {
  const m = membershipOf(clubId, user.id);
  if (!m || !m.approved) return false;
  return effectivePermissions(m)[resource]?.[action] === true;
}

// Throws 404 for an unknown club, 403 for no access or a missing right. Returns the club.
function checkClubRight(req, clubId, resource, action) {
  const club = findClub(clubId);
  if (!club) throw httpError(404, 'Verein nicht gefunden');
  if (!hasClubRight(req.user, club.id, resource, action)) throw httpError(403, 'noaccess');
  return club;
}

// ---------------------------------------------------------------------------------------------------
// Middlewares: functions (req, res) that throw an HttpError to stop the request
// ---------------------------------------------------------------------------------------------------
function tokenOf(req) {
  const authcode = req.headers.authcode;
  if (authcode) return String(authcode);
  const bearer = /^Bearer\s+(.+)$/i.exec(req.headers.authorization || '');
  return bearer ? bearer[1].trim() : null;
}

function userForToken(token) {
  if (!token || !(token in state.tokens)) return null;
  return state.users.find((u) => u.id === state.tokens[token]) || null;
}

// 401 only for a missing, unknown or revoked token.
function requireAuth(req) {
  const token = tokenOf(req);
  const user = userForToken(token);
  if (!user) throw httpError(401, 'Session abgelaufen');
  req.user = user;
  req.token = token;
}

// The club id comes from getClubId(req) when given, else from path :clubId, body clubId or query clubId.
function requireClubRight(resource, action, getClubId) {
  return function clubRight(req) {
    if (!req.user) requireAuth(req);
    const raw = getClubId ? getClubId(req) : req.params.clubId ?? req.body?.clubId ?? req.query.clubId;
    if (raw === undefined || raw === null || raw === '' || Number.isNaN(Number(raw))) {
      throw httpError(400, 'clubId fehlt');
    }
    req.club = checkClubRight(req, raw, resource, action);
  };
}

// ---------------------------------------------------------------------------------------------------
// Router: method + path pattern with :params; literal segments win over params
// ---------------------------------------------------------------------------------------------------
const routes = [];

function addRoute(method, pattern, handlers) {
  const segments = pattern.split('/').filter(Boolean);
  routes.push({ method, pattern, segments, handlers, literals: segments.filter((s) => !s.startsWith(':')).length });
}

function matchRoute(method, pathname) {
  const parts = pathname.split('/').filter(Boolean);
  let best = null;
  let pathKnown = false;
  for (const route of routes) {
    if (route.segments.length !== parts.length) continue;
    const params = {};
    let ok = true;
    for (let i = 0; i < parts.length && ok; i += 1) {
      const seg = route.segments[i];
      if (seg.startsWith(':')) params[seg.slice(1)] = decodeURIComponent(parts[i]);
      else ok = seg === parts[i];
    }
    if (!ok) continue;
    pathKnown = true;
    if (route.method !== method) continue;
    if (!best || route.literals > best.route.literals) best = { route, params };
  }
  return { match: best, pathKnown };
}

const api = {
  state,
  nextId,
  nowIso,
  randomToken,
  httpError,
  HttpError,
  requireAuth,
  requireClubRight,
  checkClubRight,
  hasClubRight,
  findClub,
  membershipOf,
  effectivePermissions,
  roleDefault,
  permissionStructure,
  roles,
  userForToken,
  parseMultipart,
  emitToClub,
  roomSize: (clubId) => (io ? io.of('/').adapter.rooms.get(clubRoom(clubId))?.size || 0 : 0),
  get: (p, ...h) => addRoute('GET', p, h),
  post: (p, ...h) => addRoute('POST', p, h),
  put: (p, ...h) => addRoute('PUT', p, h),
  patch: (p, ...h) => addRoute('PATCH', p, h),
  delete: (p, ...h) => addRoute('DELETE', p, h),
};

// ---------------------------------------------------------------------------------------------------
// Socket.io: rooms per club
// ---------------------------------------------------------------------------------------------------
let io = null;

function clubRoom(clubId) {
  return `club:${Number(clubId)}`;
}

function attachSocket(server) {
  io = server;
  io.on('connection', (socket) => {
    // The app emits a bare number; an object {clubId} or a numeric string is accepted too.
    const idOf = (arg) => Number(arg && typeof arg === 'object' ? arg.clubId : arg);
    socket.on('join-club', (arg) => {
      const id = idOf(arg);
      if (!Number.isNaN(id)) socket.join(clubRoom(id));
    });
    socket.on('leave-club', (arg) => {
      const id = idOf(arg);
      if (!Number.isNaN(id)) socket.leave(clubRoom(id));
    });
  });
}

// Emits event with a JSON object payload (clubId added) to everyone in the club's room.
function emitToClub(clubId, event, payload = {}) {
  if (!io) return;
  io.to(clubRoom(clubId)).emit(event, { clubId: Number(clubId), ...payload });
}

// ---------------------------------------------------------------------------------------------------
// Body parsing
// ---------------------------------------------------------------------------------------------------
function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', reject);
  });
}

// Parses multipart/form-data into {fields: {name: text}, files: {name: {filename, contentType, data}}}.
function parseMultipart(buffer, contentType) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(contentType || '');
  if (!m) throw httpError(400, 'multipart boundary fehlt');
  const boundary = Buffer.from(`--${(m[1] || m[2]).trim()}`);
  const fields = {};
  const files = {};
  let pos = buffer.indexOf(boundary);
  while (pos !== -1) {
    let start = pos + boundary.length;
    if (buffer.slice(start, start + 2).toString() === '--') break;
    if (buffer.slice(start, start + 2).toString() === '\r\n') start += 2;
    const next = buffer.indexOf(boundary, start);
    if (next === -1) break;
    let end = next;
    if (buffer.slice(end - 2, end).toString() === '\r\n') end -= 2;
    const part = buffer.slice(start, end);
    const headEnd = part.indexOf('\r\n\r\n');
    if (headEnd !== -1) {
      const head = part.slice(0, headEnd).toString('utf8');
      const data = part.slice(headEnd + 4);
      // Names may come unquoted (name=pdf), as some multipart writers send them.
      const nameMatch = /(?:^|[;\s])name=(?:"([^"]*)"|([^;\r\n]+))/i.exec(head);
      const name = nameMatch ? (nameMatch[1] ?? nameMatch[2].trim()) : undefined;
      const filename = /\bfilename="([^"]*)"/i.exec(head)?.[1];
      const type = /content-type:\s*([^\r\n]+)/i.exec(head)?.[1]?.trim();
      if (name !== undefined) {
        if (filename !== undefined) files[name] = { filename, contentType: type || 'application/octet-stream', data };
        else fields[name] = data.toString('utf8');
      }
    }
    pos = next;
  }
  return { fields, files };
}

// ---------------------------------------------------------------------------------------------------
// Request handling
// ---------------------------------------------------------------------------------------------------
function sendJson(res, status, body) {
  if (res.headersSent) return;
  const text = JSON.stringify(body === undefined ? { success: true } : body);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}

function sendBytes(res, buffer, contentType = 'application/octet-stream', status = 200) {
  if (res.headersSent) return;
  res.writeHead(status, { 'Content-Type': contentType, 'Content-Length': buffer.length });
  res.end(buffer);
}

function logRequest(req, res, started) {
  if (req.pathname.startsWith('/__stub/')) return;
  const user = req.user || userForToken(tokenOf(req));
  const statusCode = res.statusCode;
  state.logs.push({
    id: state.logs.length + 1, // own id space: log ids never mix with the app's data ids
    userId: user ? user.id : null,
    method: req.method,
    path: req.url,
    statusCode,
    executionTime: Date.now() - started,
    errorMessage: res.errorMessage || null,
    logType: 'api_request',
    schedulerJobType: null,
    createdAt: new Date(started).toISOString(),
    ipAddress: req.socket.remoteAddress || null,
    userAgent: req.headers['user-agent'] || null,
    requestBody: req.rawBody && req.rawBody.length && !req.files ? req.rawBody.toString('utf8').slice(0, 2000) : null,
  });
}

async function handle(req, res) {
  const started = Date.now();
  const url = new URL(req.url, 'http://127.0.0.1');
  req.pathname = url.pathname;
  req.query = Object.fromEntries(url.searchParams);
  req.params = {};
  req.body = {};
  res.on('finish', () => logRequest(req, res, started));
  // Helpers for handlers that answer themselves (status other than 200, bytes).
  res.json = (body, status = 200) => sendJson(res, status, body);
  res.bytes = (buffer, contentType, status) => sendBytes(res, buffer, contentType, status);
  try {
    req.rawBody = await readBody(req);
    const contentType = req.headers['content-type'] || '';
    if (/multipart\/form-data/i.test(contentType)) {
      const { fields, files } = parseMultipart(req.rawBody, contentType);
      req.body = fields;
      req.files = files;
    } else if (req.rawBody.length) {
      const text = req.rawBody.toString('utf8').trim();
      if (text) {
        try {
          req.body = JSON.parse(text);
        } catch (e) {
          throw httpError(400, 'Ungültiges JSON');
        }
      }
    }
    if (req.body === null || typeof req.body !== 'object') req.body = { value: req.body };
    const { match, pathKnown } = matchRoute(req.method, req.pathname);
    if (!match) {
      throw httpError(pathKnown ? 405 : 404, `${pathKnown ? 'Methode nicht erlaubt' : 'Nicht gefunden'}: ${req.method} ${req.pathname}`);
    }
    req.params = match.params;
    let result;
    for (const h of match.route.handlers) {
      result = await h(req, res);
      if (res.headersSent) return;
    }
    sendJson(res, 200, result);
  } catch (err) {
    if (err instanceof HttpError) {
      res.errorMessage = err.message;
      // A 401 goes out without a body: under the test host the JDK's HttpURLConnection drops the body of a
      // 401 to a request that sends one, and the app's client would then fail on the length, not the status.
      if (err.status === 401) {
        if (!res.headersSent) res.writeHead(401, { 'Content-Length': 0 }).end();
        return;
      }
      sendJson(res, err.status, { success: false, error: err.message, ...(err.extra || {}) });
    } else {
      console.error(err);
      res.errorMessage = String(err && err.message);
      sendJson(res, 500, { success: false, error: 'internalerror' });
    }
  }
}

module.exports = { ...api, api, handle, attachSocket, sendJson, sendBytes };
