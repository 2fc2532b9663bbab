/*
 * Part of the campus server stand-in (see CampusServer): space messages (posts), their comments
 * and praises, and the pages that list them (own space, another user's space, the campus home).
 * A message is kept as the JSON the app posted, with the server's id, owner and time added.
 */
package campusserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;

class Spaces {

    /** Status the app reads as "space message does not exist". */
    static final String NOT_FOUND = "19";
    /** Status the app reads as "no permission". */
    static final String NO_PERMISSION = "6";

    private final CampusServer server;
    /** Messages by id, oldest first. */
    private final Map<String, Map<String, Object>> messages = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, Set<String>> praises = new LinkedHashMap<String, Set<String>>();
    /** How often each message was shared (to the sharer's space or to friends), by message id. */
    private final Map<String, Integer> shares = new LinkedHashMap<String, Integer>();
    /** Who dug each message, by message id. */
    private final Map<String, Set<String>> diggers = new LinkedHashMap<String, Set<String>>();
    /** Who shared each message, by message id. */
    private final Map<String, Set<String>> sharers = new LinkedHashMap<String, Set<String>>();
    /** How often each topic's detail was read (its comments' first page asked), by message id. */
    private final Map<String, Integer> reads = new LinkedHashMap<String, Integer>();

    Spaces(CampusServer server) {
        this.server = server;
        // A message goes to the space named by space_owner_id or group_id (a campus space),
        // else to the poster's own; MyspacePageCreate also puts it on the home page.
        server.route("POST", "/#user_id#/myspace", true, this::create);
        server.route("POST", "/#user_id#/myspace/personal", true, this::create);
        server.route("POST", "/#user_id#/myspace/page", true, this::create);
        server.route("POST", "/#user_id#/myspace/#space_owner_id#/personal", true, this::create);
        server.route("POST", "/#user_id#/myspace/friend/#friend_record_id#/#space_owner_id#", true, this::create);
        server.route("POST", "/#user_id#/campus/myspace/#group_id#", true, this::create);
        server.route("GET", "/#user_id#/campus/myspace/#group_id#/#message_type#", true,
                r -> space(r, r.var("group_id"), r.var("message_type")));
        server.route("GET", "/#user_id#/campus/myspace/message/#message_type#", true, r -> space(r, null, r.var("message_type")));
        server.visitorRoute("/#user_id#/campus/myspace/#other_user_id#/personal/#message_type#",
                r -> space(r, r.var("other_user_id"), r.var("message_type")));
        server.route("DELETE", "/#user_id#/campus/myspace/#group_id#/#message_id#", true, this::delete);
        server.route("POST", "/#user_id#/campus/myspace/#group_id#/#message_id#", true, this::comment);
        server.route("GET", "/#user_id#/campus/myspace/#group_id#/#message_id#/comment", true, this::comments);
        server.route("GET", "/#user_id#/myspace", true, r -> space(r, r.userId(), null));
        server.visitorRoute("/#user_id#/myspace/#other_user_id#/myspace", r -> space(r, r.var("other_user_id"), null));
        server.route("GET", "/#user_id#/myspace/#space_owner_id#/messages/#message_type#", true,
                r -> space(r, r.var("space_owner_id"), r.var("message_type")));
        server.route("GET", "/#user_id#/myspace/message/#message_type#/#other_user_id#", true,
                r -> space(r, r.var("other_user_id"), r.var("message_type")));
        // The space of a lasting group (Clubs): its members post, comment and delete there.
        String group = "/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage";
        server.route("POST", group, true, this::create);
        server.route("POST", group + "/home", true, this::create);
        server.route("POST", group + "/#message_id#/comment", true, this::comment);
        server.route("GET", group + "/#message_type#", true, r -> space(r, r.var("group_id"), r.var("message_type")));
        // SpaceMessageProcessor3.fetchEnterpriseSpace asks group "0": the newest of all the caller's groups.
        server.route("GET", group + "/#message_type#/latest", true, this::latest);
        server.route("DELETE", group + "/#message_id#", true, this::delete);
        server.route("DELETE", group + "/#message_id#/comment/#comment_id#", true, this::deleteComment);
        server.route("GET", "/#user_id#/campus/myspace/#group_id#/#other_user_id#/personal/#message_type#", true, this::groupPersonal);
        // ApiEndpoint.MyspaceFriendFreshQuery: the posts of the user's friends.
        server.route("GET", "/#user_id#/myspace/friendfresh", true, this::friendFresh);
        server.route("GET", "/#user_id#/myspace/#space_owner_id#/#message_id#", true, this::read);
        // ApiEndpoint.CampusLinkQuery (ShareDialog): the address of a message's page, which a share
        // carries and Copy link copies; the page gives the message to anyone.
        server.route("GET", "/#user_id#/campus/link/#message_id#", true, this::link);
        server.route("GET", "/campus/share/#message_id#", false, r -> messages.containsKey(r.var("message_id"))
                ? CampusServer.ok("spacemessage", view(messages.get(r.var("message_id")), null, null))
                : CampusServer.fail(NOT_FOUND, "space message does not exist"));
        // CampusApiPaths.shareMessageOthers (ShareToFriendsTask): a message passed on to the "ids"
        // of the caller's friends, each getting a pm with its content and its page's address.
        server.route("POST", "/#user_id#/campus/myspace/share/#message_id#/others", true, this::shareToOthers);
        // ApiEndpoint.MyspaceMessageCreate (MyspaceShareHandler): a message shared to the caller's
        // own space, a new message of hers that carries what she sent and the shared one's content.
        server.route("POST", "/#user_id#/myspace/#message_id#", true, this::shareToSpace);
        server.route("DELETE", "/#user_id#/myspace/#message_id#", true, this::delete);
        server.route("POST", "/#user_id#/myspace/#space_owner_id#/#message_id#/comment", true, this::comment);
        server.visitorRoute("/#user_id#/myspace/#other_user_id#/myspace/#message_id#/comment", this::comments);
        server.route("DELETE", "/#user_id#/myspace/#message_id#/#comment_id#", true, this::deleteComment);
        server.route("POST", "/#user_id#/campus/myspace/praise/space_message/#message_id#", true, this::praise);
        // ApiEndpoint.MyspaceMessageDigCreate (SpaceMessageProcessor2.getCreditMessage): a dig on
        // another user's post finds the data file's credit rule "dig", once per user and post.
        server.route("POST", "/#user_id#/myspace/message/#message_id#/dig", true, this::dig);
        server.visitorRoute("/#user_id#/campus/myspace/home", r -> home(r, false));
        // ApiEndpoint.MyspaceTopHomepageUpdate: the poster's home-page post goes first on the home
        // page for the price of the credit rule 1000 (Credits.pay); the answer's response is the balance left.
        server.route("PUT", "/#user_id#/myspace/top/homepage/#message_id#", true, this::top);
        // ApiEndpoint.CampusMyspaceTypeHomeQuery / CampusMyspaceMessageCommentQuery: the campus
        // topics (messages of one message_type), newest first (the app's order "type" 2: the latest
        // replied first), or page "index" of the most commented.
        server.visitorRoute("/#user_id#/campus/myspace/#message_type#/home", r -> topics(r, false));
        server.visitorRoute("/#user_id#/campus/myspace/#message_type#/comment", r -> topics(r, true));
        // CampusApiPaths.commentList: page "index" of a topic's comments, oldest first.
        server.visitorRoute("/#user_id#/campus/comment/#message_id#", this::topicComments);
        // ApiEndpoint.CampusCommentRelativeQuery: page "index" of the other topics of the
        // message's type that share one of the "tags" (else one of the message's own), newest first.
        server.visitorRoute("/#user_id#/campus/comment/#message_id#/relative", this::relative);
        server.visitorRoute("/#user_id#/campus/myspace/hotpage", r -> home(r, true));
        // ApiEndpoint.CampusMyspaceHomepageQuery: the home page's posts holding a file of one
        // SyncFile type (3 photo, 4 music, 5 video, 6 voice), newest first.
        server.visitorRoute("/#user_id#/campus/myspace/homepage/#type#", this::homeOfType);
        // CampusApiPaths.mySpaceInfo: the counts shown on a user's space page.
        server.visitorRoute("/#user_id#/myspace/#other_user_id#/spaceinfo", this::spaceInfo);
    }

