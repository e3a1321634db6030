// Stand-in for the app's backend: its data in memory, seeded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in part: the data of the community backend stand-in, held in memory and seeded from one
 * file (seed.json beside the sources). Tables are lists of JSON rows keyed as the app reads them;
 * each table has one id field (see ID_KEYS), new rows get the next number. Beside the tables:
 * member relations (likes, follows, favourites, votes, subscriptions...), login tokens, issued SMS
 * codes and stored files. Every handler runs while holding this object's lock.
 */
final class Store {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The id field of each table whose rows are not keyed "id". */
    private static final Map<String, String> ID_KEYS = new HashMap<>();

    static {
        String[][] keys = {
                {"properties", "propertyId"}, {"floors", "floorId"}, {"units", "unitId"},
                {"houses", "houseId"}, {"relationships", "relationshipId"}, {"binds", "bindId"},
                {"opinionTypes", "opinionTypeId"}, {"thingArriveTypes", "typeId"},
                {"interestTypes", "interestTypeId"}, {"tradeTypes", "resourceTradeTypeId"},
                {"trades", "resourceTradeId"}, {"repairs", "propertyRepairId"},
                {"partyTypes", "typeId"}, {"voiceTypes", "typeId"}, {"yellowTypes", "typeId"},
                {"groupBuyTypes", "typeId"}, {"orders", "orderNo"},
        };
        for (String[] k : keys) {
            ID_KEYS.put(k[0], k[1]);
        }
    }

    final File seedFile;
    final JsonObject settings;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Set<String> relations = new LinkedHashSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int orderSeq;

