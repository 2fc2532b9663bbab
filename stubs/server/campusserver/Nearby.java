/*
 * Part of the campus server stand-in (see CampusServer): people nearby (ApiEndpoint.TracPerson*,
 * CampusApiPaths.tracMessage, userPointDouble, TracUpdate). A user's place is the one that the
 * user's last request gave: the nearby queries' fields, or the PointDouble (x latitude,
 * y longitude) of TracPersonCreate. The queries send the longitude as "lng" and the latitude as
 * "lat" (NearbyRemote); the users listed carry x the longitude and y the latitude, as the nearby
 * lists read them. The queries answer the other users with a place,
 * of the asked gender ("sex", 0 any), who do not hide it (TracUpdate "disabled" 1), nearest first
 * with their distance in metres; the accost query (the newest tab), which sends no place, lists
 * them by the time of their place, newest first. No nearby messages are kept: that page is empty and complete.
 * A group pickup (ApiEndpoint.AccostSendCreate, its form "type" 1 or 2) spends the price that the
 * pickup screen shows for that option (PagedListView.PageSize: 1500, 3000) from the balance that
 * Commodities keeps (96 when short), then reaches its receivers as accost messages of the path's
 * message type (Social), answering the balance left as the record list's all_credit.
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Nearby {

    private final CampusServer server;
    /** Places by user id: lat, lng, time, disabled. */
    final Map<String, Map<String, Object>> places = new LinkedHashMap<String, Map<String, Object>>();

    Nearby(CampusServer server) {
        this.server = server;
        server.route("POST", "/#user_id#/trac/person", true, this::place);
        server.route("PUT", "/#user_id#/trac", true, this::hide);
        server.route("GET", "/#user_id#/trac/person", true, this::people);
        server.route("GET", "/#user_id#/trac/person/online", true, this::people);
        server.route("GET", "/#user_id#/trac/person/accost", true, this::people);
        server.route("GET", "/#user_id#/trac/message", true, this::messages);
        server.visitorRoute("/#user_id#/user/#other_user_id#/point_double", this::point);
        server.route("POST", "/#user_id#/campus/accost/#message_type#/send", true, this::pickup);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> pickup(Request r) throws Exception {
        long price = "2".equals(r.param("type")) ? 3000 : "1".equals(r.param("type")) ? 1500 : -1;
        long balance = server.commodities.balance(r.userId());
        if (price < 0) {
            throw new CampusServer.HttpError(400);
        }
        if (balance < price) {
            return CampusServer.fail(Commodities.NOT_ENOUGH_CREDIT, "not enough credit");
        }
        Map<String, Object> answer = server.social.sendPm(r);
        server.commodities.balances.put(r.userId(), balance - price);
        ((Map<String, Object>) answer.get("recordidlist")).put("all_credit", String.valueOf(balance - price));
        return answer;
    }

    private Map<String, Object> placeOf(String userId) {
        Map<String, Object> place = places.get(userId);
        if (place == null) {
            place = new LinkedHashMap<String, Object>();
            places.put(userId, place);
        }
        return place;
    }

    private void store(String userId, double lat, double lng) {
        Map<String, Object> place = placeOf(userId);
        place.put("lat", lat);
        place.put("lng", lng);
        place.put("time", CampusServer.now());
    }

    private Map<String, Object> place(Request r) throws Exception {
        Map<String, Object> point = r.json();
        if (point == null || point.get("x") == null || point.get("y") == null) {
            throw new CampusServer.HttpError(400);
        }
        store(r.userId(), ((Number) point.get("x")).doubleValue(), ((Number) point.get("y")).doubleValue());
        return CampusServer.ok();
    }

    private Map<String, Object> hide(Request r) {
        placeOf(r.userId()).put("disabled", "1".equals(r.param("disabled")));
        return CampusServer.ok();
    }

    private Map<String, Object> people(Request r) {
        boolean newest = r.param("lng") == null;
        if (!newest) {
            store(r.userId(), Double.parseDouble(r.param("lat")), Double.parseDouble(r.param("lng")));
        }
        Map<String, Object> mine = placeOf(r.userId());
        double lat = mine.get("lat") == null ? 0 : (Double) mine.get("lat");
        double lng = mine.get("lng") == null ? 0 : (Double) mine.get("lng");
        String sex = Accounts.text(r.param("sex"));
        List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Map<String, Object>> e : places.entrySet()) {
            Map<String, Object> place = e.getValue();
            Map<String, Object> student = server.profiles.students.get(e.getKey());
            if (e.getKey().equals(r.userId()) || student == null || place.get("lat") == null
                    || Boolean.TRUE.equals(place.get("disabled"))
                    || !(sex.isEmpty() || "0".equals(sex) || sex.equals(Accounts.text(student.get("gender"))))) {
                continue;
            }
            Map<String, Object> user = new LinkedHashMap<String, Object>();
            user.put("id", e.getKey());
            user.put("name", student.get("name"));
            user.put("avatar", student.get("avatar"));
            user.put("signature", student.get("signature"));
            user.put("school_name", student.get("school_name"));
            user.put("sex", Integer.valueOf(Accounts.text(student.get("gender")).isEmpty() ? "0" : Accounts.text(student.get("gender"))));
            user.put("x", String.valueOf(place.get("lng")));
            user.put("y", String.valueOf(place.get("lat")));
            user.put("time", place.get("time"));
            user.put("distance", String.valueOf(Math.round(metres(lat, lng, (Double) place.get("lat"), (Double) place.get("lng")))));
            users.add(user);
        }
        users.sort(newest ? (a, b) -> ((String) b.get("time")).compareTo((String) a.get("time"))
                : (a, b) -> Long.compare(Long.parseLong((String) a.get("distance")), Long.parseLong((String) b.get("distance"))));
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("users", users);
        return CampusServer.ok("usersNearBy", page);
    }

    private Map<String, Object> messages(Request r) {
        store(r.userId(), Double.parseDouble(r.param("lat")), Double.parseDouble(r.param("lng")));
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("all", "true");
        page.put("index", "0");
        return CampusServer.ok("messagesNearBy", page);
    }

    private Map<String, Object> point(Request r) {
        Map<String, Object> place = places.get(r.var("other_user_id"));
        if (place == null || place.get("lat") == null || Boolean.TRUE.equals(place.get("disabled"))) {
            return CampusServer.ok();
        }
        Map<String, Object> point = new LinkedHashMap<String, Object>();
        // The profile reads the point as LatLng(y, x) (UserProfilePresenter.sendHeartbeat).
        point.put("x", place.get("lng"));
        point.put("y", place.get("lat"));
        return CampusServer.ok("pointDouble", point);
    }

    /** The great-circle distance between two places, in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
