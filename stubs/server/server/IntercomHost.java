// Stand-in for the video intercom's server (dhome/cmd).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in part: the video intercom's server (the address CommunityHouseActivity hands to
 * refreshIPSettings and TalkBackApi.sServerUrl), one path "dhome/cmd" told apart by the parameter
 * cmd:
 * - query_voipserverinfo&areacode=U: the SIP server of unit U, as one line
 *   {"isSuccess", "voipServerIp", "voipServerPort", "transportType"}; isSuccess false for a unit
 *   it does not know;
 * - query_unitname&unitcode=U and query_doorname&doorname=D (a door station's SIP user name):
 *   {"code", "desc", "data"} with the name, code "404" when unknown;
 * - set_logout&mobile=M&type=T: records that the phone left (2) or came back (1).
 * The SIP server and door stations of each unit are the seed's table "intercom": {unitCode,
 * voipServerIp, voipServerPort, transportType ("0" TCP, else UDP), doors: [{sipName, name}]}; a
 * unit's name is its building's and its own (tables "units" and "floors"); the logouts go to the
 * table "intercomLogouts".
 */
final class IntercomHost {

    private IntercomHost() {
    }

    static void register(CommunityServer server) {
        server.get("/dhome/cmd", IntercomHost::cmd);
    }

    static Reply cmd(Req r) {
        String cmd = r.p("cmd");
        if ("query_voipserverinfo".equals(cmd)) {
            JsonObject unit = r.store.find("intercom", "unitCode", r.p("areacode"));
            JsonObject o = new JsonObject();
            o.addProperty("isSuccess", unit != null);
            if (unit != null) {
                o.addProperty("voipServerIp", Store.str(unit, "voipServerIp"));
                o.addProperty("voipServerPort", Store.str(unit, "voipServerPort"));
                o.addProperty("transportType", Store.str(unit, "transportType"));
            }
            return Reply.json(200, o);
        }
        if ("query_unitname".equals(cmd)) {
            JsonObject unit = r.store.find("units", "unitCode", r.p("unitcode"));
            JsonObject floor = unit == null ? null : r.store.find("floors", "floorId", Store.str(unit, "floorId"));
            return named(unit == null ? null : Store.str(floor, "floorName") + Store.str(unit, "unitName"));
        }
        if ("query_doorname".equals(cmd)) {
            String sipName = r.p("doorname");
            for (JsonObject unit : r.store.rows("intercom")) {
                JsonArray doors = unit.has("doors") ? unit.getAsJsonArray("doors") : new JsonArray();
                for (JsonElement door : doors) {
                    if (sipName.equals(Store.str(door.getAsJsonObject(), "sipName"))) {
                        return named(Store.str(door.getAsJsonObject(), "name"));
                    }
                }
            }
            return named(null);
        }
        if ("set_logout".equals(cmd)) {
            JsonObject row = new JsonObject();
            row.addProperty("mobile", r.p("mobile"));
            row.addProperty("type", r.p("type"));
            row.addProperty("time", r.store.now());
            r.store.insert("intercomLogouts", row);
            return reply("200", "成功", null);
        }
        return reply("400", "unknown cmd", null);
    }

    private static Reply named(String name) {
        return name == null ? reply("404", "未找到", null) : reply("200", "成功", name);
    }

    private static Reply reply(String code, String desc, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("desc", desc);
        if (data != null) {
            o.addProperty("data", data);
        }
        return Reply.json(200, o);
    }
}
