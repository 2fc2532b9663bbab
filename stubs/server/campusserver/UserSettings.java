/*
 * Part of the campus server stand-in (see CampusServer): a user's information settings (the tags
 * of each news type that the user follows, model.server.campus.Settings), replaced a type at a
 * time and dropped one by one, and the text of the user's invitation SMS, made from the
 * operators' template in the data file (Content: "invite_messages", "{name}" and "{mobile}"
 * filled with the user's), and the feedback users send (kept, and printed on the server's
 * console as "[feedback from <user id>] <text>", where the operators read it).
 */
package campusserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserSettings {

    private final CampusServer server;
    /** Each user's settings ({id, type, tag}), in the order they were made. */
    private final Map<String, List<Map<String, Object>>> settings = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();

    UserSettings(CampusServer server) {
        this.server = server;
        // ApiEndpoint.InformationSettingQuery, InformationTypeSettingCreate and InformationSettingDelete.
        server.route("GET", "/#user_id#/information/setting", true, r -> CampusServer.ok("settings", page(r.userId())));
        server.route("POST", "/#user_id#/information/#type#/setting", true, this::replace);
        server.route("DELETE", "/#user_id#/information/#setting_id#", true, r -> {
            mine(r.userId()).removeIf(s -> s.get("id").equals(r.var("setting_id")));
            return CampusServer.ok();
        });
        // ApiEndpoint.InviteMsgQuery: the invitation text, in "response".
        server.route("GET", "/#user_id#/invite/msg", true, this::inviteMessage);
        // ApiEndpoint.SupportCreatePublic (no sign-in): a "json" part holding a model.server.Support,
        // and a "file" part with the device's log, if it made one.
        server.route("POST", "/#user_id#/support", false, this::feedback);
    }

    private Map<String, Object> feedback(Request r) throws Exception {
        Map<String, Object> support = r.json();
        if (support == null || Accounts.text(support.get("desc")).isEmpty()) {
            return CampusServer.fail("1", "no feedback");
        }
        if (r.parts.containsKey("file")) {
            support.put("uri", server.files.store(r.var("user_id"), r.parts.get("file")));
        }
        feedbacks.add(support);
        System.out.println("[feedback from " + r.var("user_id") + "] " + support.get("desc"));
        return CampusServer.ok();
    }

    private List<Map<String, Object>> mine(String userId) {
        return settings.computeIfAbsent(userId, k -> new ArrayList<Map<String, Object>>());
    }

    private Map<String, Object> page(String userId) {
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("settings", mine(userId));
        return page;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> replace(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        if (sent == null || !(sent.get("settings") instanceof List)) {
            throw new CampusServer.HttpError(400);
        }
        String type = r.var("type");
        for (Iterator<Map<String, Object>> it = mine(r.userId()).iterator(); it.hasNext(); ) {
            if (type.equals(it.next().get("type"))) {
                it.remove();
            }
        }
        for (Map<String, Object> setting : (List<Map<String, Object>>) sent.get("settings")) {
            Map<String, Object> kept = new LinkedHashMap<String, Object>();
            kept.put("id", server.nextId());
            kept.put("type", type);
            kept.put("tag", setting.get("tag"));
            mine(r.userId()).add(kept);
        }
        return CampusServer.ok("settings", page(r.userId()));
    }

    private Map<String, Object> inviteMessage(Request r) {
        List<Map<String, Object>> templates = server.content.list("invite_messages");
        if (templates.isEmpty()) {
            return CampusServer.ok();
        }
        Map<String, Object> body = CampusServer.ok();
        body.put("response", Accounts.text(templates.get(0).get("text"))
                .replace("{name}", Accounts.text(r.user.get("name"))).replace("{mobile}", Accounts.text(r.user.get("mobile"))));
        return body;
    }
}
