/*
 * Part of the campus server stand-in (see CampusServer): the campus user ranks
 * (ApiEndpoint.CampusRankQuery, model.server.campus.UserRanks), computed from what users did:
 * rank type 0 orders the users with a campus profile by the praises that their spaces received
 * (Visits), the most first, ties by the earlier sign-up; the caller's own place is "self_rank".
 * Rank type 7, the double rank's most pairs, lists the users in pairs by their pairs' count,
 * the most first (Pairs). A game's rank type (the data file's 9; the app's own lists take 0 to 8)
 * lists its players by score (Games). The other rank types (gifts, credits, messages, PK) keep no
 * standing here and list nobody.
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Ranks {

    private final CampusServer server;

    Ranks(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/campus/rank", true, this::ranks);
    }

    private Map<String, Object> ranks(Request r) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        if (r.intParam("type", 0) == 0) {
            for (Map<String, Object> user : server.accounts.users.values()) {
                if (server.profiles.gender(String.valueOf(user.get("id"))) != null) {
                    all.add(user);
                }
            }
            all.sort((a, b) -> server.visits.praised(String.valueOf(b.get("id"))) - server.visits.praised(String.valueOf(a.get("id"))));
        } else if (r.intParam("type", 0) == 7) {
            all = server.pairs.mostPaired();
        } else {
            all = server.games.players(r.param("type"));
        }
        int limit = r.intParam("limit", 20);
        int index = r.intParam("index", 0) * limit;
        List<Object> users = new ArrayList<Object>();
        int self = 0;
        for (int i = 0; i < all.size(); i++) {
            String id = String.valueOf(all.get(i).get("id"));
            if (id.equals(r.userId())) {
                self = i + 1;
            }
            if (i >= index && i < index + limit) {
                Map<String, Object> rank = new LinkedHashMap<String, Object>();
                rank.put("id", id);
                rank.put("name", all.get(i).get("name"));
                rank.put("avatar", all.get(i).get("avatar"));
                rank.put("gender", String.valueOf(server.profiles.gender(id)));
                rank.put("praiseNum", String.valueOf(all.get(i).containsKey("score") ? all.get(i).get("score") : server.visits.praised(id)));
                rank.put("update_time", all.get(i).get("time"));
                users.add(rank);
            }
        }
        Map<String, Object> ranks = new LinkedHashMap<String, Object>();
        ranks.put("users", users);
        ranks.put("sum", all.size());
        ranks.put("self_rank", String.valueOf(self));
        return CampusServer.ok("userranks", ranks);
    }
}
