/*
 * Part of the campus server stand-in (see CampusServer): credits and levels. The levels are the
 * data file's "levels" (level, the earned "credit" that reaches it, its honorary_title and
 * honorary_id); a user starts at the first. The credits earned are the "creditRules" item
 * "register" and those gained since (a dig's, the item "dig", Spaces); the balance is the one
 * that Commodities keeps. The credit manage page
 * (CreditManage) and the level up (UserLevelInfo, status 251 while the credits earned are short
 * of the next level, 253 at the highest) answer from these; a level up is kept. The page's
 * title conditions count the crushes on the user (Social), the praises of her space (Visits)
 * and her place in the praise rank (Ranks).
 * The daily sign-in: a user's first sign-in of a day answers "sign" 1 and counts the days signed
 * in one after another; the credit query (ActionCredits) then gives, once, the data file's
 * "loginRewards" item of the highest login_times reached: its credit, and its chest (chestType)
 * when it has one, which the user opens once (ApiEndpoint.CreditChestCreate, ChestCredit) for
 * its chest_credit. Credits gained so are earned credits and go to the balance.
 * The credit query's "actions" are the data file's "actionCredits" (model.server.ActionCredit,
 * which ActionCreditProcessor keeps by action_type): the price (decrease_credit_max) of a paid
 * action, which pay() takes from the balance (96 when it is short): refresh to top (1000,
 * Spaces), unlocking a secret crush (1001, Social). Rule 1500 is added per user: the credits
 * waiting for him, those that his messages earned (MessageCredits), which are none: no request of
 * the app earns a message credits; so it reads 0 and the receive queries answer HTTP 256, which
 * CreditReceivePresenter reads as nothing to receive.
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
    /** By user: the credits gained since sign-up. */
    private final Map<String, Long> gained = new LinkedHashMap<String, Long>();
    /** By user: the day (epoch days) of the last sign-in and the days signed in one after another. */
    private final Map<String, long[]> signIns = new LinkedHashMap<String, long[]>();
    /** By user: the sign-in reward not yet asked for. */
    private final Map<String, Map<String, Object>> rewards = new LinkedHashMap<String, Map<String, Object>>();
    /** By chest id: the user and the chest's reward item, until opened. */
    private final Map<String, Object[]> chests = new LinkedHashMap<String, Object[]>();
    /** By user: the chests opened. */
    private final Map<String, Integer> opened = new LinkedHashMap<String, Integer>();

    Credits(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/credit/manage", true, r -> CampusServer.ok("creditManage", manage(r.userId())));
        server.route("GET", "/#user_id#/user/level/info", true, this::levelUp);
        server.route("GET", "/#user_id#/credit", true, this::actions);
        server.route("POST", "/#user_id#/credit/#chest_id#/chest", true, this::openChest);
        server.route("GET", "/#user_id#/myspace/user/message/credit", true, this::messageCredits);
        // ApiEndpoint.CreditReceiveAllQuery (message_id "all") and CreditReceiveQuery.
        server.route("GET", "/#user_id#/credit/receive/#message_id#", true, r -> {
            throw new CampusServer.HttpError(256);
        });
    }

    /** The credits earned (the sign-up rule's and those gained since). */
    long earned(String userId) {
        Map<String, Object> start = server.content.find("creditRules", "id", "register");
        return (start == null ? 0 : Long.parseLong(String.valueOf(start.get("credit")))) + gained.getOrDefault(userId, 0L);
    }

    long gain(String userId, Object credit) {
        long amount = Long.parseLong(String.valueOf(credit));
        gained.put(userId, gained.getOrDefault(userId, 0L) + amount);
        long balance = server.commodities.balance(userId) + amount;
        server.commodities.balances.put(userId, balance);
        return balance;
    }

    /** A sign-in: 1 for the user's first of the day (whose reward is then kept for the credit query), else 0. */
    int signIn(String userId) {
        long today = System.currentTimeMillis() / 86400000L;
        long[] last = signIns.get(userId);
        if (last != null && last[0] == today) {
            return 0;
        }
        long days = last != null && last[0] == today - 1 ? last[1] + 1 : 1;
        signIns.put(userId, new long[]{today, days});
        Map<String, Object> reward = null;
        for (Map<String, Object> item : server.content.list("loginRewards")) {
            if (Long.parseLong(String.valueOf(item.get("login_times"))) <= days) {
                reward = item;
            }
        }
        if (reward != null) {
            Map<String, Object> given = new LinkedHashMap<String, Object>();
            given.put("loginTimes", String.valueOf(days));
            given.put("now_credit", String.valueOf(reward.get("credit")));
            gain(userId, reward.get("credit"));
            if (reward.get("chestType") != null) {
                String chestId = server.nextId();
                chests.put(chestId, new Object[]{userId, reward});
                given.put("chestType", reward.get("chestType"));
                given.put("chest_id", chestId);
            }
            rewards.put(userId, given);
        }
        return 1;
    }

    /** The credit query: the balance, and the day's sign-in reward once. */
    private Map<String, Object> actions(Request r) {
        Map<String, Object> actions = new LinkedHashMap<String, Object>();
        Map<String, Object> reward = rewards.remove(r.userId());
        if (reward != null) {
            actions.putAll(reward);
        }
        actions.put("all_credit", String.valueOf(server.commodities.balance(r.userId())));
        List<Object> rules = new java.util.ArrayList<Object>(server.content.list("actionCredits"));
        // Rule 1500 is not a price: its decrease_credit_max is the credits waiting for the user
        // (CreditReceivePresenter and SpaceMessageStudentControl read it so), his messages' credits.
        Map<String, Object> waiting = new LinkedHashMap<String, Object>();
        waiting.put("id", "1500");
        waiting.put("action_type", "1500");
        waiting.put("decrease_credit_min", "0");
        waiting.put("decrease_credit_max", String.valueOf(messageCreditSum(r.userId())));
        rules.add(waiting);
        actions.put("actions", rules);
        actions.put("all", "true");
        actions.put("after", CampusServer.now());
        return CampusServer.ok("actions", actions);
    }

    /** The credits that the user's messages earned: none, as messageCredits lists. */
    private long messageCreditSum(String userId) {
        return 0;
    }

    private Map<String, Object> messageCredits(Request r) {
        Map<String, Object> credits = new LinkedHashMap<String, Object>();
        credits.put("messageCredits", new java.util.ArrayList<Object>());
        credits.put("after", CampusServer.now());
        return CampusServer.ok("messageCredits", credits);
    }

    /** Takes the price of the paid action of that action_type from the user's balance: null when taken, else the refusal. */
    Map<String, Object> pay(String userId, String actionType) {
        Map<String, Object> rule = server.content.find("actionCredits", "action_type", actionType);
        long price = Long.parseLong(String.valueOf(rule.get("decrease_credit_max")));
        long balance = server.commodities.balance(userId);
        if (balance < price) {
            return CampusServer.fail(Commodities.NOT_ENOUGH_CREDIT, "not enough credit");
        }
        server.commodities.balances.put(userId, balance - price);
        return null;
    }

    private Map<String, Object> openChest(Request r) {
        Object[] chest = chests.get(r.var("chest_id"));
        if (chest == null || !r.userId().equals(chest[0])) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "no such chest");
        }
        chests.remove(r.var("chest_id"));
        opened.put(r.userId(), opened.getOrDefault(r.userId(), 0) + 1);
        Object credit = ((Map<?, ?>) chest[1]).get("chest_credit");
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("type", "0");
        result.put("now_credit", String.valueOf(credit));
        result.put("all_credit", String.valueOf(gain(r.userId(), credit)));
        return CampusServer.ok("chestCredit", result);
    }

    /** The next level's credit, "-1" at the highest. */
    private String nextCredit(int level) {
        List<Map<String, Object>> all = server.content.list("levels");
        return level + 1 < all.size() ? String.valueOf(all.get(level + 1).get("credit")) : "-1";
    }

    /** The user's level, its honorary title (the one worn, else the level's), the credits earned and the next level's credit. */
    Map<String, Object> level(String userId) {
        int level = levels.getOrDefault(userId, 0);
        List<Map<String, Object>> all = server.content.list("levels");
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("level", all.isEmpty() ? "1" : String.valueOf(all.get(level).get("level")));
        info.put("add_credit_sum", String.valueOf(earned(userId)));
        info.put("next_level_credit", nextCredit(level));
        if (!all.isEmpty()) {
            info.put("honorary_title", server.commodities.worn.getOrDefault(userId, String.valueOf(all.get(level).get("honorary_title"))));
        }
        return info;
    }

    private Map<String, Object> manage(String userId) {
        Map<String, Object> manage = new LinkedHashMap<String, Object>();
        manage.put("all_credit", String.valueOf(server.commodities.balance(userId)));
        manage.putAll(level(userId));
        manage.put("own_gift_sum", String.valueOf(server.commodities.received(userId)));
        manage.put("chest_sum", String.valueOf(opened.getOrDefault(userId, 0)));
        // The crushes on the user (Social), the praises of her space and her place in the praise rank
        // (Ranks): the stand-in keeps no past ranks, so her best place is her place now.
        manage.put("relation_sum", String.valueOf(server.social.admirers(userId)));
        manage.put("praise_sum", String.valueOf(server.visits.praised(userId)));
        manage.put("best_praise_rank", server.ranks.praiseRank(userId));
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
