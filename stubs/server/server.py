#!/usr/bin/env python3
"""Stand-in for the app's provider backend, written from the app's own calls (data/api).

A small local server for runs on this machine: the client API (ping, version, e-mail code sign-in,
providers, /provider/api actions, post read marks), subscription links, posts with ETag, provider
logos, the two geo files and a payment page that is never paid. It works from seed.json beside it
and keeps all state in memory. Sign-in codes are printed on this console instead of being mailed.

    python3 stubs/server/server.py --port 8787

API and posts base: http://127.0.0.1:8787/api/client/v1, geo base: http://127.0.0.1:8787/geo.
"""
import argparse, base64, hashlib, json, os, re, secrets, struct, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
API_PREFIX = "/api/client/v1"
LOCK = threading.Lock()


def now_text(ts=None):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime(ts if ts is not None else time.time()))


# ---- generated files -------------------------------------------------------------------------

def png(color):
    """A 64x64 PNG of one solid colour ("#rrggbb")."""
    rgb = bytes.fromhex(color.lstrip("#"))
    raw = b"".join(b"\x00" + rgb * 64 for _ in range(64))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 64, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def varint(n):
    out = b""
    while True:
        byte, n = n & 0x7F, n >> 7
        if not n:
            return out + bytes([byte])
        out += bytes([byte | 0x80])


def field(number, data):
    """A length-delimited protobuf field."""
    return varint(number << 3 | 2) + varint(len(data)) + data


def geo_files():
    """geoip.dat and geosite.dat as Xray's GeoIPList / GeoSiteList, padded past 64 KiB with test ranges."""
    def cidr(ip, prefix):
        return field(2, field(1, bytes(ip)) + varint(2 << 3) + varint(prefix))
    private = [([10, 0, 0, 0], 8), ([127, 0, 0, 0], 8), ([169, 254, 0, 0], 16), ([172, 16, 0, 0], 12), ([192, 168, 0, 0], 16)]
    test = [([198, 18 + (i >> 12), (i >> 4) & 255, (i & 15) << 4], 28) for i in range(8192)]
    geoip = field(1, field(1, b"PRIVATE") + b"".join(cidr(*c) for c in private))
    geoip += field(1, field(1, b"TEST") + b"".join(cidr(*c) for c in test))

    def domain(kind, value):  # kind: 0 plain, 1 regex, 2 domain, 3 full
        return field(2, varint(1 << 3) + varint(kind) + field(2, value.encode()))
    geosite = field(1, field(1, b"PRIVATE") + b"".join(domain(2, d) for d in ["localhost", "local", "lan", "home.arpa"]))
    geosite += field(1, field(1, b"TEST") + b"".join(domain(3, "host%d.stand-in.test" % i) for i in range(4000)))
    return {"geoip.dat": geoip, "geosite.dat": geosite}


# ---- state -----------------------------------------------------------------------------------

class State:
    def __init__(self, seed):
        self.seed = seed
        self.providers = {p["info"]["provider_id"]: p for p in seed["providers"]}
        self.codes = {}   # email -> code
        self.tokens = {}  # token -> email
        self.users = {}   # email -> {"providers": [id], "read": {provider_id: [post id]}}
        self.subs = {}    # subscription key -> {"email", "provider_id", "seed", "expire", "devices": {hwid: device}}
        self.orders = {}  # order id -> order

    def user(self, email):
        if email not in self.users:
            self.users[email] = {"providers": [], "read": {}}
            for pid in self.seed.get("new_user_providers", []):
                self.attach(email, pid)
        return self.users[email]

    def attach(self, email, pid):
        self.users[email]["providers"].append(pid)
        for sub in self.providers[pid]["subscriptions"]:
            days = sub.get("expire_days", 0)
            self.subs[secrets.token_hex(8)] = {"email": email, "provider_id": pid, "seed": sub, "devices": {},
                                               "expire": int(time.time()) + days * 86400 if days else 0}

    def user_subs(self, email, pid):
        return {k: s for k, s in self.subs.items() if s["email"] == email and (not pid or s["provider_id"] == pid)}


