// Stand-in for the backend's opinion endpoints (/speak..., /mime/thingAnswer).
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.CommunityServer.API;
import static server.Store.str;

/**
 * Stand-in for the backend's opinion endpoints ({@code /speak...}): residents' posts
 * ("thingAnswer": types, list, detail, comments, follow) and the community's policy and video
 * articles ("thingArrive": types, star banner, list, detail, comments), plus the member's own
 * posts ({@code /mime/thingAnswer}). Posting and commenting need an approved house (403).
 */
final class SpeakApi {

    private final Store store;

    private SpeakApi(Store store) {
        this.store = store;
    }

    static void register(CommunityServer s) {
        SpeakApi a = new SpeakApi(s.store());
        String sp = API + "/speak";
        s.get(sp + "/thingAnswer/opinionType", a::opinionTypes);
        s.get(sp + "/thingAnswer", a::answers);
        s.post(sp + "/thingAnswer", a::addAnswer);
        s.get(sp + "/thingAnswer/comment", a::answerComments);
        s.post(sp + "/thingAnswer/follow", r -> a.follow(r, true));
        s.delete(sp + "/thingAnswer/follow", r -> a.follow(r, false));
        s.get(sp + "/thingAnswer/{id}", a::answer);
        s.post(sp + "/thingAnswer/{id}", a::addAnswerComment);
        s.get(sp + "/starThingArrive", a::starArticles);
        s.get(sp + "/thingArrive/type", r -> Reply.list(a.store.rows("thingArriveTypes")));
        s.get(sp + "/thingArrive", a::articles);
        s.get(sp + "/thingArrive/comment/{id}", a::articleComments);
        s.post(sp + "/thingArrive/comment/{id}", a::addArticleComment);
        s.get(sp + "/thingArrive/{id}", a::article);
        s.get(API + "/mime/thingAnswer", a::myAnswers);
        s.delete(API + "/mime/thingAnswer", a::deleteAnswer);
    }

    /** "0" images, "1" video, "2" text only. */
    static String contentType(String imgUrls, String videoUrl) {
        return !videoUrl.isEmpty() ? "1" : (!imgUrls.isEmpty() ? "0" : "2");
    }

    // ---- residents' posts ------------------------------------------------------------------

