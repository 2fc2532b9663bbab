/*
 * Part of the campus server stand-in (see CampusServer): the school dictionary, operators'
 * content read from the data file (Content: "provinces", "cities", "schools", "faculties"),
 * served in the shapes of model.server.ServerResponseArea to the app's pickers, which send user
 * id 0 and no sign-in. A profile made or changed with a school gets that school's group id
 * (school_group_id), which the screens that need a school read; a school's hall info
 * ("schoolInfos": its description, images and links).
 */
package campusserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Schools {

    private final CampusServer server;

    Schools(CampusServer server) {
        this.server = server;
        // CampusApiPaths.schoolTime: the schools changed after the "after" cursor (SchoolLocalProcessor).
        server.route("GET", "/#user_id#/campus/school/time", false, this::changed);
        // ApiEndpoint.CampusSchoolProvinceQuery and CampusSchoolCityQuery.
        server.route("GET", "/#user_id#/campus/school/province", false,
                r -> CampusServer.ok("provinces", one("provinces", server.content.list("provinces"))));
        server.route("GET", "/#user_id#/campus/school/#province_id#/city", false,
                r -> CampusServer.ok("citys", one("cities", select("cities", "province_id", r.var("province_id"), null))));
        // ApiEndpoint.CampusSchoolCollegeQuery (a province's schools) and CampusSchoolProvinceCityQuery
        // (a city's), of the "type" asked for.
        server.route("GET", "/#user_id#/campus/school/#province_id#/college", false,
                r -> CampusServer.ok("schools", one("schools", select("schools", "province_id", r.var("province_id"), r.param("type")))));
        server.route("GET", "/#user_id#/campus/school/province/#city_id#", false,
                r -> CampusServer.ok("schools", one("schools", select("schools", "city_id", r.var("city_id"), r.param("type")))));
        // ApiEndpoint.CampusSchoolQuery: the school's faculties.
        server.route("GET", "/#user_id#/campus/school/#school_id#", false,
                r -> CampusServer.ok("campusDepartments", one("departments", select("faculties", "school_id", r.var("school_id"), null))));
        // CampusApiPaths.schoolInfo: the school's hall info from the data file's "schoolInfos" (model.server.campus.SchoolInfo).
        server.route("GET", "/#user_id#/campus/school/#school_id#/info", true, r -> server.content.find("schoolInfos", "id", r.var("school_id")) == null
                ? CampusServer.fail(Spaces.NOT_FOUND, "no such school") : CampusServer.ok("schoolInfo", server.content.find("schoolInfos", "id", r.var("school_id"))));
    }

    private Map<String, Object> changed(Request r) {
        long after = Social.parse(r.param("after"), 0);
        long last = after;
        List<Map<String, Object>> schools = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> school : server.content.list("schools")) {
            long time = Social.parse(Accounts.text(school.get("update_time")), 0);
            if (time > after) {
                schools.add(school);
                last = Math.max(last, time);
            }
        }
        Map<String, Object> page = one("schools", schools);
        page.put("after", String.valueOf(last));
        return CampusServer.ok("schools", page);
    }

    /** The items of a kind whose field holds the value (and whose "type" the type, if one is asked). */
    private List<Map<String, Object>> select(String kind, String field, String value, String type) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : server.content.list(kind)) {
            if (Accounts.text(item.get(field)).equals(value) && (Accounts.text(type).isEmpty() || type.equals(Accounts.text(item.get("type"))))) {
                found.add(item);
            }
        }
        return found;
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> body = CampusServer.ok(key, value);
        body.remove("status");
        return body;
    }

    /**
     * The group id of the school that a profile names (its data layers' "sdatas" entries carry
     * "school_serverId"), or null when it names no school of the dictionary.
     */
    @SuppressWarnings("unchecked")
    String groupOf(Map<String, Object> student) throws Exception {
        String group = null;
        for (String layer : new String[]{"pdata", "fdata", "data"}) {
            String text = Accounts.text(student.get(layer));
            Object sdatas = text.startsWith("{") ? CampusServer.JSON.readValue(text, Map.class).get("sdatas") : null;
            for (Object sdata : sdatas instanceof List ? (List<Object>) sdatas : new ArrayList<Object>()) {
                Map<String, Object> school = server.content.find("schools", "id", Accounts.text(((Map<String, Object>) sdata).get("school_serverId")));
                if (school != null) {
                    group = Accounts.text(school.get("group_id"));
                }
            }
        }
        return group;
    }
}
