// Stand-in for the face SDK's face-collection host (facesdk Config.DEFAULT_HOST).
package server;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.Base64;

/**
 * Stand-in part: the face-collection host of the face SDK (facesdk Config.DEFAULT_HOST, path
 * "face/collection"). It takes {"id", "operate", "pic"} as JSON: "add" keeps one JPEG picture (Base64)
 * for the user and answers reason_type "0" until FRAMES_NEEDED pictures are in, then "1" with
 * result true and the md5 of the last picture as the collected face's key; a user whose face is
 * complete gets "1" again until "delete" clears it. No face is really detected: an empty picture
 * is "8", one that is not a JPEG is "9". The faces are kept in the table "faces" (one row per user:
 * id, frames, md5, time).
 */
final class FaceHost {

    /** Pictures one collection takes. */
    static final int FRAMES_NEEDED = 3;

    private FaceHost() {
    }

    static void register(CommunityServer server) {
        server.post("/face/collection", FaceHost::collect);
    }

    static Reply collect(Req r) {
        JsonObject body = r.jsonBody();
        if (body == null || Store.str(body, "id").isEmpty()) {
            return answer(false, "缺少用户", "8", "");
        }
        String id = Store.str(body, "id");
        String operate = Store.str(body, "operate");
        JsonObject face = r.store.find("faces", id);
        if ("delete".equals(operate)) {
            r.store.remove("faces", id);
            return answer(true, "", "", "");
        }
        if (!"add".equals(operate)) {
            return answer(false, "不支持的操作", "9", "");
        }
        if (face != null && !Store.str(face, "md5").isEmpty()) {
            return answer(true, "采集完成", "1", Store.str(face, "md5"));
        }
        String pic = Store.str(body, "pic");
        if (pic.isEmpty()) {
            return answer(false, "当前无图片", "8", "");
        }
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(pic);
        } catch (IllegalArgumentException e) {
            jpeg = new byte[0];
        }
        if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            return answer(false, "上传图片格式不正确", "9", "");
        }
        if (face == null) {
            face = new JsonObject();
            face.addProperty("id", id);
            face.addProperty("frames", 0);
            face.addProperty("md5", "");
            r.store.insert("faces", face);
        }
        int frames = Store.num(face, "frames") + 1;
        face.addProperty("frames", frames);
        if (frames < FRAMES_NEEDED) {
            return answer(false, "上传成功", "0", "");
        }
        String md5 = md5(jpeg);
        face.addProperty("md5", md5);
        face.addProperty("time", System.currentTimeMillis());
        return answer(true, "采集完成", "1", md5);
    }

    private static Reply answer(boolean result, String reason, String reasonType, String md5) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("reason", reason);
        o.addProperty("reason_type", reasonType);
        o.addProperty("md5", md5);
        return Reply.json(200, o);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
