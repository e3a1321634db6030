// Stand-in for the backend's member account endpoints (/login..., /mime/..., /unit/...).
package server;

import com.google.gson.JsonObject;

import static server.CommunityServer.API;
import static server.Store.str;

/**
 * Stand-in for the backend's member account endpoints: {@code /login...} (SMS code, register,
 * login by password or code, new password, disclaimer), {@code /mime/img|pass|advise|about} and
 * {@code /unit/memberinfo|communityinfo|appVersion}. No SMS can be sent: each issued code is
 * printed on the console (and a test may ask the server for it).
 */
final class MemberApi {

    private final Store store;

    private MemberApi(Store store) {
        this.store = store;
    }

    static void register(CommunityServer s) {
        MemberApi a = new MemberApi(s.store());
        s.post(API + "/login", a::login);
        s.post(API + "/login/codeLogin", a::codeLogin);
        s.post(API + "/login/register", a::register);
        s.get(API + "/login/vaildPhone", a::validPhone);
        s.post(API + "/login/code", a::code);
        s.put(API + "/login/forget", a::forget);
        s.get(API + "/login/disclaimer", r -> Reply.envelope("200", str(a.store.settings, "disclaimer"), null));
        s.put(API + "/mime/img", a::avatar);
        s.put(API + "/mime/pass", a::password);
        s.post(API + "/mime/advise", a::advise);
        s.get(API + "/mime/about", a::about);
        s.get(API + "/unit/memberinfo", a::memberInfo);
        s.get(API + "/unit/communityinfo", a::communityInfo);
        s.get(API + "/unit/appVersion", r -> Reply.data(a.store.settings.getAsJsonObject("appVersion")));
    }

    private Reply login(Req r) {
        JsonObject m = store.find("members", "phone", r.p("username"));
        if (m == null || !str(m, "password").equals(r.p("password")) || r.p("password").isEmpty()) {
            return Reply.fail("用户名或密码错误");
        }
        return loggedIn(m, r);
    }

    private Reply codeLogin(Req r) {
        JsonObject m = store.find("members", "phone", r.p("phone"));
        if (m == null) {
            return Reply.fail("该手机号未注册");
        }
        if (!store.takeSmsCode(r.p("phone"), "3", r.p("smsCode"))) {
            return Reply.fail("验证码错误");
        }
        return loggedIn(m, r);
    }

    private Reply loggedIn(JsonObject m, Req r) {
        m.addProperty("cid", r.p("cid"));
        JsonObject data = new JsonObject();
        data.addProperty("token", store.newToken(m));
        data.addProperty("ryToken", "ry-" + str(m, "id"));
        data.addProperty("videoIntercomAccount", str(m, "videoIntercomAccount"));
        data.addProperty("oneUserId", str(m, "id"));
        return Reply.data(data);
    }

    private Reply validPhone(Req r) {
        // message "true": the phone is free to register
        boolean free = store.find("members", "phone", r.p("phone")) == null;
        return Reply.envelope("200", String.valueOf(free), null);
    }

    private Reply code(Req r) {
        String phone = r.p("phone");
        String type = r.p("type");
        if (!phone.matches("1\\d{10}")) {
            return Reply.fail("请输入正确的手机号");
        }
        boolean known = store.find("members", "phone", phone) != null;
        if ("1".equals(type) && known) {
            return Reply.fail("该手机号已注册");
        }
        if (!"1".equals(type) && !known) {
            return Reply.fail("该手机号未注册");
        }
        store.issueSmsCode(phone, type.isEmpty() ? "1" : type);
        return Reply.created("验证码已发送");
    }

    private Reply register(Req r) {
        String phone = r.p("phone");
        if (store.find("members", "phone", phone) != null) {
            return Reply.fail("该手机号已注册");
        }
        if (r.p("password").length() < 6) {
            return Reply.fail("密码不能少于6位");
        }
        if (!store.takeSmsCode(phone, "1", r.p("smsCode"))) {
            return Reply.fail("验证码错误");
        }
        JsonObject m = new JsonObject();
        m.addProperty("phone", phone);
        m.addProperty("password", r.p("password"));
        m.addProperty("username", r.p("name").isEmpty() ? phone : r.p("name"));
        m.addProperty("imgUrl", "");
        m.addProperty("createTime", store.now());
        store.insert("members", m);
        m.addProperty("videoIntercomAccount", "v" + str(m, "id"));
        return Reply.created("注册成功");
    }

    private Reply forget(Req r) {
        JsonObject m = store.find("members", "phone", r.p("phone"));
        if (m == null) {
            return Reply.fail("该手机号未注册");
        }
        if (r.p("password").length() < 6) {
            return Reply.fail("密码不能少于6位");
        }
        if (!store.takeSmsCode(r.p("phone"), "2", r.p("smsCode"))) {
            return Reply.fail("验证码错误");
        }
        m.addProperty("password", r.p("password"));
        return Reply.created("密码修改成功，请重新登录");
    }

    private Reply avatar(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        String thumb = r.p("thumbImgUrl").isEmpty() ? r.p("imgUrl") : r.p("thumbImgUrl");
        if (thumb.isEmpty()) {
            return Reply.fail("请上传头像");
        }
        m.addProperty("imgUrl", thumb);
        m.addProperty("fullImgUrl", r.p("imgUrl"));
        return Reply.created("头像修改成功");
    }

    private Reply password(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (!str(m, "password").equals(r.p("oldPassword"))) {
            return Reply.fail("原密码错误");
        }
        if (r.p("newPassword").length() < 6) {
            return Reply.fail("密码不能少于6位");
        }
        m.addProperty("password", r.p("newPassword"));
        return Reply.created("密码修改成功");
    }

    private Reply advise(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (r.p("content").isEmpty()) {
            return Reply.fail("请输入内容");
        }
        JsonObject row = new JsonObject();
        row.addProperty("memberId", str(m, "id"));
        row.addProperty("content", r.p("content"));
        row.addProperty("createTime", store.now());
        store.insert("advices", row);
        return Reply.created("提交成功，感谢您的反馈");
    }

    private Reply about(Req r) {
        JsonObject about = store.settings.getAsJsonObject("about");
        if (about == null || !about.has(r.p("type"))) {
            return Reply.notFound("内容");
        }
        return Reply.data(about.get(r.p("type")).deepCopy());
    }

    private Reply memberInfo(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        return Reply.data(Store.pick(m, "id", "username", "phone", "imgUrl"));
    }

    private Reply communityInfo(Req r) {
        JsonObject c = store.find("communities", r.p("communityId"));
        if (c == null) {
            return Reply.notFound("社区");
        }
        return Reply.data(HouseApi.communityView(store, c));
    }
}