    /** A message that the stand-in itself posts (operators' content), with a new id; returns it. */
    Map<String, Object> add(Map<String, Object> message) {
        String id = server.nextId();
        message.put("id", id);
        message.put("message", id);
        messages.put(id, message);
        return message;
    }

    private Map<String, Object> spaceInfo(Request r) {
        String ownerId = r.var("other_user_id");
        if (!server.accounts.users.containsKey(ownerId)) {
            return CampusServer.fail(NO_PERMISSION, "user not exist");
        }
        int own = 0;
        int leave = 0;
        for (Map<String, Object> m : messages.values()) {
            if (ownerId.equals(m.get("owner"))) {
                // Posts as the space's list shows them (SpaceMessageProcessor3.queryCreditedMessages):
                // not the gifts (8) or notes (12) that others leave there.
                if ("0".equals(String.valueOf(m.get("space_type")))
                        && String.valueOf(m.get("message_type")).matches("0|13|14|4000|620[1-5]")) {
                    own++;
                }
                if ("12".equals(String.valueOf(m.get("message_type")))) {
                    leave++;
                }
            }
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("user_id", Long.parseLong(ownerId));
        info.put("self_message_count", own);
        info.put("leave_message_count", leave);
        // Each count as the list that its module opens: those who praised the space (ActPraiseList,
        // Visits) and the gifts given to its owner (ActCampusGiftList, each a gift message here).
        info.put("praise_count", server.visits.praised(ownerId));
        info.put("group_count", server.clubs.groupCount(ownerId));
        info.put("gift_count", server.commodities.received(ownerId));
        return CampusServer.ok("spaceInfo", info);
    }

    boolean exists(String messageId) {
        return messages.containsKey(messageId);
    }

    Map<String, Object> create(Request r) throws Exception {
        return create(r, r.json());
    }

    private Map<String, Object> create(Request r, Map<String, Object> message) throws Exception {
        if (message == null) {
            throw new CampusServer.HttpError(400);
        }
        // A challenge set on the home page (Pk), kept as the user's message under the challenge's id too.
        boolean challenge = r.path.endsWith("/page") && "4000".equals(String.valueOf(message.get("message_type")));
        Map<String, Object> set = challenge ? server.pk.setChallenge(r) : null;
        if (challenge && !(set.get("competeInfo") instanceof Map)) {
            return set;
        }
        if (r.var("enterprise_id") != null && !server.clubs.isMember(r.var("group_id"), r.userId())) {
            return CampusServer.fail(NO_PERMISSION, "not a member");
        }
        String id = challenge ? (String) ((Map<?, ?>) set.get("competeInfo")).get("id") : server.nextId();
        message.put("id", id);
        message.put("message", id);
        String owner = r.var("space_owner_id") != null ? r.var("space_owner_id") : r.var("group_id");
        message.put("owner", owner != null ? owner : r.userId());
        message.remove("comments");
        message.remove("realtimeInfo");
        message.remove("msgContents");
        Object content = message.get("content");
        @SuppressWarnings("unchecked")
        Map<String, Object> body = content instanceof Map ? (Map<String, Object>) content : new LinkedHashMap<String, Object>();
        body.put("time", CampusServer.now());
        body.put("publisher", r.userId());
        body.put("name", r.user.get("name"));
        body.put("avatar", r.user.get("avatar"));
        if (r.var("group_id") != null && server.clubs.isMember(r.var("group_id"), r.userId())) {
            body.put("update", body.get("time")); // the time that the group's pms list shows
        }
        message.put("content", body);
        if ("1".equals(r.param("home_page")) || r.path.endsWith("/page") || r.path.endsWith("/home")) {
            message.put("home_page", "1");
            body.put("home", "true"); // the app's _is_home, which offers its poster Refresh to top
        }
        messages.put(id, message);
        Map<String, Object> answer = CampusServer.ok("spacemessage", view(message, r.userId(), null));
        if (challenge) {
            answer.put("competeInfo", set.get("competeInfo"));
        }
        return answer;
    }

    /** A signature the user set (Profiles), kept as the user's message of type 1000, which the signature history lists. */
    void signature(Request r, String text) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("type", "0");
        item.put("message", text);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("content", Collections.singletonList(item));
        body.put("time", CampusServer.now());
        body.put("publisher", r.userId());
        body.put("name", r.user.get("name"));
        body.put("avatar", r.user.get("avatar"));
        String id = server.nextId();
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("id", id);
        message.put("message", id);
        message.put("owner", r.userId());
        message.put("space_type", "0");
        message.put("message_type", "1000");
        message.put("enterprise_id", "1");
        message.put("content", body);
        messages.put(id, message);
    }

