/*
 * Part of the campus server stand-in (see CampusServer): the files users upload (photos and
 * attachments of space messages, synced files) as model.server.SyncFile records, and their
 * download at /files/<file_id>/<name> under the app's file_server_address, with Range and
 * If-Modified-Since as the app's downloader asks for them.
 */
package campusserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

class Files {

    private final CampusServer server;
    private final Map<String, Map<String, Object>> records = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, byte[]> contents = new LinkedHashMap<String, byte[]>();

    Files(CampusServer server) {
        this.server = server;
        // ApiEndpoint.FileCreate / FileUpdate: a "file" part and a "json" part holding SyncFiles.
        server.route("POST", "/#user_id#/file", true, r -> upload(r, true));
        server.route("PUT", "/#user_id#/file", true, r -> upload(r, false));
        // ApiEndpoint.FileMyspaceCreate / FileCopyCreate: a JSON SyncFile to copy to the user's files.
        server.route("POST", "/#user_id#/file/myspace/#message_id#", true, this::copy);
        server.route("POST", "/#user_id#/file/copy/to/#parent_id#", true, this::copy);
        // ApiEndpoint.FileDeleteUpdate: a RecordIDList of the user's files to delete.
        server.route("PUT", "/#user_id#/file/delete", true, this::delete);
        // CampusApiPaths.fileLink: a shared web link kept as a file record (its uri is the link),
        // which a space message then names.
        server.route("GET", "/#user_id#/file/link", true, this::link);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> upload(Request r, boolean create) throws Exception {
        Map<String, Object> sent = r.json();
        List<Object> list = sent == null ? null : (List<Object>) sent.get("syncFiles");
        if (list == null || list.isEmpty()) {
            throw new CampusServer.HttpError(400);
        }
        Map<String, Object> file = (Map<String, Object>) list.get(0);
        Request.Part part = r.parts.get("file");
        String id;
        if (create) {
            id = server.nextId();
        } else {
            id = Accounts.text(file.get("file_id"));
            Map<String, Object> old = records.get(id);
            if (old == null) {
                return CampusServer.fail("1", "file does not exist");
            }
            if (!r.userId().equals(old.get("user_id"))) {
                return CampusServer.fail(Spaces.NO_PERMISSION, "not the owner");
            }
        }
        String name = Accounts.text(file.get("name"));
        if (name.isEmpty() && part != null && part.fileName != null) {
            name = part.fileName;
        }
        file.put("file_id", id);
        file.put("id", id);
        file.put("user_id", r.userId());
        file.put("name", name);
        String now = CampusServer.now();
        if (create) {
            file.put("time", now);
        }
        file.put("update_time", now);
        if (part != null) {
            contents.put(id, part.data);
            file.put("uri", "/files/" + id + "/" + URLEncoder.encode(name.isEmpty() ? "file" : name, "UTF-8").replace("+", "%20"));
            thumbnail(file, part.data);
        }
        records.put(id, file);
        Map<String, Object> syncFiles = new LinkedHashMap<String, Object>();
        syncFiles.put("syncFiles", Collections.singletonList(file));
        return CampusServer.ok("syncfiles", syncFiles);
    }

    /** An image's thumbnail is the image itself: its uri and size go into the record (sub_uri, meta_data), as the waterfalls read them. */
    @SuppressWarnings("unchecked")
    private static void thumbnail(Map<String, Object> file, byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            return;
        }
        String sent = Accounts.text(file.get("meta_data"));
        Map<String, Object> meta = sent.isEmpty() ? new LinkedHashMap<String, Object>() : CampusServer.JSON.readValue(sent, Map.class);
        meta.put("thumbnailWidth", image.getWidth());
        meta.put("thumbnailHeight", image.getHeight());
        meta.put("srcWidth", image.getWidth());
        meta.put("srcHeight", image.getHeight());
        file.put("meta_data", CampusServer.JSON.writeValueAsString(meta));
        file.put("sub_uri", file.get("uri"));
    }

