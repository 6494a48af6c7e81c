// STAND-IN for the chat server the app talks to. The real server is not part of this repository
// and can't be had; this small replacement does the same work in memory (nothing is kept across
// restarts) for local runs and tests. It speaks socket.io 2.x (Engine.IO 3) over HTTPS: each
// request is a socket event get/post/put/delete with {url, data}, answered through the ack with
// {statusCode, body, headers}; it pushes chatroomMessage, chatroomUser, contactRequest,
// contactRemoved and chatroomDestroy; and it serves the file upload and download on /file/.
// Usage: node server.js <port>
'use strict';

const crypto = require('crypto');
const fs = require('fs');
const https = require('https');
const path = require('path');

// Must equal com.ralvizo.chat.chat_data.MessageType.FILE_TRANSFER in the app.
const FILE_TRANSFER = 3;
// The app refuses files over 20 MiB; the encrypted upload with its multipart frame is a little larger.
const MAX_UPLOAD = 32 * 1024 * 1024;

const users = [];          // {id, email, password, type, publicKey, visible, devicePushId, devicePushType, createdAt, updatedAt}
const contacts = [];       // {id, owner (who asked), user (who was asked), confirmed (user accepted)}
const rooms = new Map();   // id -> {id, type, uuid, name, topic, users: [user ids]}
const messages = new Map(); // room id -> messages not yet deleted by a receiver
const files = new Map();   // uuid -> {uuid, token, chatroom, user, fileName, size, mimeType, thumbnail, description, data}
const invitations = [];    // {user, emails, device, at}
const recoveries = [];     // {user, at}
const socketsOf = new Map(); // user id -> Set of logged-in sockets
const lastId = {user: 0, contact: 0, room: 0, message: 0};

const now = () => new Date().toISOString(); // yyyy-MM-ddTHH:mm:ss.SSSZ
const userById = (id) => users.find((u) => u.id === Number(id));
const userByEmail = (email) => users.find((u) => u.email === String(email).toLowerCase());
const publicUser = (u) => ({id: u.id, email: u.email, type: u.type, publicKey: u.publicKey,
  visible: u.visible, createdAt: u.createdAt, updatedAt: u.updatedAt});
const contactOf = (a, b) => contacts.find((c) => (c.owner === a && c.user === b) || (c.owner === b && c.user === a));
const roomBody = (r) => ({id: r.id, type: r.type, uuid: r.uuid, name: r.name, topic: r.topic,
  users: r.users.map((user) => ({user}))});
const error = (message, code) => ({message, code});

function push(userId, event, payload) {
  for (const socket of socketsOf.get(userId) || []) socket.emit(event, payload);
}

function bind(socket, userId) {
  if (socket.userId) socketsOf.get(socket.userId).delete(socket);
  socket.userId = userId;
  if (userId) {
    if (!socketsOf.has(userId)) socketsOf.set(userId, new Set());
    socketsOf.get(userId).add(socket);
  }
}

function addMessage(room, user, uuid, type, text) {
  const at = now();
  const message = {id: ++lastId.message, uuid, text, type, user, chatroom: room.id, createdAt: at, updatedAt: at};
  messages.get(room.id).push(message);
  for (const member of room.users) push(member, 'chatroomMessage', message);
  return message;
}

// Routes: [socket event, path pattern, open to sockets not logged in, handler({socket, me, params,
// query, data}) -> [statusCode, body]].
const routes = [];
function route(method, pattern, open, handler) {
  routes.push({method, open, handler, re: new RegExp('^' + pattern.replace(/:(\w+)/g, '(?<$1>[^/]+)') + '$')});
}

// --- accounts and profile
route('post', '/user', true, ({data}) => {
  if (typeof data.email !== 'string' || !data.email || typeof data.password !== 'string' || !data.password) {
    return [400, error('E-mail and password are required', 0)];
  }
  if (userByEmail(data.email)) return [400, error('E-mail is already registered', 1)];
  const at = now();
  const user = {id: ++lastId.user, email: data.email.toLowerCase(), password: data.password, type: 0,
    publicKey: null, visible: true, devicePushId: null, devicePushType: null, createdAt: at, updatedAt: at};
  users.push(user);
  return [201, publicUser(user)];
});

