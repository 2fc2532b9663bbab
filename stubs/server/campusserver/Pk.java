/*
 * Part of the campus server stand-in (see CampusServer): the PK challenges, content that only
 * the operators make, read from the data file's "pkAreas" (Content): each an id, its champion
 * (a UserInfo: id, name, sex, birthday), the champion's words, when it was set and when it
 * ends (where it gives no end, CHALLENGE_DAYS after the stand-in's start). They are
 * served as model.server.CompeteInfo space messages: the PK area (ApiEndpoint.PkAreaQuery, newest
 * first) and one challenge (PkCompeteQuery). A user sets a challenge by posting a message of type
 * 4000 to the home page (Spaces hands it on here and keeps it as the user's message, whose messageInfo
 * is the challenge's), which then lasts CHALLENGE_DAYS. A user who
 * enters (PkEnterCreate, with the photo and words posted and a stake) becomes the challenger;
 * votes (PkVoteCreate, one a user) and bets (PkBetCreate, one a user, on either player) are kept,
 * and a stake or bet is spent from the user's credit balance (Commodities; 96 when short);
 * messageInfo carries the state (1 status: 1 waiting, 2 competing, 3 over; 2 the credits in play,
 * the players' stakes and the bets; 3 whom the caller voted for; 4 and 5 whom the caller bet on
 * and how much; 7 when the challenger entered; 8 the time left; 11 the end).
 * A challenge takes comments as a space message does: Spaces keeps them under its id, and its
 * realtimeInfo counts them.
 */
package campusserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Pk {

    private final CampusServer server;
    /** By challenge id: the challenger's id and stake, and each voter's choice. */
    private final Map<String, String> challengers = new LinkedHashMap<String, String>();
    private final Map<String, String> stakes = new LinkedHashMap<String, String>();
    private final Map<String, String> entered = new LinkedHashMap<String, String>();
    private final Map<String, Map<String, String>> votes = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, Map<String, String[]>> bets = new LinkedHashMap<String, Map<String, String[]>>();
    /** By challenge id: the content items that its players posted (the challenger's, and a set challenge's own). */
    private final Map<String, List<Object>> items = new LinkedHashMap<String, List<Object>>();
    /** The challenges that users set, oldest first, in the data file's shape. */
    private final List<Map<String, Object>> set = new ArrayList<Map<String, Object>>();
    private static final long CHALLENGE_DAYS = 3;

    Pk(CampusServer server) {
        this.server = server;
        for (Map<String, Object> c : server.content.list("pkAreas")) {
            c.putIfAbsent("endTime", System.currentTimeMillis() + CHALLENGE_DAYS * 24 * 3600 * 1000);
        }
        server.route("GET", "/#user_id#/pk/#compete_id#/area", true, this::area);
        server.route("GET", "/#user_id#/pk/#compete_id#", true, r -> challenge(r.var("compete_id")) == null ? missing()
                : CampusServer.ok("competeInfo", view(challenge(r.var("compete_id")), r.userId())));
        server.route("POST", "/#user_id#/pk/#compete_id#/enter", true, this::enter);
        server.route("POST", "/#user_id#/pk/#compete_id#/#vote_user_id#/vote", true, this::vote);
        server.route("POST", "/#user_id#/pk/#compete_id#/#bet_user_id#/bet", true, this::bet);
    }

    private Map<String, Object> challenge(String id) {
        for (Map<String, Object> c : set) {
            if (id.equals(c.get("id"))) {
                return c;
            }
        }
        return server.content.find("pkAreas", "id", id);
    }

    private List<Map<String, Object>> all() {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(server.content.list("pkAreas"));
        all.addAll(set);
        return all;
    }

    /** The players of the challenges who are users, each with the votes received as "score", the most first (rank type 6, in Ranks). */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> mostVoted() {
        Map<String, Map<String, Object>> players = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> c : all()) {
            String id = String.valueOf(c.get("id"));
            for (String player : Arrays.asList(String.valueOf(((Map<String, Object>) c.get("champion")).get("id")), challengers.get(id))) {
                if (server.accounts.users.containsKey(player)) {
                    players.computeIfAbsent(player, k -> new LinkedHashMap<String, Object>(server.accounts.users.get(k))).putIfAbsent("score", 0);
                }
            }
            for (String votedFor : votes.getOrDefault(id, new LinkedHashMap<String, String>()).values()) {
                if (players.containsKey(votedFor)) {
                    players.get(votedFor).put("score", (Integer) players.get(votedFor).get("score") + 1);
                }
            }
        }
        List<Map<String, Object>> ranked = new ArrayList<Map<String, Object>>(players.values());
        ranked.sort((a, b) -> (Integer) b.get("score") - (Integer) a.get("score"));
        return ranked;
    }

    /** Spends the stake from the user's balance; false when it is short. */
    private boolean spend(String userId, String stake) {
        long balance = server.commodities.balance(userId);
        long amount = stake == null ? 0 : Long.parseLong(stake);
        if (balance < amount) {
            return false;
        }
        server.commodities.balances.put(userId, balance - amount);
        return true;
    }

    /** The caller's posted content items, the words marked as the caller's. */
    @SuppressWarnings("unchecked")
    private static List<Object> posted(Request r) throws Exception {
        Map<String, Object> message = r.json();
        Object body = message == null ? null : message.get("content");
        List<Object> posted = body instanceof Map && ((Map<String, Object>) body).get("content") instanceof List
                ? (List<Object>) ((Map<String, Object>) body).get("content") : new ArrayList<Object>();
        for (Object item : posted) {
            if (item instanceof Map && "0".equals(String.valueOf(((Map<String, Object>) item).get("type")))) {
                ((Map<String, Object>) item).put("item", r.userId());
            }
        }
        return posted;
    }

    /** A challenge that the caller sets (a home page message of type 4000, from Spaces): its answer. */
    Map<String, Object> setChallenge(Request r) throws Exception {
        if (!spend(r.userId(), r.param("bet_score"))) {
            return CampusServer.fail(Commodities.NOT_ENOUGH_CREDIT, "not enough credit");
        }
        Map<String, Object> champion = new LinkedHashMap<String, Object>();
        champion.put("id", r.userId());
        champion.put("name", r.user.get("name"));
        champion.put("avatar", r.user.get("avatar"));
        champion.put("sex", String.valueOf(server.profiles.gender(r.userId())));
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("id", server.nextId());
        c.put("champion", champion);
        long now = System.currentTimeMillis();
        c.put("time", now);
        c.put("endTime", now + CHALLENGE_DAYS * 24 * 3600 * 1000);
        c.put("stake", r.param("bet_score"));
        items.put((String) c.get("id"), posted(r));
        set.add(c);
        return CampusServer.ok("competeInfo", view(c, r.userId()));
    }

    /** The challenge as the space message that takes its comments (Spaces); null for none. */
    Map<String, Object> message(String id) {
        return challenge(id) == null ? null : view(challenge(id), null);
    }

    /** A set challenge's state (its messageInfo) as the caller sees it; null for none. */
    Object state(String id, String caller) {
        return challenge(id) == null ? null : view(challenge(id), caller).get("messageInfo");
    }

    private static Map<String, Object> missing() {
        return CampusServer.fail(Spaces.NOT_FOUND, "no such challenge");
    }

    private Map<String, Object> area(Request r) {
        List<Object> infos = new ArrayList<Object>();
        for (Map<String, Object> c : all()) {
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
        content.put("name", champion.get("name"));
        content.put("avatar", champion.get("avatar"));
        // A type 25 item names the champion, whose items are told from the challenger's by it.
        Map<String, Object> named = new LinkedHashMap<String, Object>();
        named.put("type", "25");
        named.put("item", champion.get("id"));
        List<Object> all = new ArrayList<Object>(Arrays.asList(named));
        if (c.get("text") != null) {
            all.add(words);
        }
        all.addAll(items.getOrDefault(id, new ArrayList<Object>()));
        content.put("content", all);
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
        state.put("2", String.valueOf(inPlay(c)));
        state.put("8", String.valueOf(Math.max(0, end - System.currentTimeMillis())));
        state.put("11", String.valueOf(end));
        if (byVoter.containsKey(caller)) {
            state.put("3", byVoter.get(caller));
        }
        if (challenger != null) {
            state.put("7", entered.get(id));
        }
        String[] bet = bets.getOrDefault(id, new LinkedHashMap<String, String[]>()).get(caller);
        if (bet != null) {
            state.put("4", bet[0]);
            state.put("5", bet[1]);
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
        info.put("realtimeInfo", server.spaces.view(info, caller, null).get("realtimeInfo")); // its comments' count, as a space message's
        return info;
    }

    private Map<String, Object> enter(Request r) throws Exception {
        String id = r.var("compete_id");
        if (challenge(id) == null) {
            return missing();
        }
        if (challengers.containsKey(id)) {
            return CampusServer.fail("1", "the challenge has a challenger");
        }
        if (!spend(r.userId(), r.param("bet_score"))) {
            return CampusServer.fail(Commodities.NOT_ENOUGH_CREDIT, "not enough credit");
        }
        items.computeIfAbsent(id, k -> new ArrayList<Object>()).addAll(posted(r));
        challengers.put(id, r.userId());
        stakes.put(id, r.param("bet_score"));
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

    /** The credits in play in the challenge: the champion's stake where a user set it, the challenger's, and the bets. */
    private long inPlay(Map<String, Object> c) {
        String id = String.valueOf(c.get("id"));
        List<String> amounts = new ArrayList<String>(Arrays.asList((String) c.get("stake"), stakes.get(id)));
        for (String[] bet : bets.getOrDefault(id, new LinkedHashMap<String, String[]>()).values()) {
            amounts.add(bet[1]);
        }
        long total = 0;
        for (String amount : amounts) {
            total += amount == null ? 0 : Long.parseLong(amount);
        }
        return total;
    }

    /** A bet on one of the players while the challenge runs; answers the credits then in play. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> bet(Request r) {
        String id = r.var("compete_id");
        Map<String, Object> c = challenge(id);
        String on = r.var("bet_user_id");
        if (c == null || !(on.equals(((Map<String, Object>) c.get("champion")).get("id")) || on.equals(challengers.get(id)))) {
            return missing();
        }
        Map<String, String[]> byUser = bets.computeIfAbsent(id, k -> new LinkedHashMap<String, String[]>());
        if (byUser.containsKey(r.userId())) {
            return CampusServer.fail("1", "already bet");
        }
        if (!spend(r.userId(), r.param("bet_score"))) {
            return CampusServer.fail(Commodities.NOT_ENOUGH_CREDIT, "not enough credit");
        }
        byUser.put(r.userId(), new String[]{on, r.param("bet_score")});
        return CampusServer.ok("response", String.valueOf(inPlay(c)));
    }
}
