/*
 * Part of the campus server stand-in (see CampusServer): complaints about users. The reasons one
 * may pick are the operators' content ("complainTypes" in the data file, model.server.campus.
 * ComplainType); a complaint (ComplainBean: the picked reasons in "type_id", joined by commas,
 * and the user's words and photos in "contents") is kept for the operators.
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Complaints {

    private final CampusServer server;
    final List<Map<String, Object>> complaints = new ArrayList<Map<String, Object>>();

    Complaints(CampusServer server) {
        this.server = server;
        // ApiEndpoint.CampusComplainTypeQuery / CampusComplainCreate.
        server.route("GET", "/#user_id#/campus/complain/type", true, this::types);
        server.route("POST", "/#user_id#/campus/complain/#other_user_id#", true, this::complain);
    }

    private Map<String, Object> types(Request r) {
        Map<String, Object> types = new LinkedHashMap<String, Object>();
        types.put("types", server.content.list("complainTypes"));
        types.put("all", "true");
        return CampusServer.ok("complainTypes", types);
    }

    private Map<String, Object> complain(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        String otherId = r.var("other_user_id");
        if (sent == null || Accounts.text(sent.get("type_id")).isEmpty()) {
            return CampusServer.fail("1", "no reason");
        }
        if (!server.accounts.users.containsKey(otherId)) {
            return CampusServer.fail("6", "user not exist");
        }
        Map<String, Object> complaint = new LinkedHashMap<String, Object>(sent);
        complaint.put("id", server.nextId());
        complaint.put("from", r.userId());
        complaint.put("about", otherId);
        complaint.put("time", CampusServer.now());
        complaints.add(complaint);
        Map<String, Object> body = CampusServer.ok();
        body.put("response", complaint.get("id"));
        return body;
    }
}