// A wrong e-mail or password is 403: the login screen shows its error, while a failed automatic
// re-login with stored credentials resets the app (the account is gone or changed).
route('post', '/user/login', true, ({socket, data}) => {
  if (typeof data.email !== 'string' || typeof data.password !== 'string') {
    return [400, error('E-mail and password are required', 0)];
  }
  const user = userByEmail(data.email);
  if (!user || user.password !== data.password) return [403, error('Wrong e-mail or password', 1)];
  bind(socket, user.id);
  return [200, {user: publicUser(user)}];
});

// Open, and never 403: the app sends it while resetting itself after a 403.
route('post', '/user/logout', true, ({socket}) => {
  bind(socket, null);
  return [200, {}];
});

route('get', '/user/recover', true, ({query}) => {
  const user = (query.email || []).length ? userByEmail(query.email[0]) : null;
  if (!user) return [404, error('No account with this e-mail', 0)];
  recoveries.push({user: user.id, at: now()});
  console.log('password recovery requested for ' + user.email);
  return [200, {}];
});

// Looking users up by e-mail (?email=a&email=b); users who turned visibility off are not found.
route('get', '/user', false, ({query}) => {
  const wanted = (query.email || []).map((e) => e.toLowerCase());
  return [200, users.filter((u) => u.visible && wanted.includes(u.email)).map((u) => ({id: u.id, email: u.email}))];
});

route('post', '/user/profile', false, ({me, data}) => {
  if (typeof data.publicKey === 'string') me.publicKey = data.publicKey;
  if (typeof data.visible === 'boolean') me.visible = data.visible;
  if (typeof data.devicePushId === 'string') me.devicePushId = data.devicePushId;
  if (typeof data.devicePushType === 'string') me.devicePushType = data.devicePushType;
  me.updatedAt = now();
  return [200, [publicUser(me)]];
});

route('put', '/user/invite', false, ({me, data}) => {
  const emails = String(data.email || '').split(',').filter(Boolean);
  invitations.push({user: me.id, emails, device: data.device, at: now()});
  return [200, {invited: emails.length}];
});

// --- contacts: the first POST asks, the same POST from the asked user accepts
route('post', '/contact', false, ({me, data}) => {
  const other = userById(data.user);
  // Failure answers keep the success shape: the app parses them the same way.
  if (!other || other.id === me.id) return [404, {message: 'No such user', code: 0, owner: me.id, user: Number(data.user)}];
  let contact = contactOf(me.id, other.id);
  if (!contact) {
    contact = {id: ++lastId.contact, owner: me.id, user: other.id, confirmed: false};
    contacts.push(contact);
    push(other.id, 'contactRequest', {id: me.id, type: 1, email: me.email, publicKey: me.publicKey});
  } else if (contact.user === me.id && !contact.confirmed) {
    contact.confirmed = true;
    push(other.id, 'contactRequest', {id: me.id, type: 2, email: me.email, publicKey: me.publicKey});
  }
  return [200, {id: contact.id, owner: me.id, user: other.id}];
});

// type from the caller's view: 0 outgoing request, 1 incoming request, 2 friend.
route('get', '/contact', false, ({me}) => [200, contacts
  .filter((c) => c.owner === me.id || c.user === me.id)
  .map((c) => {
    const mine = c.owner === me.id;
    const other = userById(mine ? c.user : c.owner);
    return {id: other.id, email: other.email, publicKey: other.publicKey, type: c.confirmed ? 2 : (mine ? 0 : 1),
      localUserIsConfirmed: mine || c.confirmed, remoteUserIsConfirmed: !mine || c.confirmed};
  })]);

// The body is the removed user's id as a string, also when there was nothing to remove.
route('delete', '/contact/:id', false, ({me, params}) => {
  const contact = contactOf(me.id, Number(params.id));
  if (!contact) return [404, String(params.id)];
  contacts.splice(contacts.indexOf(contact), 1);
  push(Number(params.id), 'contactRemoved', String(me.id));
  return [200, String(params.id)];
});

// --- chat rooms
function memberRoom(me, id) {
  const room = rooms.get(Number(id));
  return room && room.users.includes(me.id) ? room : null;
}