    private Reply opinionTypes(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : store.rows("opinionTypes")) {
            JsonObject v = Store.pick(t, "opinionTypeId", "opinionTypeName");
            v.addProperty("typeId", str(t, "opinionTypeId"));
            v.addProperty("typeName", str(t, "opinionTypeName"));
            out.add(v);
        }
        return Reply.list(out);
    }

    private JsonObject answerView(JsonObject a, JsonObject m) {
        JsonObject v = Store.copy(a);
        JsonObject author = store.find("members", str(a, "memberId"));
        v.addProperty("memberName", str(author, "username"));
        v.addProperty("memberImgUrl", str(author, "imgUrl"));
        v.addProperty("opinionTypeName", str(store.find("opinionTypes", str(a, "opinionTypeId")), "opinionTypeName"));
        String me = str(m, "id");
        v.addProperty("publishStatus", String.valueOf(m != null && me.equals(str(a, "memberId"))));
        v.addProperty("followStatus", String.valueOf(m != null && store.related("follow", me, str(a, "id"))));
        List<JsonObject> comments = store.where("answerComments", "thingAnswerId", str(a, "id"));
        if (!comments.isEmpty()) {
            JsonObject last = comments.get(comments.size() - 1);
            v.addProperty("commentUserName", str(store.find("members", str(last, "memberId")), "username"));
            v.addProperty("commentContent", str(last, "content"));
        }
        return v;
    }

    private Reply answers(Req r) {
        JsonObject m = r.member();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Store.newestFirst(store.where("thingAnswers", "communityId", r.p("communityId")))) {
            if ((r.p("opinionTypeId").isEmpty() || r.p("opinionTypeId").equals(str(a, "opinionTypeId")))
                    && (r.p("recommendStatus").isEmpty() || r.p("recommendStatus").equals(str(a, "recommendStatus")))) {
                out.add(answerView(a, m));
            }
        }
        return Reply.page(out, r);
    }

    private Reply addAnswer(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (!store.housed(m)) {
            return Reply.noHouse();
        }
        if (store.find("opinionTypes", r.p("opinionTypeId")) == null) {
            return Reply.fail("请选择类型");
        }
        if (r.p("content").isEmpty()) {
            return Reply.fail("请输入内容");
        }
        JsonObject a = new JsonObject();
        a.addProperty("communityId", r.p("communityId"));
        a.addProperty("opinionTypeId", r.p("opinionTypeId"));
        a.addProperty("memberId", str(m, "id"));
        a.addProperty("content", r.p("content"));
        a.addProperty("contentType", contentType(r.p("thumbImgUrls"), r.p("videoUrl")));
        a.addProperty("imgUrl", r.p("thumbImgUrls"));
        a.addProperty("imgUrls", r.p("imgUrls"));
        a.addProperty("videoUrl", r.p("videoUrl"));
        a.addProperty("commentNum", 0);
        a.addProperty("manageStatus", "0");
        a.addProperty("canAnswerStatus", "0");
        a.addProperty("recommendStatus", "");
        a.addProperty("createTime", store.now());
        store.insert("thingAnswers", a);
        return Reply.created("发布成功");
    }

    private Reply answer(Req r) {
        JsonObject a = store.find("thingAnswers", r.p("id"));
        return a == null ? Reply.notFound("内容") : Reply.data(answerView(a, r.member()));
    }

    private Reply answerComments(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.where("answerComments", "thingAnswerId", r.p("thingAnswerId"))) {
            out.add(commentView(c));
        }
        return Reply.page(out, r);
    }

    private JsonObject commentView(JsonObject c) {
        JsonObject who = store.find("members", str(c, "memberId"));
        JsonObject v = Store.pick(c, "id", "memberId", "content", "createTime");
        v.addProperty("memberName", who == null ? str(c, "memberName") : str(who, "username"));
        v.addProperty("memberImgUrl", str(who, "imgUrl"));
        return v;
    }

    private Reply addAnswerComment(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (!store.housed(m)) {
            return Reply.noHouse();
        }
        JsonObject a = store.find("thingAnswers", r.p("id"));
        if (a == null) {
            return Reply.notFound("内容");
        }
        if ("1".equals(str(a, "canAnswerStatus"))) {
            return Reply.fail("该话题已关闭评论");
        }
        if (r.p("content").isEmpty()) {
            return Reply.fail("请输入评论内容");
        }
        addComment("answerComments", "thingAnswerId", str(a, "id"), m, r.p("content"));
        Store.add(a, "commentNum", 1);
        return Reply.created("评论成功");
    }

    private void addComment(String table, String key, String id, JsonObject m, String content) {
        JsonObject c = new JsonObject();
        c.addProperty(key, id);
        c.addProperty("memberId", str(m, "id"));
        c.addProperty("content", content);
        c.addProperty("createTime", store.now());
        store.insert(table, c);
    }

    private Reply follow(Req r, boolean on) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        String id = r.p("thingAnswerId");
        if (store.find("thingAnswers", id) == null) {
            return Reply.notFound("内容");
        }
        if (!store.relate("follow", str(m, "id"), id, on)) {
            return Reply.fail(on ? "您已关注" : "您还没有关注");
        }
        return on ? Reply.created("关注成功") : Reply.deleted("已取消关注");
    }

    private Reply myAnswers(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        boolean followed = "1".equals(r.p("type"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Store.newestFirst(store.rows("thingAnswers"))) {
            boolean mine = str(a, "memberId").equals(str(m, "id"));
            if (followed ? store.related("follow", str(m, "id"), str(a, "id")) : mine) {
                out.add(answerView(a, m));
            }
        }
        return Reply.page(out, r);
    }

    private Reply deleteAnswer(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject a = store.find("thingAnswers", r.p("thingAnswerId"));
        if (a == null || !str(a, "memberId").equals(str(m, "id"))) {
            return Reply.notFound("内容");
        }
        store.rows("thingAnswers").remove(a);
        return Reply.deleted("删除成功");
    }

    // ---- community articles ----------------------------------------------------------------

    private Reply starArticles(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : store.where("thingArrives", "communityId", r.p("communityId"))) {
            if ("true".equals(str(a, "star"))) {
                out.add(Store.copy(a));
            }
        }
        return Reply.list(out);
    }

    private Reply articles(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Store.newestFirst(store.where("thingArrives", "communityId", r.p("communityId")))) {
            if (r.p("typeId").isEmpty() || r.p("typeId").equals(str(a, "typeId"))) {
                out.add(Store.copy(a));
            }
        }
        return Reply.page(out, r);
    }

    private Reply article(Req r) {
        JsonObject a = store.find("thingArrives", r.p("id"));
        return a == null ? Reply.notFound("内容") : Reply.data(Store.copy(a));
    }

    private Reply articleComments(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.where("arriveComments", "thingArriveId", r.p("id"))) {
            out.add(commentView(c));
        }
        return Reply.page(out, r);
    }

    private Reply addArticleComment(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (!store.housed(m)) {
            return Reply.noHouse();
        }
        JsonObject a = store.find("thingArrives", r.p("id"));
        if (a == null) {
            return Reply.notFound("内容");
        }
        if (r.p("content").isEmpty()) {
            return Reply.fail("请输入评论内容");
        }
        addComment("arriveComments", "thingArriveId", str(a, "id"), m, r.p("content"));
        Store.add(a, "commentNum", 1);
        return Reply.created("评论成功");
    }
}
