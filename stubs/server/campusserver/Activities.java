/*
 * Part of the campus server stand-in (see CampusServer): the campus activities, content that
 * only the operators make, read from the data file's "activities" (Content), each in the shape
 * of model.server.campus.ActivityNewInfo with an activity's description and address. It serves
 * them as the app's lists ask (CampusApiPaths.newActivity*: current ones with their count per
 * level, one level's pages, past ones, a search by name) and one activity's information and
 * realtime info and its players; what users do there (praise, enroll, quit, vote) is kept here and
 * changes later answers. A beauty contest's entries are the photo messages sent to its group
 * (Spaces, message type 1712), voted for like players. An activity with "voteGifts" takes gifts
 * sent to a player as votes; one with "voteAllowance" gives each user that many votes. An
 * activity's "logo" (the list's thumb and the banner's advert) is served at /activities/<name> (picture).
 */
package campusserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class Activities {

    private final CampusServer server;
    /** By activity id: the users who praised it, and those who joined it. */
    private final Map<String, Set<String>> praises = new LinkedHashMap<String, Set<String>>();
    private final Map<String, Set<String>> joined = new LinkedHashMap<String, Set<String>>();
    /** When each user joined, by activity id and user id. */
    private final Map<String, String> enterTimes = new LinkedHashMap<String, String>();
    /** By result (a message of type 1710 in the activity's group): the users named in it. */
    private final Map<String, Set<String>> named = new LinkedHashMap<String, Set<String>>();
    /** By player record (activity id _ user id): the users who voted for that player. */
    final Map<String, Set<String>> votes = new LinkedHashMap<String, Set<String>>();

    Activities(CampusServer server) {
        this.server = server;
        String lists = "/#user_id#/campus/newactivity/";
        server.route("GET", lists + "home", true, r -> page(r, current(null, null), false));
        server.route("GET", lists + "list", true, this::byLevel);
        // A level's page for a picked place (obj_id: the province, city or school group that the switch picked; "0", one's own) holds that place's activities ("placeId").
        server.route("GET", lists + "level", true, r -> page(r, current(r.param("level"), r.param("obj_id")), true));
        server.route("GET", lists + "old", true, r -> page(r, past(), true));
        server.route("GET", lists + "search", true, this::search);
        String one = "/#user_id#/campus/activity/#group_id#/#activity_id#";
        server.route("GET", one + "/information", true, this::information);
        server.route("GET", one + "/realtime_info", true, r -> activity(r) == null ? missing()
                : CampusServer.ok("realtimeInfo", realtime(activity(r), r.userId())));
        server.route("POST", "/#user_id#/campus/activity/praise/#activity_id#", true, this::praise);
        // ApiEndpoint.CampusActivityCreate: the caller enrolls ("2", entered; status 3 if already).
        server.route("POST", one, true, this::join);
        // ApiEndpoint.CampusActivityQuitDelete: a player's enrolment is taken back (6 if none).
        server.route("DELETE", one + "/quit", true, this::quit);
        // ApiEndpoint.CampusActivityCompeteUsersQuery: the players, as CompeteUser.
        server.route("GET", "/#user_id#/campus/activity/#school_group_id#/#activity_id#/compete/users", true, this::players);
        // ApiEndpoint.CampusActivityVoteCreate: one vote a user for a player; answers the player's votes.
        server.route("POST", "/#user_id#/campus/activity/#school_group_id#/#activity_id#/vote/#activity_record_id#", true, this::vote);
        // ApiEndpoint.CampusActivityVoteInfoQuery: the caller's votes left (UserVoteInfoes).
        server.route("GET", "/#user_id#/campus/activity/#school_group_id#/#activity_id#/voteinfo", true, this::voteInfo);
        // CampusApiPaths.activityUsersByGroup: the players and entrants, as the results' pick lists them.
        server.route("GET", one + "/users", true, this::users);
        // CampusApiPaths.activityResult / activityResultByOther: the users named in one of the
        // activity's results (ActActivityResult posts each as a message of type 1710 to its group), naming one.
        server.route("GET", "/#user_id#/campus/activity/#activity_id#/#message_id#/result", true, r -> result(r, false));
        server.route("POST", "/#user_id#/campus/activity/#activity_id#/#message_id#/#other_user_id#/result", true, r -> result(r, true));
        // CampusApiPaths.myspaceBeauty: the photos sent to a beauty contest's group, as its entries;
        // myspaceTypeInfo: one entrant's photos there.
        server.route("GET", "/#user_id#/campus/myspace/#group_id#/beauty", true, this::beauties);
        server.route("GET", "/#user_id#/campus/myspace/#message_type#/#group_id#/#other_user_id#/info", true, r -> CampusServer.ok("myspace",
                entries(server.content.find("activities", "groupId", r.var("group_id")), r.var("other_user_id"), r.userId(), false)));
    }

    /** The activity named by the path's group_id (or, if given, activity_id), or null. */
    Map<String, Object> activity(Request r) {
        String id = r.var("activity_id");
        Map<String, Object> found = id == null || "0".equals(id) ? null : server.content.find("activities", "id", id);
        return found != null ? found : server.content.find("activities", "groupId", r.var("group_id"));
    }

    static Map<String, Object> missing() {
        return CampusServer.fail(Spaces.NOT_FOUND, "no such activity");
    }

    private static long end(Map<String, Object> a) {
        return ((Number) a.get("endTime")).longValue();
    }

    /** The activities not yet over, of one level and of one place when given. */
    private List<Map<String, Object>> current(String level, String place) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : server.content.list("activities")) {
            if (end(a) > System.currentTimeMillis() && (level == null || level.equals(String.valueOf(a.get("level"))))
                    && (place == null || "0".equals(place) || place.equals(String.valueOf(a.get("placeId"))))) {
                found.add(a);
            }
        }
        return found;
    }

    private List<Map<String, Object>> past() {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : server.content.list("activities")) {
            if (end(a) <= System.currentTimeMillis()) {
                found.add(a);
            }
        }
        return found;
    }

    /** GET /activities/<name>: the logo that an activity's "logo" names, a plain solid 320x120 PNG. */
    void picture(HttpExchange ex, String name) throws IOException {
        for (Map<String, Object> a : server.content.list("activities")) {
            if (String.valueOf(a.get("logo")).endsWith("/activities/" + name)) {
                BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(0x7f3fbf));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.size());
                ex.getResponseBody().write(png.toByteArray());
                ex.getResponseBody().close();
                return;
            }
        }
        CampusServer.send(ex, 404, null);
    }

    /** An activity as a list shows it (ActivityNewInfo), with its praises so far. */
    private Map<String, Object> listed(Map<String, Object> a) {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        for (String key : new String[]{"id", "groupId", "name", "typeName", "level", "template", "type", "attribute", "startTime", "endTime", "logo"}) {
            info.put(key, a.get(key));
        }
        info.put("praiseCount", users(praises, a).size());
        return info;
    }

    private static Set<String> users(Map<String, Set<String>> byActivity, Map<String, Object> a) {
        return byActivity.computeIfAbsent(String.valueOf(a.get("id")), k -> new LinkedHashSet<String>());
    }

    /** Page "index" of the activities ("limit" a page, all at once when unpaged) as activityNewInfoes. */
    private Map<String, Object> page(Request r, List<Map<String, Object>> all, boolean paged) {
        int index = paged ? r.intParam("index", 0) : 0;
        int end = paged ? Math.min(all.size(), index + r.intParam("limit", 12)) : all.size();
        List<Object> infoes = new ArrayList<Object>();
        for (int i = Math.min(index, end); i < end; i++) {
            infoes.add(listed(all.get(i)));
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("infoes", infoes);
        page.put("index", String.valueOf(end));
        page.put("all", String.valueOf(end >= all.size()));
        return CampusServer.ok("activityNewInfoes", page);
    }

    /** The current activities with their count per level ("map"). */
    private Map<String, Object> byLevel(Request r) {
        List<Map<String, Object>> all = current(null, null);
        Map<String, Object> body = page(r, all, false);
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Map<String, Object> a : all) {
            counts.merge(String.valueOf(a.get("level")), 1, Integer::sum);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> page = (Map<String, Object>) body.get("activityNewInfoes");
        page.put("map", counts);
        return body;
    }

    private Map<String, Object> search(Request r) {
        String name = r.param("name") == null ? "" : r.param("name").toLowerCase();
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : server.content.list("activities")) {
            if (String.valueOf(a.get("name")).toLowerCase().contains(name)) {
                found.add(a);
            }
        }
        return page(r, found, true);
    }

    /** ActivityRealtimeInfo: joined users, whether the caller joined, praises, the group's messages and photos. */
    private Map<String, Object> realtime(Map<String, Object> a, String userId) throws Exception {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("user_sum", String.valueOf(users(joined, a).size()));
        info.put("enter_flag", String.valueOf(users(joined, a).contains(userId)));
        info.put("praise_count", String.valueOf(users(praises, a).size()));
        info.put("praise_flag", String.valueOf(users(praises, a).contains(userId)));
        // The messages sent to the activity's group, and those of them that hold a photo (SyncFile type 3).
        List<Map<String, Object>> messages = server.spaces.of(String.valueOf(a.get("groupId")), null);
        int photos = 0;
        for (Map<String, Object> m : messages) {
            photos += holdsPhoto(m) ? 1 : 0;
        }
        info.put("message_count", String.valueOf(messages.size()));
        info.put("image_count", String.valueOf(photos));
        if (a.get("showMessageFlag") != null) { // a beauty contest's spokesperson call (data file)
            info.put("show_message_flag", String.valueOf(a.get("showMessageFlag")));
        }
        if (a.get("voteStartTime") != null) { // a beauty contest's vote time (data file)
            info.put("vote_start_time", String.valueOf(a.get("voteStartTime")));
            info.put("vote_end_time", String.valueOf(a.get("voteEndTime")));
        }
        return info;
    }

    /** ActivityInfo: the activity with its realtime info. */
    private Map<String, Object> information(Request r) throws Exception {
        Map<String, Object> a = activity(r);
        if (a == null) {
            return missing();
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("id", String.valueOf(a.get("id")));
        info.put("group_id", String.valueOf(a.get("groupId")));
        // The group that the detail page enrolls in and reads the realtime info of.
        info.put("school_group_id", String.valueOf(a.get("groupId")));
        info.put("name", a.get("name"));
        info.put("type_name", a.get("typeName"));
        info.put("description", a.get("description"));
        info.put("address", a.get("address"));
        info.put("logo", a.get("logo"));
        info.put("type", a.get("type"));
        info.put("template", String.valueOf(a.get("template")));
        info.put("attribute", String.valueOf(a.get("attribute")));
        info.put("start_time", String.valueOf(a.get("startTime")));
        info.put("end_time", String.valueOf(a.get("endTime")));
        info.put("realtimeInfo", realtime(a, r.userId()));
        return CampusServer.ok("info", info);
    }

    private Map<String, Object> join(Request r) {
        Map<String, Object> a = activity(r);
        if (a == null) {
            return missing();
        }
        if (!users(joined, a).add(r.userId())) {
            return CampusServer.fail("3", "already enrolled");
        }
        enterTimes.put(a.get("id") + "/" + r.userId(), CampusServer.now());
        return CampusServer.ok("response", "2");
    }

    private Map<String, Object> quit(Request r) {
        Map<String, Object> a = activity(r);
        if (a == null) {
            return missing();
        }
        return users(joined, a).remove(r.userId()) ? CampusServer.ok() : CampusServer.fail("6", "not enrolled");
    }

    private Map<String, Object> players(Request r) {
        Map<String, Object> a = server.content.find("activities", "id", r.var("activity_id"));
        if (a == null) {
            return missing();
        }
        List<Object> players = new ArrayList<Object>();
        for (String id : users(joined, a)) {
            Map<String, Object> player = new LinkedHashMap<String, Object>();
            player.put("id", a.get("id") + "_" + id);
            player.put("user_id", id);
            player.put("user_name", server.accounts.users.get(id).get("name"));
            player.put("enter_time", enterTimes.get(a.get("id") + "/" + id));
            // One vote a voter, and the votes of the gifts sent to the player for the activity ("voteGifts"): Contests.votes.
            player.put("vote_count", String.valueOf(server.contests.votes(a, id)));
            players.add(player);
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("users", players);
        page.put("all", "true");
        return CampusServer.ok("competeUsers", page);
    }

    private Map<String, Object> vote(Request r) {
        Map<String, Object> a = server.content.find("activities", "id", r.var("activity_id"));
        a = a != null ? a : server.content.find("contests", "id", r.var("activity_id"));
        // A contest's player, named by his record (activity_user_id), is kept as an activity's player.
        String contestant = a == null ? null : server.contests.contestant(a, r.var("activity_record_id"));
        String record = contestant == null ? r.var("activity_record_id") : a.get("id") + "_" + contestant;
        if (a == null || contestant == null && !users(joined, a).contains(record.substring(record.indexOf('_') + 1)) && !photos(a, null).containsKey(record)) {
            return missing();
        }
        Set<String> voters = votes.computeIfAbsent(record, k -> new LinkedHashSet<String>());
        if (a.get("voteAllowance") != null && votesLeft(a, r.userId()) <= 0) {
            return CampusServer.fail("67", "no votes left");
        }
        if (!voters.add(r.userId())) {
            return CampusServer.fail("3", "already voted");
        }
        return CampusServer.ok("response", String.valueOf(voters.size()));
    }

    /** The votes that the user has left in the activity: its allowance less the players and entries she voted for. */
    private int votesLeft(Map<String, Object> a, String userId) {
        Set<String> entries = photos(a, null).keySet();
        int cast = 0;
        for (Map.Entry<String, Set<String>> e : votes.entrySet()) {
            cast += (e.getKey().startsWith(a.get("id") + "_") || entries.contains(e.getKey())) && e.getValue().contains(userId) ? 1 : 0;
        }
        return Integer.parseInt(String.valueOf(a.get("voteAllowance"))) - cast;
    }

    private Map<String, Object> voteInfo(Request r) {
        Map<String, Object> a = server.content.find("activities", "id", r.var("activity_id"));
        if (a == null || a.get("voteAllowance") == null) {
            return missing();
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("rest_vote_count", String.valueOf(votesLeft(a, r.userId())));
        info.put("infoes", new ArrayList<Object>());
        return CampusServer.ok("userVoteInfoes", info);
    }

    /** Whether a message's content holds a photo: an item of type 7 whose file is of type 3. */
    private static boolean holdsPhoto(Map<String, Object> message) throws Exception {
        Object content = ((Map<?, ?>) message.get("content")).get("content");
        for (Object item : content instanceof List ? (List<?>) content : List.of()) {
            Object file = "7".equals(String.valueOf(((Map<?, ?>) item).get("type"))) ? ((Map<?, ?>) item).get("object_data") : null;
            if (file != null && "3".equals(String.valueOf(CampusServer.JSON.readValue(file.toString(), Map.class).get("type")))) {
                return true;
            }
        }
        return false;
    }

    /** A beauty contest's entries: the photo messages (type 1712) in its group, of one publisher when given, by id. */
    private Map<String, Map<String, Object>> photos(Map<String, Object> a, String publisherId) {
        Map<String, Map<String, Object>> photos = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> m : a == null ? List.<Map<String, Object>>of() : server.spaces.of(String.valueOf(a.get("groupId")), "1712")) {
            if (publisherId == null || publisherId.equals(((Map<?, ?>) m.get("content")).get("publisher"))) {
                photos.put(String.valueOf(m.get("message")), m);
            }
        }
        return photos;
    }

    @SuppressWarnings("unchecked")
    /** Myspace: the entries, each with its record id (messageInfo 39) and votes (38), most votes first when asked. */
    private Map<String, Object> entries(Map<String, Object> a, String publisherId, String viewerId, boolean byVotes) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Map<String, Object>> e : photos(a, publisherId).entrySet()) {
            Map<String, Object> entry = server.spaces.view(e.getValue(), viewerId, null);
            Map<String, String> info = new LinkedHashMap<String, String>();
            info.put("39", e.getKey());
            info.put("38", String.valueOf(votes.getOrDefault(e.getKey(), Set.of()).size()));
            entry.put("messageInfo", info);
            Map<String, Object> content = new LinkedHashMap<String, Object>((Map<String, Object>) entry.get("content"));
            content.put("create_time", content.get("time")); // the entry's enter time (CompeteUserProcessor)
            entry.put("content", content);
            list.add(entry);
        }
        if (byVotes) {
            list.sort((x, y) -> votes.getOrDefault(y.get("message"), Set.of()).size() - votes.getOrDefault(x.get("message"), Set.of()).size());
        }
        Map<String, Object> myspace = new LinkedHashMap<String, Object>();
        myspace.put("messages", list);
        return myspace;
    }

    /** Page "index" ("limit" a page) of the entries; the rank asked as "gender": 1 most votes, else newest. */
    private Map<String, Object> beauties(Request r) {
        Map<String, Object> myspace = entries(server.content.find("activities", "groupId", r.var("group_id")), null, r.userId(), "1".equals(r.param("gender")));
        @SuppressWarnings("unchecked")
        List<Object> all = (List<Object>) myspace.get("messages");
        int limit = r.intParam("limit", 15);
        int from = Math.min(r.intParam("index", 0) * limit, all.size());
        myspace.put("messages", new ArrayList<Object>(all.subList(from, Math.min(from + limit, all.size()))));
        return CampusServer.ok("myspace", myspace);
    }

    /** UserInfoes of the activity: the cards of the given users. */
    private Map<String, Object> cards(Map<String, Object> a, Set<String> ids) {
        List<Object> users = new ArrayList<Object>();
        for (String id : ids) {
            users.add(server.accounts.card(id));
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("activity_id", String.valueOf(a.get("id")));
        page.put("users", users);
        page.put("all", "true");
        return CampusServer.ok("users", page);
    }

    private Map<String, Object> users(Request r) {
        Map<String, Object> a = activity(r);
        if (a == null) {
            return missing();
        }
        Set<String> ids = new LinkedHashSet<String>(users(joined, a));
        for (Map<String, Object> m : photos(a, null).values()) {
            ids.add(String.valueOf(((Map<?, ?>) m.get("content")).get("publisher")));
        }
        return cards(a, ids);
    }

    /** A result's named users; with add, the other user is named there first (460 if already, 59 no such result). */
    private Map<String, Object> result(Request r, boolean add) {
        Map<String, Object> a = server.content.find("activities", "id", r.var("activity_id"));
        String message = r.var("message_id");
        if (a == null || !server.spaces.of(String.valueOf(a.get("groupId")), "1710").stream().anyMatch(m -> message.equals(m.get("message")))) {
            return CampusServer.fail("59", "no such result");
        }
        Set<String> users = named.computeIfAbsent(message, k -> new LinkedHashSet<String>());
        if (!add) {
            return cards(a, users);
        }
        if (!server.accounts.users.containsKey(r.var("other_user_id"))) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "no such user");
        }
        return users.add(r.var("other_user_id")) ? CampusServer.ok() : CampusServer.fail("460", "already named");
    }

    private Map<String, Object> praise(Request r) throws Exception {
        Map<String, Object> a = server.content.find("activities", "id", r.var("activity_id"));
        if (a == null) {
            return missing();
        }
        users(praises, a).add(r.userId());
        return CampusServer.ok("realtimeInfo", realtime(a, r.userId()));
    }
}