// One room per set of members: asking again answers the existing room. Every member is told
// through chatroomUser (the creator too: the app goes on after the room list that follows).
route('post', '/chatroom', false, ({me, data}) => {
  const ids = [...new Set([me.id, ...(Array.isArray(data.users) ? data.users : []).map(Number)])];
  if (ids.length < 2 || !ids.every(userById)) return [400, error('Unknown room members', 0)];
  let room = [...rooms.values()].find((r) => r.users.length === ids.length && ids.every((id) => r.users.includes(id)));
  const created = !room;
  if (created) {
    const topic = typeof data.topic === 'string' ? data.topic : null;
    room = {id: ++lastId.room, type: 0, uuid: String(data.uuid || ''), name: topic || '', topic, users: ids};
    rooms.set(room.id, room);
    messages.set(room.id, []);
  }
  for (const user of room.users) push(user, 'chatroomUser', {chatroom: room.id, type: room.type, uuid: room.uuid, user});
  return [created ? 201 : 200, roomBody(room)];
});

route('get', '/chatroom', false, ({me}) => [200, [...rooms.values()].filter((r) => r.users.includes(me.id)).map(roomBody)]);

route('delete', '/chatroom/:id', false, ({me, params}) => {
  const room = memberRoom(me, params.id);
  if (!room) return [404, error('No such chat room', 0)];
  rooms.delete(room.id);
  messages.delete(room.id);
  for (const user of room.users) if (user !== me.id) push(user, 'chatroomDestroy', String(room.id));
  return [200, {id: room.id}];
});

// --- messages: kept until a receiver deletes them; the sender gets the push too
route('get', '/chatroom/:id/message', false, ({me, params}) => {
  const room = memberRoom(me, params.id);
  return room ? [200, messages.get(room.id)] : [404, []];
});

route('post', '/chatroom/:id/message', false, ({me, params, data}) => {
  const room = memberRoom(me, params.id);
  if (!room) return [404, error('No such chat room', 0)];
  if (typeof data.text !== 'string' || !Number.isInteger(data.type)) return [400, error('Text and type are required', 0)];
  return [200, addMessage(room, me.id, String(data.uuid || ''), data.type, data.text)];
});

route('delete', '/chatroom/:id/message/:messageId', false, ({me, params}) => {
  const room = memberRoom(me, params.id);
  const list = room ? messages.get(room.id) : [];
  const index = list.findIndex((m) => m.id === Number(params.messageId));
  if (index < 0) return [404, error('No such message', 0)];
  list.splice(index, 1);
  return [200, {id: Number(params.messageId)}];
});

// --- files: metadata first (answers uuid and token), then the upload to /file/<uuid>/<token>
route('post', '/chatroom/:id/file', false, ({me, params, data}) => {
  const room = memberRoom(me, params.id);
  if (!room) return [404, error('No such chat room', 0)];
  const uuid = typeof data.uuid === 'string' && data.uuid && !files.has(data.uuid) ? data.uuid : crypto.randomUUID();
  const file = {uuid, token: crypto.randomBytes(16).toString('hex'), chatroom: room.id, user: me.id,
    fileName: data.fileName == null ? null : String(data.fileName), size: data.size == null ? null : String(data.size),
    mimeType: data.mimeType == null ? null : String(data.mimeType),
    thumbnail: data.thumbnail == null ? null : String(data.thumbnail),
    description: data.description == null ? null : String(data.description), data: null};
  files.set(uuid, file);
  return [200, {uuid, token: file.token}];
});

function parseUrl(url) {
  const q = url.indexOf('?');
  const query = {};
  // Values come as the app wrote them (not URL-encoded): taken raw.
  for (const pair of q < 0 ? [] : url.slice(q + 1).split('&')) {
    if (!pair) continue;
    const eq = pair.indexOf('=');
    const key = eq < 0 ? pair : pair.slice(0, eq);
    (query[key] = query[key] || []).push(eq < 0 ? '' : pair.slice(eq + 1));
  }
  return {path: q < 0 ? url : url.slice(0, q), query};
}

function handle(socket, method, request) {
  if (!request || typeof request !== 'object' || typeof request.url !== 'string') return [400, error('Bad request', 0)];
  const {path: urlPath, query} = parseUrl(request.url);
  for (const r of routes) {
    const match = r.method === method && r.re.exec(urlPath);
    if (!match) continue;
    const me = socket.userId ? userById(socket.userId) : null;
    if (!r.open && !me) return [403, error('Not logged in', 3)];
    const data = request.data && typeof request.data === 'object' ? request.data : {};
    return r.handler({socket, me, params: match.groups || {}, query, data});
  }
  return [404, error('Not found', 0)];
}

