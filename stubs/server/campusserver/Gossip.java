/*
 * Part of the campus server stand-in (see CampusServer): anonymous matching
 * (CampusApiPaths.gossipMatch, gossipMatchDelete). The anonymous members are the device
 * visitors that autoreg made, with their gender (Accounts), and the signed-in users who asked
 * to be matched and wait, with their profile's gender. A match is a member of the other gender,
 * one who waits first; the member matched with a waiting user gets that user at its next ask.
 * With no one to match the caller waits, and the answer names no member. DELETE stops waiting.
 * The chats that members send each other (ApiEndpoint.GossipChatCreate, a GpChat with its attach)
 * are kept, and the data sync's GossipChatQuery pages them newest first (GpChats) as the caller
 * sees them: the other member, whether the caller sent it ("direction").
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
    /** The chats sent, oldest first: id, from, to, attach, time. */
    private final List<Map<String, Object>> chats = new ArrayList<Map<String, Object>>();

    Gossip(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/gossip/match", true, this::match);
        server.route("GET", "/#user_id#/gossip/question", true,
                r -> CampusServer.ok("questions", java.util.Collections.singletonMap("questions", server.content.list("gossipQuestions"))));
        server.route("POST", "/#user_id#/gossip/question", true, r -> {
            answers.put(r.userId(), r.json());
            return CampusServer.ok();
        });
        server.route("POST", "/#user_id#/gossip/chat/#other_id#", true, this::send);
        server.route("GET", "/#user_id#/gossip/chat", true, this::chats);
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

    private Map<String, Object> send(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        if (!server.accounts.users.containsKey(r.var("other_id")) || sent == null || sent.get("attach") == null) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "no such member or nothing sent");
        }
        Map<String, Object> chat = new LinkedHashMap<String, Object>();
        chat.put("id", server.nextId());
        chat.put("from", r.userId());
        chat.put("to", r.var("other_id"));
        chat.put("attach", sent.get("attach"));
        chat.put("time", CampusServer.now());
        chats.add(chat);
        return CampusServer.ok("chat", view(chat, r.userId()));
    }

    /** The caller's chats after "after" or before "before" (times), newest first, up to "limit". */
    private Map<String, Object> chats(Request r) {
        long after = r.param("after") == null || r.param("after").isEmpty() ? 0 : Long.parseLong(r.param("after"));
        long before = r.param("before") == null || r.param("before").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.param("before"));
        List<Object> page = new ArrayList<Object>();
        boolean all = true;
        for (int i = chats.size() - 1; i >= 0; i--) {
            Map<String, Object> chat = chats.get(i);
            long time = Long.parseLong((String) chat.get("time"));
            if ((r.userId().equals(chat.get("from")) || r.userId().equals(chat.get("to"))) && time > after && time < before) {
                if (page.size() == r.intParam("limit", 20)) {
                    all = false;
                    break;
                }
                page.add(view(chat, r.userId()));
            }
        }
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("chats", page);
        list.put("after", page.isEmpty() ? r.param("after") : ((Map<?, ?>) page.get(0)).get("time"));
        list.put("before", page.isEmpty() ? null : ((Map<?, ?>) page.get(page.size() - 1)).get("time"));
        list.put("all", String.valueOf(all));
        return CampusServer.ok("chats", list);
    }

    /** A chat (GpChat) as one of its two members sees it. */
    private Map<String, Object> view(Map<String, Object> chat, String caller) {
        boolean mine = caller.equals(chat.get("from"));
        String other = (String) chat.get(mine ? "to" : "from");
        Map<String, Object> view = new LinkedHashMap<String, Object>();
        view.put("id", chat.get("id"));
        view.put("userId", caller);
        view.put("otherId", other);
        view.put("otherName", server.accounts.users.get(other).get("name"));
        view.put("otherAvatar", server.accounts.users.get(other).get("avatar"));
        view.put("attach", chat.get("attach"));
        view.put("time", chat.get("time"));
        view.put("direction", String.valueOf(mine));
        return view;
    }
}
