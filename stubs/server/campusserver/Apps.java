/*
 * Part of the campus server stand-in (see CampusServer): the school app and game center
 * (CampusApiPaths.campusApplications, as CampusServerResponse.appInfos): the data file's
 * "applications" (school apps of type 0, games of types 2 and 3, which the app's lists pick
 * from its own table), newest "time" first, with the app's "after"/"before" time marks and "limit";
 * a game with a rank list carries its record from its scores (Games).
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Apps {

    private final CampusServer server;

    Apps(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/campus/application", true, this::list);
    }

    private Map<String, Object> list(Request r) throws Exception {
        long after = Social.parse(r.param("after"), Long.MIN_VALUE);
        long before = Social.parse(r.param("before"), Long.MAX_VALUE);
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> app : server.content.list("applications")) {
            long time = Long.parseLong(String.valueOf(app.get("time")));
            if (time > after && time < before) {
                found.add(app.containsKey("rankType") ? server.games.withRecord(app) : app);
            }
        }
        found.sort((a, b) -> Long.compare(Long.parseLong(String.valueOf(b.get("time"))), Long.parseLong(String.valueOf(a.get("time")))));
        int limit = r.intParam("limit", 24);
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>(found.subList(0, Math.min(limit, found.size())));
        Map<String, Object> infos = new LinkedHashMap<String, Object>();
        infos.put("infos", page);
        infos.put("all", String.valueOf(page.size() == found.size()));
        infos.put("after", page.isEmpty() ? r.param("after") : String.valueOf(page.get(0).get("time")));
        infos.put("before", page.size() == found.size() ? "0" : String.valueOf(page.get(page.size() - 1).get("time")));
        return CampusServer.ok("appInfos", infos);
    }
}
