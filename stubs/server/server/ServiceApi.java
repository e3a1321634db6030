// Stand-in for the backend's yellow-page and matchmaker endpoints.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.CommunityServer.API;
import static server.Store.str;

/**
 * Stand-in for the backend's service endpoints: the yellow pages ({@code /yellowpage...}: types,
 * merchants by type with distance and keyword, merchant detail) and the matchmaker
 * ({@code /matchmaker...}: matchmakers, their singles, sign-up).
 */
final class ServiceApi {

    private final Store store;

    private ServiceApi(Store store) {
        this.store = store;
    }

    static void register(CommunityServer s) {
        ServiceApi a = new ServiceApi(s.store());
        s.get(API + "/yellowpage", r -> Reply.list(a.store.rows("yellowTypes")));
        s.get(API + "/yellowpage/type/view", a::merchant);
        s.get(API + "/yellowpage/{typeId}", a::merchants);
        String mm = API + "/matchmaker";
        s.get(mm, r -> Reply.page(a.cards(a.store.rows("matchmakers")), r));
        s.post(mm, a::signUp);
        s.get(mm + "/homeWomen", r -> Reply.list(a.cards(a.store.where("matchmakers", "communityId", r.p("communityId")))));
        s.get(mm + "/women", r -> Reply.page(a.cards(a.store.where("matchmakers", "communityId", r.p("communityId"))), r));
        s.get(mm + "/women/view", r -> a.matchmaker(r.p("womenId")));
        s.get(mm + "/women/resource", a::singles);
        s.get(mm + "/women/resource/view", a::single);
        s.get(mm + "/{id}", r -> a.matchmaker(r.p("id")));
    }

    // ---- yellow pages ----------------------------------------------------------------------

    /** Great-circle distance in km; MAX_VALUE when a coordinate is not a number. */
    static double distanceKm(String lat1, String lon1, String lat2, String lon2) {
        try {
            double p1 = Math.toRadians(Double.parseDouble(lat1));
            double p2 = Math.toRadians(Double.parseDouble(lat2));
            double dp = p2 - p1;
            double dl = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
            double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    private JsonObject merchantView(JsonObject y, Req r) {
        JsonObject v = Store.copy(y);
        double d = distanceKm(r.p("lat"), r.p("lon"), str(y, "latitude"), str(y, "longitude"));
        v.addProperty("distance", d == Double.MAX_VALUE ? "" : String.valueOf(d));
        return v;
    }

    private Reply merchants(Req r) {
        String keyword = r.p("keyword");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject y : store.where("yellowPages", "typeId", r.p("typeId"))) {
            if (keyword.isEmpty() || str(y, "name").contains(keyword) || str(y, "address").contains(keyword)) {
                out.add(merchantView(y, r));
            }
        }
        out.sort((a, b) -> Double.compare(
                distanceKm(r.p("lat"), r.p("lon"), str(a, "latitude"), str(a, "longitude")),
                distanceKm(r.p("lat"), r.p("lon"), str(b, "latitude"), str(b, "longitude"))));
        return Reply.page(out, r);
    }

    private Reply merchant(Req r) {
        JsonObject y = store.find("yellowPages", r.p("pageId"));
        return y == null ? Reply.notFound("商家") : Reply.data(merchantView(y, r));
    }

    // ---- matchmaker ------------------------------------------------------------------------

    private List<JsonObject> cards(List<JsonObject> matchmakers) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : matchmakers) {
            out.add(card(m));
        }
        return out;
    }

    private JsonObject card(JsonObject m) {
        JsonObject v = Store.pick(m, "id", "name", "imgUrl", "type", "workYear", "serviceScope", "handInHandNum");
        v.addProperty("communityName", str(store.find("communities", str(m, "communityId")), "name"));
        List<JsonObject> singles = store.where("singles", "matchMakerId", str(m, "id"));
        v.addProperty("resourceNum", String.valueOf(singles.size()));
        JsonArray imgs = new JsonArray();
        for (JsonObject s : singles) {
            if (imgs.size() < 4) {
                imgs.add(str(s, "imgUrl"));
            }
        }
        v.add("resourceImgUrls", imgs);
        return v;
    }

    private Reply matchmaker(String id) {
        JsonObject m = store.find("matchmakers", id);
        if (m == null) {
            return Reply.notFound("红娘");
        }
        JsonObject v = card(m);
        v.addProperty("phone", str(m, "phone"));
        return Reply.data(v);
    }

    /** Singles of a matchmaker (womenId), or of every matchmaker when womenId is empty. */
    private Reply singles(Req r) {
        String id = r.p("womenId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : store.rows("singles")) {
            if ((id.isEmpty() || id.equals(str(s, "matchMakerId"))) && (r.p("sex").isEmpty() || r.p("sex").equals(str(s, "sex")))) {
                out.add(singleView(s));
            }
        }
        return Reply.page(out, r);
    }

    /** A single's profile; womenId names the matchmaker who looks after the single. */
    private static JsonObject singleView(JsonObject s) {
        JsonObject v = Store.copy(s);
        v.addProperty("womenId", str(s, "matchMakerId"));
        return v;
    }

    private Reply single(Req r) {
        JsonObject s = store.find("singles", r.p("resourceId"));
        return s == null ? Reply.notFound("资料") : Reply.data(singleView(s));
    }

    private Reply signUp(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (store.find("matchmakers", r.p("matchMakerId")) == null) {
            return Reply.notFound("红娘");
        }
        if (!r.p("phone").matches("1\\d{10}")) {
            return Reply.fail("请填写正确的手机号");
        }
        if (r.p("selfIntroduction").isEmpty()) {
            return Reply.fail("请填写自我介绍");
        }
        JsonObject a = new JsonObject();
        a.addProperty("matchMakerId", r.p("matchMakerId"));
        a.addProperty("memberId", str(m, "id"));
        a.addProperty("phone", r.p("phone"));
        a.addProperty("sex", r.p("sex"));
        a.addProperty("selfIntroduction", r.p("selfIntroduction"));
        a.addProperty("imgUrls", r.p("imgUrls"));
        a.addProperty("checkStatus", "0");
        a.addProperty("createTime", store.now());
        store.insert("matchmakerApplications", a);
        return Reply.created("报名成功，红娘会尽快与您联系");
    }
}
