// Stand-in for the backend's home page, notices, activities, votes, surveys and care-market pages.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.CommunityServer.API;
import static server.Store.str;

/**
 * Stand-in for the backend's home page ({@code /homepage...}), notices ({@code /notice...}),
 * community activities and elections ({@code /activity...}, {@code /mime/activity}), property
 * surveys ({@code /propertySurvery...}) and the care market's pages ({@code /caremarket},
 * {@code /view}, {@code /introduction}, {@code /disclaimer}, {@code /money}). Enrolments and votes
 * count once per member; the paid parts (orders) are in OrderApi.
 */
final class HomeApi {

    private final Store store;

    private HomeApi(Store store) {
        this.store = store;
    }

    /** The vote logic, shared with the party-building votes. */
    static HomeApi forVotes(Store store) {
        return new HomeApi(store);
    }

    static void register(CommunityServer s) {
        HomeApi a = new HomeApi(s.store());
        s.get(API + "/homepage", a::home);
        s.get(API + "/homepage/online", a::online);
        s.get(API + "/homepage/anno", a::anno);
        s.get(API + "/homepage/unRead", a::unread);
        s.get(API + "/homepage/bannerStart", r -> a.banner("start", r));
        s.put(API + "/homepage/bannerStart", a::bannerClick);
        s.get(API + "/homepage/bannerAlert", r -> a.banner("alert", r));
        s.get(API + "/notice", a::notices);
        s.get(API + "/notice/view", a::notice);
        s.get(API + "/activity", a::activities);
        s.get(API + "/activity/actView", a::activity);
        s.post(API + "/activity/enroll", a::enroll);
        s.get(API + "/activity/voteView", r -> a.voteView(r, "activities", r.p("voteId")));
        s.post(API + "/activity/vote", r -> a.vote(r, "activities", false));
        s.get(API + "/mime/activity", a::myActivities);
        s.get(API + "/propertySurvery", a::surveys);
        s.get(API + "/propertySurvery/view", r -> a.voteView(r, "surveys", r.p("propertySurveryId")));
        s.post(API + "/propertySurvery", a::answerSurvey);
        s.get(API + "/caremarket", a::careMarkets);
        s.get(API + "/caremarket/view", a::careMarket);
        s.get(API + "/caremarket/introduction", r -> Reply.data(str(a.store.settings, "caremarketIntroduction")));
        s.get(API + "/caremarket/disclaimer", r -> Reply.envelope("200", str(a.store.settings, "caremarketDisclaimer"), null));
        s.get(API + "/caremarket/money", r -> Reply.data(a.store.settings.get("caremarketMoney").deepCopy()));
    }

    // ---- home ------------------------------------------------------------------------------

    private Reply home(Req r) {
        String community = r.p("communityId");
        JsonArray announcements = new JsonArray();
        for (JsonObject n : Store.newestFirst(store.rows("notices"))) {
            if (str(n, "communityId").isEmpty() || str(n, "communityId").equals(community)) {
                JsonObject a = new JsonObject();
                a.addProperty("announcementId", str(n, "id"));
                a.addProperty("announcementTitle", str(n, "title"));
                a.addProperty("announcementType", str(n, "communityId").isEmpty() ? "0" : "1");
                announcements.add(a);
            }
        }
        JsonArray activities = new JsonArray();
        for (JsonObject act : store.where("activities", "communityId", community)) {
            if ("activity".equals(str(act, "kind")) && activities.size() < 3) {
                activities.add(activityView(act, r.member()));
            }
        }
        JsonObject data = new JsonObject();
        data.add("announcement", announcements);
        data.add("activity", activities);
        return Reply.data(data);
    }

