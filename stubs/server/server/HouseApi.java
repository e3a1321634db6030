// Stand-in for the backend's region, house, repair and door-code endpoints.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static server.CommunityServer.API;
import static server.Store.str;

/**
 * Stand-in for the backend's region and house endpoints ({@code /region...}, {@code /house...}),
 * property repairs ({@code /propertyRepair...}) and the door visitor codes
 * ({@code /hardware/access}). A house application (POST /house) stays pending (checkStatus "0")
 * until the seed or a test approves it ({@link CommunityServer#approveHouse}).
 */
final class HouseApi {

    private final Store store;

    private HouseApi(Store store) {
        this.store = store;
    }

    static void register(CommunityServer s) {
        HouseApi a = new HouseApi(s.store());
        s.get(API + "/region", a::region);
        s.get(API + "/region/position", a::regionPosition);
        s.get(API + "/region/search", a::regionSearch);
        s.get(API + "/house/property", a::properties);
        s.get(API + "/house/search", a::propertySearch);
        s.get(API + "/house/floor", r -> a.children("floors", "propertyId", r.p("propertyId"), "floorId", "floorName"));
        s.get(API + "/house/unit", r -> a.children("units", "floorId", r.p("floorId"), "unitId", "unitName"));
        s.get(API + "/house", r -> a.children("houses", "unitId", r.p("unitId"), "houseId", "houseName"));
        s.get(API + "/house/relationship", r -> Reply.list(a.store.rows("relationships")));
        s.get(API + "/house/memberFace", a::memberFace);
        s.post(API + "/house", a::apply);
        s.get(API + "/house/mine", a::mine);
        s.delete(API + "/house", a::unbind);
        s.put(API + "/house/often", a::often);
        s.get(API + "/house/viewShip", a::viewShip);
        s.get(API + "/house/myunit", a::myUnit);
        s.get(API + "/propertyRepair", a::repairs);
        s.post(API + "/propertyRepair", a::addRepair);
        s.get(API + "/propertyRepair/house", a::repairHouses);
        s.get(API + "/propertyRepair/comment", a::repairComments);
        s.post(API + "/propertyRepair/comment", a::addRepairComment);
        s.get(API + "/propertyRepair/{id}", a::repair);
        s.get("/api/v1/member/hardware/access", a::doorCodes);
    }

    // ---- regions ---------------------------------------------------------------------------

    private Reply region(Req r) {
        String level = r.p("regionLevel");
        List<JsonObject> out = new ArrayList<>();
        if ("3".equals(level)) {
            for (JsonObject c : store.where("communities", "regionId", r.p("regionId"))) {
                out.add(Store.pick(c, "id", "name"));
            }
        } else if (level.isEmpty()) {
            for (JsonObject g : store.where("regions", "level", "1")) {
                out.add(Store.pick(g, "id", "name"));
            }
        } else {
            for (JsonObject g : store.where("regions", "parentId", r.p("regionId"))) {
                out.add(Store.pick(g, "id", "name"));
            }
        }
        return Reply.list(out);
    }

