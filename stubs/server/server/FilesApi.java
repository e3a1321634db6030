// Stand-in for the backend's uploads, the image host (BASEIMG_URL) and the share host (BASESHARE_URL).
package server;

import com.google.gson.JsonObject;

import static server.CommunityServer.API;
import static server.Store.str;

/**
 * Stand-in for the backend's upload endpoints ({@code /file/img} for images, {@code /file} for
 * video and voice), the image host (AbConstant.BASEIMG_URL: every stored or seeded file under the
 * relative path the upload returned) and the share host's pages (AbConstant.BASESHARE_URL,
 * {@code /share/...}: a plain page with the shared item's title and text).
 */
final class FilesApi {

    private final Store store;

    private FilesApi(Store store) {
        this.store = store;
    }

    static void register(CommunityServer s) {
        FilesApi a = new FilesApi(s.store());
        s.post(API + "/file/img", a::uploadImage);
        s.post(API + "/file", a::uploadOther);
        s.get("/share/activity/info", r -> a.share("activities", r.p("id"), "title", "content"));
        s.get("/share/vote", r -> a.share("activities", r.p("id"), "title", "content"));
        s.get("/share/partybuild/info", r -> a.share("partyArticles", r.p("id"), "title", "content"));
        s.get("/share/partybuilding/info", r -> a.share("partyVotes", r.p("id"), "title", "content"));
        s.get("/share/policy/info", r -> a.share("thingArrives", r.p("id"), "title", "content"));
        s.get("/share/resourcetransaction/info", r -> a.share("trades", r.p("id"), "resourceTradeName", "content"));
        s.get("/share/goods/info", r -> a.share("goods", r.p("id"), "name", "content"));
        s.get("/share/groupOn", r -> a.share("goods", str(a.store.find("groups", r.p("id")), "goodsId"), "name", "content"));
    }

    private static String extension(Req.Upload file, String fallback) {
        String name = file.fileName == null ? "" : file.fileName;
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot).toLowerCase() : "";
        return ext.matches("\\.[a-z0-9]{1,5}") ? ext : fallback;
    }

    /** Stores an image; its thumbnail path is the full name with "_150x150" before the extension. */
    private Reply uploadImage(Req r) {
        if (r.member() == null) {
            return Reply.login();
        }
        Req.Upload file = r.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return Reply.fail("请选择文件");
        }
        String full = store.newFilePath(extension(file, ".jpg"));
        int dot = full.lastIndexOf('.');
        String thumb = full.substring(0, dot) + "_150x150" + full.substring(dot);
        store.putFile(full, file.bytes);
        store.putFile(thumb, file.bytes);
        JsonObject data = new JsonObject();
        data.addProperty("fullPath", full);
        data.addProperty("thumbImagePath", thumb);
        return Reply.created("上传成功", data);
    }

    private Reply uploadOther(Req r) {
        if (r.member() == null) {
            return Reply.login();
        }
        Req.Upload file = r.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return Reply.fail("请选择文件");
        }
        String path = store.newFilePath(extension(file, ".mp4"));
        store.putFile(path, file.bytes);
        return Reply.created("上传成功", Store.text(path));
    }

    /** GET of any other path: a stored file, else 404. */
    static Reply serve(Req r) {
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) {
            return Reply.text(405, "method not allowed");
        }
        byte[] bytes = r.store.file(r.path);
        if (bytes == null) {
            return Reply.text(404, "not found: " + r.path);
        }
        return Reply.bytes(contentType(r.path), bytes);
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".gif")) {
            return "image/gif";
        }
        if (p.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (p.endsWith(".amr")) {
            return "audio/amr";
        }
        if (p.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    private Reply share(String table, String id, String titleKey, String textKey) {
        JsonObject row = store.find(table, id);
        if (row == null) {
            return Reply.html(404, "<html><body><p>内容不存在</p></body></html>");
        }
        return Reply.html(200, "<html><head><meta charset=\"utf-8\"><title>" + escape(str(row, titleKey))
                + "</title></head><body><h1>" + escape(str(row, titleKey)) + "</h1><div>" + str(row, textKey)
                + "</div></body></html>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
