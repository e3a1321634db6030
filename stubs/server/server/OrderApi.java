// Stand-in for the backend's orders and payments (activity, care market, group buying).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.CommunityServer.API;
import static server.Store.str;

/**
 * Stand-in for the backend's paid parts: activity fees ({@code /activity/order|pay|payReturn}),
 * care-market donations ({@code /caremarket/order|pay|payReturn}) and group buying
 * ({@code /groupBuy...}, {@code /mime/groupOrder}). An order gets a number and stays unpaid: the
 * pay call only hands out WeChat prepay fields, and no payment completes here. Only a test's own
 * call ({@link CommunityServer#recordPayResult}) records a pay result, which then takes effect
 * (enrolment, donation, joining the buying group).
 */
final class OrderApi {

    private final Store store;

    private OrderApi(Store store) {
        this.store = store;
    }

    static void register(CommunityServer s) {
        OrderApi a = new OrderApi(s.store());
        s.post(API + "/activity/order", a::activityOrder);
        s.post(API + "/activity/pay", a::pay);
        s.get(API + "/activity/payReturn", a::payReturn);
        s.post(API + "/caremarket/order", a::careOrder);
        s.post(API + "/caremarket/pay", a::pay);
        s.get(API + "/caremarket/payReturn", a::payReturn);
        s.get(API + "/groupBuy", a::groupBuy);
        s.get(API + "/groupBuy/homeGoods", r -> a.goodsList(r, "home", "true"));
        s.get(API + "/groupBuy/goods/type", r -> a.goodsList(r, "typeId", r.p("typeId")));
        s.get(API + "/groupBuy/goods", a::goods);
        s.get(API + "/groupBuy/ctInfo", a::groupInfo);
        s.get(API + "/groupBuy/ktPayInfo", a::groupOrder);
        s.post(API + "/groupBuy/pay", a::pay);
        s.get(API + "/groupBuy/payReturn", a::groupPayReturn);
        s.get(API + "/groupBuy/orderView", a::orderView);
        s.get(API + "/groupBuy/rule", r -> Reply.data(str(a.store.settings, "groupBuyRule")));
        s.post(API + "/groupBuy/consume", r -> a.request(r, "consume"));
        s.post(API + "/groupBuy/supplier", r -> a.request(r, "supplier"));
        s.get(API + "/mime/groupOrder", a::myGroupOrders);
    }

    // ---- orders ----------------------------------------------------------------------------

    private JsonObject newOrder(JsonObject m, String kind, String targetId, String price) {
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", store.newOrderNo());
        o.addProperty("kind", kind);
        o.addProperty("memberId", str(m, "id"));
        o.addProperty("targetId", targetId);
        o.addProperty("price", price);
        o.addProperty("state", "0");
        o.addProperty("createTime", store.now());
        return store.insert("orders", o);
    }

    private JsonObject ownOrder(Req r) {
        JsonObject m = r.member();
        JsonObject o = store.find("orders", r.p("orderNo"));
        return m != null && o != null && str(o, "memberId").equals(str(m, "id")) ? o : null;
    }

    private Reply activityOrder(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject a = store.find("activities", r.p("activityId"));
        if (a == null || !"activity".equals(str(a, "kind"))) {
            return Reply.notFound("活动");
        }
        if ("0".equals(str(a, "freeStatus"))) {
            return Reply.fail("该活动免费，请直接报名");
        }
        String why = HomeApi.cannotJoin(store, a, m);
        if (why != null) {
            return Reply.fail(why);
        }
        JsonObject o = newOrder(m, "activity", str(a, "id"), str(a, "money"));
        return Reply.envelope("200", "下单成功", Store.text(str(o, "orderNo")));
    }

    private Reply careOrder(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject c = store.find("careMarkets", r.p("careMarketId"));
        if (c == null) {
            return Reply.notFound("项目");
        }
        if (!"true".equals(str(c, "actStatus"))) {
            return Reply.fail("该项目已结束");
        }
        if (money(r.p("price")) <= 0) {
            return Reply.fail("请选择捐赠金额");
        }
        JsonObject o = newOrder(m, "caremarket", str(c, "id"), r.p("price"));
        return Reply.envelope("200", "下单成功", Store.text(str(o, "orderNo")));
    }