# ---- HTTP ------------------------------------------------------------------------------------

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    state = None
    geo = {}

    def send(self, status, body, content_type="application/json", headers=None):
        if isinstance(body, str):
            body = body.encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for key, value in (headers or {}).items():
            self.send_header(key, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def reply(self, success, msg="", data=None, status=200):
        self.send(status, json.dumps({"success": success, "msg": msg, "data": data}, ensure_ascii=False))

    def base(self):
        return "http://" + self.headers.get("Host", "127.0.0.1:%d" % self.server.server_port)

    def route(self):
        path = re.sub("/+", "/", urlsplit(self.path).path)
        return path[len(API_PREFIX):] if path.startswith(API_PREFIX + "/") else path

    def do_GET(self):
        path, st = self.route(), self.state
        with LOCK:
            if m := re.fullmatch(r"/posts/get/provider/([^/]+)", path):
                return self.posts(st.providers.get(unquote(m[1])))
            if m := re.fullmatch(r"/storage/providers/(.+)\.png", path):
                p = st.providers.get(unquote(m[1]))
                return self.send(200, png(p["logo_color"]), "image/png") if p else self.send(404, "no such provider", "text/plain")
            if m := re.fullmatch(r"/sub/([0-9a-f]+)", path):
                return self.subscription(st.subs.get(m[1]))
            if m := re.fullmatch(r"/pay/([0-9a-f]+)", path):
                order = st.orders.get(m[1])
                if not order:
                    return self.send(404, "no such order", "text/plain")
                return self.send(200, "<html><body><h1>Order %s</h1><p>%s for provider %s: <b>unpaid</b>.</p>"
                                 "<p>This stand-in takes no payments; nothing is granted.</p></body></html>"
                                 % (m[1], order["api"], order["provider_id"] or "-"), "text/html; charset=utf-8")
            if m := re.fullmatch(r"/apk/([^/]+)", path):
                return self.apk(unquote(m[1]))
        name = path.rsplit("/", 1)[-1]
        if name in self.geo:
            return self.send(200, self.geo[name], "application/octet-stream")
        self.send(404, "not found", "text/plain")

    do_HEAD = do_GET

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        text = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        try:
            body = json.loads(text) if text.strip() else {}
        except ValueError:
            return self.reply(False, "body is not JSON", status=400)
        if not isinstance(body, dict):
            return self.reply(False, "body is not an object", status=400)
        path, st = self.route(), self.state
        with LOCK:
            if path == "/ping":
                return self.reply(True, "pong", {"time": int(time.time())})
            if path == "/version/android":
                return self.reply(True, "", self.version())
            if path == "/login/send-code":
                email = str(body.get("email", "")).strip().lower()
                if "@" not in email:
                    return self.reply(False, "invalid e-mail")
                st.codes[email] = "%04d" % secrets.randbelow(10000)
                print("[mail] sign-in code for %s: %s" % (email, st.codes[email]), flush=True)
                return self.reply(True, "code sent to " + email)
            if path == "/login/check-code":
                email, code = str(body.get("email", "")).strip().lower(), str(body.get("code", "")).strip()
                sent = st.codes.get(email)
                if sent is None or not code.isdigit() or int(code) != int(sent):
                    return self.reply(False, "wrong code")
                del st.codes[email]
                token = secrets.token_hex(16)
                st.tokens[token] = email
                st.user(email)
                return self.reply(True, "signed in", {"token": token})
            auth = self.headers.get("Authorization", "")
            email = st.tokens.get(auth[7:].strip()) if auth.startswith("Bearer ") else None
            if email is None:
                return self.reply(False, "unauthorized", status=401)
            user = st.user(email)
            if path == "/providers/get-by-user":
                return self.reply(True, "", {"providers": [st.providers[p]["info"] for p in user["providers"]]})
            if path == "/provider/api":
                return self.provider_api(email, user, body)
            if m := re.fullmatch(r"/posts/read/get/provider/([^/]+)", path):
                return self.reply(True, "", {"post_ids": user["read"].get(unquote(m[1]), [])})
            if m := re.fullmatch(r"/post/read/(\d+)/provider/([^/]+)", path):
                pid = unquote(m[2])
                p = st.providers.get(pid)
                if not p or m[1] not in [str(post["id"]) for post in p["posts"]]:
                    return self.reply(False, "no such post")
                marks = user["read"].setdefault(pid, [])
                if m[1] not in marks:
                    marks.append(m[1])
                return self.reply(True, "", {"post_ids": marks})
        self.reply(False, "no such route", status=404)

    # ---- routes --------------------------------------------------------------------------------

    def version(self):
        info = self.state.seed["version"]
        apk = info.get("apk") or ""
        path = os.path.join(HERE, apk)
        if not apk or not os.path.isfile(path):
            return {"version": info["version"], "url": "", "sha256": "", "size": 0}
        with open(path, "rb") as f:
            data = f.read()
        return {"version": info["version"], "url": "%s/apk/%s" % (self.base(), os.path.basename(apk)),
                "sha256": hashlib.sha256(data).hexdigest(), "size": len(data)}

    def apk(self, name):
        apk = self.state.seed["version"].get("apk") or ""
        if not apk or os.path.basename(apk) != name or not os.path.isfile(os.path.join(HERE, apk)):
            return self.send(404, "no apk", "text/plain")
        with open(os.path.join(HERE, apk), "rb") as f:
            data = f.read()
        etag = '"%s"' % hashlib.sha256(data).hexdigest()
        m = re.fullmatch(r"bytes=(\d+)-", self.headers.get("Range", ""))
        if_range = self.headers.get("If-Range")
        if m and (if_range is None or if_range == etag):
            start = int(m[1])
            if start >= len(data):
                return self.send(416, b"", "text/plain", {"Content-Range": "bytes */%d" % len(data)})
            return self.send(206, data[start:], "application/vnd.android.package-archive",
                             {"ETag": etag, "Content-Range": "bytes %d-%d/%d" % (start, len(data) - 1, len(data))})
        self.send(200, data, "application/vnd.android.package-archive", {"ETag": etag, "Accept-Ranges": "bytes"})

    def posts(self, p):
        if not p:
            return self.send(404, json.dumps({"success": False, "msg": "no such provider", "data": None}))
        if p.get("posts_disabled"):
            data = {"disabled": True, "posts": []}
        else:
            data = {"disabled": False, "posts": p["posts"]}
        body = json.dumps({"success": True, "msg": "", "data": data}, ensure_ascii=False)
        etag = '"%s"' % hashlib.sha256(body.encode()).hexdigest()[:16]
        if self.headers.get("If-None-Match", "").strip() == etag:
            return self.send(304, b"", headers={"ETag": etag})
        self.send(200, body, headers={"ETag": etag})

    def subscription(self, sub):
        if not sub:
            return self.send(404, "no such subscription", "text/plain")
        hwid = self.headers.get("x-hwid", "").strip()
        if hwid:
            now = now_text()
            device = sub["devices"].setdefault(hwid, {"hwid": hwid, "platform": "", "os_version": "",
                                                      "device_model": "", "created_at": now})
            device.update(user_agent=self.headers.get("User-Agent", ""), updated_at=now)
        seed = sub["seed"]
        info = dict(seed.get("userinfo", {}), expire=sub["expire"])
        title = seed.get("title", "")
        if not title.isascii():
            title = "base64:" + base64.b64encode(title.encode()).decode()
        headers = {"profile-title": title,
                   "subscription-userinfo": "; ".join("%s=%d" % kv for kv in info.items())}
        if seed.get("announce"):
            headers["announce"] = seed["announce"]
        if "links" in seed:
            return self.send(200, "\n".join(seed["links"]) + "\n", "text/plain; charset=utf-8", headers)
        self.send(200, json.dumps(seed["configs"], ensure_ascii=False, indent=1), headers=headers)

    def provider_api(self, email, user, body):
        st = self.state
        pid, action = str(body.get("provider_id", "")).strip(), str(body.get("api", ""))
        payload = body.get("payload") if isinstance(body.get("payload"), dict) else {}
        p = st.providers.get(pid)
        if action == "api_add_provider":
            if not p:
                return self.reply(False, "no such provider")
            if pid in user["providers"]:
                return self.reply(False, "provider already added")
            st.attach(email, pid)
            return self.reply(True, "provider %s added" % p["info"]["name"])
        payments = ("api_buy_subscription", "api_extend_subscription", "api_buy_traffic")
        # Extending and buying traffic may come without a provider id: the subscription names it.
        if not (pid in user["providers"] or (pid == "" and action in payments[1:])):
            return self.reply(False, "provider not added")
        subs = st.user_subs(email, pid)
        key = str(payload.get("subscription", "")).rsplit("/", 1)[-1]
        sub = subs.get(key)
        p = st.providers[sub["provider_id"]] if sub else p
        if p and p["info"].get("apis", {}).get(action) is False:
            return self.reply(False, "not supported by this provider")
        if action == "api_delete_provider":
            user["providers"].remove(pid)
            for k in subs:
                del st.subs[k]
            return self.reply(True, "provider deleted")
        if action == "api_get_subscriptions":
            return self.reply(True, "", [{"url": "%s/sub/%s" % (self.base(), k), "header": s["seed"].get("header", ""),
                                          "tariff_id": s["seed"].get("tariff_id")} for k, s in subs.items()])
        if action == "api_get_nodes":
            return self.reply(True, "", p["nodes"])
        if action in ("api_get_devices", "api_delete_subscription", "api_delete_device", *payments[1:]) and not sub:
            return self.reply(False, "no such subscription")
        if action == "api_get_devices":
            return self.reply(True, "", list(sub["devices"].values()))
        if action == "api_delete_subscription":
            del st.subs[key]
            return self.reply(True, "subscription deleted")
        if action == "api_delete_device":
            if sub["devices"].pop(str(payload.get("hwid", "")).strip(), None) is None:
                return self.reply(False, "no such device")
            return self.reply(True, "device deleted")
        if action in payments:
            tariff = str(payload.get("tariff_id", "")).strip()
            if tariff not in tariff_ids(p["info"].get("tariffs")):
                return self.reply(False, "no such tariff")
            order = secrets.token_hex(6)
            st.orders[order] = {"email": email, "provider_id": p["info"]["provider_id"], "api": action, "payload": payload}
            return self.reply(True, "order %s created" % order, {"link": "%s/pay/%s" % (self.base(), order)})
        self.reply(False, "unknown api " + action)

    def log_message(self, fmt, *args):
        print("%s %s" % (now_text(), fmt % args), flush=True)


def tariff_ids(node):
    """Every tariff_id in a provider's tariffs tree (groups as arrays, objects or JSON strings)."""
    if isinstance(node, str) and node.strip().startswith("{"):
        node = json.loads(node)
    if isinstance(node, dict):
        own = {str(node["tariff_id"]).strip()} if isinstance(node.get("tariff_id"), str) else set()
        return own.union(*(tariff_ids(v) for v in node.values()))
    if isinstance(node, list):
        return set().union(*(tariff_ids(v) for v in node))
    return set()


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8787)
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--seed", default=os.path.join(HERE, "seed.json"))
    args = parser.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        Handler.state = State(json.load(f))
    Handler.geo = geo_files()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("backend stand-in on http://%s:%d%s (geo: %s)" % (args.host, args.port, API_PREFIX,
          ", ".join("%s %d B" % kv for kv in ((k, len(v)) for k, v in Handler.geo.items()))), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
