/*
 * Part of the campus server stand-in (see CampusServer): the campus user ranks
 * (ApiEndpoint.CampusRankQuery, model.server.campus.UserRanks), computed from what users did:
 * the users with a campus profile ordered, the most first, ties by the earlier sign-up, by the
 * praises that their spaces received (Visits) for rank type 0, by the gifts received
 * (Commodities) for type 1 and by the credit balance (Commodities) for type 3; the caller's own
 * place is "self_rank". Rank type 6 lists the PK players by the votes they received (Pk); type
 * 7, the double rank's most pairs, the users in pairs by their pairs' count (Pairs). A game's
 * rank type (the data file's 9; the app's own lists take 0 to 8) lists its players by score
 * (Games). The other rank types keep no standing here and list nobody.
 * The hot-message rank (ApiEndpoint.CampusRankMessageQuery, type 2, as model.server.campus.
 * MessageRanks) lists the praised space messages, the most praised first, each with its praises
 * as messageInfo 12, the score that the app ranks by; its type 8 is the pairs' rank (Pairs).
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
        server.visitorRoute("/#user_id#/campus/rank", this::ranks);
    }

    private Map<String, Object> ranks(Request r) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        int type = r.intParam("type", 0);
        if (type == 0 || type == 1 || type == 3) {
            all = ranked(type);
        } else if (type == 6) {
            all = server.pk.mostVoted();
        } else if (type == 7) {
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
                rank.put("praiseNum", String.valueOf(all.get(i).get("score")));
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

    /** The users with a campus profile, the most first, by the praises of their spaces (type 0), the gifts received (1) or the credit balance (3). */
    private List<Map<String, Object>> ranked(int type) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> user : server.accounts.users.values()) {
            String id = String.valueOf(user.get("id"));
            if (server.profiles.gender(id) != null) {
                Map<String, Object> ranked = new LinkedHashMap<String, Object>(user);
                ranked.put("score", type == 0 ? server.visits.praised(id) : type == 1 ? giftsReceived(id) : server.commodities.balance(id));
                all.add(ranked);
            }
        }
        all.sort((a, b) -> Long.compare(((Number) b.get("score")).longValue(), ((Number) a.get("score")).longValue()));
        return all;
    }

    /** The user's place in the praise rank (type 0), "0" (unranked) while her space has no praise. */
    String praiseRank(String userId) {
        List<Map<String, Object>> all = ranked(0);
        for (int i = 0; i < all.size() && ((Number) all.get(i).get("score")).longValue() > 0; i++) {
            if (userId.equals(String.valueOf(all.get(i).get("id")))) {
                return String.valueOf(i + 1);
            }
        }
        return "0";
    }

    private int giftsReceived(String userId) {
        int received = 0;
        for (String[] gift : server.commodities.sent) {
            received += userId.equals(gift[1]) ? 1 : 0;
        }
        return received;
    }

    /** The praised space messages, the most praised first, each with its praises as its score (messageInfo 12). */
    @SuppressWarnings("unchecked")
    Map<String, Object> messages(Request r) {
        List<Map<String, Object>> praised = server.spaces.mostPraised();
        int limit = r.intParam("limit", 20);
        List<Object> messages = new ArrayList<Object>();
        for (int i = r.intParam("index", 0) * limit; i < praised.size() && messages.size() < limit; i++) {
            Map<String, Object> message = server.spaces.view(praised.get(i), r.userId(), null);
            Map<String, Object> info = message.get("messageInfo") instanceof Map
                    ? new LinkedHashMap<String, Object>((Map<String, Object>) message.get("messageInfo")) : new LinkedHashMap<String, Object>();
            info.put("12", String.valueOf(server.spaces.praisesOf(praised.get(i)).size()));
            message.put("messageInfo", info);
            messages.add(message);
        }
        Map<String, Object> ranks = new LinkedHashMap<String, Object>();
        ranks.put("messages", messages);
        ranks.put("type", r.param("type"));
        ranks.put("sum", String.valueOf(praised.size()));
        return CampusServer.ok("messageRanks", ranks);
    }
}
