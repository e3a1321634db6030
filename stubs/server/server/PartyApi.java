// Stand-in for the backend's party-building endpoints (/partybuild...).
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.CommunityServer.API;
import static server.Store.str;

/**
 * Stand-in for the backend's party-building endpoints ({@code /partybuild...}): article types and
 * articles, the pioneer list, the 12345 hotline ("voice": types, requests, replies) and the
 * democratic votes. Posting a request or voting needs an approved house (403 otherwise).
 */
final class PartyApi {

    private final Store store;
    private final HomeApi votes;

    private PartyApi(Store store, HomeApi votes) {
        this.store = store;
        this.votes = votes;
    }

    static void register(CommunityServer s) {
        PartyApi a = new PartyApi(s.store(), HomeApi.forVotes(s.store()));
        s.get(API + "/partybuild", a::articles);
        s.get(API + "/partybuild/type", a::types);
        s.get(API + "/partybuild/home", a::home);
        s.get(API + "/partybuild/voice", a::voices);
        s.post(API + "/partybuild/voice", a::addVoice);
        s.get(API + "/partybuild/voice/view", a::voice);
        s.get(API + "/partybuild/voice/reply", a::replies);
        s.post(API + "/partybuild/voice/reply", a::addReply);
        s.get(API + "/partybuild/voice/type", r -> Reply.list(a.store.rows("voiceTypes")));
        s.get(API + "/partybuild/vote", a::voteList);
        s.get(API + "/partybuild/voteView", r -> a.votes.voteView(r, "partyVotes", r.p("voteId")));
        s.post(API + "/partybuild/vote", r -> a.votes.vote(r, "partyVotes", true));
        s.get(API + "/partybuild/{id}", a::article);
    }

    private Reply articles(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : Store.newestFirst(store.where("partyArticles", "communityId", r.p("communityId")))) {
            if (r.p("typeId").isEmpty() || r.p("typeId").equals(str(p, "typeId"))) {
                out.add(Store.copy(p));
            }
        }
        return Reply.page(out, r);
    }

    private Reply article(Req r) {
        JsonObject p = store.find("partyArticles", r.p("id"));
        return p == null ? Reply.notFound("文章") : Reply.data(Store.copy(p));
    }

    private Reply types(Req r) {
        String kind = r.p("type").isEmpty() ? "0" : r.p("type");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : store.where("partyTypes", "kind", kind)) {
            out.add(Store.pick(t, "typeId", "typeName"));
        }
        return Reply.list(out);
    }

    private Reply home(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : Store.newestFirst(store.where("partyArticles", "communityId", r.p("communityId")))) {
            if ("true".equals(str(p, "home"))) {
                out.add(Store.pick(p, "id", "title", "imgUrl", "author", "createTime"));
            }
        }
        return Reply.list(out);
    }

    // ---- 12345 -----------------------------------------------------------------------------

    private Reply voices(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : Store.newestFirst(store.where("voices", "communityId", r.p("communityId")))) {
            if (r.p("typeId").isEmpty() || r.p("typeId").equals(str(v, "typeId"))) {
                out.add(Store.copy(v));
            }
        }
        return Reply.page(out, r);
    }

    private Reply addVoice(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (!store.housed(m)) {
            return Reply.noHouse();
        }
        if (store.find("voiceTypes", r.p("typeId")) == null) {
            return Reply.fail("请选择类型");
        }
        if (r.p("content").isEmpty()) {
            return Reply.fail("请输入内容");
        }
        JsonObject v = new JsonObject();
        v.addProperty("communityId", r.p("communityId"));
        v.addProperty("typeId", r.p("typeId"));
        v.addProperty("memberId", str(m, "id"));
        v.addProperty("content", r.p("content"));
        v.addProperty("contentType", SpeakApi.contentType(r.p("thumbImgUrls"), r.p("videoUrl")));
        v.addProperty("imgUrl", r.p("thumbImgUrls"));
        v.addProperty("imgUrls", r.p("imgUrls"));
        v.addProperty("videoUrl", r.p("videoUrl"));
        v.addProperty("commentNum", 0);
        v.addProperty("createTime", store.now());
        store.insert("voices", v);
        return Reply.created("提交成功");
    }

    private Reply voice(Req r) {
        JsonObject v = store.find("voices", r.p("voiceId"));
        return v == null ? Reply.notFound("诉求") : Reply.data(Store.copy(v));
    }

    private Reply replies(Req r) {
        JsonObject m = r.member();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.where("voiceReplies", "voiceId", r.p("voiceId"))) {
            JsonObject v = Store.pick(c, "id", "content", "createTime");
            v.addProperty("replyType", m != null && str(c, "memberId").equals(str(m, "id")) ? "0" : "1");
            out.add(v);
        }
        return Reply.page(out, r);
    }

    private Reply addReply(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject voice = store.find("voices", r.p("voiceId"));
        if (voice == null) {
            return Reply.notFound("诉求");
        }
        if (r.p("content").isEmpty()) {
            return Reply.fail("请输入内容");
        }
        JsonObject c = new JsonObject();
        c.addProperty("voiceId", r.p("voiceId"));
        c.addProperty("memberId", str(m, "id"));
        c.addProperty("content", r.p("content"));
        c.addProperty("createTime", store.now());
        store.insert("voiceReplies", c);
        Store.add(voice, "commentNum", 1);
        return Reply.created("回复成功");
    }

    // ---- democratic votes ------------------------------------------------------------------

    private Reply voteList(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : store.where("partyVotes", "communityId", r.p("communityId"))) {
            if (r.p("typeId").isEmpty() || r.p("typeId").equals(str(v, "typeId"))) {
                out.add(Store.pick(v, "id", "title", "imgUrl", "stopTime", "activityStatus", "alreadyVoteNum"));
            }
        }
        return Reply.page(out, r);
    }
}
