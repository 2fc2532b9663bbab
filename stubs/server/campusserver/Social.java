/*
 * Part of the campus server stand-in (see CampusServer): friends (one record a pair of users,
 * with each side's state as the app's friend store reads it: 0 not accepted or deleted, 2
 * accepted; an asker accepts, so a request waits as the asker's 2 and the other's 0), private messages (model.server.MessageSent in, PersonalMessage out), and the
 * notices a user gets when others comment on his space messages (model.server.Notice with a
 * SpaceNotice in object_data), and secret crushes (model.server.Relation, CampusApiPaths.relation*):
 * whom a user cares for is his own to list; who cares for him he sees by name only once it is
 * mutual or unlocked, and as a count. A user's accost blocks (ApiEndpoint.AccostBlockCreate: "disabled" 0
 * blocks the other user, 0 all of them, 1 lifts it) are kept with their time, and the data sync's
 * block list (CampusApiPaths.accostBlockList, AccostBlockUsers) gives those changed after "after",
 * a lifted one as disabled. A message of that type to a user whose latest block of its sender, or
 * of all, is in force stays the sender's alone.
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Social {

    /** Notice.TYPE_SPACE_NOTICE: a comment on one's space message. */
    static final String TYPE_SPACE_NOTICE = "1";

    private final CampusServer server;
    private final List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
    /** Friend records by id: "a" and "b" are the users, "a_state" and "b_state" their states. */
    private final Map<String, Map<String, Object>> friends = new LinkedHashMap<String, Map<String, Object>>();
    /** Private messages, oldest first: "from", "to", "content", "message_type", "time", read flag. */
    private final List<Map<String, Object>> pms = new ArrayList<Map<String, Object>>();
    /** Crushes by id: "from" cares for "to". */
    private final Map<String, Map<String, Object>> crushes = new LinkedHashMap<String, Map<String, Object>>();
    /** Accost blocks by "user/message type/other user": other_user_id, update_time, disabled. */
    private final Map<String, Map<String, Object>> blocks = new LinkedHashMap<String, Map<String, Object>>();

    Social(CampusServer server) {
        this.server = server;
        // ApiEndpoint.NoticeQuery / NoticeUpdate: the user's notices, and marking them read.
        server.route("GET", "/#user_id#/notice", true, this::notices);
        server.route("PUT", "/#user_id#/notice", true, this::read);
        // CampusApiPaths.noticeAll: drop the user's notices of the "type" field.
        server.route("PUT", "/#user_id#/notice/all", true, this::clear);
        // ApiEndpoint.FriendSearchCreate: ask the user search_id to be friends (or accept his asking).
        server.route("POST", "/#user_id#/friend/search/#search_id#", true, r -> ask(r, r.var("search_id")));
        // ApiEndpoint.FriendUpdate: {"fstate": ...} the caller's new state on the record.
        server.route("PUT", "/#user_id#/friend/#friend_record_id#", true, this::answer);
        server.route("DELETE", "/#user_id#/friend/#friend_record_id#", true, this::unfriend);
        server.route("GET", "/#user_id#/friend", true, this::friends);
        // ApiEndpoint.FriendStatusQuery: the caller's friends who are signed in.
        server.route("GET", "/#user_id#/friend/status", true, this::onlineFriends);
        // ApiEndpoint.FriendAliasUpdate: a Friend whose "alias" the caller gives the other user.
        server.route("PUT", "/#user_id#/friend/alias/#friend_record_id#/#friend_user_id#", true, this::alias);
        // ApiEndpoint.PmCreate: a MessageSent to its receivers; FriendCampusCreate: a friend request,
        // a PersonalMessage to one user that also asks him to be friends.
        server.route("POST", "/#user_id#/pm", true, this::sendPm);
        server.route("POST", "/#user_id#/friend/campus/#friend_user_id#", true, this::campusPm);
        // ApiEndpoint.AccostChatCreate: a MessageSent to a stranger, of the path's message type.
        server.route("POST", "/#user_id#/campus/accost/#message_type#/chat", true, this::sendPm);
        server.route("POST", "/#user_id#/campus/accost/#message_type#/#other_user_id#/block", true, this::block);
        server.route("GET", "/#user_id#/campus/accost/#message_type#/blocklist", true, this::blocklist);
        server.route("GET", "/#user_id#/pm/all", true, this::pms);
        server.route("GET", "/#user_id#/pm/enterprise/#enterprise_id#/all", true, this::pms);
        // ApiEndpoint.EnterprisePmFriend*: the talk with one user; marking it read, or dropping
        // it for the caller, up to the "before" message.
        server.route("GET", "/#user_id#/pm/enterprise/#enterprise_id#/friend/#friend_id#", true, this::pms);
        server.route("PUT", "/#user_id#/pm/enterprise/#enterprise_id#/friend/#friend_id#", true, r -> upTo(r, "read", "true"));
        server.route("DELETE", "/#user_id#/pm/enterprise/#enterprise_id#/friend/#friend_id#/delete", true,
                r -> upTo(r, "deleted_by_" + r.userId(), r.userId()));
        // ApiEndpoint.PmTypeQuery: the messages of one "message_type".
        server.route("GET", "/#user_id#/pm/type", true, this::pms);
        server.route("DELETE", "/#user_id#/pm/#pm_id#", true, this::deletePm);
        server.route("POST", "/#user_id#/campus/relation/#care_user_id#", true, this::care);
        server.route("DELETE", "/#user_id#/campus/relation/#relation_id#", true, this::uncare);
        server.route("GET", "/#user_id#/campus/relation/new/active", true, r -> crushes(r, true, r.userId()));
        server.route("GET", "/#user_id#/campus/relation/#other_user_id#/new", true, r -> crushes(r, false, r.var("other_user_id")));
        server.route("GET", "/#user_id#/campus/relation/passive/sum", true, this::passiveSum);
        // CampusApiPaths.relationUnlockSum: how many who care for the user are still locked (neither
        // mutual nor unlocked, so unnamed and off the passive list); CampusRelationUnlockUpdate names
        // the oldest of them for the price of the credit rule 1001 (Credits.pay).
        server.route("GET", "/#user_id#/campus/relation/unlock/sum", true, r -> CampusServer.ok("response", String.valueOf(locked(r.userId()).size())));
        server.route("PUT", "/#user_id#/campus/relation/unlock", true, this::unlock);
        // ApiEndpoint.PmUpdate: a RecordIDList of the messages the receiver has got.
        server.route("PUT", "/#user_id#/pm", true, this::receivedPms);
    }

    private Map<String, Object> record(String userId, String otherId) {
        for (Map<String, Object> f : friends.values()) {
            if ((userId.equals(f.get("a")) && otherId.equals(f.get("b"))) || (userId.equals(f.get("b")) && otherId.equals(f.get("a")))) {
                return f;
            }
        }
        return null;
    }

    private static String side(Map<String, Object> record, String userId) {
        return userId.equals(record.get("a")) ? "a" : "b";
    }

    private static String other(Map<String, Object> record, String userId) {
        return (String) record.get(userId.equals(record.get("a")) ? "b" : "a");
    }

    private Map<String, Object> ask(Request r, String otherId) {
        if (!server.accounts.users.containsKey(otherId) || otherId.equals(r.userId())) {
            return CampusServer.fail("6", "user not exist");
        }
        Map<String, Object> record = record(r.userId(), otherId);
        if (record == null) {
            record = new LinkedHashMap<String, Object>();
            record.put("id", server.nextId());
            record.put("a", r.userId());
            record.put("b", otherId);
            record.put("b_state", "0");
            friends.put((String) record.get("id"), record);
        }
        // The asker accepts the other side; asking someone who has asked you makes both friends.
        record.put(side(record, r.userId()) + "_state", "2");
        record.put("update", CampusServer.now());
        return CampusServer.ok("friend", friendView(record, r.userId()));
    }

    private Map<String, Object> answer(Request r) throws Exception {
        Map<String, Object> record = friends.get(r.var("friend_record_id"));
        Map<String, Object> sent = r.json();
        if (record == null || (!r.userId().equals(record.get("a")) && !r.userId().equals(record.get("b")))) {
            return CampusServer.fail("1", "friend record not found");
        }
        String state = sent == null ? "" : Accounts.text(sent.get("fstate"));
        if (!state.equals("0") && !state.equals("1") && !state.equals("2")) {
            return CampusServer.fail("1", "bad state");
        }
        record.put(side(record, r.userId()) + "_state", state);
        record.put("update", CampusServer.now());
        return CampusServer.ok("friend", friendView(record, r.userId()));
    }

    private Map<String, Object> alias(Request r) throws Exception {
        Map<String, Object> record = friends.get(r.var("friend_record_id"));
        Map<String, Object> sent = r.json();
        if (record == null || sent == null || !r.var("friend_user_id").equals(String.valueOf(record.get(side(record, r.userId()).equals("a") ? "b" : "a")))
                || (!r.userId().equals(record.get("a")) && !r.userId().equals(record.get("b")))) {
            return CampusServer.fail("1", "friend record not found");
        }
        record.put(side(record, r.userId()) + "_alias", sent.get("alias"));
        return CampusServer.ok("friend", friendView(record, r.userId()));
    }

    private Map<String, Object> unfriend(Request r) {
        Map<String, Object> record = friends.get(r.var("friend_record_id"));
        if (record == null || (!r.userId().equals(record.get("a")) && !r.userId().equals(record.get("b")))) {
            return CampusServer.fail("1", "friend record not found");
        }
        record.put(side(record, r.userId()) + "_state", "0");
        record.put("update", CampusServer.now());
        return CampusServer.ok();
    }

    private Map<String, Object> friends(Request r) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> f : friends.values()) {
            if (r.userId().equals(f.get("a")) || r.userId().equals(f.get("b"))) {
                list.add(friendView(f, r.userId()));
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("friends", list);
        // One page holds every record: "all" ends the app's paging, "after" is its next cursor.
        page.put("all", "true");
        page.put("after", CampusServer.now());
        return CampusServer.ok("friends", page);
    }

    /** A record as model.server.Friend, seen from one of its users. */
    private Map<String, Object> friendView(Map<String, Object> record, String userId) {
        String otherId = other(record, userId);
        String mine = side(record, userId);
        Map<String, Object> other = server.accounts.users.get(otherId);
        Map<String, Object> view = new LinkedHashMap<String, Object>();
        view.put("id", record.get("id"));
        view.put("user", userId);
        view.put("friend", otherId);
        view.put("name", other.get("name"));
        view.put("alias", record.get(mine + "_alias"));
        view.put("avatar", other.get("avatar"));
        view.put("mobile", other.get("mobile"));
        view.put("ustate", record.get(mine + "_state"));
        view.put("fstate", record.get(("a".equals(mine) ? "b" : "a") + "_state"));
        view.put("usmsstate", "0");
        view.put("fsmsstate", "0");
        view.put("time", record.get("update"));
        view.put("update", record.get("update"));
        return view;
    }

    Map<String, Object> crush(String fromId, String toId) {
        for (Map<String, Object> c : crushes.values()) {
            if (fromId.equals(c.get("from")) && toId.equals(c.get("to"))) {
                return c;
            }
        }
        return null;
    }

    private Map<String, Object> care(Request r) {
        String toId = r.var("care_user_id");
        if (!server.accounts.users.containsKey(toId) || toId.equals(r.userId())) {
            return CampusServer.fail("6", "user not exist");
        }
        Map<String, Object> c = crush(r.userId(), toId);
        if (c == null) {
            c = new LinkedHashMap<String, Object>();
            c.put("id", server.nextId());
            c.put("from", r.userId());
            c.put("to", toId);
            c.put("update", CampusServer.now());
            crushes.put((String) c.get("id"), c);
        }
        return CampusServer.ok("relation", crushView(c, true));
    }

    private Map<String, Object> uncare(Request r) {
        Map<String, Object> c = crushes.get(r.var("relation_id"));
        if (c == null || !r.userId().equals(c.get("from"))) {
            return CampusServer.fail("1", "relation not found");
        }
        crushes.remove(r.var("relation_id"));
        return CampusServer.ok();
    }

    /** The caller's crushes (active), or those on a user (passive), newest first, page "index". */
    private Map<String, Object> crushes(Request r, boolean active, String userId) {
        if (!active && !userId.equals(r.userId())) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "only one's own admirers");
        }
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : crushes.values()) {
            if (userId.equals(c.get(active ? "from" : "to")) && (active || !locked(userId).contains(c))) {
                found.add(0, c);
            }
        }
        int limit = r.intParam("limit", 20);
        int from = r.intParam("index", 0) * limit;
        List<Object> page = new ArrayList<Object>();
        for (int i = from; i < found.size() && page.size() < limit; i++) {
            page.add(crushView(found.get(i), active));
        }
        Map<String, Object> relations = new LinkedHashMap<String, Object>();
        relations.put("relations", page);
        relations.put("index", String.valueOf(r.intParam("index", 0) + 1));
        return CampusServer.ok("relations", relations);
    }

    /** The crushes on the user that are neither mutual nor unlocked, oldest first. */
    private List<Map<String, Object>> locked(String userId) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : crushes.values()) {
            if (userId.equals(c.get("to")) && c.get("unlocked") == null && crush(userId, (String) c.get("from")) == null) {
                found.add(c);
            }
        }
        return found;
    }

    private Map<String, Object> unlock(Request r) {
        List<Map<String, Object>> locked = locked(r.userId());
        if (locked.isEmpty()) {
            return CampusServer.fail("1", "no locked crush");
        }
        Map<String, Object> refused = server.credits.pay(r.userId(), "1001");
        if (refused != null) {
            return refused;
        }
        locked.get(0).put("unlocked", "true");
        return CampusServer.ok("relation", crushView(locked.get(0), false));
    }

    private Map<String, Object> passiveSum(Request r) {
        Map<String, Object> body = CampusServer.ok();
        body.put("response", String.valueOf(admirers(r.userId())));
        return body;
    }

    int admirers(String userId) {
        int n = 0;
        for (Map<String, Object> c : crushes.values()) {
            n += userId.equals(c.get("to")) ? 1 : 0;
        }
        return n;
    }

    /**
     * One's own crush has state "1" when mutual, else "0" (ActCampusSecretCrush's crush tab); an
     * admirer has "2" when mutual, else "1", and stays unnamed until then or unlocked.
     */
    private Map<String, Object> crushView(Map<String, Object> c, boolean active) {
        boolean mutual = crush((String) c.get("to"), (String) c.get("from")) != null;
        String otherId = (String) c.get(active ? "to" : "from");
        Map<String, Object> view = new LinkedHashMap<String, Object>();
        view.put("id", c.get("id"));
        view.put("state", active ? (mutual ? "1" : "0") : (mutual ? "2" : "1"));
        view.put("update", c.get("update"));
        if (active || mutual || c.get("unlocked") != null) {
            Map<String, Object> other = server.accounts.users.get(otherId);
            view.put("user_id", otherId);
            view.put("name", other.get("name"));
            view.put("avatar", other.get("avatar"));
        }
        return view;
    }

    Map<String, Object> sendPm(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        Object receivers = sent == null ? null : sent.get("receivers");
        if (!(receivers instanceof List) || ((List<?>) receivers).isEmpty()) {
            throw new CampusServer.HttpError(400);
        }
        List<Object> pairs = new ArrayList<Object>();
        for (Object to : (List<?>) receivers) {
            String toId = String.valueOf(to);
            Map<String, Object> pair = new LinkedHashMap<String, Object>();
            pair.put("relative", toId);
            if (server.accounts.users.containsKey(toId)) {
                String type = r.vars.containsKey("message_type") ? r.var("message_type") : r.param("cp");
                Map<String, Object> pm = storePm(r.userId(), toId, sent.get("content"), type);
                if (blocked(toId, type, r.userId())) {
                    // Sent for the sender, but left out of the blocking receiver's lists.
                    pm.put("deleted_by_" + toId, toId);
                }
                pair.put("server", pm.get("id"));
                pair.put("status", "0");
                pair.put("time", pm.get("time"));
            } else {
                pair.put("status", "6");
            }
            pairs.add(pair);
        }
        Map<String, Object> idList = new LinkedHashMap<String, Object>();
        idList.put("idList", pairs);
        return CampusServer.ok("recordidlist", idList);
    }

    private Map<String, Object> campusPm(Request r) throws Exception {
        String toId = r.var("friend_user_id");
        Map<String, Object> sent = r.json();
        if (sent == null) {
            throw new CampusServer.HttpError(400);
        }
        if (!server.accounts.users.containsKey(toId)) {
            return CampusServer.fail("6", "user not exist");
        }
        ask(r, toId);
        Map<String, Object> pm = storePm(r.userId(), toId, sent.get("content"), r.param("cp"));
        return CampusServer.ok("personalMessage", pmView(pm, r.userId()));
    }

    Map<String, Object> storePm(String fromId, String toId, Object content, String type) {
        Map<String, Object> pm = new LinkedHashMap<String, Object>();
        pm.put("id", server.nextId());
        pm.put("from", fromId);
        pm.put("to", toId);
        pm.put("content", content);
        pm.put("message_type", type);
        pm.put("time", CampusServer.now());
        pm.put("read", "false");
        pms.add(pm);
        return pm;
    }

    private Map<String, Object> pms(Request r) {
        long after = parse(r.param("after"), Long.MIN_VALUE);
        long before = parse(r.param("before"), Long.MAX_VALUE);
        int limit = r.intParam("limit", 20);
        String friendId = r.var("friend_id");
        String type = r.vars.containsKey("enterprise_id") ? null : r.param("message_type");
        List<Object> list = new ArrayList<Object>();
        for (int i = pms.size() - 1; i >= 0 && list.size() < limit; i--) {
            Map<String, Object> pm = pms.get(i);
            long id = Long.parseLong((String) pm.get("id"));
            boolean mine = r.userId().equals(pm.get("from")) || r.userId().equals(pm.get("to"));
            mine &= friendId == null || friendId.equals(pm.get("from")) || friendId.equals(pm.get("to"));
            mine &= type == null || type.equals(String.valueOf(pm.get("message_type")));
            if (mine && !r.userId().equals(pm.get("deleted_by_" + r.userId())) && id > after && id < before) {
                list.add(pmView(pm, r.userId()));
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("messages", list);
        // A short page is the last one: "all" ends the app's paging.
        page.put("all", String.valueOf(list.size() < limit));
        if (!list.isEmpty()) {
            page.put("after", ((Map<?, ?>) list.get(0)).get("message"));
            page.put("before", ((Map<?, ?>) list.get(list.size() - 1)).get("message"));
        }
        page.put("all", String.valueOf(list.size() < limit));
        return CampusServer.ok("pmessages", page);
    }

    /** Sets a flag on the messages of the talk with friend_id up to "before" (received ones only for "read"). */
    private Map<String, Object> upTo(Request r, String flag, String value) {
        String friendId = r.var("friend_id");
        long before = parse(r.param("before"), Long.MAX_VALUE);
        for (Map<String, Object> pm : pms) {
            boolean received = r.userId().equals(pm.get("to")) && friendId.equals(pm.get("from"));
            boolean sent = r.userId().equals(pm.get("from")) && friendId.equals(pm.get("to"));
            if ((received || (sent && !"read".equals(flag))) && Long.parseLong((String) pm.get("id")) <= before) {
                pm.put(flag, value);
            }
        }
        return CampusServer.ok();
    }

    private Map<String, Object> receivedPms(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        Object idList = sent == null ? null : sent.get("idList");
        if (!(idList instanceof List)) {
            throw new CampusServer.HttpError(400);
        }
        for (Object pair : (List<?>) idList) {
            Object id = pair instanceof Map ? ((Map<?, ?>) pair).get("server") : null;
            for (Map<String, Object> pm : pms) {
                if (pm.get("id").equals(id) && r.userId().equals(pm.get("to"))) {
                    pm.put("read", "true");
                }
            }
        }
        return CampusServer.ok();
    }

    private Map<String, Object> deletePm(Request r) {
        for (Map<String, Object> pm : pms) {
            if (pm.get("id").equals(r.var("pm_id")) && (r.userId().equals(pm.get("from")) || r.userId().equals(pm.get("to")))) {
                pm.put("deleted_by_" + r.userId(), r.userId());
                return CampusServer.ok();
            }
        }
        return CampusServer.fail("1", "message not found");
    }

    /** A message as model.server.PersonalMessage for one of its two users. */
    private Map<String, Object> pmView(Map<String, Object> pm, String userId) {
        boolean sent = userId.equals(pm.get("from"));
        String otherId = (String) (sent ? pm.get("to") : pm.get("from"));
        Map<String, Object> view = new LinkedHashMap<String, Object>();
        view.put("id", pm.get("id"));
        view.put("message", pm.get("id"));
        view.put("other", otherId);
        view.put("time", pm.get("time"));
        view.put("dir", String.valueOf(sent));
        view.put("read", sent ? "true" : pm.get("read"));
        view.put("message_type", pm.get("message_type"));
        view.put("entity", server.accounts.card(otherId));
        view.put("mobile", server.accounts.users.get(otherId).get("mobile"));
        view.put("delete", "false");
        view.put("content", pm.get("content"));
        return view;
    }

    /** Tells a message's publisher that another user commented on it. */
    void spaceNotice(Map<String, Object> message, Map<String, Object> comment, String fromId) throws Exception {
        String ownerId = String.valueOf(message.get("owner"));
        String publisherId = String.valueOf(((Map<?, ?>) message.get("content")).get("publisher"));
        if (publisherId.equals(fromId)) {
            return;
        }
        Map<String, Object> base = new LinkedHashMap<String, Object>();
        base.put("message_id", message.get("message"));
        base.put("space_owner_id", ownerId);
        base.put("space_type", message.get("space_type"));
        base.put("message_type", message.get("message_type"));
        base.put("floor", comment.get("floor"));
        StringBuilder text = new StringBuilder();
        if (comment.get("comment") instanceof List) {
            for (Object part : (List<?>) comment.get("comment")) {
                Object said = part instanceof Map ? ((Map<?, ?>) part).get("message") : null;
                text.append(said == null ? "" : said);
            }
        }
        base.put("message", text.toString());
        notify(publisherId, TYPE_SPACE_NOTICE, fromId, base);
    }

    /** A notice of the type for the user "owner" from fromId, its object_data the base; returns its id. */
    String notify(String owner, String type, String fromId, Map<String, Object> base) throws Exception {
        Map<String, Object> notice = new LinkedHashMap<String, Object>();
        notice.put("id", server.nextId());
        notice.put("type", type);
        notice.put("owner", owner);
        notice.put("user_id", fromId);
        Map<String, Object> from = server.accounts.users.get(fromId);
        notice.put("user_name", from.get("name"));
        notice.put("avatar", from.get("avatar"));
        notice.put("time", CampusServer.now());
        notice.put("read", "0");
        notice.put("object_data", CampusServer.JSON.writeValueAsString(base));
        notices.add(notice);
        return (String) notice.get("id");
    }

    private Map<String, Object> notices(Request r) throws Exception {
        notices.addAll(server.pieces.deliver(r.userId())); // the operators' handouts (Pieces)
        notices.addAll(server.commodities.deliver(r.userId())); // and props (Commodities)
        notices.addAll(server.news.deliver(r.userId())); // the school news (News)
        long after = parse(r.param("after"), Long.MIN_VALUE);
        long before = parse(r.param("before"), Long.MAX_VALUE);
        int limit = r.intParam("limit", 20);
        List<Object> list = new ArrayList<Object>();
        for (int i = notices.size() - 1; i >= 0 && list.size() < limit; i--) {
            Map<String, Object> n = notices.get(i);
            long id = Long.parseLong((String) n.get("id"));
            if (r.userId().equals(n.get("owner")) && id > after && id < before) {
                list.add(n);
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("notices", list);
        // A short page is the last one: "all" ends the app's paging.
        page.put("all", String.valueOf(list.size() < limit));
        if (!list.isEmpty()) {
            page.put("after", ((Map<?, ?>) list.get(0)).get("id"));
            page.put("before", ((Map<?, ?>) list.get(list.size() - 1)).get("id"));
        }
        page.put("all", String.valueOf(list.size() < limit));
        return CampusServer.ok("notices", page);
    }

    private Map<String, Object> clear(Request r) {
        String type = Accounts.text(r.param("type"));
        notices.removeIf(n -> r.userId().equals(n.get("owner")) && type.equals(n.get("type")));
        return CampusServer.ok();
    }

    /** Whether two users are friends (each has accepted the other). */
    private Map<String, Object> onlineFriends(Request r) {
        List<String> userIds = new ArrayList<String>();
        for (String id : server.accounts.online) {
            if (friends(r.userId(), id)) {
                userIds.add(id);
            }
        }
        Map<String, Object> status = new LinkedHashMap<String, Object>();
        status.put("userIds", userIds);
        return CampusServer.ok("friendStatus", status);
    }

    boolean friends(String userId, String otherId) {
        Map<String, Object> record = record(userId, otherId);
        return record != null && "2".equals(record.get("a_state")) && "2".equals(record.get("b_state"));
    }

    private Map<String, Object> read(Request r) {
        for (Map<String, Object> n : notices) {
            if (r.userId().equals(n.get("owner"))) {
                n.put("read", "1");
            }
        }
        return CampusServer.ok();
    }

    static long parse(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private Map<String, Object> block(Request r) {
        String other = r.var("other_user_id");
        String disabled = r.param("disabled") != null ? r.param("disabled") : r.parts.containsKey("disabled") ? r.parts.get("disabled").text() : null;
        if (!"0".equals(other) && !server.accounts.users.containsKey(other) || !"0".equals(disabled) && !"1".equals(disabled)) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "no such user or setting");
        }
        Map<String, Object> block = new LinkedHashMap<String, Object>();
        block.put("other_user_id", other);
        block.put("update_time", CampusServer.now());
        block.put("disabled", String.valueOf("1".equals(disabled)));
        String key = r.userId() + "/" + r.var("message_type") + "/" + other;
        blocks.remove(key);
        blocks.put(key, block);
        return CampusServer.ok();
    }

    /** Whether the user's latest block of the message type that names the other user, or all users, is not lifted. */
    private boolean blocked(String userId, String type, String otherId) {
        boolean blocked = false;
        for (Map.Entry<String, Map<String, Object>> e : blocks.entrySet()) {
            if (e.getKey().equals(userId + "/" + type + "/" + otherId) || e.getKey().equals(userId + "/" + type + "/0")) {
                blocked = "false".equals(e.getValue().get("disabled"));
            }
        }
        return blocked;
    }

    /** The caller's blocks of the path's message type changed after "after", newest first; "after" the newest time. */
    private Map<String, Object> blocklist(Request r) {
        long after = r.param("after") == null || r.param("after").isEmpty() ? 0 : Long.parseLong(r.param("after"));
        List<Object> list = new ArrayList<Object>();
        String mine = r.userId() + "/" + r.var("message_type") + "/";
        for (Map.Entry<String, Map<String, Object>> e : blocks.entrySet()) {
            if (e.getKey().startsWith(mine) && Long.parseLong((String) e.getValue().get("update_time")) > after) {
                list.add(0, e.getValue());
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("list", list);
        page.put("after", list.isEmpty() ? r.param("after") : ((Map<?, ?>) list.get(0)).get("update_time"));
        page.put("all", "true");
        return CampusServer.ok("accostBlockUsers", page);
    }
}
