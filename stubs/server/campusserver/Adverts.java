/*
 * Part of the campus server stand-in (see CampusServer): the adverts of the campus home page's
 * ad strip (CampusApiPaths.advert), the operators' content ("adverts" in the data file,
 * model.server.campus.AdvertInfo). The answer's "time" names the set: the app keeps it and
 * replaces its stored adverts when a later answer names another set.
 */
package campusserver;

import java.util.LinkedHashMap;
import java.util.Map;

class Adverts {

    private final CampusServer server;
    /** The set's time: when the stand-in read the data file. */
    private final long time = System.currentTimeMillis();

    Adverts(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/advert", true, this::adverts);
    }

    private Map<String, Object> adverts(Request r) {
        Map<String, Object> infoes = new LinkedHashMap<String, Object>();
        infoes.put("infos", server.content.list("adverts"));
        infoes.put("time", time);
        return CampusServer.ok("advertInfoes", infoes);
    }
}
