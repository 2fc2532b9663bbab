/*
 * Part of the campus server stand-in (see CampusServer): the content that only the server's
 * operators make (school dictionary, activities and contests, commodities and gifts, news, apps,
 * adverts, ...), which no request of the app creates. It is read at start from one JSON data
 * file, stubs/server/content.json unless a test hands its own: an object whose keys name the
 * kinds, each a list of items in the shapes that the app parses. The areas that serve a kind
 * read it from here and keep what users do with it themselves.
 */
package campusserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Content {

    /** The data file that the stand-in reads when it is given none. */
    static final File DEFAULT = new File("stubs/server/content.json");

    private final Map<String, Object> kinds;

    @SuppressWarnings("unchecked")
    Content(File file) throws IOException {
        kinds = file != null && file.isFile() ? CampusServer.JSON.readValue(file, LinkedHashMap.class)
                : new LinkedHashMap<String, Object>();
    }

    /** The items of one kind, in the file's order; empty when the file has none. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String kind) {
        Object items = kinds.get(kind);
        return items instanceof List ? (List<Map<String, Object>>) items : new ArrayList<Map<String, Object>>();
    }

    /** The item of one kind whose field holds the value, or null. */
    Map<String, Object> find(String kind, String field, String value) {
        for (Map<String, Object> item : list(kind)) {
            if (value != null && value.equals(String.valueOf(item.get(field)))) {
                return item;
            }
        }
        return null;
    }

    /** GET /rules/<page> or /telecom/<contest type>/rule/rule.html under the file server (ActCampusPkRuleLink's help pages, a contest's rules): the data file's "rulePages" item of that path, as HTML. */
    void rulePage(HttpExchange ex, String path) throws IOException {
        Map<String, Object> page = find("rulePages", "path", path);
        if (page == null) {
            CampusServer.send(ex, 404, null);
            return;
        }
        byte[] html = ("<html><head><title>" + page.get("title") + "</title></head><body><h3>" + page.get("title")
                + "</h3><p>" + page.get("text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(200, html.length);
        ex.getResponseBody().write(html);
        ex.getResponseBody().close();
    }
}