    private Store(File seedFile, JsonObject seed) {
        this.seedFile = seedFile;
        settings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray() && !"relations".equals(e.getKey()) && !"files".equals(e.getKey())) {
                List<JsonObject> rows = rows(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    if (row.isJsonObject()) {
                        rows.add(row.getAsJsonObject());
                    }
                }
            }
        }
        if (seed.has("relations")) {
            for (JsonElement r : seed.getAsJsonArray("relations")) {
                JsonArray a = r.getAsJsonArray();
                relate(a.get(0).getAsString(), a.get(1).getAsString(), a.get(2).getAsString(), true);
            }
        }
        registerPlaceholders(seed);
    }

    static Store load(File seedFile) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(seedFile.toPath()), StandardCharsets.UTF_8)) {
            JsonReader reader = new JsonReader(in);
            reader.setLenient(true); // the file opens with comments
            return new Store(seedFile, JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    // ---- tables -------------------------------------------------------------------------

    /** The live rows of a table (created empty when the seed has none). */
    List<JsonObject> rows(String table) {
        List<JsonObject> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(table, rows);
        }
        return rows;
    }

    static String idKey(String table) {
        String k = ID_KEYS.get(table);
        return k == null ? "id" : k;
    }

    JsonObject find(String table, String id) {
        return find(table, idKey(table), id);
    }

    JsonObject find(String table, String key, String value) {
        for (JsonObject row : rows(table)) {
            if (value != null && value.equals(str(row, key))) {
                return row;
            }
        }
        return null;
    }

    List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            if (value != null && value.equals(str(row, key))) {
                out.add(row);
            }
        }
        return out;
    }

    /** Adds a row, giving it the next id when it has none; returns the row. */
    JsonObject insert(String table, JsonObject row) {
        String key = idKey(table);
        if (!row.has(key)) {
            long max = 0;
            for (JsonObject r : rows(table)) {
                try {
                    max = Math.max(max, Long.parseLong(str(r, key)));
                } catch (NumberFormatException ignored) {
                }
            }
            row.addProperty(key, String.valueOf(max + 1));
        }
        rows(table).add(row);
        return row;
    }

    boolean remove(String table, String id) {
        return rows(table).remove(find(table, id));
    }

    /** Newest first, for lists where a new post goes to the top. */
    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        Collections.reverse(out); // of two rows made in the same second, the later one first
        out.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        return out;
    }

    // ---- relations (member -> target, of a kind) ------------------------------------------

    boolean related(String kind, String memberId, String targetId) {
        return relations.contains(kind + "|" + memberId + "|" + targetId);
    }

    /** Sets or clears a relation; true when that changed anything. */
    boolean relate(String kind, String memberId, String targetId, boolean on) {
        String key = kind + "|" + memberId + "|" + targetId;
        return on ? relations.add(key) : relations.remove(key);
    }

    List<String> targets(String kind, String memberId) {
        List<String> out = new ArrayList<>();
        String prefix = kind + "|" + memberId + "|";
        for (String r : relations) {
            if (r.startsWith(prefix)) {
                out.add(r.substring(prefix.length()));
            }
        }
        return out;
    }

    List<String> members(String kind, String targetId) {
        List<String> out = new ArrayList<>();
        for (String r : relations) {
            String[] p = r.split("\\|", 3);
            if (p[0].equals(kind) && p[2].equals(targetId)) {
                out.add(p[1]);
            }
        }
        return out;
    }

    // ---- members, tokens, SMS codes --------------------------------------------------------

    JsonObject memberByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : find("members", id);
    }

    String newToken(JsonObject member) {
        String token = randomHex(16);
        tokens.put(token, str(member, "id"));
        return token;
    }

    /** Issues a code for the phone and purpose (1 register, 2 new password, 3 login). */
    String issueSmsCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(type + "|" + phone, code);
        System.out.println("[community-server] SMS code for " + phone + " (type " + type + "): " + code);
        return code;
    }

    String smsCode(String phone, String type) {
        return smsCodes.get(type + "|" + phone);
    }

    /** Uses up the code when it is the one issued for the phone and purpose. */
    boolean takeSmsCode(String phone, String type, String code) {
        String issued = smsCodes.get(type + "|" + phone);
        if (issued == null || !issued.equals(code)) {
            return false;
        }
        smsCodes.remove(type + "|" + phone);
        return true;
    }

    /** True when the member has a house whose application is approved. */
    boolean housed(JsonObject member) {
        for (JsonObject bind : where("binds", "memberId", str(member, "id"))) {
            if ("1".equals(str(bind, "checkStatus"))) {
                return true;
            }
        }
        return false;
    }

    // ---- files -----------------------------------------------------------------------------

    byte[] file(String path) {
        return files.get(trimSlash(path));
    }

    void putFile(String path, byte[] bytes) {
        files.put(trimSlash(path), bytes);
    }

    /** A new stored-file path like group1/M00/00/07/Ab3...x.png */
    String newFilePath(String extension) {
        return "group1/M00/00/" + String.format("%02d", random.nextInt(100)) + "/" + randomHex(12) + extension;
    }

    private static String trimSlash(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** Every relative image/video/voice path named in the seed is served as a placeholder. */
    private void registerPlaceholders(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : e.getAsJsonObject().entrySet()) {
                registerPlaceholders(child.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                registerPlaceholders(child);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            for (String s : e.getAsString().split(",")) {
                s = s.trim();
                if (s.startsWith("http") || s.contains(" ") || !s.matches(".*\\.(png|jpg|jpeg|gif|mp4|amr|mp3)")) {
                    continue;
                }
                byte[] bytes = s.matches(".*\\.(png|jpg|jpeg|gif)") ? Placeholder.png(s) : Placeholder.media();
                putFile(s, bytes);
                // a thumbnail path (8 characters such as "_150x150" before the extension) has its
                // full-size image beside it
                String full = s.replaceFirst("_\\d{3}x\\d{3}(\\.[a-z0-9]+)$", "$1");
                if (!full.equals(s)) {
                    putFile(full, bytes);
                }
            }
        }
    }

    // ---- orders and time -------------------------------------------------------------------

    String newOrderNo() {
        orderSeq++;
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orderSeq);
    }

    String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---- row helpers -----------------------------------------------------------------------

    /** A field as text ("" when absent or null). */
    static String str(JsonObject row, String key) {
        if (row == null) {
            return "";
        }
        JsonElement e = row.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject row, String key) {
        try {
            return (int) Double.parseDouble(str(row, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Adds delta to a counter field, keeping it a string or a number as it was. */
    static void add(JsonObject row, String key, int delta) {
        int value = num(row, key) + delta;
        JsonElement old = row.get(key);
        if (old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isString()) {
            row.addProperty(key, String.valueOf(value));
        } else {
            row.addProperty(key, value);
        }
    }

    /** A copy of the row with only the named fields (those it has). */
    static JsonObject pick(JsonObject row, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            if (row.has(k)) {
                out.add(k, row.get(k).deepCopy());
            }
        }
        return out;
    }

    static JsonObject copy(JsonObject row) {
        return row.deepCopy();
    }

    static JsonPrimitive text(String s) {
        return new JsonPrimitive(s);
    }
}
