// Test harness for the front end (host side only). It loads the page's scripts from the running program as the
// page does, with an XMLHttpRequest over node's http and a toastr and a ValeyBus listener that record what they
// get, runs the JavaScript given (the page's store and router and 007's exports are globals), and once no request
// or timer is pending prints the store's state, the route, the toasts and the bus payloads as one JSON line.
// Usage: node harness.js http://127.0.0.1:9000 'FlowActions.loadFlowNameList(store)'
const http = require('http'), vm = require('vm');
const [base, code] = process.argv.slice(2);
const out = { toasts: [], bus: [], errors: [] }, later = setTimeout, print = console.log;
console.log = console.error; // the page's own prints go to standard error
let pending = 0;

function fetch(path) {
  return new Promise((ok, fail) => http.get(base + path, r => {
    let b = ''; r.setEncoding('utf8');
    r.on('data', d => b += d).on('end', () => r.statusCode === 200 ? ok(b) : fail(new Error(path + ': ' + r.statusCode)));
  }).on('error', fail));
}

global.XMLHttpRequest = class {
  open(method, url) { this.method = method; this.url = url; this.headers = {}; this.readyState = 1; }
  setRequestHeader(k, v) { this.headers[k] = v; }
  send(body) {
    pending++;
    http.request(base + this.url, { method: this.method, headers: this.headers }, r => {
      let b = ''; r.setEncoding('utf8');
      r.on('data', d => b += d).on('end', () => this.done(r.statusCode, b));
    }).on('error', () => this.done(0, '')).end(body == null ? undefined : body);
  }
  done(status, text) { this.status = status; this.responseText = text; this.readyState = 4; pending--; this.onreadystatechange({}); }
};
global.setTimeout = (f, ms) => { pending++; return later(() => { pending--; f(); }, ms); };
global.toastr = { success: m => out.toasts.push(['success', m]), error: m => out.toasts.push(['error', m]) };
process.on('unhandledRejection', e => out.errors.push(String(e)));

(async () => {
  const assets = '/valey-api/assets/';
  for (const f of ['vue/dist/vue.min.js', 'vuex/dist/vuex.min.js', 'vue-router/dist/vue-router.min.js']) vm.runInThisContext(await fetch(assets + f));
  global.window = global; // after the libraries, which take a window for a browser
  for (const f of ['valeyvue.js', 'page.js']) vm.runInThisContext(await fetch(assets + f), f);
  ValeyBus.onTaskNameList(list => out.bus.push(list));
  vm.runInThisContext(code);
  const idle = n => pending ? later(idle, 50, 0) : n < 3 ? later(idle, 50, n + 1) : print(JSON.stringify(Object.assign(
    { state: store.state, route: { name: router.currentRoute.name, params: router.currentRoute.params } }, out)));
  idle(0);
})().catch(e => { console.error(e); process.exit(1); });