    private Reply regionPosition(Req r) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject c : store.rows("communities")) {
            double d = ServiceApi.distanceKm(r.p("lat"), r.p("lon"), str(c, "lat"), str(c, "lon"));
            if (d < best) {
                best = d;
                nearest = c;
            }
        }
        return nearest == null ? Reply.notFound("社区") : Reply.data(communityView(store, nearest));
    }

    private Reply regionSearch(Req r) {
        String name = r.p("communityName");
        for (JsonObject c : store.rows("communities")) {
            if (!name.isEmpty() && str(c, "name").contains(name)) {
                return Reply.data(communityView(store, c));
            }
        }
        return Reply.envelope("200", "未查到社区", null);
    }

    /** A community with its district, city and province names. */
    static JsonObject communityView(Store store, JsonObject c) {
        JsonObject v = new JsonObject();
        v.addProperty("id", str(c, "id"));
        v.addProperty("name", str(c, "name"));
        v.addProperty("communityId", str(c, "id"));
        v.addProperty("communityName", str(c, "name"));
        addRegionNames(store, v, str(c, "regionId"));
        return v;
    }

    private static void addRegionNames(Store store, JsonObject v, String districtId) {
        JsonObject county = store.find("regions", districtId);
        JsonObject city = store.find("regions", str(county, "parentId"));
        JsonObject province = store.find("regions", str(city, "parentId"));
        v.addProperty("countyName", str(county, "name"));
        v.addProperty("cityName", str(city, "name"));
        v.addProperty("provinceName", str(province, "name"));
    }

    private Reply properties(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : store.where("properties", "regionId", r.p("regionId"))) {
            out.add(Store.pick(p, "propertyId", "propertyName", "communityId", "imgUrl"));
        }
        return Reply.list(out);
    }

    private Reply propertySearch(Req r) {
        String name = r.p("propertyName");
        for (JsonObject p : store.rows("properties")) {
            if (!name.isEmpty() && str(p, "propertyName").contains(name)) {
                JsonObject v = Store.pick(p, "propertyId", "propertyName", "communityId");
                addRegionNames(store, v, str(p, "regionId"));
                return Reply.data(v);
            }
        }
        return Reply.envelope("200", "未查到小区", null);
    }

    private Reply children(String table, String parentKey, String parentId, String idKey, String nameKey) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : store.where(table, parentKey, parentId)) {
            out.add(Store.pick(row, idKey, nameKey));
        }
        return Reply.list(out);
    }

    // ---- houses ----------------------------------------------------------------------------

    private Reply memberFace(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (str(m, "faceImg").isEmpty()) {
            return Reply.envelope("200", "未录入人脸", null);
        }
        return Reply.data(Store.pick(m, "fullName", "faceImg"));
    }

    private Reply apply(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject house = store.find("houses", r.p("houseId"));
        if (house == null) {
            return Reply.fail("请选择房屋");
        }
        JsonObject property = propertyOf(house);
        if (!r.p("propertyId").isEmpty() && !r.p("propertyId").equals(str(property, "propertyId"))) {
            return Reply.fail("房屋不属于所选小区");
        }
        if (!"0".equals(r.p("bindType")) && store.find("relationships", r.p("relationshipId")) == null) {
            return Reply.fail("请选择与业主的关系");
        }
        for (JsonObject b : store.where("binds", "memberId", str(m, "id"))) {
            if (str(b, "houseId").equals(r.p("houseId"))) {
                return Reply.fail("该房屋已申请绑定");
            }
        }
        if (!r.p("faceImg").isEmpty()) {
            m.addProperty("faceImg", r.p("faceImg"));
        }
        if (!r.p("name").isEmpty()) {
            m.addProperty("fullName", r.p("name"));
        }
        JsonObject bind = new JsonObject();
        bind.addProperty("memberId", str(m, "id"));
        bind.addProperty("houseId", r.p("houseId"));
        bind.addProperty("bindType", r.p("bindType"));
        bind.addProperty("relationshipId", "0".equals(r.p("bindType")) ? "" : r.p("relationshipId"));
        bind.addProperty("idForwardImg", r.p("idForwardImg"));
        bind.addProperty("idBehindImg", r.p("idBehindImg"));
        bind.addProperty("faceImg", r.p("faceImg"));
        bind.addProperty("name", r.p("name"));
        bind.addProperty("checkStatus", "0");
        bind.addProperty("oftenStatus", "0");
        bind.addProperty("createTime", store.now());
        store.insert("binds", bind);
        return Reply.created("提交成功，请等待物业审核");
    }

    /** Approves a pending application; the first approved house becomes the often-used one. */
    static boolean approve(Store store, String bindId) {
        JsonObject bind = store.find("binds", bindId);
        if (bind == null || !"0".equals(str(bind, "checkStatus"))) {
            return false;
        }
        bind.addProperty("checkStatus", "1");
        boolean hasOften = false;
        for (JsonObject b : store.where("binds", "memberId", str(bind, "memberId"))) {
            hasOften |= "1".equals(str(b, "oftenStatus"));
        }
        if (!hasOften) {
            bind.addProperty("oftenStatus", "1");
        }
        return true;
    }

    private Reply mine(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : store.where("binds", "memberId", str(m, "id"))) {
            out.add(houseView(b));
        }
        return Reply.list(out);
    }

    private JsonObject houseView(JsonObject bind) {
        JsonObject house = store.find("houses", str(bind, "houseId"));
        JsonObject unit = store.find("units", str(house, "unitId"));
        JsonObject floor = store.find("floors", str(unit, "floorId"));
        JsonObject property = store.find("properties", str(floor, "propertyId"));
        JsonObject ship = store.find("relationships", str(bind, "relationshipId"));
        JsonObject v = Store.pick(bind, "bindId", "houseId", "bindType", "relationshipId", "checkStatus", "oftenStatus");
        v.addProperty("houseName", str(floor, "floorName") + str(unit, "unitName") + str(house, "houseName"));
        v.addProperty("floorId", str(floor, "floorId"));
        v.addProperty("floorName", str(floor, "floorName"));
        v.addProperty("unitId", str(unit, "unitId"));
        v.addProperty("unitName", str(unit, "unitName"));
        v.addProperty("propertyId", str(property, "propertyId"));
        v.addProperty("propertyName", str(property, "propertyName"));
        v.addProperty("communityId", str(property, "communityId"));
        v.addProperty("imgUrl", str(property, "imgUrl"));
        v.addProperty("relationshipName", "0".equals(str(bind, "bindType")) ? "业主" : str(ship, "relationshipName"));
        return v;
    }

    private JsonObject propertyOf(JsonObject house) {
        JsonObject unit = store.find("units", str(house, "unitId"));
        JsonObject floor = store.find("floors", str(unit, "floorId"));
        return store.find("properties", str(floor, "propertyId"));
    }

    private JsonObject ownBind(JsonObject m, String key, String value) {
        for (JsonObject b : store.where("binds", "memberId", str(m, "id"))) {
            if (str(b, key).equals(value)) {
                return b;
            }
        }
        return null;
    }

    private Reply unbind(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject bind = ownBind(m, "bindId", r.p("bindId"));
        if (bind == null) {
            return Reply.notFound("房屋");
        }
        store.rows("binds").remove(bind);
        return Reply.deleted("删除成功");
    }

    private Reply often(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject bind = ownBind(m, "houseId", r.p("houseId"));
        if (bind == null) {
            return Reply.notFound("房屋");
        }
        boolean on = "1".equals(r.p("oftenStatus"));
        if (on) {
            for (JsonObject b : store.where("binds", "memberId", str(m, "id"))) {
                b.addProperty("oftenStatus", "0");
            }
        }
        bind.addProperty("oftenStatus", on ? "1" : "0");
        return Reply.created("设置成功");
    }

    private Reply viewShip(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (ownBind(m, "houseId", r.p("houseId")) == null) {
            return Reply.notFound("房屋");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : store.where("binds", "houseId", r.p("houseId"))) {
            if (!"1".equals(str(b, "checkStatus"))) {
                continue;
            }
            JsonObject who = store.find("members", str(b, "memberId"));
            JsonObject v = new JsonObject();
            v.addProperty("memberName", str(who, "username"));
            v.addProperty("memberPhone", str(who, "phone"));
            v.addProperty("memberImgUrl", str(who, "imgUrl"));
            v.addProperty("shipName", str(houseView(b), "relationshipName"));
            out.add(v);
        }
        return Reply.list(out);
    }

    private Reply myUnit(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        Set<String> codes = new LinkedHashSet<>();
        for (JsonObject b : store.where("binds", "memberId", str(m, "id"))) {
            if ("1".equals(str(b, "checkStatus"))) {
                JsonObject house = store.find("houses", str(b, "houseId"));
                codes.add(str(store.find("units", str(house, "unitId")), "unitCode"));
            }
        }
        JsonArray a = new JsonArray();
        for (String c : codes) {
            a.add(c);
        }
        return Reply.data(a);
    }

    /** Approved houses of the member, as views. */
    private List<JsonObject> approvedHouses(JsonObject m) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : store.where("binds", "memberId", str(m, "id"))) {
            if ("1".equals(str(b, "checkStatus"))) {
                out.add(houseView(b));
            }
        }
        return out;
    }

    // ---- repairs ---------------------------------------------------------------------------

    private Reply repairs(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        boolean done = "2".equals(r.p("repairStatus"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : Store.newestFirst(store.where("repairs", "memberId", str(m, "id")))) {
            if ("2".equals(str(row, "repairStatus")) == done) {
                out.add(repairView(row));
            }
        }
        return Reply.page(out, r);
    }

    private JsonObject repairView(JsonObject row) {
        JsonObject v = Store.copy(row);
        v.addProperty("propertyName", str(store.find("properties", str(row, "propertyId")), "propertyName"));
        return v;
    }

    private Reply addRepair(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject house = null;
        for (JsonObject h : approvedHouses(m)) {
            if (str(h, "propertyId").equals(r.p("propertyId"))) {
                house = h;
            }
        }
        if (house == null) {
            return Reply.noHouse();
        }
        if (r.p("content").isEmpty()) {
            return Reply.fail("请描述报修内容");
        }
        JsonObject row = new JsonObject();
        row.addProperty("memberId", str(m, "id"));
        row.addProperty("propertyId", r.p("propertyId"));
        row.addProperty("houseName", str(house, "houseName"));
        row.addProperty("repairTime", r.p("repairTime"));
        row.addProperty("phone", r.p("phone"));
        row.addProperty("content", r.p("content"));
        row.addProperty("contentType", SpeakApi.contentType(r.p("thumbImgUrls"), r.p("videoUrl")));
        row.addProperty("imgUrl", r.p("thumbImgUrls"));
        row.addProperty("imgUrls", r.p("imgUrls"));
        row.addProperty("videoUrl", r.p("videoUrl"));
        row.addProperty("repairStatus", "0");
        row.addProperty("createTime", store.now());
        store.insert("repairs", row);
        return Reply.created("报修成功");
    }

    private JsonObject ownRepair(JsonObject m, String id) {
        JsonObject row = store.find("repairs", id);
        return row != null && str(row, "memberId").equals(str(m, "id")) ? row : null;
    }

    private Reply repair(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject row = ownRepair(m, r.p("id"));
        return row == null ? Reply.notFound("报修") : Reply.data(repairView(row));
    }

    private Reply repairComments(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (ownRepair(m, r.p("propertyRepairId")) == null) {
            return Reply.notFound("报修");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.where("repairComments", "propertyRepairId", r.p("propertyRepairId"))) {
            JsonObject v = Store.pick(c, "id", "content", "createTime");
            v.addProperty("replyUserType", str(c, "memberId").equals(str(m, "id")) ? "0" : "1");
            out.add(v);
        }
        return Reply.page(out, r);
    }

    private Reply addRepairComment(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (ownRepair(m, r.p("propertyRepairId")) == null) {
            return Reply.notFound("报修");
        }
        if (r.p("content").isEmpty()) {
            return Reply.fail("请输入内容");
        }
        JsonObject c = new JsonObject();
        c.addProperty("propertyRepairId", r.p("propertyRepairId"));
        c.addProperty("memberId", str(m, "id"));
        c.addProperty("content", r.p("content"));
        c.addProperty("createTime", store.now());
        store.insert("repairComments", c);
        return Reply.created("回复成功");
    }

    private Reply repairHouses(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : approvedHouses(m)) {
            out.add(Store.pick(h, "propertyId", "propertyName", "houseName", "imgUrl"));
        }
        return Reply.list(out);
    }

    // ---- door visitor codes ----------------------------------------------------------------

    private Reply doorCodes(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        Set<String> seen = new LinkedHashSet<>();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : approvedHouses(m)) {
            if (!seen.add(str(h, "propertyId"))) {
                continue;
            }
            JsonArray pwds = new JsonArray();
            for (JsonObject d : store.where("doorPasswords", "propertyId", str(h, "propertyId"))) {
                pwds.add(Store.pick(d, "doorName", "pwd"));
            }
            JsonObject v = new JsonObject();
            v.addProperty("propertyName", str(h, "propertyName"));
            v.add("pwdList", pwds);
            out.add(v);
        }
        return Reply.list(out);
    }
}
