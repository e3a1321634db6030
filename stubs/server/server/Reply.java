// Stand-in for the app's backend: one reply (envelope, portal, file, page).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in part: one reply of the community backend stand-in. The member API answers with HTTP
 * 200 and the envelope {@code {"code","message","data"}} (the app reads the code from the body and
 * treats an HTTP error status as a failed request); the portal answers {@code {"rc","des","data"}};
 * files and share pages are plain bodies.
 */
final class Reply {

    final int status;
    final String contentType;
    final byte[] body;

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** The member API envelope; data is left out when null. */
    static Reply envelope(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return json(200, o);
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json;charset=UTF-8",
                Store.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Reply data(JsonElement data) {
        return envelope("200", "成功", data);
    }

    static Reply data(String text) {
        return envelope("200", "成功", new JsonPrimitive(text));
    }

    static Reply list(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(row);
        }
        return data(a);
    }

    /** A page of rows by the request's offset and limit. */
    static Reply page(List<JsonObject> rows, Req r) {
        return list(r.page(rows));
    }

    static Reply created(String message) {
        return envelope("201", message, null);
    }

    static Reply created(String message, JsonElement data) {
        return envelope("201", message, data);
    }

    static Reply deleted(String message) {
        return envelope("204", message, null);
    }

    static Reply fail(String message) {
        return envelope("400", message, null);
    }

    /** A failure whose text is also the data (the vote screens show data). */
    static Reply failData(String message) {
        return envelope("400", message, new JsonPrimitive(message));
    }

    static Reply notFound(String what) {
        return envelope("404", what + "不存在", null);
    }

    static Reply login() {
        return envelope("401", "请先登录", null);
    }

    /** The member has no approved house: the app then offers to bind one. */
    static Reply noHouse() {
        return envelope("403", "您还没有认证房屋，请先绑定房屋", null);
    }

    static Reply portal(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("rc", "0");
        o.addProperty("des", "成功");
        if (data != null) {
            o.add("data", data);
        }
        return json(200, o);
    }

    static Reply portalFail(String des) {
        JsonObject o = new JsonObject();
        o.addProperty("rc", "1");
        o.addProperty("des", des);
        return json(200, o);
    }

    static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    static Reply html(int status, String html) {
        return new Reply(status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(int status, String text) {
        return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The envelope code of a member API reply ("" for other replies). */
    static String codeOf(Reply reply) {
        JsonObject o = Req.lenientObject(new String(reply.body, StandardCharsets.UTF_8));
        return o == null ? "" : Store.str(o, "code");
    }

    void send(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
