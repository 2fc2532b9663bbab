/*
 * Part of the campus server stand-in (see CampusServer): invitations. A user's invite of a mobile
 * (ApiEndpoint.addressBookInviteAccept, an Invite of mobiles, and InviteRecordCreate, the mobile
 * that the SMS went to) is kept; the invite records (InviteRecordQuery, model.server.InviteRecords)
 * list the user's invited mobiles, with the user who signed up with that mobile since, if any.
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Invites {

    private final CampusServer server;
    /** By inviter: the mobiles invited, first invited first. */
    private final Map<String, Set<String>> invited = new LinkedHashMap<String, Set<String>>();

    Invites(CampusServer server) {
        this.server = server;
        server.route("POST", "/#user_id#/invite/address_book/accept", true, this::accept);
        server.route("POST", "/#user_id#/invite/record", true, r -> invite(r.userId(), r.param("mobile")));
        server.route("GET", "/#user_id#/invite/record", true, this::records);
    }

    private Map<String, Object> invite(String userId, Object mobile) {
        if (mobile == null || String.valueOf(mobile).isEmpty()) {
            return CampusServer.fail("1002", "no mobile");
        }
        invited.computeIfAbsent(userId, k -> new LinkedHashSet<String>()).add(String.valueOf(mobile));
        return CampusServer.ok();
    }

    private Map<String, Object> accept(Request r) throws Exception {
        Map<String, Object> invite = r.json();
        Object mobiles = invite == null ? null : invite.get("mobiles");
        if (!(mobiles instanceof List) || ((List<?>) mobiles).isEmpty()) {
            return CampusServer.fail("1002", "no mobile");
        }
        for (Object mobile : (List<?>) mobiles) {
            invite(r.userId(), mobile);
        }
        return CampusServer.ok();
    }

    private Map<String, Object> records(Request r) {
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        for (String mobile : invited.getOrDefault(r.userId(), new LinkedHashSet<String>())) {
            Map<String, Object> record = new LinkedHashMap<String, Object>();
            record.put("mobile", mobile);
            for (Map<String, Object> user : server.accounts.users.values()) {
                if (mobile.equals(String.valueOf(user.get("mobile")))) {
                    record.put("id", user.get("id"));
                    record.put("name", user.get("name"));
                    record.put("avatar", user.get("avatar"));
                }
            }
            records.add(record);
        }
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("records", records);
        list.put("all", "true");
        return CampusServer.ok("inviteRecords", list);
    }
}
