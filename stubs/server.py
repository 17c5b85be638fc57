#!/usr/bin/env python3
"""Stand-in for the app's own server and for WeChat's sign-in API, which can't be had here.

Usage: python3 stubs/server.py PORT (on 127.0.0.1; prints a line once it listens). The app
server's endpoints answer {"code": 0 or another number, "msg", "data"} and keep what they are sent
in memory by access_token; /sns/... answer in WeChat's form, {"errcode", "errmsg"} for an error.
"""
import email.parser
import email.policy
import json
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

files = {}   # file id -> (access_token, url, content)
users = {}   # access_token -> {"accounts": {type: account}, "device": ..., "nickName": ...}
wechat = {}  # WeChat token -> openid


def result(data=None, code=0, msg="ok"):
    return {"code": code, "msg": msg, "data": data}


def get_avatar(user, form, base):
    stored = files.get(form["avatarId"])
    if stored is None or stored[0] != form["access_token"]:
        return result(code=2, msg="no such file")
    return result([{"id": form["avatarId"], "url": stored[1]}])


def bind_device(user, form, base):
    user["device"] = json.loads(form["userEquMap"])
    return result(msg="device %s bound" % user["device"]["equCode"])


def upload(user, form, base):
    stored = []
    for name, content in form["file"]:
        file_id = str(len(files) + 1)
        files[file_id] = (form["access_token"], "%s/files/%s/%s" % (base, file_id, name), content)
        stored.append({"id": file_id, "url": files[file_id][1]})
    return result(stored)


def bind(kind, open_id):
    def bind_account(user, form, base):
        user["accounts"][kind] = {"type": kind, "openId": form[open_id]}
        return result(msg=kind + " bound")
    return bind_account


def unbind(user, form, base):
    if user["accounts"].pop(form["type"], None) is None:
        return result(code=2, msg="no %s account bound" % form["type"])
    return result(msg=form["type"] + " unbound")


def update_nick_name(user, form, base):
    user["nickName"] = form["nickName"]
    return result(msg="nickname set to " + form["nickName"])


def wechat_token(form):
    if not form.get("code") or form.get("grant_type") != "authorization_code":
        return {"errcode": 40029, "errmsg": "invalid code"}
    token, open_id = secrets.token_hex(16), "o" + secrets.token_hex(14)
    wechat[token] = open_id
    return {"access_token": token, "expires_in": 7200, "refresh_token": secrets.token_hex(16),
            "openid": open_id, "scope": "snsapi_userinfo", "unionid": "u" + open_id[1:]}


def wechat_user_info(form):
    open_id = wechat.get(form.get("access_token"))
    if open_id is None or open_id != form.get("openid"):
        return {"errcode": 40001, "errmsg": "invalid access_token"}
    return {"openid": open_id, "nickname": "WeChat " + open_id[-6:], "sex": 0, "province": "", "city": "",
            "country": "", "headimgurl": "", "privilege": [], "unionid": "u" + open_id[1:]}


# path -> (handler, the fields it requires besides access_token)
APP = {
    "/users/getAvatar": (get_avatar, ("avatarId",)),
    "/users/bindUserEquMap": (bind_device, ("userEquMap",)),
    "/api/file/uploadFiles": (upload, ("file",)),
    "/thirdUser/bindWeChat": (bind("wechat", "wxOpenId"), ("wxAccessToken", "wxUnionId", "wxOpenId")),
    "/thirdUser/bindQQ": (bind("qq", "qqOpenID"), ("qqOpenID",)),
    "/thirdUser/unbindThirdUser": (unbind, ("type",)),
    "/thirdUser/getThirdAccountList": (lambda user, form, base: result(list(user["accounts"].values())), ()),
    "/api/miaodou/openDoor": (lambda user, form, base: result(msg="door %s opened" % form["id"]), ("id",)),
    "/users/updateNickName": (update_nick_name, ("nickName",)),
}
WECHAT = {"/sns/oauth2/access_token": wechat_token, "/sns/userinfo": wechat_user_info}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer(dict(parse_qsl(urlsplit(self.path).query)))

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        kind = self.headers.get("Content-Type", "")
        if not kind.startswith("multipart/form-data"):
            return self.answer(dict(parse_qsl(body.decode())))
        form = {}
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + kind.encode() + b"\r\n\r\n" + body)
        for part in message.iter_parts():
            name, content = part.get_param("name", header="content-disposition"), part.get_payload(decode=True)
            if part.get_filename():
                form.setdefault(name, []).append((part.get_filename(), content))
            else:
                form[name] = content.decode()
        self.answer(form)

    def answer(self, form):
        path = urlsplit(self.path).path
        if path in WECHAT:
            answer = WECHAT[path](form)
        elif path in APP:
            handle, fields = APP[path]
            absent = [name for name in ("access_token",) + fields if not form.get(name)]
            user = users.setdefault(form.get("access_token"), {"accounts": {}})
            answer = handle(user, form, "http://" + self.headers["Host"]) if not absent else result(
                code=1, msg="missing " + ", ".join(absent))
        else:
            return self.send_error(404)
        body = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("serving on port", sys.argv[1], flush=True)
    server.serve_forever()
