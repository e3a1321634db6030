// Stand-in for the backend's interest-group and flea-market endpoints.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.CommunityServer.API;
import static server.Store.str;

/**
 * Stand-in for the backend's neighbourhood endpoints: interest groups ({@code /interestol...}:
 * types and subscriptions, the type's chat group, posts, comments, likes; {@code /homepage/online}
 * uses the same posts) and the flea market ({@code /resourcetrade...}: types, items, comments,
 * favourites), plus the member's own lists ({@code /mime/interestOnline},
 * {@code /mime/resourceTrade}). Likes and favourites: POST sets (201), DELETE clears (204).
 */
final class NeighbourApi {

    private final Store store;

    private NeighbourApi(Store store) {
        this.store = store;
    }

    static void register(CommunityServer s) {
        NeighbourApi a = new NeighbourApi(s.store());
        String io = API + "/interestol";
        s.get(io + "/type", a::interestTypes);
        s.post(io + "/type", r -> a.subscribe(r, true));
        s.delete(io + "/type", r -> a.subscribe(r, false));
        s.get(io + "/typeView", a::interestType);
        s.get(io, a::posts);
        s.post(io, a::addPost);
        s.get(io + "/view", a::post);
        s.get(io + "/comment", a::postComments);
        s.post(io + "/comment", a::addPostComment);
        s.post(io + "/zan", r -> a.zan(r, true));
        s.delete(io + "/zan", r -> a.zan(r, false));
        s.get(io + "/group", a::groups);
        s.post(io + "/group", r -> a.joinGroup(r, true));
        s.delete(io + "/group", r -> a.joinGroup(r, false));
        s.get(API + "/mime/interestOnline", a::myPosts);
        s.delete(API + "/mime/interestOnline", a::deletePost);

        String rt = API + "/resourcetrade";
        s.get(rt + "/type", a::tradeTypes);
        s.get(rt, a::trades);
        s.post(rt, a::addTrade);
        s.get(rt + "/comment", a::tradeComments);
        s.post(rt + "/comment", a::addTradeComment);
        s.post(rt + "/collection", r -> a.collect(r, true));
        s.delete(rt + "/collection", r -> a.collect(r, false));
        s.get(rt + "/{id}", a::trade);
        s.get(API + "/mime/resourceTrade", a::myTrades);
        s.delete(API + "/mime/resourceTrade", a::deleteTrade);
    }

    // ---- interest groups -------------------------------------------------------------------

    private Reply interestTypes(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (!store.housed(m)) {
            return Reply.noHouse();
        }
        JsonArray mine = new JsonArray();
        JsonArray others = new JsonArray();
        for (JsonObject t : store.rows("interestTypes")) {
            JsonObject v = Store.pick(t, "interestTypeId", "interestTypeName", "groupId");
            (store.related("interestType", str(m, "id"), str(t, "interestTypeId")) ? mine : others).add(v);
        }
        JsonObject data = new JsonObject();
        data.add("myInterestType", mine);
        data.add("allInterestType", others);
        return Reply.data(data);
    }