    /** Hands out the WeChat prepay fields for an unpaid order; the order stays unpaid. */
    private Reply pay(Req r) {
        if (r.member() == null) {
            return Reply.login();
        }
        JsonObject o = ownOrder(r);
        if (o == null) {
            return Reply.notFound("订单");
        }
        if ("1".equals(str(o, "state"))) {
            return Reply.fail("订单已支付");
        }
        o.addProperty("payType", r.p("type"));
        JsonObject wx = store.settings.getAsJsonObject("wxPay");
        JsonObject data = new JsonObject();
        data.addProperty("appid", str(wx, "appid"));
        data.addProperty("partnerid", str(wx, "partnerid"));
        // The prepayid here is "wx" plus the order number rather than an id issued by WeChat Pay,
        // and the sign below is random hex rather than a signature computed over these fields with
        // the merchant key, as WeChat's app payment requires. So these fields cannot start a real
        // WeChat payment.
        data.addProperty("prepayid", "wx" + str(o, "orderNo"));
        data.addProperty("noncestr", store.randomHex(16));
        data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.addProperty("packages", "Sign=WXPay");
        data.addProperty("sign", store.randomHex(16).toUpperCase());
        return Reply.data(data);
    }

    private Reply payReturn(Req r) {
        if (r.member() == null) {
            return Reply.login();
        }
        JsonObject o = ownOrder(r);
        if (o == null) {
            return Reply.notFound("订单");
        }
        boolean paid = "1".equals(str(o, "state"));
        return Reply.envelope("200", paid ? "支付成功" : "订单未支付", Store.text(String.valueOf(paid)));
    }

    /** A pay result recorded for the order: it becomes paid and takes effect. */
    static boolean recordPayResult(Store store, String orderNo) {
        JsonObject o = store.find("orders", orderNo);
        if (o == null || "1".equals(str(o, "state"))) {
            return false;
        }
        o.addProperty("state", "1");
        o.addProperty("paidTime", store.now());
        String kind = str(o, "kind");
        if ("activity".equals(kind)) {
            store.relate("enroll", str(o, "memberId"), str(o, "targetId"), true);
        } else if ("caremarket".equals(kind)) {
            JsonObject c = store.find("careMarkets", str(o, "targetId"));
            if (c != null) {
                double raised = money(str(c, "raisedMoney")) + money(str(o, "price"));
                c.addProperty("raisedMoney", raised == Math.rint(raised) ? String.valueOf((long) raised) : String.valueOf(raised));
                Store.add(c, "donateNum", 1);
            }
        } else if ("groupBuy".equals(kind)) {
            joinGroup(store, o);
        }
        return true;
    }

    private static double money(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void joinGroup(Store store, JsonObject o) {
        JsonObject goods = store.find("goods", str(o, "targetId"));
        JsonObject group = store.find("groups", str(o, "groupId"));
        if (group == null) {
            group = new JsonObject();
            group.addProperty("goodsId", str(goods, "id"));
            group.addProperty("masterMemberId", str(o, "memberId"));
            group.addProperty("createTime", store.now());
            store.insert("groups", group);
            o.addProperty("groupId", str(group, "id"));
        }
        Store.add(goods, "alreadyGroupNum", 1);
        List<JsonObject> members = paidOrders(store, str(group, "id"));
        boolean full = members.size() >= Store.num(goods, "groupPeopleNum");
        for (JsonObject member : members) {
            if ("1".equals(str(member, "orderStatus")) || member == o) {
                member.addProperty("orderStatus", full ? "2" : "1");
            }
        }
    }

    // ---- group buying ----------------------------------------------------------------------

    private Reply groupBuy(Req r) {
        JsonArray banners = new JsonArray();
        for (JsonObject b : store.where("groupBuyBanners", "communityId", r.p("communityId"))) {
            JsonObject v = Store.pick(b, "id", "imgUrl");
            // a banner links to a page of the share host (a path relative to this server)
            v.addProperty("url", r.base() + str(b, "url"));
            banners.add(v);
        }
        JsonArray types = new JsonArray();
        for (JsonObject t : store.rows("groupBuyTypes")) {
            types.add(Store.pick(t, "typeId", "typeName", "imgUrl"));
        }
        JsonObject data = new JsonObject();
        data.add("banners", banners);
        data.add("types", types);
        return Reply.data(data);
    }

    private Reply goodsList(Req r, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : store.where("goods", "communityId", r.p("communityId"))) {
            if (value.equals(str(g, key))) {
                found.add(g);
            }
        }
        // the sort tabs of a category's list: 0 overall (as stored), 1 sales, 2 price, 3 newest
        String sort = r.p("sort");
        if ("1".equals(sort)) {
            found.sort((a, b) -> Integer.compare(Store.num(b, "alreadyGroupNum"), Store.num(a, "alreadyGroupNum")));
        } else if ("2".equals(sort)) {
            found.sort((a, b) -> Double.compare(money(str(a, "groupOnPrice")), money(str(b, "groupOnPrice"))));
        } else if ("3".equals(sort)) {
            found = Store.newestFirst(found);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : found) {
            out.add(Store.pick(g, "id", "name", "imgUrl", "groupOnPrice", "originalPrice", "groupPeopleNum",
                    "alreadyGroupNum", "endTime"));
        }
        return Reply.page(out, r);
    }