    private Reply online(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject post : Store.newestFirst(store.where("interestPosts", "communityId", r.p("communityId")))) {
            out.add(NeighbourApi.postView(store, post, r.member()));
        }
        return Reply.page(out, r);
    }

    private Reply anno(Req r) {
        JsonObject n = store.find("notices", r.p("annoId"));
        if (n == null) {
            return Reply.notFound("公告");
        }
        markRead(r.member(), n);
        return Reply.data(Store.pick(n, "id", "title", "content", "createTime"));
    }

    private Reply unread(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        int n = 0;
        for (JsonObject notice : store.rows("notices")) {
            if (!store.related("noticeRead", str(m, "id"), str(notice, "id"))) {
                n++;
            }
        }
        return Reply.data(String.valueOf(n));
    }

    /** The banner of that kind; a page address on this server (a relative url) goes out absolute. */
    private Reply banner(String kind, Req r) {
        JsonObject b = store.find("banners", "kind", kind);
        if (b == null) {
            return Reply.envelope("200", "无", null);
        }
        JsonObject view = Store.pick(b, "id", "url", "imgUrl");
        String url = str(b, "url");
        if (!url.isEmpty() && !url.contains("://")) {
            view.addProperty("url", r.base() + url);
        }
        return Reply.data(view);
    }

    private Reply bannerClick(Req r) {
        JsonObject b = store.find("banners", r.p("bannerId"));
        if (b == null) {
            return Reply.notFound("广告");
        }
        Store.add(b, "clicks", 1);
        return Reply.envelope("200", "成功", null);
    }

    // ---- notices ---------------------------------------------------------------------------

    private Reply notices(Req r) {
        JsonObject m = r.member();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : Store.newestFirst(store.where("notices", "type", r.p("type")))) {
            out.add(noticeView(n, m));
        }
        return Reply.page(out, r);
    }

    private JsonObject noticeView(JsonObject n, JsonObject m) {
        JsonObject v = Store.pick(n, "id", "title", "createTime", "content", "type");
        v.addProperty("readStatus", m != null && store.related("noticeRead", str(m, "id"), str(n, "id")) ? "1" : "0");
        return v;
    }

    private Reply notice(Req r) {
        JsonObject n = store.find("notices", r.p("noticeId"));
        if (n == null) {
            return Reply.notFound("通知");
        }
        markRead(r.member(), n);
        return Reply.data(noticeView(n, r.member()));
    }

    private void markRead(JsonObject m, JsonObject notice) {
        if (m != null) {
            store.relate("noticeRead", str(m, "id"), str(notice, "id"), true);
        }
    }

    // ---- activities and elections ----------------------------------------------------------

    private Reply activities(Req r) {
        List<JsonObject> acts = new ArrayList<>();
        List<JsonObject> votes = new ArrayList<>();
        JsonObject star = null;
        for (JsonObject a : store.where("activities", "communityId", r.p("communityId"))) {
            (("vote".equals(str(a, "kind"))) ? votes : acts).add(activityView(a, r.member()));
            if (star == null && "true".equals(str(a, "star"))) {
                star = Store.pick(a, "id", "imgUrl", "title", "kind");
            }
        }
        JsonObject data = new JsonObject();
        data.add("activityModels", array("1".equals(r.p("type")) ? new ArrayList<JsonObject>() : r.page(acts)));
        data.add("voteModels", array("1".equals(r.p("type")) ? r.page(votes) : new ArrayList<JsonObject>()));
        if (star != null) {
            data.add("starActivity", star);
        }
        return Reply.data(data);
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(row);
        }
        return a;
    }

    private JsonObject activityView(JsonObject a, JsonObject m) {
        JsonObject v = Store.copy(a);
        String id = str(a, "id");
        boolean vote = "vote".equals(str(a, "kind"));
        v.addProperty("enrollmentNum", String.valueOf(store.members("enroll", id).size()));
        v.addProperty("enrollmentStatus", String.valueOf(m != null
                && store.related(vote ? "vote:activities" : "enroll", str(m, "id"), id)));
        return v;
    }

    private Reply activity(Req r) {
        JsonObject a = store.find("activities", r.p("activityId"));
        if (a == null || !"activity".equals(str(a, "kind"))) {
            return Reply.notFound("活动");
        }
        return Reply.data(activityView(a, r.member()));
    }

    /** Why the member may not join the activity now, or null. */
    static String cannotJoin(Store store, JsonObject a, JsonObject m) {
        if (!"1".equals(str(a, "activityStatus"))) {
            return "2".equals(str(a, "activityStatus")) ? "活动已结束" : "活动未开始";
        }
        if (store.related("enroll", str(m, "id"), str(a, "id"))) {
            return "您已报名该活动";
        }
        int limit = Store.num(a, "numberLimit");
        if (limit > 0 && store.members("enroll", str(a, "id")).size() >= limit) {
            return "报名人数已满";
        }
        return null;
    }

    private Reply enroll(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject a = store.find("activities", r.p("activityId"));
        if (a == null || !"activity".equals(str(a, "kind"))) {
            return Reply.notFound("活动");
        }
        if (!"0".equals(str(a, "freeStatus"))) {
            return Reply.fail("该活动需缴费报名");
        }
        String why = cannotJoin(store, a, m);
        if (why != null) {
            return Reply.fail(why);
        }
        store.relate("enroll", str(m, "id"), str(a, "id"), true);
        return Reply.created("报名成功");
    }

    /** Detail of an election (activity vote, party vote or survey) with the member's state. */
    Reply voteView(Req r, String table, String id) {
        JsonObject v = store.find(table, id);
        if (v == null || ("activities".equals(table) && !"vote".equals(str(v, "kind")))) {
            return Reply.notFound("投票");
        }
        JsonObject m = r.member();
        JsonObject out = Store.copy(v);
        out.addProperty("enrollmentStatus", String.valueOf(m != null && store.related("vote:" + table, str(m, "id"), id)));
        return Reply.data(out);
    }

    /**
     * Counts a vote once per member: each chosen candidate's voteCandidateValue and the vote's
     * alreadyVoteNum go up by one. Failures carry their text in data (the vote screens show it).
     */
    Reply vote(Req r, String table, boolean needsHouse) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.failData("请先登录");
        }
        if (needsHouse && !store.housed(m)) {
            return Reply.noHouse();
        }
        String id = "surveys".equals(table) ? r.p("propertySurveryId") : r.p("voteId");
        JsonObject v = store.find(table, id);
        if (v == null) {
            return Reply.failData("投票不存在");
        }
        if ("2".equals(str(v, "activityStatus"))) {
            return Reply.failData("投票已结束");
        }
        if ("0".equals(str(v, "activityStatus"))) {
            return Reply.failData("投票未开始");
        }
        if (store.related("vote:" + table, str(m, "id"), id)) {
            return Reply.failData("您已经投过票了");
        }
        String ids = "surveys".equals(table) ? r.p("candidates") : r.p("candidateIds");
        List<JsonObject> chosen = new ArrayList<>();
        for (String cid : ids.split(",")) {
            for (JsonElement c : v.getAsJsonArray("candidates")) {
                if (str(c.getAsJsonObject(), "voteCandidateId").equals(cid.trim()) && !chosen.contains(c.getAsJsonObject())) {
                    chosen.add(c.getAsJsonObject());
                }
            }
        }
        if (chosen.isEmpty()) {
            return Reply.failData("请选择投票对象");
        }
        if ("0".equals(str(v, "checkStatus")) && chosen.size() > 1) {
            return Reply.failData("只能选择一项");
        }
        for (JsonObject c : chosen) {
            Store.add(c, "voteCandidateValue", 1);
        }
        Store.add(v, "alreadyVoteNum", 1);
        store.relate("vote:" + table, str(m, "id"), id, true);
        return Reply.created("投票成功");
    }

    private Reply myActivities(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : store.rows("activities")) {
            String id = str(a, "id");
            if (store.related("enroll", str(m, "id"), id)) {
                out.add(activityView(a, m));
            }
        }
        return Reply.page(out, r);
    }

    // ---- surveys ---------------------------------------------------------------------------

    private Reply surveys(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : store.where("surveys", "communityId", r.p("communityId"))) {
            JsonObject v = Store.copy(s);
            JsonObject m = r.member();
            v.addProperty("enrollmentStatus", String.valueOf(m != null && store.related("vote:surveys", str(m, "id"), str(s, "id"))));
            out.add(v);
        }
        return Reply.page(out, r);
    }

    private Reply answerSurvey(Req r) {
        Reply counted = vote(r, "surveys", true);
        JsonObject m = r.member();
        if ("201".equals(Reply.codeOf(counted)) && !r.p("answers").isEmpty()) {
            JsonObject answer = new JsonObject();
            answer.addProperty("propertySurveryId", r.p("propertySurveryId"));
            answer.addProperty("propertyId", r.p("propertyId"));
            answer.addProperty("memberId", str(m, "id"));
            answer.addProperty("answers", r.p("answers"));
            answer.addProperty("createTime", store.now());
            store.insert("surveyAnswers", answer);
        }
        return "201".equals(Reply.codeOf(counted)) ? Reply.created("提交成功") : counted;
    }

    // ---- care market -----------------------------------------------------------------------

    private Reply careMarkets(Req r) {
        return Reply.page(Store.newestFirst(store.where("careMarkets", "communityId", r.p("communityId"))), r);
    }

    private Reply careMarket(Req r) {
        JsonObject c = store.find("careMarkets", r.p("careMarketId"));
        return c == null ? Reply.notFound("项目") : Reply.data(Store.copy(c));
    }
}