    private Reply subscribe(Req r, boolean on) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (store.find("interestTypes", r.p("interestTypeId")) == null) {
            return Reply.notFound("兴趣类型");
        }
        if (!store.relate("interestType", str(m, "id"), r.p("interestTypeId"), on)) {
            return Reply.fail(on ? "已添加" : "未添加");
        }
        return on ? Reply.created("添加成功") : Reply.deleted("删除成功");
    }

    private Reply interestType(Req r) {
        JsonObject m = r.member();
        JsonObject t = store.find("interestTypes", r.p("interestTypeId"));
        if (t == null) {
            return Reply.notFound("兴趣类型");
        }
        JsonObject v = Store.copy(t);
        v.addProperty("alreadyAddGroup", m != null && store.related("group", str(m, "id"), str(t, "interestTypeId")) ? "1" : "0");
        return Reply.data(v);
    }

    /** A post as the lists and the detail show it, with the member's like. */
    static JsonObject postView(Store store, JsonObject p, JsonObject m) {
        JsonObject v = Store.copy(p);
        JsonObject author = store.find("members", str(p, "memberId"));
        v.addProperty("memberName", author == null ? str(p, "memberName") : str(author, "username"));
        v.addProperty("memberImgUrl", author == null ? str(p, "memberImgUrl") : str(author, "imgUrl"));
        v.addProperty("communityName", str(store.find("communities", str(p, "communityId")), "name"));
        v.addProperty("zanNum", String.valueOf(store.members("zan", str(p, "id")).size() + Store.num(p, "seedZanNum")));
        v.addProperty("alreadyZan", String.valueOf(m != null && store.related("zan", str(m, "id"), str(p, "id"))));
        v.remove("seedZanNum");
        return v;
    }

    private Reply posts(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : Store.newestFirst(store.where("interestPosts", "interestTypeId", r.p("interestTypeId")))) {
            if (r.p("communityId").isEmpty() || r.p("communityId").equals(str(p, "communityId"))) {
                out.add(postView(store, p, r.member()));
            }
        }
        return Reply.page(out, r);
    }

    private Reply addPost(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (store.find("interestTypes", r.p("interestTypeId")) == null) {
            return Reply.fail("请选择兴趣类型");
        }
        if (r.p("content").isEmpty() && r.p("imgUrls").isEmpty() && r.p("videoUrl").isEmpty()) {
            return Reply.fail("请输入内容");
        }
        JsonObject p = new JsonObject();
        p.addProperty("communityId", r.p("communityId"));
        p.addProperty("interestTypeId", r.p("interestTypeId"));
        p.addProperty("memberId", str(m, "id"));
        p.addProperty("dynamicFrom", "0");
        p.addProperty("content", r.p("content"));
        p.addProperty("contentType", SpeakApi.contentType(r.p("thumbImgUrls"), r.p("videoUrl")));
        p.addProperty("imgUrl", r.p("thumbImgUrls"));
        p.addProperty("imgUrls", r.p("imgUrls"));
        p.addProperty("videoUrl", r.p("videoUrl"));
        p.addProperty("commentNum", 0);
        p.addProperty("createTime", store.now());
        store.insert("interestPosts", p);
        return Reply.created("发布成功");
    }

    private Reply post(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (!store.housed(m)) {
            return Reply.noHouse();
        }
        JsonObject p = store.find("interestPosts", r.p("interestOnlineId"));
        return p == null ? Reply.notFound("帖子") : Reply.data(postView(store, p, m));
    }

    private Reply postComments(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.where("postComments", "interestOnlineId", r.p("interestOnlineId"))) {
            out.add(commentView(c));
        }
        return Reply.page(out, r);
    }

    private JsonObject commentView(JsonObject c) {
        JsonObject who = store.find("members", str(c, "memberId"));
        JsonObject v = Store.pick(c, "id", "memberId", "content", "createTime");
        v.addProperty("memberName", str(who, "username"));
        v.addProperty("memberImgUrl", str(who, "imgUrl"));
        return v;
    }

    private Reply addPostComment(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject p = store.find("interestPosts", r.p("interestOnlineId"));
        if (p == null) {
            return Reply.notFound("帖子");
        }
        if (r.p("content").isEmpty()) {
            return Reply.fail("请输入评论内容");
        }
        JsonObject c = new JsonObject();
        c.addProperty("interestOnlineId", str(p, "id"));
        c.addProperty("memberId", str(m, "id"));
        c.addProperty("content", r.p("content"));
        c.addProperty("createTime", store.now());
        store.insert("postComments", c);
        Store.add(p, "commentNum", 1);
        return Reply.created("评论成功");
    }

    private Reply zan(Req r, boolean on) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        String id = r.p("interestOnlineId");
        if (store.find("interestPosts", id) == null) {
            return Reply.notFound("帖子");
        }
        if (!store.relate("zan", str(m, "id"), id, on)) {
            return Reply.fail(on ? "您已点过赞" : "您还没有点赞");
        }
        return on ? Reply.created("点赞成功") : Reply.deleted("已取消点赞");
    }

    private Reply groups(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        List<JsonObject> out = new ArrayList<>();
        for (String typeId : store.targets("group", str(m, "id"))) {
            JsonObject t = store.find("interestTypes", typeId);
            if (t != null) {
                out.add(Store.pick(t, "groupId", "groupName", "groupImgUrl"));
            }
        }
        return Reply.list(out);
    }

    private Reply joinGroup(Req r, boolean on) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (store.find("interestTypes", r.p("interestTypeId")) == null) {
            return Reply.notFound("兴趣类型");
        }
        if (!store.relate("group", str(m, "id"), r.p("interestTypeId"), on)) {
            return Reply.fail(on ? "您已在群中" : "您不在群中");
        }
        return on ? Reply.created("加入成功") : Reply.deleted("已退出");
    }

    private Reply myPosts(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : Store.newestFirst(store.where("interestPosts", "memberId", str(m, "id")))) {
            out.add(postView(store, p, m));
        }
        return Reply.page(out, r);
    }

    private Reply deletePost(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject p = store.find("interestPosts", r.p("interestOnlineId"));
        if (p == null || !str(p, "memberId").equals(str(m, "id"))) {
            return Reply.notFound("帖子");
        }
        store.rows("interestPosts").remove(p);
        return Reply.deleted("删除成功");
    }

    // ---- flea market -----------------------------------------------------------------------

    private Reply tradeTypes(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (!store.housed(m)) {
            return Reply.noHouse();
        }
        return Reply.list(store.rows("tradeTypes"));
    }

    private JsonObject tradeView(JsonObject t, JsonObject m) {
        JsonObject v = Store.copy(t);
        JsonObject author = store.find("members", str(t, "memberId"));
        v.addProperty("memberName", str(author, "username"));
        v.addProperty("memberImgUrl", str(author, "imgUrl"));
        v.addProperty("resourceTradeTypeName",
                str(store.find("tradeTypes", str(t, "resourceTradeTypeId")), "resourceTradeTypeName"));
        String me = str(m, "id");
        v.addProperty("publishStatus", String.valueOf(m != null && me.equals(str(t, "memberId"))));
        v.addProperty("collectionStatus", String.valueOf(m != null && store.related("collection", me, str(t, "resourceTradeId"))));
        return v;
    }

    private Reply trades(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : Store.newestFirst(store.where("trades", "communityId", r.p("communityId")))) {
            if ((r.p("resourceTradeTypeId").isEmpty() || r.p("resourceTradeTypeId").equals(str(t, "resourceTradeTypeId")))
                    && (r.p("type").isEmpty() || r.p("type").equals(str(t, "type")))) {
                out.add(tradeView(t, r.member()));
            }
        }
        return Reply.page(out, r);
    }

    private Reply trade(Req r) {
        JsonObject t = store.find("trades", r.p("id"));
        return t == null ? Reply.notFound("信息") : Reply.data(tradeView(t, r.member()));
    }

    private Reply addTrade(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (store.find("tradeTypes", r.p("resourceTradeTypeId")) == null) {
            return Reply.fail("请选择分类");
        }
        if (r.p("title").isEmpty()) {
            return Reply.fail("请输入标题");
        }
        JsonObject t = new JsonObject();
        t.addProperty("communityId", r.p("communityId"));
        t.addProperty("resourceTradeTypeId", r.p("resourceTradeTypeId"));
        t.addProperty("type", r.p("type"));
        t.addProperty("memberId", str(m, "id"));
        t.addProperty("resourceTradeName", r.p("title"));
        t.addProperty("content", r.p("content"));
        t.addProperty("contentType", SpeakApi.contentType(r.p("thumbImgUrls"), r.p("videoUrl")));
        t.addProperty("imgUrl", r.p("thumbImgUrls"));
        t.addProperty("imgUrls", r.p("imgUrls"));
        t.addProperty("videoUrl", r.p("videoUrl"));
        t.addProperty("commentNum", 0);
        t.addProperty("createTime", store.now());
        store.insert("trades", t);
        return Reply.created("发布成功");
    }

    private Reply tradeComments(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.where("tradeComments", "resourceTradeId", r.p("resourceTradeId"))) {
            out.add(commentView(c));
        }
        return Reply.page(out, r);
    }

    private Reply addTradeComment(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject t = store.find("trades", r.p("resourceTradeId"));
        if (t == null) {
            return Reply.notFound("信息");
        }
        if (r.p("content").isEmpty()) {
            return Reply.fail("请输入评论内容");
        }
        JsonObject c = new JsonObject();
        c.addProperty("resourceTradeId", str(t, "resourceTradeId"));
        c.addProperty("memberId", str(m, "id"));
        c.addProperty("content", r.p("content"));
        c.addProperty("createTime", store.now());
        store.insert("tradeComments", c);
        Store.add(t, "commentNum", 1);
        return Reply.created("评论成功");
    }

    private Reply collect(Req r, boolean on) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        String id = r.p("resourceTradeId");
        if (store.find("trades", id) == null) {
            return Reply.notFound("信息");
        }
        if (!store.relate("collection", str(m, "id"), id, on)) {
            return Reply.fail(on ? "您已收藏" : "您还没有收藏");
        }
        return on ? Reply.created("收藏成功") : Reply.deleted("已取消收藏");
    }

    /** Tab "0": the member's own items; "1": the items the member has collected. */
    private Reply myTrades(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        boolean collected = "1".equals(r.p("type"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : Store.newestFirst(store.rows("trades"))) {
            boolean mine = str(t, "memberId").equals(str(m, "id"));
            if (collected ? store.related("collection", str(m, "id"), str(t, "resourceTradeId")) : mine) {
                out.add(tradeView(t, m));
            }
        }
        return Reply.page(out, r);
    }

    private Reply deleteTrade(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject t = store.find("trades", r.p("resourceTradeId"));
        if (t == null || !str(t, "memberId").equals(str(m, "id"))) {
            return Reply.notFound("信息");
        }
        store.rows("trades").remove(t);
        return Reply.deleted("删除成功");
    }
}
