/*
 * Part of the campus server stand-in (see CampusServer): the PK challenges, content that only
 * the operators make, read from the data file's "pkAreas" (Content): each an id, its champion
 * (a UserInfo: id, name, sex, birthday), the champion's words, when it was set and when it
 * ends. They are
 * served as model.server.CompeteInfo space messages: the PK area (ApiEndpoint.PkAreaQuery, newest
 * first) and one challenge (PkCompeteQuery). A user who enters (PkEnterCreate) becomes the
 * challenger, and votes (PkVoteCreate, one a user) are kept; messageInfo carries the state
 * (1 status: 1 waiting, 2 competing, 3 over; 2 the votes; 3 whom the caller voted for; 7 when the
 * challenger entered; 11 the end).
 */
package campusserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Pk {

    private final CampusServer server;
    /** By challenge id: the challenger's id, and each voter's choice. */
    private final Map<String, String> challengers = new LinkedHashMap<String, String>();
    private final Map<String, String> entered = new LinkedHashMap<String, String>();
    private final Map<String, Map<String, String>> votes = new LinkedHashMap<String, Map<String, String>>();

    Pk(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/pk/#compete_id#/area", true, this::area);
        server.route("GET", "/#user_id#/pk/#compete_id#", true, r -> challenge(r.var("compete_id")) == null ? missing()
                : CampusServer.ok("competeInfo", view(challenge(r.var("compete_id")), r.userId())));
        server.route("POST", "/#user_id#/pk/#compete_id#/enter", true, this::enter);
        server.route("POST", "/#user_id#/pk/#compete_id#/#vote_user_id#/vote", true, this::vote);
    }

    private Map<String, Object> challenge(String id) {
        return server.content.find("pkAreas", "id", id);
    }

    private static Map<String, Object> missing() {
        return CampusServer.fail(Spaces.NOT_FOUND, "no such challenge");
    }

    private Map<String, Object> area(Request r) {
        List<Object> infos = new ArrayList<Object>();
        for (Map<String, Object> c : server.content.list("pkAreas")) {
            infos.add(0, view(c, r.userId()));
        }
        Map<String, Object> area = new LinkedHashMap<String, Object>();
        area.put("infos", infos);
        area.put("all", "true");
        return CampusServer.ok("area", area);
    }

    /** The challenge as a CompeteInfo: its words, its users and its state. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> view(Map<String, Object> c, String caller) {
        String id = String.valueOf(c.get("id"));
        Map<String, Object> champion = (Map<String, Object>) c.get("champion");
        Map<String, Object> words = new LinkedHashMap<String, Object>();
        words.put("type", "0");
        words.put("item", champion.get("id"));
        words.put("message", c.get("text"));
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("time", String.valueOf(c.get("time")));
        content.put("publisher", champion.get("id"));
        // A type 25 item names the champion, whose items are told from the challenger's by it.
        Map<String, Object> named = new LinkedHashMap<String, Object>();
        named.put("type", "25");
        named.put("item", champion.get("id"));
        content.put("content", Arrays.asList(named, words));
        List<Object> users = new ArrayList<Object>();
        users.add(champion);
        String challenger = challengers.get(id);
        if (challenger != null) {
            Map<String, Object> user = server.accounts.users.get(challenger);
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("id", challenger);
            info.put("name", user.get("name"));
            info.put("avatar", user.get("avatar"));
            info.put("sex", String.valueOf(server.profiles.gender(challenger)));
            users.add(info);
        }
        Map<String, String> byVoter = votes.getOrDefault(id, new LinkedHashMap<String, String>());
        Map<String, Object> state = new LinkedHashMap<String, Object>();
        long end = ((Number) c.get("endTime")).longValue();
        state.put("1", end <= System.currentTimeMillis() ? "3" : challenger == null ? "1" : "2");
        state.put("2", String.valueOf(byVoter.size()));
        state.put("11", String.valueOf(end));
        if (byVoter.containsKey(caller)) {
            state.put("3", byVoter.get(caller));
        }
        if (challenger != null) {
            state.put("7", entered.get(id));
        }
        Map<String, Object> perUser = new LinkedHashMap<String, Object>();
        for (String votedFor : byVoter.values()) {
            perUser.put(votedFor, String.valueOf(Integer.parseInt(String.valueOf(perUser.getOrDefault(votedFor, "0"))) + 1));
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("id", id);
        info.put("message", id);
        info.put("owner", champion.get("id"));
        info.put("content", content);
        info.put("otherUsers", users);
        info.put("messageInfo", state);
        info.put("userVoteInfo", perUser);
        return info;
    }

    private Map<String, Object> enter(Request r) {
        String id = r.var("compete_id");
        if (challenge(id) == null) {
            return missing();
        }
        if (challengers.containsKey(id)) {
            return CampusServer.fail("1", "the challenge has a challenger");
        }
        challengers.put(id, r.userId());
        entered.put(id, CampusServer.now());
        return CampusServer.ok("competeInfo", view(challenge(id), r.userId()));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> vote(Request r) {
        String id = r.var("compete_id");
        Map<String, Object> c = challenge(id);
        String votedFor = r.var("vote_user_id");
        if (c == null || !(votedFor.equals(((Map<String, Object>) c.get("champion")).get("id")) || votedFor.equals(challengers.get(id)))) {
            return missing();
        }
        Map<String, String> byVoter = votes.computeIfAbsent(id, k -> new LinkedHashMap<String, String>());
        if (byVoter.containsKey(r.userId())) {
            return CampusServer.fail("1", "already voted");
        }
        byVoter.put(r.userId(), votedFor);
        return CampusServer.ok();
    }
}
