/*
 * Part of the campus server stand-in (see CampusServer): the games' score charts. The app posts no
 * scores: the games report them to their own server, which is not here, so the scores are the data
 * file's "gameScores", each a game's rank list ("rankType", as the game's item in "applications"
 * names it), a player's "mobile" and "score"; a player counts once signed up. From them come the
 * game center's record row (the top score, the players' count and the top player, on
 * /campus/application), the chart of all players (ApiEndpoint.CampusRankQuery with the game's rank
 * type, in Ranks) and the friends' chart (CampusApiPaths.wordFriend: the caller and the caller's
 * friends, as GameRanks), highest score first, paged by "index" and "limit".
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Games {

    private final CampusServer server;

    Games(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/campus/word/friend", true, this::friends);
    }

    /** The signed-up players of one rank list, highest score first: each the user with his "score". */
    List<Map<String, Object>> players(String rankType) {
        List<Map<String, Object>> players = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> score : server.content.list("gameScores")) {
            for (Map<String, Object> user : server.accounts.users.values()) {
                if (String.valueOf(score.get("rankType")).equals(rankType) && String.valueOf(score.get("mobile")).equals(user.get("mobile"))) {
                    Map<String, Object> player = new LinkedHashMap<String, Object>(user);
                    player.put("score", Integer.parseInt(String.valueOf(score.get("score"))));
                    players.add(player);
                }
            }
        }
        players.sort((a, b) -> (Integer) b.get("score") - (Integer) a.get("score"));
        return players;
    }

    /** A game of the data file with its record: the top score, the players' count and the top player (a JSON text). */
    Map<String, Object> withRecord(Map<String, Object> app) throws Exception {
        List<Map<String, Object>> players = players(String.valueOf(app.get("rankType")));
        Map<String, Object> game = new LinkedHashMap<String, Object>(app);
        game.put("userCount", String.valueOf(players.size()));
        if (!players.isEmpty()) {
            game.put("maxScore", String.valueOf(players.get(0).get("score")));
            game.put("entity", CampusServer.JSON.writeValueAsString(user(players.get(0))));
        }
        return game;
    }

    private Map<String, Object> friends(Request r) {
        List<Object> ranks = new ArrayList<Object>();
        int limit = r.intParam("limit", 20);
        int index = r.intParam("index", 0);
        int self = 0;
        for (Map<String, Object> player : players(r.param("type"))) {
            String id = String.valueOf(player.get("id"));
            if (id.equals(r.userId()) || server.social.friends(r.userId(), id)) {
                if (id.equals(r.userId())) {
                    self = ranks.size() + 1;
                }
                Map<String, Object> rank = new LinkedHashMap<String, Object>();
                rank.put("user_id", id);
                rank.put("score", String.valueOf(player.get("score")));
                rank.put("update_time", player.get("time"));
                rank.put("entity", user(player));
                ranks.add(rank);
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("ranks", new ArrayList<Object>(ranks.subList(Math.min(index, ranks.size()), Math.min(index + limit, ranks.size()))));
        page.put("self_rank", self);
        page.put("index", String.valueOf(Math.min(index + limit, ranks.size())));
        return CampusServer.ok("gameRanks", page);
    }

    private Map<String, Object> user(Map<String, Object> player) {
        String id = String.valueOf(player.get("id"));
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("id", id);
        user.put("name", player.get("name"));
        user.put("avatar", player.get("avatar"));
        user.put("gender", String.valueOf(server.profiles.gender(id)));
        return user;
    }
}
