/*
 * Part of the campus server stand-in (see CampusServer): news and information, as the data
 * file holds them ("informationTypes" with their id, the news type, and name; "information" as
 * model.server.campus.News, each with its type in "cid" and a numeric "id"). The news page's
 * head (ApiEndpoint.InformationTypeQuery) gets the newest item of each type; a type's list
 * (InformationAllQuery) pages by id: "from" with "to" top gives the newer ones, "down" the older.
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class News {

    private final CampusServer server;

    News(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/information/type", true, r -> CampusServer.ok("newsWrap", wrap(newestOfEachType())));
        server.route("GET", "/#user_id#/information/all", true, this::page);
    }

    private static long id(Map<String, Object> item) {
        return Long.parseLong(String.valueOf(item.get("id")));
    }

    /** The items of one type (all when null), newest (highest id) first. */
    private List<Map<String, Object>> ofType(String type) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : server.content.list("information")) {
            if (type == null || type.equals(String.valueOf(item.get("cid")))) {
                found.add(item);
            }
        }
        found.sort((a, b) -> Long.compare(id(b), id(a)));
        return found;
    }

    private List<Map<String, Object>> newestOfEachType() {
        List<Map<String, Object>> newest = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> type : server.content.list("informationTypes")) {
            List<Map<String, Object>> items = ofType(String.valueOf(type.get("id")));
            if (!items.isEmpty()) {
                newest.add(items.get(0));
            }
        }
        return newest;
    }

    private static Map<String, Object> wrap(List<Map<String, Object>> news) {
        Map<String, Object> wrap = new LinkedHashMap<String, Object>();
        wrap.put("news", news);
        return wrap;
    }

    private Map<String, Object> page(Request r) {
        long from = Social.parse(r.param("from"), 0);
        boolean older = "down".equals(r.param("to"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : ofType(r.param("type"))) {
            if (older ? from > 0 && id(item) < from : id(item) > from) {
                found.add(item);
            }
        }
        Map<String, Object> page = wrap(new ArrayList<Map<String, Object>>(found.subList(0, Math.min(r.intParam("limit", 17), found.size()))));
        return CampusServer.ok("homePage", page);
    }
}
