// Stand-in for the news portal (BASE_QLWBURL, /portal/*.do).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Store.str;

/**
 * Stand-in for the news portal (AbConstant.BASE_QLWBURL = this server + {@code portal/}): the
 * {@code *.do} endpoints take a JSON body, often written with single quotes and bare numbers
 * (read leniently), and answer {@code {"rc","des","data"}} with rc "0" on success. News image,
 * video and head-image addresses go out absolute (this server's files), as the portal's do.
 */
final class PortalApi {

    private static final String[] URL_FIELDS = {"conentimg1", "conentimg2", "conentimg3", "video_url", "url",
            "headImg", "headimg", "videourl", "userImg", "news_img"};

    private final Store store;

    private PortalApi(Store store) {
        this.store = store;
    }

    static void register(CommunityServer s) {
        PortalApi a = new PortalApi(s.store());
        s.post("/portal/user_channel.do", a::channels);
        s.post("/portal/getheadlinenewslist.do", a::newsList);
        s.post("/portal/commennews_content.do", a::news);
        s.post("/portal/videonewsdetaillist.do", a::videos);
        s.post("/portal/imgnews_content.do", a::news);
        s.post("/portal/getRelatedActiveReporterList.do", a::units);
        s.post("/portal/reporterChannelDetailList.do", a::reporters);
        s.post("/portal/newsource_add_v55.do", a::addNewsource);
        s.post("/portal/myIntelligenceInfo.do", a::myNewsources);
        s.post("/portal/delMyNewsource.do", a::deleteNewsource);
        s.post("/portal/interestedIntelligence.do", a::interested);
    }

    private static JsonObject body(Req r) {
        JsonObject b = r.jsonBody();
        return b == null ? new JsonObject() : b;
    }

