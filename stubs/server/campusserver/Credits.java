/*
 * Part of the campus server stand-in (see CampusServer): credits and levels. The levels are the
 * data file's "levels" (level, the earned "credit" that reaches it, its honorary_title and
 * honorary_id); a user starts at the first. The credits earned are the "creditRules" item
 * "register"; the balance is the one that Commodities keeps. The credit manage page
 * (CreditManage) and the level up (UserLevelInfo, status 251 while the credits earned are short
 * of the next level, 253 at the highest) answer from these; a level up is kept.
 */
package campusserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Credits {

    static final String CANNOT_LEVEL_UP = "251";
    static final String HIGHEST_LEVEL = "253";

    private final CampusServer server;
    /** By user: the index of the user's level in the data file's "levels". */
    final Map<String, Integer> levels = new LinkedHashMap<String, Integer>();

    Credits(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/credit/manage", true, r -> CampusServer.ok("creditManage", manage(r.userId())));
        server.route("GET", "/#user_id#/user/level/info", true, this::levelUp);
    }

    /** The credits earned (the sign-up rule's). */
    long earned(String userId) {
        Map<String, Object> start = server.content.find("creditRules", "id", "register");
        return start == null ? 0 : Long.parseLong(String.valueOf(start.get("credit")));
    }

    /** The next level's credit, "-1" at the highest. */
    private String nextCredit(int level) {
        List<Map<String, Object>> all = server.content.list("levels");
        return level + 1 < all.size() ? String.valueOf(all.get(level + 1).get("credit")) : "-1";
    }

    private Map<String, Object> manage(String userId) {
        int level = levels.getOrDefault(userId, 0);
        List<Map<String, Object>> all = server.content.list("levels");
        Map<String, Object> manage = new LinkedHashMap<String, Object>();
        manage.put("all_credit", String.valueOf(server.commodities.balance(userId)));
        manage.put("level", all.isEmpty() ? "1" : String.valueOf(all.get(level).get("level")));
        manage.put("add_credit_sum", String.valueOf(earned(userId)));
        manage.put("next_level_credit", nextCredit(level));
        if (!all.isEmpty()) {
            manage.put("honorary_title", all.get(level).get("honorary_title"));
        }
        int gifts = 0;
        for (String[] sent : server.commodities.sent) {
            gifts += sent[1].equals(userId) ? 1 : 0;
        }
        manage.put("own_gift_sum", String.valueOf(gifts));
        // Chests, crushes and praise ranks are not kept here: none opened, none counted.
        for (String key : new String[]{"chest_sum", "relation_sum", "praise_sum", "best_praise_rank"}) {
            manage.put(key, "0");
        }
        return manage;
    }

    private Map<String, Object> levelUp(Request r) {
        int level = levels.getOrDefault(r.userId(), 0);
        String next = nextCredit(level);
        if ("-1".equals(next)) {
            return CampusServer.fail(HIGHEST_LEVEL, "highest level");
        }
        if (earned(r.userId()) < Long.parseLong(next)) {
            return CampusServer.fail(CANNOT_LEVEL_UP, "not enough credit");
        }
        levels.put(r.userId(), ++level);
        Map<String, Object> reached = server.content.list("levels").get(level);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        for (String key : new String[]{"level", "honorary_title", "honorary_id"}) {
            info.put(key, reached.get(key));
        }
        info.put("add_credit_sum", String.valueOf(earned(r.userId())));
        info.put("next_level_credit", nextCredit(level));
        return CampusServer.ok("levelInfo", info);
    }
}