    private Map<String, Object> space(Request r, String ownerId, String messageType) {
        Map<String, Object> myspace = page(r, of(ownerId, messageType), "messages");
        return CampusServer.ok("myspace", myspace);
    }

    private Map<String, Object> latest(Request r) {
        if (!"0".equals(r.var("group_id"))) {
            return space(r, r.var("group_id"), r.var("message_type"));
        }
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : of(null, r.var("message_type"))) {
            if (server.clubs.isMember(String.valueOf(m.get("owner")), r.userId())) {
                found.add(m);
            }
        }
        return CampusServer.ok("myspace", page(r, found, "messages"));
    }

    /** The messages of a space (null: all) of one message type (null: all), newest first. */
    List<Map<String, Object>> of(String ownerId, String messageType) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : messages.values()) {
            if ((ownerId == null || ownerId.equals(m.get("owner"))) && (messageType == null || messageType.equals(String.valueOf(m.get("message_type"))))) {
                found.add(m);
            }
        }
        Collections.reverse(found);
        return found;
    }

    private Map<String, Object> topics(Request r, boolean mostCommented) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : messages.values()) {
            if (r.var("message_type").equals(String.valueOf(m.get("message_type")))) {
                found.add(0, m);
            }
        }
        if (!mostCommented && "2".equals(r.param("type"))) {
            found.sort((a, b) -> Long.compare(lastReply(b), lastReply(a)));
            return CampusServer.ok("homePage", page(r, found, "messages", this::lastReply));
        } else if (!mostCommented) {
            return CampusServer.ok("homePage", page(r, found, "messages"));
        }
        found.sort((a, b) -> commentsOf(b).size() - commentsOf(a).size());
        int limit = r.intParam("limit", 20);
        int index = r.intParam("index", 0);
        List<Object> list = new ArrayList<Object>();
        for (int i = index; i < found.size() && list.size() < limit; i++) {
            list.add(view(found.get(i), r.userId(), null));
        }
        Map<String, Object> homePage = new LinkedHashMap<String, Object>();
        homePage.put("messages", list);
        homePage.put("index", String.valueOf(index + list.size()));
        if (index == 0) {
            homePage.put("all", "false"); // a first page, as a refresh's in page()
        }
        return CampusServer.ok("homePage", homePage);
    }

    /**
     * A topic's latest reply, order 2 of the topics' list: the id of its newest comment, else its
     * own id (topics and comments take their ids from one rising count, so a later id is a later time).
     */
    private long lastReply(Map<String, Object> message) {
        List<Map<String, Object>> list = commentsOf(message);
        return Long.parseLong((String) (list.isEmpty() ? message.get("message") : list.get(list.size() - 1).get("id")));
    }

    private Map<String, Object> topicComments(Request r) {
        Map<String, Object> message = messages.get(r.var("message_id"));
        if (message == null) {
            return CampusServer.fail(NOT_FOUND, "space message does not exist");
        }
        List<Map<String, Object>> all = commentsOf(message);
        int index = r.intParam("index", 0);
        if (index == 0) {
            reads.merge((String) message.get("message"), 1, Integer::sum);
        }
        int end = Math.min(all.size(), index + r.intParam("limit", 20));
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("message_id", message.get("message"));
        page.put("realtimeInfo", view(message, r.userId(), null).get("realtimeInfo"));
        page.put("comments", new ArrayList<Object>(all.subList(Math.min(index, end), end)));
        page.put("after", String.valueOf(end));
        page.put("all", String.valueOf(end == all.size()));
        return CampusServer.ok("campusNewComment", page);
    }

    private Map<String, Object> relative(Request r) {
        Map<String, Object> message = messages.get(r.var("message_id"));
        if (message == null) {
            return CampusServer.fail(NOT_FOUND, "space message does not exist");
        }
        String tags = r.param("tags") != null ? r.param("tags") : Accounts.text(message.get("tag"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : messages.values()) {
            if (m != message && String.valueOf(message.get("message_type")).equals(String.valueOf(m.get("message_type")))
                    && !Collections.disjoint(Arrays.asList(tags.split(",")), Arrays.asList(Accounts.text(m.get("tag")).split(",")))) {
                found.add(0, m);
            }
        }
        int index = r.intParam("index", 0);
        int end = Math.min(found.size(), index + r.intParam("limit", 20));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> m : found.subList(Math.min(index, end), end)) {
            list.add(view(m, r.userId(), null));
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("list", list);
        page.put("index", String.valueOf(end));
        page.put("all", String.valueOf(end == found.size()));
        return CampusServer.ok("myspace", page);
    }

    private Map<String, Object> groupPersonal(Request r) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : messages.values()) {
            if (r.var("group_id").equals(m.get("owner")) && r.var("other_user_id").equals(publisher(m))
                    && r.var("message_type").equals(String.valueOf(m.get("message_type")))) {
                found.add(0, m);
            }
        }
        return CampusServer.ok("myspace", page(r, found, "messages"));
    }

    private Map<String, Object> friendFresh(Request r) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : messages.values()) {
            if (server.social.friends(r.userId(), String.valueOf(m.get("owner")))) {
                found.add(0, m);
            }
        }
        return CampusServer.ok("myspace", page(r, found, "messages"));
    }

    private Map<String, Object> home(Request r, boolean hot) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>(messages.values());
        Collections.reverse(found);
        Map<String, Object> homePage;
        if (hot) {
            // Most praised first, paged by "index": the answer's "after" is the next page's index.
            found.sort((a, b) -> praisesOf(b).size() - praisesOf(a).size());
            int index = r.intParam("index", 0);
            List<Object> list = new ArrayList<Object>();
            for (int i = index; i < found.size() && list.size() < r.intParam("limit", 20); i++) {
                list.add(view(found.get(i), r.userId(), null));
            }
            homePage = new LinkedHashMap<String, Object>();
            homePage.put("campusSpaceMessage", list);
            homePage.put("after", String.valueOf(index + list.size()));
        } else {
            found.sort((a, b) -> Long.compare(homeKey(b), homeKey(a)));
            homePage = page(r, found, "campusSpaceMessage", Spaces::homeKey);
        }
        int received = 0;
        for (Map<String, Object> m : messages.values()) {
            if (r.userId().equals(m.get("owner"))) {
                received += praisesOf(m).size();
            }
        }
        homePage.put("id", r.userId());
        homePage.put("commendationCount", String.valueOf(received));
        return CampusServer.ok("homePage", homePage);
    }

    /** A message's place on the home page, newest first: the id given when it was last topped, else its own. */
    private static long homeKey(Map<String, Object> m) {
        return Long.parseLong(String.valueOf(m.getOrDefault("top", m.get("message"))));
    }

    private Map<String, Object> top(Request r) {
        Map<String, Object> message = messages.get(r.var("message_id"));
        if (message == null || !"1".equals(message.get("home_page")) || !r.userId().equals(publisher(message))) {
            return CampusServer.fail(NOT_FOUND, "not the user's home-page message");
        }
        Map<String, Object> refused = server.credits.pay(r.userId(), "1000");
        if (refused != null) {
            return refused;
        }
        message.put("top", server.nextId());
        @SuppressWarnings("unchecked")
        Map<String, Object> body = (Map<String, Object>) message.get("content");
        body.put("time", CampusServer.now()); // the waterfall orders its page by the posts' times
        return CampusServer.ok("response", String.valueOf(server.commodities.balance(r.userId())));
    }

    private Map<String, Object> homeOfType(Request r) throws Exception {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : messages.values()) {
            Object content = ((Map<?, ?>) m.get("content")).get("content");
            for (Object item : content instanceof List ? (List<?>) content : Collections.emptyList()) {
                Object file = "7".equals(String.valueOf(((Map<?, ?>) item).get("type"))) ? ((Map<?, ?>) item).get("object_data") : null;
                if (file != null && r.var("type").equals(String.valueOf(CampusServer.JSON.readValue(file.toString(), Map.class).get("type")))) {
                    found.add(0, m);
                    break;
                }
            }
        }
        found.sort((a, b) -> Long.compare(homeKey(b), homeKey(a)));
        return CampusServer.ok("homePage", page(r, found, "campusSpaceMessage", Spaces::homeKey));
    }

    /**
     * One page of a newest-first list, as the app's CollectionBase reads it: "after" (ids above
     * it, the newer ones) and "before" (ids below it, the older ones) from the query, at most
     * "limit" items; the answer's "after" and "before" are the ids at the page's two ends.
     */
    Map<String, Object> page(Request r, List<Map<String, Object>> newestFirst, String listKey) {
        return page(r, newestFirst, listKey, m -> Long.parseLong((String) m.get("message")));
    }

    /** The same, for a list in the falling order of another key, which the cursors then hold. */
    Map<String, Object> page(Request r, List<Map<String, Object>> newestFirst, String listKey, ToLongFunction<Map<String, Object>> key) {
        long after = Social.parse(r.param("after"), Long.MIN_VALUE);
        long before = Social.parse(r.param("before"), Long.MAX_VALUE);
        int limit = r.intParam("limit", 20);
        List<Object> list = new ArrayList<Object>();
        List<String> ends = new ArrayList<String>();
        boolean named = false;
        int newer = 0;
        for (Map<String, Object> m : newestFirst) {
            long id = key.applyAsLong(m);
            named |= id == after;
            if (id > after && id < before && newer++ < limit) {
                list.add(view(m, r.userId(), null));
                ends.add(String.valueOf(id));
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put(listKey, list);
        if (!list.isEmpty()) {
            page.put("after", ends.get(0));
            page.put("before", ends.get(ends.size() - 1));
        }
        page.put("limit", String.valueOf(limit));
        // A refresh asks "after" a cursor: "all" "true" when the cursor names a message of the
        // list (the newest that the app holds) and the page holds every newer one, so the rows
        // that the app holds stay below it (SpaceMessageProcessor3.MessagesSyncTask,
        // FriendNewsManager, EntityProcessor2 keep their cached rows only then); else "false":
        // the answer is the newest page, which replaces what the app holds (a cursor naming no
        // message, as the home waterfall's 1 and the topics' 0, or more newer ones than fit).
        if (r.param("after") != null) {
            page.put("all", String.valueOf(named && newer <= limit));
        }
        return page;
    }

    private Map<String, Object> link(Request r) {
        if (!messages.containsKey(r.var("message_id"))) {
            return CampusServer.fail(NOT_FOUND, "space message does not exist");
        }
        return CampusServer.ok("response", "http://" + r.localAddress + ":" + server.getPort() + "/campus/share/" + r.var("message_id"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> shareToSpace(Request r) throws Exception {
        Map<String, Object> shared = messages.get(r.var("message_id"));
        Map<String, Object> message = r.json();
        if (shared == null) {
            return CampusServer.fail(NOT_FOUND, "space message does not exist");
        } else if (message == null) {
            throw new CampusServer.HttpError(400);
        }
        Map<String, Object> body = message.get("content") instanceof Map ? (Map<String, Object>) message.get("content") : new LinkedHashMap<String, Object>();
        List<Object> items = body.get("content") instanceof List ? (List<Object>) body.get("content") : new ArrayList<Object>();
        Map<String, Object> mark = new LinkedHashMap<String, Object>(); // MContent.TYPE_SHARE: the app's _shared_message
        mark.put("type", "14");
        mark.put("message", r.var("message_id"));
        items.add(mark);
        items.addAll((List<?>) ((Map<?, ?>) shared.get("content")).get("content"));
        body.put("content", items);
        message.put("content", body);
        // a post of her own space (the app sends its SpaceMessage's defaults, a group message), whose source view() shows
        message.put("space_type", "0");
        message.put("message_type", "0");
        message.put("source", r.var("message_id"));
        Map<String, Object> created = create(r, message);
        if ("0".equals(created.get("status"))) {
            shares.merge(r.var("message_id"), 1, Integer::sum);
            sharers.computeIfAbsent(r.var("message_id"), k -> new LinkedHashSet<String>()).add(r.userId());
        }
        return created;
    }

    private Map<String, Object> shareToOthers(Request r) throws Exception {
        Map<String, Object> message = messages.get(r.var("message_id"));
        Map<String, Object> sent = r.json();
        if (message == null) {
            return CampusServer.fail("56", "space message does not exist");
        } else if (sent == null || !(sent.get("ids") instanceof List)) {
            throw new CampusServer.HttpError(400);
        }
        List<Object> content = new ArrayList<Object>((List<?>) ((Map<?, ?>) message.get("content")).get("content"));
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("type", "53");
        page.put("message", link(r).get("response"));
        content.add(page);
        for (Object id : (List<?>) sent.get("ids")) {
            if (server.social.friends(r.userId(), String.valueOf(id))) {
                server.social.storePm(r.userId(), String.valueOf(id), content, "0");
            }
        }
        shares.merge(r.var("message_id"), 1, Integer::sum);
        sharers.computeIfAbsent(r.var("message_id"), k -> new LinkedHashSet<String>()).add(r.userId());
        return CampusServer.ok();
    }

    private Map<String, Object> read(Request r) {
        Map<String, Object> message = messages.get(r.var("message_id"));
        if (message == null || !message.get("owner").equals(r.var("space_owner_id"))) {
            return CampusServer.fail(NOT_FOUND, "space message does not exist");
        }
        return CampusServer.ok("spacemessage", view(message, r.userId(), null));
    }

    private Map<String, Object> delete(Request r) {
        Map<String, Object> message = messages.get(r.var("message_id"));
        if (message == null) {
            return CampusServer.fail(NOT_FOUND, "space message does not exist");
        }
        if (!r.userId().equals(message.get("owner")) && !r.userId().equals(publisher(message))) {
            return CampusServer.fail(NO_PERMISSION, "not the owner");
        }
        messages.remove(r.var("message_id"));
        comments.remove(r.var("message_id"));
        praises.remove(r.var("message_id"));
        return CampusServer.ok();
    }

    /** The app posts the whole message with the new comment as its first comment. */
    Map<String, Object> comment(Request r) throws Exception {
        Map<String, Object> message = messages.getOrDefault(r.var("message_id"), server.pk.message(r.var("message_id")));
        if (message == null) {
            return CampusServer.fail(NOT_FOUND, "space message does not exist");
        }
        Map<String, Object> sent = r.json();
        Object sentComments = sent == null ? null : sent.get("comments");
        if (!(sentComments instanceof List) || ((List<?>) sentComments).isEmpty()) {
            throw new CampusServer.HttpError(400);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> comment = (Map<String, Object>) ((List<?>) sentComments).get(0);
        List<Map<String, Object>> list = commentsOf(message);
        comment.put("id", server.nextId());
        comment.put("floor", String.valueOf(list.isEmpty() ? 1 : Integer.parseInt((String) list.get(list.size() - 1).get("floor")) + 1));
        comment.put("time", CampusServer.now());
        comment.put("publisher", r.userId());
        comment.put("name", r.user.get("name"));
        comment.put("avatar", r.user.get("avatar"));
        comment.put("ownerId", message.get("owner"));
        comment.put("relatedSpaceMessageId", message.get("message"));
        // A reply (rep_comm_id) quotes the replied comment's floors and that comment: ref_ids.
        for (Map<String, Object> replied : list) {
            if (replied.get("id").equals(comment.get("rep_comm_id"))) {
                String quoted = Accounts.text(replied.get("ref_ids"));
                comment.put("ref_ids", (quoted.isEmpty() ? "" : quoted + ",") + replied.get("id"));
            }
        }
        comment.put("delete", "false");
        comment.remove("status");
        list.add(comment);
        server.social.spaceNotice(message, comment, r.userId());
        Map<String, Object> answer = view(message, r.userId(), Collections.<Object>singletonList(comment));
        if ("14".equals(String.valueOf(message.get("message_type")))) {
            server.pairs.rush(message, r.userId(), answer);
        }
        return CampusServer.ok("spacemessage", answer);
    }

    private Map<String, Object> comments(Request r) {
        Map<String, Object> message = messages.getOrDefault(r.var("message_id"), server.pk.message(r.var("message_id")));
        if (message == null) {
            return CampusServer.fail(NOT_FOUND, "space message does not exist");
        }
        long after = Social.parse(r.param("after"), Long.MIN_VALUE);
        long before = Social.parse(r.param("before"), Long.MAX_VALUE);
        int limit = r.intParam("limit", 20);
        List<Object> page = new ArrayList<Object>();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(commentsOf(message));
        Collections.reverse(list);
        for (Map<String, Object> c : list) {
            long id = Long.parseLong((String) c.get("id"));
            if (id > after && id < before && page.size() < limit) {
                page.add(c);
            }
        }
        return CampusServer.ok("spacemessage", view(message, r.userId(), page));
    }

    private Map<String, Object> deleteComment(Request r) {
        Map<String, Object> message = messages.get(r.var("message_id"));
        if (message == null) {
            return CampusServer.fail(NOT_FOUND, "space message does not exist");
        }
        for (Map<String, Object> c : commentsOf(message)) {
            if (c.get("id").equals(r.var("comment_id"))) {
                if (!r.userId().equals(c.get("publisher")) && !r.userId().equals(message.get("owner"))) {
                    return CampusServer.fail(NO_PERMISSION, "not the publisher");
                }
                commentsOf(message).remove(c);
                return CampusServer.ok();
            }
        }
        return CampusServer.fail(NOT_FOUND, "comment does not exist");
    }

    /** One praise a user and message; the answer's count is the message's praises. */
    private Map<String, Object> praise(Request r) {
        Map<String, Object> message = messages.get(r.var("message_id"));
        if (message == null) {
            return CampusServer.fail(NOT_FOUND, "space message does not exist");
        }
        Set<String> users = praisesOf(message);
        if (!users.add(r.userId())) {
            return CampusServer.fail("64", "already praised"); // the status the praise tasks read
        }
        int received = 0;
        for (Map<String, Object> m : messages.values()) {
            if (message.get("owner").equals(m.get("owner"))) {
                received += praisesOf(m).size();
            }
        }
        Map<String, Object> count = new LinkedHashMap<String, Object>();
        count.put("count", String.valueOf(users.size()));
        count.put("all_credit", String.valueOf(received));
        return CampusServer.ok("creditCount", count);
    }

    /**
     * A dig: the first by a user on a post finds the credit rule "dig"'s credits, added to his
     * balance, a repeat finds "0" (RemoteCallTask, SpaceContentControlBig: "now_credit", and the
     * balance "all_credit"); the poster's own post is status 19. With credits found come up to
     * "limit" newest home-page posts of others that he has not dug yet (DigCreditGetDialog).
     */
    private Map<String, Object> dig(Request r) {
        Map<String, Object> message = messages.get(r.var("message_id"));
        if (message == null || r.userId().equals(publisher(message))) {
            return CampusServer.fail(NOT_FOUND, "no other user's space message");
        }
        long found = 0;
        List<Object> more = new ArrayList<Object>();
        if (diggers.computeIfAbsent(r.var("message_id"), k -> new LinkedHashSet<String>()).add(r.userId())) {
            found = Long.parseLong(String.valueOf(server.content.find("creditRules", "id", "dig").get("credit")));
            server.credits.gain(r.userId(), found);
            for (Map<String, Object> m : of(null, null)) {
                if (more.size() < r.intParam("limit", 2) && "1".equals(m.get("home_page")) && !r.userId().equals(publisher(m))
                        && !diggers.getOrDefault(m.get("message"), Collections.<String>emptySet()).contains(r.userId())) {
                    more.add(view(m, r.userId(), null));
                }
            }
        }
        Map<String, Object> credit = new LinkedHashMap<String, Object>();
        credit.put("now_credit", String.valueOf(found));
        credit.put("all_credit", String.valueOf(server.commodities.balance(r.userId())));
        credit.put("messages", more);
        return CampusServer.ok("creditMessage", credit);
    }

    /** A copy of a stored message as the viewer sees it, with its counts and the given comments. */
    Map<String, Object> view(Map<String, Object> message, String viewerId, List<Object> withComments) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(message);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("comment_count", String.valueOf(commentsOf(message).size()));
        info.put("commendation_count", String.valueOf(praisesOf(message).size()));
        // the app reads a praise "true" (processors) and an unpraised "0" (space controls)
        info.put("commendation_flag", praisesOf(message).contains(viewerId) ? "true" : "0");
        info.put("share_count", String.valueOf(shares.getOrDefault(message.get("id"), 0)));
        // the app reads a share "true" (processors, detail) and an unshared "0" (space controls)
        info.put("share_flag", sharers.getOrDefault(message.get("id"), Collections.<String>emptySet()).contains(viewerId) ? "true" : "0");
        copy.put("realtimeInfo", info);
        Map<Object, Object> body = new LinkedHashMap<Object, Object>((Map<?, ?>) message.get("content"));
        body.put("count", commentsOf(message).size()); // the comment count that the app's rows read (Content.count)
        copy.put("content", body);
        Map<String, Object> source = messages.get(message.get("source"));
        if (source != null) {
            // A repost's source as its detail's frame reads it (SpaceContentControlBig): comment,
            // praise and share counts, publisher's name and id, space owner, message id and time.
            Map<String, String> from = new LinkedHashMap<String, String>();
            from.put("24", String.valueOf(commentsOf(source).size()));
            from.put("25", String.valueOf(praisesOf(source).size()));
            from.put("26", String.valueOf(shares.getOrDefault(source.get("id"), 0)));
            from.put("27", String.valueOf(((Map<?, ?>) source.get("content")).get("name")));
            from.put("29", String.valueOf(publisher(source)));
            from.put("30", String.valueOf(source.get("owner")));
            from.put("31", String.valueOf(source.get("id")));
            from.put("32", String.valueOf(((Map<?, ?>) source.get("content")).get("time")));
            copy.put("messageInfo", from);
        }
        if ("14".equals(String.valueOf(message.get("message_type")))) {
            server.pairs.flags(copy, message, viewerId);
        }
        if ("4000".equals(String.valueOf(message.get("message_type")))) {
            copy.put("messageInfo", server.pk.state((String) message.get("message"), viewerId));
        }
        if (withComments != null) {
            copy.put("comments", withComments);
        }
        copy.put("clickCount", String.valueOf(reads.getOrDefault(message.get("message"), 0))); // a topic's views
        if ("15".equals(String.valueOf(message.get("message_type")))) {
            // A topic's type, which its page reads (0 anonymous, 1 an editor's): a user's, named, as
            // the topics list marks its topics with its order type (2 or 3); the related ones keep this.
            copy.put("type", 2);
        }
        return copy;
    }

    /** The messages of one message_type, oldest first. */
    List<Map<String, Object>> ofType(String messageType) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : messages.values()) {
            if (messageType.equals(String.valueOf(m.get("message_type")))) {
                found.add(m);
            }
        }
        return found;
    }

    static Object publisher(Map<String, Object> message) {
        return ((Map<?, ?>) message.get("content")).get("publisher");
    }

    private List<Map<String, Object>> commentsOf(Map<String, Object> message) {
        return comments.computeIfAbsent((String) message.get("message"), k -> new ArrayList<Map<String, Object>>());
    }

    /** The messages that were praised, the most praised first (the hot-message rank, Ranks). */
    List<Map<String, Object>> mostPraised() {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : messages.values()) {
            if (!praisesOf(m).isEmpty()) {
                found.add(m);
            }
        }
        found.sort((a, b) -> praisesOf(b).size() - praisesOf(a).size());
        return found;
    }

    Set<String> praisesOf(Map<String, Object> message) {
        return praises.computeIfAbsent((String) message.get("message"), k -> new LinkedHashSet<String>());
    }
}