    private Map<String, Object> delete(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        Object idList = sent == null ? null : sent.get("idList");
        if (!(idList instanceof List)) {
            throw new CampusServer.HttpError(400);
        }
        for (Object pair : (List<?>) idList) {
            Object id = pair instanceof Map ? ((Map<?, ?>) pair).get("server") : null;
            Map<String, Object> file = records.get(id);
            if (file != null && r.userId().equals(file.get("user_id"))) {
                records.remove(id);
                contents.remove(id);
            }
        }
        return CampusServer.ok();
    }

    /** Keeps an uploaded part as the user's file; returns its download uri. */
    String store(String userId, Request.Part part) throws Exception {
        String id = server.nextId();
        String name = part.fileName == null || part.fileName.isEmpty() ? "file" : part.fileName;
        Map<String, Object> file = new LinkedHashMap<String, Object>();
        file.put("file_id", id);
        file.put("id", id);
        file.put("user_id", userId);
        file.put("name", name);
        file.put("time", CampusServer.now());
        file.put("update_time", file.get("time"));
        file.put("uri", "/files/" + id + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
        records.put(id, file);
        contents.put(id, part.data);
        return (String) file.get("uri");
    }

    private Map<String, Object> copy(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        Map<String, Object> origin = sent == null ? null : records.get(Accounts.text(sent.get("file_id")));
        if (origin == null) {
            return CampusServer.fail("1", "file does not exist");
        }
        if (r.var("message_id") != null && !server.spaces.exists(r.var("message_id"))) {
            return CampusServer.fail(Spaces.NOT_FOUND, "space message does not exist");
        }
        Map<String, Object> file = new LinkedHashMap<String, Object>(origin);
        String id = server.nextId();
        file.put("file_id", id);
        file.put("id", id);
        file.put("user_id", r.userId());
        file.put("parent_id", r.var("parent_id") != null ? r.var("parent_id") : sent.get("parent_id"));
        file.put("time", CampusServer.now());
        file.put("update_time", file.get("time"));
        records.put(id, file);
        if (contents.containsKey(origin.get("file_id"))) {
            contents.put(id, contents.get(origin.get("file_id")));
        }
        return CampusServer.ok("syncfile", file);
    }

    private Map<String, Object> link(Request r) {
        String link = Accounts.text(r.param("link"));
        if (link.isEmpty()) {
            return CampusServer.fail("1", "link missing");
        }
        Map<String, Object> file = new LinkedHashMap<String, Object>();
        String id = server.nextId();
        file.put("file_id", id);
        file.put("id", id);
        file.put("user_id", r.userId());
        file.put("name", link);
        file.put("type", "0"); // SyncFile.TYPE_UNKNOW: no file of the app's kinds
        file.put("uri", link);
        file.put("time", CampusServer.now());
        file.put("update_time", file.get("time"));
        records.put(id, file);
        return CampusServer.ok("syncfile", file);
    }

    /** GET /files/<id>/...: the bytes, whole or from a "bytes=N-" Range. */
    void download(HttpExchange ex, String id) throws IOException {
        byte[] data;
        Map<String, Object> record;
        synchronized (server) {
            data = contents.get(id);
            record = records.get(id);
        }
        if (data == null) {
            CampusServer.send(ex, 404, null);
            return;
        }
        long modified = Long.parseLong(String.valueOf(record.get("update_time"))) / 1000 * 1000;
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        try {
            if (since != null && http.parse(since).getTime() >= modified) {
                CampusServer.send(ex, 304, null);
                return;
            }
        } catch (java.text.ParseException ignore) {
        }
        ex.getResponseHeaders().set("Last-Modified", http.format(new Date(modified)));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Etag", "\"" + id + "-" + modified + "\"");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Math.min(data.length, Integer.parseInt(range.substring(6, range.length() - 1)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        int length = data.length - from;
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : length);
        if (length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data, from, length);
            os.close();
        }
    }
}
