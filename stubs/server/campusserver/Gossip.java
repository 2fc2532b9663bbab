/*
 * Part of the campus server stand-in (see CampusServer): anonymous matching
 * (CampusApiPaths.gossipMatch, gossipMatchDelete). The anonymous members are the device
 * visitors that autoreg made, with their gender (Accounts), and the signed-in users who asked
 * to be matched and wait, with their profile's gender. A match is a member of the other gender,
 * one who waits first; the member matched with a waiting user gets that user at its next ask.
 * With no one to match the caller waits, and the answer names no member. DELETE stops waiting.
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Gossip {

    private final CampusServer server;
    private final Set<String> waiting = new LinkedHashSet<String>();
    /** The member that each waiting user was matched with, handed over at its next ask. */
    private final Map<String, String> matched = new LinkedHashMap<String, String>();
    final Map<String, Object> answers = new LinkedHashMap<String, Object>();

    Gossip(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/gossip/match", true, this::match);
        server.route("GET", "/#user_id#/gossip/question", true,
                r -> CampusServer.ok("questions", java.util.Collections.singletonMap("questions", server.content.list("gossipQuestions"))));
        server.route("POST", "/#user_id#/gossip/question", true, r -> {
            answers.put(r.userId(), r.json());
            return CampusServer.ok();
        });
        server.route("DELETE", "/#user_id#/gossip/match", true, r -> {
            waiting.remove(r.userId());
            return CampusServer.ok();
        });
    }

    private boolean visitor(String userId) {
        return Accounts.text(server.accounts.users.get(userId).get("mobile")).startsWith("10_");
    }

    private String gender(String userId) {
        return Accounts.text(visitor(userId) ? server.accounts.users.get(userId).get("gender") : server.profiles.gender(userId));
    }

    private Map<String, Object> match(Request r) {
        String me = r.userId();
        String other = matched.remove(me);
        if (other == null) {
            List<String> members = new ArrayList<String>(waiting);
            for (String id : server.accounts.users.keySet()) {
                if (visitor(id) && !members.contains(id)) {
                    members.add(id);
                }
            }
            for (String id : members) {
                if (!id.equals(me) && !gender(id).isEmpty() && !gender(id).equals(gender(me))) {
                    other = id;
                    break;
                }
            }
            if (other == null) {
                waiting.add(me);
                return CampusServer.ok();
            }
            if (waiting.remove(other)) {
                matched.put(other, me);
            }
        }
        waiting.remove(me);
        Map<String, Object> user = server.accounts.users.get(other);
        Map<String, Object> member = new LinkedHashMap<String, Object>();
        member.put("userId", other);
        member.put("name", user.get("name"));
        member.put("avatar", user.get("avatar"));
        member.put("gender", Integer.valueOf(gender(other)));
        member.put("anonymous", visitor(other));
        return CampusServer.ok("gpMember", member);
    }
}