// --- HTTPS: file upload and download
function filePart(body, contentType) {
  const b = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(contentType || '');
  if (!b) return null;
  const delimiter = Buffer.from('\r\n--' + (b[1] || b[2]));
  let pos = body.indexOf(delimiter.subarray(2));
  while (pos >= 0) {
    const start = pos + delimiter.length - 2;
    const headEnd = body.indexOf('\r\n\r\n', start);
    const next = headEnd < 0 ? -1 : body.indexOf(delimiter, headEnd + 4);
    if (next < 0) return null;
    const head = body.subarray(start, headEnd).toString('utf8');
    if (/;\s*name="file"/i.test(head)) {
      const name = /filename="([^"]*)"/i.exec(head);
      return {filename: name ? name[1] : null, data: Buffer.from(body.subarray(headEnd + 4, next))};
    }
    pos = next + 2;
  }
  return null;
}

function reply(res, status, body, type) {
  res.writeHead(status, {'Content-Type': type || 'application/json'});
  res.end(type ? body : JSON.stringify(body));
}

function onHttp(req, res) {
  const parts = req.url.split('?')[0].split('/').filter(Boolean);
  if (req.method === 'GET' && parts.length === 2 && parts[0] === 'file') {
    const file = files.get(parts[1]);
    if (!file || !file.data) return reply(res, 404, error('No such file', 0));
    return reply(res, 200, file.data, 'application/octet-stream');
  }
  if (req.method !== 'POST' || parts.length !== 3 || parts[0] !== 'file') return reply(res, 404, error('Not found', 0));
  const file = files.get(parts[1]);
  if (!file) return reply(res, 404, error('No such file', 0));
  if (file.token !== parts[2]) return reply(res, 403, error('Wrong token', 0));
  if (file.data) return reply(res, 409, error('Already uploaded', 0));
  const chunks = [];
  let size = 0;
  req.on('data', (chunk) => {
    size += chunk.length;
    if (size <= MAX_UPLOAD) chunks.push(chunk);
  });
  req.on('end', () => {
    if (size > MAX_UPLOAD) return reply(res, 413, error('File too big', 0));
    const part = filePart(Buffer.concat(chunks), req.headers['content-type']);
    if (!part) return reply(res, 400, error('No "file" part', 0));
    const room = rooms.get(file.chatroom);
    if (!room) return reply(res, 404, error('No such chat room', 0));
    file.data = part.data;
    // The file message: its text is the app's FileChatMessage as JSON.
    addMessage(room, file.user, file.uuid, FILE_TRANSFER, JSON.stringify({fileName: file.fileName,
      thumbnail: file.thumbnail, description: file.description, messageUUID: file.uuid, token: file.token,
      size: file.size, mimeType: file.mimeType}));
    console.log('POST /file/' + file.uuid + ' -> 200 (' + file.data.length + ' bytes)');
    reply(res, 200, {uuid: file.uuid});
  });
}

// --- start
const port = Number(process.argv[2]);
if (!Number.isInteger(port) || port <= 0) {
  console.error('usage: node server.js <port>');
  process.exit(2);
}
const server = https.createServer({
  key: fs.readFileSync(path.join(__dirname, 'localhost-key.pem')),
  cert: fs.readFileSync(path.join(__dirname, 'localhost-cert.pem')),
}, onHttp);
const io = require('socket.io')(server, {serveClient: false});

io.on('connection', (socket) => {
  for (const method of ['get', 'post', 'put', 'delete']) {
    socket.on(method, (request, ack) => {
      let answer;
      try {
        answer = handle(socket, method, request);
      } catch (e) {
        console.error(e);
        answer = [500, error('Server error', 0)];
      }
      console.log(method.toUpperCase() + ' ' + (request && request.url) + ' -> ' + answer[0]);
      if (typeof ack === 'function') ack({statusCode: answer[0], body: answer[1], headers: {}});
    });
  }
  socket.on('disconnect', () => bind(socket, null));
});

server.listen(port, '127.0.0.1', () => console.log('chat server stand-in listening on https://localhost:' + port));