    private static int intOf(JsonObject body, String key, int fallback) {
        try {
            return (int) Double.parseDouble(str(body, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A copy with relative file paths made absolute on this server. */
    private static JsonObject absolute(JsonObject row, Req r) {
        JsonObject v = Store.copy(row);
        absolutise(v, r.base());
        return v;
    }

    private static void absolutise(JsonObject v, String base) {
        for (String f : URL_FIELDS) {
            String value = str(v, f);
            if (!value.isEmpty() && !value.startsWith("http")) {
                v.addProperty(f, base + value);
            }
        }
        for (String key : new ArrayList<>(v.keySet())) {
            JsonElement e = v.get(key);
            if (e.isJsonArray()) {
                for (JsonElement item : e.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        absolutise(item.getAsJsonObject(), base);
                    }
                }
            }
        }
    }

    private Reply channels(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : store.rows("portalChannels")) {
            list.add(Store.pick(c, "channelid", "channelname"));
        }
        JsonObject data = new JsonObject();
        data.add("haschannellist", list);
        return Reply.portal(data);
    }

    private Reply newsList(Req r) {
        JsonObject b = body(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : Store.newestFirst(store.where("portalNews", "channelid", str(b, "channelId")))) {
            JsonObject v = absolute(n, r);
            v.remove("imglist");
            v.remove("content");
            rows.add(v);
        }
        JsonObject data = new JsonObject();
        data.add("contentlist", HomeApi.array(Req.page(rows, intOf(b, "pageNo", 0), intOf(b, "pageSize", 10))));
        return Reply.portal(data);
    }

    private Reply news(Req r) {
        JsonObject n = store.find("portalNews", str(body(r), "newsid"));
        if (n == null) {
            return Reply.portalFail("新闻不存在");
        }
        JsonObject v = absolute(n, r);
        v.addProperty("title", str(n, "conenttitle"));
        v.addProperty("publishtime", str(n, "timestr"));
        return Reply.portal(v);
    }

    private Reply videos(Req r) {
        JsonObject b = body(r);
        List<JsonObject> rows = new ArrayList<>();
        // the topic of a video: that video first, then the other videos
        for (JsonObject n : Store.newestFirst(store.where("portalNews", "conenttype", "3"))) {
            JsonObject v = new JsonObject();
            v.addProperty("news_id", str(n, "id"));
            v.addProperty("title", str(n, "conenttitle"));
            v.addProperty("videourl", str(n, "video_url"));
            v.addProperty("headimg", str(n, "conentimg1"));
            v.addProperty("userName", str(n, "source"));
            v.addProperty("userImg", str(n, "conentimg1"));
            v.addProperty("publishtime", str(n, "timestr"));
            v.addProperty("source", str(n, "source"));
            absolutise(v, r.base());
            rows.add(str(n, "id").equals(str(b, "newsid")) ? 0 : rows.size(), v);
        }
        return Reply.portal(HomeApi.array(Req.page(rows, intOf(b, "pageNo", 0), intOf(b, "pageSize", 10))));
    }

    private Reply units(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject u : store.rows("reporterUnits")) {
            list.add(Store.pick(u, "unit", "unitId"));
        }
        JsonObject data = new JsonObject();
        data.add("unitList", list);
        return Reply.portal(data);
    }

    private Reply reporters(Req r) {
        JsonObject b = body(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : store.where("reporters", "unitId", str(b, "unitId"))) {
            rows.add(absolute(p, r));
        }
        JsonObject group = new JsonObject();
        group.addProperty("unitId", str(b, "unitId"));
        group.add("reporterList", HomeApi.array(Req.page(rows, intOf(b, "pageno", 0), intOf(b, "pagesize", 10))));
        JsonArray data = new JsonArray();
        data.add(group);
        return Reply.portal(data);
    }

    private Reply addNewsource(Req r) {
        JsonObject b = r.jsonBody();
        if (b == null) {
            return Reply.portalFail("参数错误");
        }
        String title = Req.decode(str(b, "title"), true);
        if (title.trim().isEmpty()) {
            return Reply.portalFail("请输入内容");
        }
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("content", Req.decode(str(b, "content"), true));
        n.addProperty("type", Req.decode(str(b, "type"), true));
        n.addProperty("location", Req.decode(str(b, "user_location"), true));
        n.addProperty("longitude", str(b, "user_longitude"));
        n.addProperty("latitude", str(b, "user_latitude"));
        n.addProperty("cityId", str(b, "city_id"));
        n.addProperty("imglist", str(b, "imglist"));
        n.addProperty("videoimg", str(b, "videoimg"));
        n.addProperty("videourl", str(b, "videourl"));
        n.addProperty("voiceurl", str(b, "voiceurl"));
        n.addProperty("voicetime", str(b, "voicetime"));
        n.addProperty("atReporters", str(b, "at_reporters"));
        n.addProperty("userId", str(b, "token"));
        n.addProperty("createTime", store.now());
        store.insert("newsources", n);
        return Reply.portal(Store.pick(n, "id"));
    }

    private Reply myNewsources(Req r) {
        JsonObject b = body(r);
        JsonArray list = new JsonArray();
        // a post carries the app's portal token only, so these are all the tips posted through the app
        List<JsonObject> rows = Req.page(Store.newestFirst(store.rows("newsources")),
                intOf(b, "lastPos", 0), intOf(b, "pageSize", 15));
        for (JsonObject n : rows) {
            JsonObject v = new JsonObject();
            v.addProperty("innerId", str(n, "id"));
            v.addProperty("wordContent", str(n, "title"));
            v.addProperty("publishTime", str(n, "createTime"));
            v.addProperty("voiceUrl", str(n, "voiceurl"));
            v.addProperty("voiceTime", str(n, "voicetime"));
            JsonArray imgs = new JsonArray();
            JsonElement posted = Req.lenient(str(n, "imglist"));
            if (posted != null && posted.isJsonArray()) {
                for (JsonElement e : posted.getAsJsonArray()) {
                    JsonObject img = new JsonObject();
                    img.addProperty("url", str(e.getAsJsonObject(), "imgbase64"));
                    imgs.add(img);
                }
            }
            v.add("imgContent", imgs);
            JsonObject video = new JsonObject();
            if (!str(n, "videourl").isEmpty()) {
                video.addProperty("cover", str(n, "videoimg"));
                video.addProperty("url", str(n, "videourl"));
            }
            v.add("videoContent", video);
            list.add(v);
        }
        JsonObject data = new JsonObject();
        data.add("IntelligenceInfo", list);
        return Reply.portal(data);
    }

    private Reply deleteNewsource(Req r) {
        JsonObject n = store.find("newsources", str(body(r), "detailid"));
        if (n == null) {
            return Reply.portalFail("内容不存在");
        }
        store.rows("newsources").remove(n);
        return Reply.portal(null);
    }

    private Reply interested(Req r) {
        JsonObject n = store.find("newsources", str(body(r), "innerId"));
        if (n == null) {
            return Reply.portalFail("内容不存在");
        }
        Store.add(n, "interestedNum", 1);
        return Reply.portal(null);
    }
}