    private static List<JsonObject> paidOrders(Store store, String groupId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : store.where("orders", "groupId", groupId)) {
            if ("1".equals(str(o, "state"))) {
                out.add(o);
            }
        }
        out.sort((a, b) -> str(a, "paidTime").compareTo(str(b, "paidTime")));
        return out;
    }

    private Reply goods(Req r) {
        JsonObject g = store.find("goods", r.p("goodsId"));
        if (g == null) {
            return Reply.notFound("商品");
        }
        JsonObject v = Store.copy(g);
        JsonArray groups = new JsonArray();
        for (JsonObject group : store.where("groups", "goodsId", str(g, "id"))) {
            int missing = Store.num(g, "groupPeopleNum") - paidOrders(store, str(group, "id")).size();
            if (missing <= 0) {
                continue;
            }
            JsonObject master = store.find("members", str(group, "masterMemberId"));
            JsonObject gv = new JsonObject();
            gv.addProperty("id", str(group, "id"));
            gv.addProperty("masterMemberName", str(master, "username"));
            gv.addProperty("masterMemberImgUrl", str(master, "imgUrl"));
            gv.addProperty("missMemberNum", String.valueOf(missing));
            gv.addProperty("createTime", str(group, "createTime"));
            groups.add(gv);
        }
        v.add("groups", groups);
        return Reply.data(v);
    }

    private Reply groupInfo(Req r) {
        JsonObject group = store.find("groups", r.p("groupId"));
        if (group == null) {
            return Reply.notFound("拼团");
        }
        JsonObject v = Store.copy(store.find("goods", str(group, "goodsId")));
        v.remove("groups");
        v.addProperty("createTime", str(group, "createTime"));
        v.addProperty("groupId", str(group, "id"));
        JsonArray members = new JsonArray();
        for (JsonObject o : paidOrders(store, str(group, "id"))) {
            JsonObject who = store.find("members", str(o, "memberId"));
            JsonObject mv = new JsonObject();
            mv.addProperty("memberName", str(who, "username"));
            mv.addProperty("memberImgUrl", str(who, "imgUrl"));
            mv.addProperty("memberType", str(o, "memberId").equals(str(group, "masterMemberId")) ? "0" : "1");
            members.add(mv);
        }
        v.add("members", members);
        return Reply.data(v);
    }

    /** Opens (type "0") or joins (type "1") a buying group: an unpaid order with its number. */
    private Reply groupOrder(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        JsonObject g = store.find("goods", r.p("goodsId"));
        if (g == null) {
            return Reply.notFound("商品");
        }
        JsonObject address = null;
        for (JsonElement a : g.getAsJsonArray("address")) {
            if (str(a.getAsJsonObject(), "addressId").equals(r.p("goodsAddressId"))) {
                address = a.getAsJsonObject();
            }
        }
        if (address == null) {
            return Reply.fail("请选择提货地址");
        }
        String groupId = "";
        if ("1".equals(r.p("type"))) {
            JsonObject group = store.find("groups", r.p("groupId"));
            if (group == null || !str(group, "goodsId").equals(str(g, "id"))) {
                return Reply.notFound("拼团");
            }
            List<JsonObject> members = paidOrders(store, str(group, "id"));
            if (members.size() >= Store.num(g, "groupPeopleNum")) {
                return Reply.fail("该团已满");
            }
            for (JsonObject o : members) {
                if (str(o, "memberId").equals(str(m, "id"))) {
                    return Reply.fail("您已参加该团");
                }
            }
            groupId = str(group, "id");
        }
        JsonObject o = newOrder(m, "groupBuy", str(g, "id"), str(g, "groupOnPrice"));
        o.addProperty("groupId", groupId);
        o.addProperty("groupType", "1".equals(r.p("type")) ? "1" : "0");
        o.addProperty("addressId", str(address, "addressId"));
        o.addProperty("addressName", str(address, "addressName"));
        o.addProperty("orderStatus", "0");
        JsonObject v = Store.pick(g, "name", "imgUrl", "groupOnPrice", "originalPrice");
        v.addProperty("orderNo", str(o, "orderNo"));
        v.addProperty("groupId", groupId);
        return Reply.data(v);
    }

    private Reply groupPayReturn(Req r) {
        if (r.member() == null) {
            return Reply.login();
        }
        JsonObject o = ownOrder(r);
        if (o == null) {
            return Reply.notFound("订单");
        }
        // paid: the order's buying group; unpaid is no success
        return "1".equals(str(o, "state")) ? Reply.envelope("200", "支付成功", Store.text(str(o, "groupId"))) : Reply.fail("订单未支付");
    }

    private Reply orderView(Req r) {
        if (r.member() == null) {
            return Reply.login();
        }
        JsonObject o = ownOrder(r);
        if (o == null || !"groupBuy".equals(str(o, "kind"))) {
            return Reply.notFound("订单");
        }
        JsonObject g = store.find("goods", str(o, "targetId"));
        JsonObject v = new JsonObject();
        // the goods' id: the pickup code links to the goods page with the order number
        v.addProperty("id", str(g, "id"));
        v.addProperty("orderNo", str(o, "orderNo"));
        v.addProperty("goodsName", str(g, "name"));
        v.addProperty("imgUrl", str(g, "imgUrl"));
        v.addProperty("address", str(o, "addressName"));
        v.addProperty("groupOnPrice", str(g, "groupOnPrice"));
        v.addProperty("originalPrice", str(g, "originalPrice"));
        v.addProperty("alreadyGroupNum", str(g, "alreadyGroupNum"));
        v.addProperty("groupPeopleNum", str(g, "groupPeopleNum"));
        v.addProperty("phone", str(g, "phone"));
        v.addProperty("payType", str(o, "payType"));
        v.addProperty("createTime", str(o, "createTime"));
        v.addProperty("orderStatus", str(o, "orderStatus"));
        return Reply.data(v);
    }

    /** "My group orders" by tab: 0 unpaid, 1 group still filling, 2 to pick up, 3 picked up. */
    private Reply myGroupOrders(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : Store.newestFirst(store.where("orders", "memberId", str(m, "id")))) {
            if (!"groupBuy".equals(str(o, "kind"))) {
                continue;
            }
            String tab = "1".equals(str(o, "state")) ? str(o, "orderStatus") : "0";
            if (!tab.equals(r.p("type"))) {
                continue;
            }
            JsonObject g = store.find("goods", str(o, "targetId"));
            JsonObject v = new JsonObject();
            v.addProperty("id", str(o, "orderNo"));
            v.addProperty("orderNo", str(o, "orderNo"));
            v.addProperty("goodsName", str(g, "name"));
            v.addProperty("goodsPrice", str(o, "price"));
            v.addProperty("goodsImgUrl", str(g, "imgUrl"));
            v.addProperty("orderCreateTime", str(o, "createTime"));
            v.addProperty("addressPhone", str(o, "addressName") + " " + str(g, "phone"));
            v.addProperty("groupId", str(o, "groupId"));
            v.addProperty("groupType", str(o, "groupType"));
            out.add(v);
        }
        return Reply.page(out, r);
    }

    private Reply request(Req r, String kind) {
        JsonObject m = r.member();
        if (m == null) {
            return Reply.login();
        }
        if (r.p("content").isEmpty() || !r.p("phone").matches("1\\d{10}")) {
            return Reply.fail("请填写描述和正确的手机号");
        }
        JsonObject row = new JsonObject();
        row.addProperty("kind", kind);
        row.addProperty("memberId", str(m, "id"));
        row.addProperty("communityId", r.p("communityId"));
        row.addProperty("content", r.p("content"));
        row.addProperty("phone", r.p("phone"));
        row.addProperty("createTime", store.now());
        store.insert("groupBuyRequests", row);
        return Reply.created("提交成功");
    }
}
