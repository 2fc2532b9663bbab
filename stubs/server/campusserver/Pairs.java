/*
 * Part of the campus server stand-in (see CampusServer): the pair area (ActCampusLoveArea). A ball
 * is a user's space message of type 14 (posted through Spaces); the ball area
 * (ApiEndpoint.MyspaceTypeAreaQuery with type 14) lists the balls that nobody has caught, newest
 * first. Another user catches one by rushing it (a comment on the ball, through Spaces: the first
 * rush of another user catches it, which the answer's messageInfo 20, the pair tag, tells; a ball
 * carries as its viewer sees it 19, caught by the viewer, and 21, still open to rush), then posts
 * the pair's message (CampusApiPaths.breakMessage, with the catcher's own message; an open ball is
 * caught by it at once), which makes a pair: a space message of type 13 whose owner is the ball's
 * and whose otherUsers are the two, listed by the pair area (type 13, newest first) and ranked by
 * the praises it received (ApiEndpoint.CampusRankMessageQuery type 8, most first, as
 * model.server.campus.MessageRanks); the users in most pairs are ranked in Ranks. The poster
 * of a ball rolls a number in the range that the data file's "pairNumbers" gives
 * (CampusApiPaths.myspaceWord, type 2: "min,max"; other types answer 404).
 */
package campusserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Pairs {

    private final CampusServer server;

    Pairs(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/myspace/#message_type#/area", true, this::area);
        server.route("POST", "/#user_id#/myspace/#message_id#/break", true, this::catchBall);
        server.visitorRoute("/#user_id#/campus/rank/message", this::rank);
        server.route("GET", "/#user_id#/myspace/word", true, this::numbers);
    }

    private Map<String, Object> numbers(Request r) throws Exception {
        Map<String, Object> range = server.content.find("pairNumbers", "type", r.param("type"));
        if (range == null) {
            throw new CampusServer.HttpError(404);
        }
        Map<String, Object> word = new LinkedHashMap<String, Object>();
        word.put("message", range.get("min") + "," + range.get("max"));
        return CampusServer.ok("wordMessage", word);
    }

    private List<Map<String, Object>> open(String messageType) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : server.spaces.ofType(messageType)) {
            if (!m.containsKey("caught_by")) {
                list.add(0, m);
            }
        }
        return list;
    }

    private Map<String, Object> area(Request r) {
        return CampusServer.ok("area", server.spaces.page(r, open(r.var("message_type")), "infos"));
    }

    private Map<String, Object> user(String id) {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("id", id);
        info.put("name", server.accounts.users.get(id).get("name"));
        info.put("avatar", server.accounts.users.get(id).get("avatar"));
        info.put("sex", String.valueOf(server.profiles.gender(id)));
        return info;
    }

    /** A ball's view with its pair flags (messageInfo 19, 21) as the viewer sees them. */
    @SuppressWarnings("unchecked")
    Map<String, Object> flags(Map<String, Object> view, Map<String, Object> ball, String viewerId) {
        Map<String, Object> info = view.get("messageInfo") instanceof Map ? (Map<String, Object>) view.get("messageInfo") : new LinkedHashMap<String, Object>();
        info.put("19", String.valueOf(viewerId.equals(ball.get("caught_by"))));
        info.put("21", String.valueOf(!ball.containsKey("caught_by")));
        view.put("messageInfo", info);
        return info;
    }

    /** A rush (a comment on the ball) by another user catches an open ball; messageInfo 20 says whether. */
    void rush(Map<String, Object> ball, String userId, Map<String, Object> view) {
        boolean catches = !ball.containsKey("caught_by") && !userId.equals(ball.get("owner"));
        if (catches) {
            ball.put("caught_by", userId);
        }
        flags(view, ball, userId).put("20", String.valueOf(catches));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> catchBall(Request r) throws Exception {
        Map<String, Object> ball = null;
        for (Map<String, Object> m : server.spaces.ofType("14")) {
            Object catcher = m.containsKey("pair") ? null : m.getOrDefault("caught_by", r.userId());
            ball = r.var("message_id").equals(m.get("message")) && r.userId().equals(catcher) ? m : ball;
        }
        if (ball == null) {
            return CampusServer.fail(Spaces.NOT_FOUND, "no such ball");
        }
        String owner = (String) ball.get("owner");
        if (owner.equals(r.userId())) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "own ball");
        }
        Map<String, Object> pair = r.json() == null ? new LinkedHashMap<String, Object>() : r.json();
        Map<String, Object> body = pair.get("content") instanceof Map ? (Map<String, Object>) pair.get("content") : new LinkedHashMap<String, Object>();
        body.put("time", CampusServer.now());
        body.put("publisher", r.userId());
        body.put("name", r.user.get("name"));
        pair.put("content", body);
        pair.put("owner", owner);
        pair.put("space_type", "0");
        pair.put("message_type", "13");
        pair.put("otherUsers", Arrays.asList(user(owner), user(r.userId())));
        ball.put("caught_by", r.userId());
        ball.put("pair", server.spaces.add(pair).get("message"));
        return CampusServer.ok("spacemessage", server.spaces.view(pair, r.userId(), null));
    }

    /** The users in pairs, the most pairs first: each the user with his pairs' count as "score" (rank type 7, in Ranks). */
    List<Map<String, Object>> mostPaired() {
        Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> pair : open("13")) {
            for (Object other : (List<?>) pair.get("otherUsers")) {
                Map<String, Object> user = users.computeIfAbsent(String.valueOf(((Map<?, ?>) other).get("id")),
                        id -> new LinkedHashMap<String, Object>(server.accounts.users.get(id)));
                user.put("score", (Integer) user.getOrDefault("score", 0) + 1);
            }
        }
        List<Map<String, Object>> ranked = new ArrayList<Map<String, Object>>(users.values());
        ranked.sort((a, b) -> (Integer) b.get("score") - (Integer) a.get("score"));
        return ranked;
    }

    /** The pairs' rank (the double rank's type 8); another type is the hot-message rank (Ranks). */
    private Map<String, Object> rank(Request r) {
        if (!"8".equals(r.param("type"))) {
            return server.ranks.messages(r);
        }
        List<Map<String, Object>> pairs = open("13");
        pairs.sort((a, b) -> server.spaces.praisesOf(b).size() - server.spaces.praisesOf(a).size());
        int limit = r.intParam("limit", 20);
        int index = r.intParam("index", 0);
        List<Object> messages = new ArrayList<Object>();
        for (int i = index * limit; i < pairs.size() && messages.size() < limit; i++) {
            messages.add(server.spaces.view(pairs.get(i), r.userId(), null));
        }
        Map<String, Object> ranks = new LinkedHashMap<String, Object>();
        ranks.put("messages", messages);
        ranks.put("type", r.param("type"));
        ranks.put("sum", String.valueOf(pairs.size()));
        return CampusServer.ok("messageRanks", ranks);
    }
}
