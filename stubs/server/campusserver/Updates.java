/*
 * Part of the campus server stand-in (see CampusServer): the app's update files under the app's
 * app_update_address (/download/): "<project_name>.json", the latest version as model.VersionBean,
 * from the data file's "version" item, and that version's apk (apkname), whose bytes stand in for
 * a build (the item's own text), served whole or from a Range as Files serves files.
 */
package campusserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class Updates {

    private final CampusServer server;
    /** The Files id of the latest version's apk, or null when the data file has no version. */
    private String apkId;

    Updates(CampusServer server) throws IOException {
        this.server = server;
        Map<String, Object> version = latest();
        if (version != null) {
            Request.Part apk = new Request.Part();
            apk.fileName = String.valueOf(version.get("apkname"));
            apk.data = CampusServer.JSON.writeValueAsBytes(version);
            try {
                apkId = CampusServer.split(server.files.store(null, apk))[1];
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    private Map<String, Object> latest() {
        return server.content.list("version").isEmpty() ? null : server.content.list("version").get(0);
    }

    /** GET /download/<name>: the version file or the apk; 404 for any other name. */
    void download(HttpExchange ex, String name) throws IOException {
        Map<String, Object> version = latest();
        if (version != null && name.equals(version.get("appname") + ".json")) {
            CampusServer.send(ex, 200, CampusServer.JSON.writeValueAsString(version).getBytes(StandardCharsets.UTF_8));
        } else if (version != null && name.equals(version.get("apkname"))) {
            server.files.download(ex, apkId);
        } else {
            CampusServer.send(ex, 404, null);
        }
    }
}
