/*
 * Part of the campus server stand-in (see CampusServer): the lasting groups
 * (ApiEndpoint.EnterpriseGroup*, model.server.Group and GMember): made with a logo and cover,
 * joined by anyone when public, or on an invitation or a request that is answered yes (group
 * notices both ways), friends added by a member, members kicked by the creator, left by a member or deleted
 * by the creator, found by name or by tag (the tags
 * are the operators' content "groupTags"), recommended to non-members and found near a place
 * unless hidden; their space messages are kept by Spaces with the group as owner. A user's list of
 * his groups also answers each group that he is no longer in (left, put out, or deleted by its
 * creator) as "disabled" "true": the app deletes a synced group only then.
 */
package campusserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Clubs {

    /** GMember.LVL_GROUP_CREATOR_MIN, and a plain member's level. */
    static final String CREATOR = "16";
    static final String MEMBER = "0";
    /** Group.TYPE_HIDE: a group that is neither recommended nor shown nearby. */
    static final String HIDDEN = "2";
    /** Group.max_member of a group: how many members it takes, the size that the app's create screen states (NewGroupCreateControl). */
    static final String MAX_MEMBER = "1000";

    private final CampusServer server;
    private final Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Map<String, Object>>> members = new LinkedHashMap<String, Map<String, Map<String, Object>>>();
    /** By user id: the groups that he was in and is no longer. */
    private final Map<String, Set<String>> gone = new LinkedHashMap<String, Set<String>>();
    /** Unanswered invitations and requests by notice id: group id, who answers, who asked, notice type. */
    private final Map<String, String[]> asks = new LinkedHashMap<String, String[]>();

    Clubs(CampusServer server) {
        this.server = server;
        String group = "/#user_id#/enterprise/#enterprise_id#/group";
        // A multipart "json" Group, with "file" (logo) and "cover" parts.
        server.route("POST", group, true, this::create);
        server.route("PUT", group + "/#group_id#/info", true, this::edit);
        // A RecordIDList of friends to add.
        server.route("PUT", group + "/#group_id#", true, this::add);
        server.route("GET", group + "/#group_id#", true, this::members);
        server.route("PUT", group + "/#group_id#/kick_members", true, this::kick);
        server.route("GET", group + "/search", true, this::search);
        server.route("GET", group + "/tag/search", true, this::tagged);
        server.route("GET", group + "/active", true, this::search);
        server.route("GET", group + "/#other_user_id#/enter", true, this::entered);
        // GroupProcessor's sync of the caller's groups, their ids (RecordIDList) and one group.
        server.route("GET", group + "/self", true, this::mine);
        server.route("GET", group + "/count", true, this::count);
        server.route("GET", group + "/#group_id#/detail", true, r -> groups.containsKey(r.var("group_id"))
                ? CampusServer.ok("group", view(r.var("group_id"))) : CampusServer.fail(Spaces.NO_PERMISSION, "no such group"));
        server.route("GET", group + "/#group_id#/realtime_info", true, this::realtime);
        server.route("DELETE", group + "/#group_id#/quit", true, this::quit);
        // ApiEndpoint.EnterpriseGroupDelete: the creator deletes the group (as the creator's leaving does).
        server.route("DELETE", group + "/#group_id#", true, r -> groups.containsKey(r.var("group_id"))
                && r.userId().equals(groups.get(r.var("group_id")).get("owner_id")) ? quit(r) : CampusServer.fail(Spaces.NO_PERMISSION, "not the creator"));
        // A user joins a public group (Group.TYPE_PUBLIC) and gets it back.
        server.route("POST", group + "/#group_id#/entergroup", true, this::enter);
        // Invitations (a RecordIDList with a message) and requests to join a group that is not
        // public, and their answers: each reaches the other user as a group notice (Notice types
        // 13 and 14 an invitation by the owner or a member, 11 a request, 17 and 18 the owner's
        // yes and no, 19 an invitation taken), kept here by notice id until answered.
        server.route("POST", group + "/#group_id#/invite", true, this::invite);
        server.route("POST", group + "/#group_id#/request", true, this::request);
        server.route("PUT", group + "/#group_id#/response/#notice_id#", true, this::respond);
        server.route("PUT", group + "/#group_id#/response-invite/#notice_id#", true, this::answerInvite);
        // The group that a notice names, as its receiver sees it before answering.
        server.route("GET", group + "/#group_id#/info/#notice_id#", true, r -> groups.containsKey(r.var("group_id"))
                ? CampusServer.ok("group", view(r.var("group_id"))) : CampusServer.fail("2", "no such group"));
        // ApiEndpoint.GroupTagLocCreate: a member sets the group's GroupLoc (x longitude, y
        // latitude); CampusApiPaths.groupTagLocation: placed groups, nearest to x/y first.
        server.route("POST", "/#user_id#/group/tag/#group_id#/loc", true, this::place);
        server.route("GET", "/#user_id#/group/tag/loc", true, this::nearby);
        // CampusApiPaths.groupTag: the operators' group tags (content "groupTags", GroupOwnTag).
        server.route("GET", "/#user_id#/group/tag", true, this::tags);
        // GroupRecommendSync: groups the caller is not in, the most members first.
        server.visitorRoute(group + "/recommend", this::recommend);
    }

    boolean isMember(String groupId, String userId) {
        return members.containsKey(groupId) && members.get(groupId).containsKey(userId);
    }

    /** How many groups a user is in (a space's group_count). */
    int groupCount(String userId) {
        int n = 0;
        for (String id : groups.keySet()) {
            n += isMember(id, userId) ? 1 : 0;
        }
        return n;
    }

    private Map<String, Object> create(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        if (sent == null || Accounts.text(sent.get("name")).isEmpty()) {
            return CampusServer.fail("1002", "illegal name");
        }
        String id = server.nextId();
        Map<String, Object> group = new LinkedHashMap<String, Object>(sent);
        group.put("id", id);
        group.put("user_id", r.userId());
        group.put("owner_id", r.userId());
        group.put("enterprise_id", r.var("enterprise_id"));
        group.put("time", CampusServer.now());
        // Group.TYPE_PUBLIC and LEAGUE_VERIFY_GROUP unless sent: the app's group cache needs both,
        // and an attribute (no flags): GroupProcessor drops a synced group without one.
        group.putIfAbsent("type", "0");
        group.putIfAbsent("verify", "0");
        group.putIfAbsent("attribute", "0");
        group.put("max_member", MAX_MEMBER);
        groups.put(id, group);
        members.put(id, new LinkedHashMap<String, Map<String, Object>>());
        join(id, r.userId(), CREATOR);
        return save(r, group);
    }

    private Map<String, Object> edit(Request r) throws Exception {
        Map<String, Object> group = groups.get(r.var("group_id"));
        if (group == null || !r.userId().equals(group.get("owner_id"))) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "not the creator");
        }
        Map<String, Object> sent = r.json();
        if (sent != null) {
            for (Map.Entry<String, Object> e : sent.entrySet()) {
                if (e.getValue() != null && !e.getKey().matches("id|user_id|owner_id|enterprise_id|time")) {
                    group.put(e.getKey(), e.getValue());
                }
            }
        }
        return save(r, group);
    }

    private Map<String, Object> save(Request r, Map<String, Object> group) throws Exception {
        if (r.parts.containsKey("file")) {
            group.put("logo", server.files.store(r.userId(), r.parts.get("file")));
        }
        if (r.parts.containsKey("cover")) {
            group.put("cover", server.files.store(r.userId(), r.parts.get("cover")));
        }
        group.put("update_time", CampusServer.now());
        return CampusServer.ok("group", view((String) group.get("id")));
    }

    private Map<String, Object> add(Request r) throws Exception {
        String id = r.var("group_id");
        if (!isMember(id, r.userId())) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "not a member");
        }
        for (String userId : recordIds(r)) {
            if (server.social.friends(r.userId(), userId)) {
                join(id, userId, MEMBER);
            }
        }
        return CampusServer.ok("group", view(id));
    }

    private Map<String, Object> kick(Request r) throws Exception {
        String id = r.var("group_id");
        if (!groups.containsKey(id) || !r.userId().equals(groups.get(id).get("owner_id"))) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "not the creator");
        }
        for (String userId : recordIds(r)) {
            if (!userId.equals(r.userId())) {
                leave(id, userId);
            }
        }
        return CampusServer.ok();
    }

    /** GMembers of a group, in joining order. */
    private Map<String, Object> members(Request r) {
        String id = r.var("group_id");
        if (!groups.containsKey(id)) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "no such group");
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("members", new ArrayList<Object>(members.get(id).values()));
        page.put("member_count", String.valueOf(members.get(id).size()));
        page.put("all", "true");
        return CampusServer.ok("gmembers", page);
    }

    /** Groups whose name holds "q" in any case (all groups without one), newest first, page "index" of "pageSize"/"limit". */
    private Map<String, Object> search(Request r) {
        String q = Accounts.text(r.param("q")).toLowerCase();
        List<String> found = new ArrayList<String>();
        for (Map<String, Object> g : groups.values()) {
            if (Accounts.text(g.get("name")).toLowerCase().contains(q)) {
                found.add(0, (String) g.get("id"));
            }
        }
        return list(r, found);
    }

    /** Groups whose tags hold the tag "q", newest first, paged as search. */
    private Map<String, Object> tagged(Request r) {
        List<String> found = new ArrayList<String>();
        for (Map<String, Object> g : groups.values()) {
            if (g.get("tags") instanceof List && ((List<?>) g.get("tags")).contains(r.param("q"))) {
                found.add(0, (String) g.get("id"));
            }
        }
        return list(r, found);
    }

    /** All group tags, up to "limit", in the data file's order. */
    private Map<String, Object> tags(Request r) {
        List<Map<String, Object>> all = server.content.list("groupTags");
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("list", all.subList(0, Math.min(all.size(), r.intParam("limit", 500))));
        page.put("after", String.valueOf(all.size()));
        page.put("all", "true");
        return CampusServer.ok("groupOwnTags", page);
    }

    private Map<String, Object> entered(Request r) {
        List<String> found = new ArrayList<String>();
        for (String id : groups.keySet()) {
            if (isMember(id, r.var("other_user_id"))) {
                found.add(id);
            }
        }
        return list(r, found);
    }

    /** The caller's groups, newest first, with ids below "before" and above "after". */
    private Map<String, Object> mine(Request r) {
        long after = Social.parse(r.param("after"), Long.MIN_VALUE);
        long before = Social.parse(r.param("before"), Long.MAX_VALUE);
        List<String> found = new ArrayList<String>();
        for (String id : groups.keySet()) {
            long n = Long.parseLong(id);
            if (isMember(id, r.userId()) && n > after && n < before) {
                found.add(0, id);
            }
        }
        Map<String, Object> page = list(r, found);
        ((Map<String, Object>) page.get("groups")).put("all", String.valueOf(found.size() <= r.intParam("limit", 20)));
        for (String id : gone.getOrDefault(r.userId(), Collections.<String>emptySet())) {
            long n = Long.parseLong(id);
            if (n > after && n < before) {
                Map<String, Object> left = new LinkedHashMap<String, Object>();
                left.put("id", id);
                left.put("disabled", "true");
                ((List<Object>) ((Map<String, Object>) page.get("groups")).get("groups")).add(left);
            }
        }
        return page;
    }

    private Map<String, Object> count(Request r) {
        List<Object> idList = new ArrayList<Object>();
        for (String id : groups.keySet()) {
            if (isMember(id, r.userId())) {
                Map<String, Object> pair = new LinkedHashMap<String, Object>();
                pair.put("server", id);
                idList.add(pair);
            }
        }
        Map<String, Object> ids = new LinkedHashMap<String, Object>();
        ids.put("idList", idList);
        return CampusServer.ok("recordidlist", ids);
    }

    private Map<String, Object> realtime(Request r) {
        Map<String, Object> group = groups.get(r.var("group_id"));
        if (group == null) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "no such group");
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("member_count", String.valueOf(members.get(r.var("group_id")).size()));
        // The detail's Announcement row: the text of the newest of the notices that the board lists (type 2002).
        List<Map<String, Object>> notices = server.spaces.of(r.var("group_id"), "2002");
        if (!notices.isEmpty()) {
            StringBuilder text = new StringBuilder();
            for (Object part : (List<?>) ((Map<?, ?>) notices.get(0).get("content")).get("content")) {
                text.append("0".equals(String.valueOf(((Map<?, ?>) part).get("type"))) ? ((Map<?, ?>) part).get("message") : "");
            }
            info.put("announcement", text.toString());
        }
        return CampusServer.ok("groupRealTimeInfo", info);
    }

    /** Joining: only a public group takes a user straight in (status 4, no permission, otherwise). */
    private Map<String, Object> enter(Request r) {
        String id = r.var("group_id");
        if (!groups.containsKey(id)) {
            return CampusServer.fail("2", "no such group");
        }
        if (!"0".equals(groups.get(id).get("type"))) {
            return CampusServer.fail("4", "not a public group");
        }
        join(id, r.userId(), MEMBER);
        return CampusServer.ok("group", view(id));
    }

    /** A member invites users who are not yet in the group: type 13 from the owner, 14 from another member. */
    private Map<String, Object> invite(Request r) throws Exception {
        String id = r.var("group_id");
        if (!isMember(id, r.userId())) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "not a member");
        }
        String type = r.userId().equals(groups.get(id).get("owner_id")) ? "13" : "14";
        List<String> invited = recordIds(r);
        String message = Accounts.text(r.json().get("message"));
        for (String userId : invited) {
            if (server.accounts.users.containsKey(userId) && !isMember(id, userId)) {
                ask(id, userId, r.userId(), type, message);
            }
        }
        return CampusServer.ok();
    }

    /** A user asks the owner to let him into a group (type 11, with his message). */
    private Map<String, Object> request(Request r) throws Exception {
        String id = r.var("group_id");
        if (!groups.containsKey(id)) {
            return CampusServer.fail("2", "no such group");
        }
        if (isMember(id, r.userId())) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "already a member");
        }
        Map<String, Object> sent = r.json();
        ask(id, (String) groups.get(id).get("owner_id"), r.userId(), "11", sent == null ? "" : Accounts.text(sent.get("message")));
        return CampusServer.ok();
    }

    /** The owner answers a request ({"accept": "true"|"false"}): the asker is let in or not, and told (17 or 18). */
    private Map<String, Object> respond(Request r) throws Exception {
        String[] ask = answered(r, "11");
        if (ask == null) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "no such request");
        }
        boolean accept = accepts(r);
        if (accept) {
            join(ask[0], ask[2], MEMBER);
        }
        groupNotice(ask[0], ask[2], r.userId(), accept ? "17" : "18", "");
        return CampusServer.ok("group", view(ask[0]));
    }

    /** The invitee answers an invitation: taken, he is a member and the inviter is told (19). */
    private Map<String, Object> answerInvite(Request r) throws Exception {
        String[] ask = answered(r, "13|14");
        if (ask == null) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "no such invitation");
        }
        if (accepts(r)) {
            join(ask[0], r.userId(), MEMBER);
            groupNotice(ask[0], ask[2], r.userId(), "19", "");
        }
        return CampusServer.ok("group", view(ask[0]));
    }

    private static boolean accepts(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        return sent != null && "true".equals(String.valueOf(sent.get("accept")));
    }

    /** The caller's unanswered ask of the path's notice, group and one of the types, taken off the list; or null. */
    private String[] answered(Request r, String types) {
        String[] ask = asks.get(r.var("notice_id"));
        if (ask == null || !ask[0].equals(r.var("group_id")) || !ask[1].equals(r.userId()) || !ask[3].matches(types)
                || !groups.containsKey(ask[0])) {
            return null;
        }
        return asks.remove(r.var("notice_id"));
    }

    private void ask(String groupId, String to, String from, String type, String message) throws Exception {
        asks.put(groupNotice(groupId, to, from, type, message), new String[] {groupId, to, from, type});
    }

    /** A group notice (model.server.GroupNotice) for the user "to"; its id. */
    private String groupNotice(String groupId, String to, String from, String type, String message) throws Exception {
        Map<String, Object> group = groups.get(groupId);
        Map<String, Object> base = new LinkedHashMap<String, Object>();
        base.put("id", groupId);
        base.put("name", group.get("name"));
        base.put("logo", group.get("logo"));
        base.put("verify", group.get("verify"));
        base.put("message", message);
        return server.social.notify(to, type, from, base);
    }

    /** A member leaves; when the creator leaves, the group goes. */
    private Map<String, Object> quit(Request r) {
        String id = r.var("group_id");
        if (!isMember(id, r.userId())) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "not a member");
        }
        leave(id, r.userId());
        if (r.userId().equals(groups.get(id).get("owner_id"))) {
            for (String userId : new ArrayList<String>(members.get(id).keySet())) {
                leave(id, userId);
            }
            groups.remove(id);
            members.remove(id);
        }
        return CampusServer.ok();
    }

    private Map<String, Object> place(Request r) throws Exception {
        String id = r.var("group_id");
        Map<String, Object> loc = r.json();
        if (!isMember(id, r.userId())) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "not a member");
        }
        try {
            Double.parseDouble(String.valueOf(loc.get("x")));
            Double.parseDouble(String.valueOf(loc.get("y")));
        } catch (RuntimeException e) {
            throw new CampusServer.HttpError(400);
        }
        groups.get(id).put("loc", loc);
        return CampusServer.ok();
    }

    /** Page "index" (of "limit") of the placed groups, nearest first, each with its distance in metres. */
    private Map<String, Object> nearby(Request r) {
        double x = Double.parseDouble(r.param("x")), y = Double.parseDouble(r.param("y"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (String id : groups.keySet()) {
            Map<?, ?> loc = (Map<?, ?>) groups.get(id).get("loc");
            if (loc != null && !HIDDEN.equals(groups.get(id).get("type"))) {
                Map<String, Object> view = view(id);
                Map<String, Object> at = new LinkedHashMap<String, Object>((Map<String, Object>) loc);
                at.put("distance", String.valueOf(Math.round(metres(y, x, Double.parseDouble(String.valueOf(loc.get("y"))), Double.parseDouble(String.valueOf(loc.get("x")))))));
                view.put("loc", at);
                found.add(view);
            }
        }
        found.sort((a, b) -> Long.compare(Long.parseLong((String) ((Map<?, ?>) a.get("loc")).get("distance")),
                Long.parseLong((String) ((Map<?, ?>) b.get("loc")).get("distance"))));
        int limit = r.intParam("limit", 24);
        int index = r.intParam("index", 0);
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("groups", found.subList(Math.min(index, found.size()), Math.min(index + limit, found.size())));
        page.put("after", String.valueOf(Math.min(index + limit, found.size())));
        page.put("all", String.valueOf(index + limit >= found.size()));
        return CampusServer.ok("groups", page);
    }

    /** Great-circle distance in metres between two points given in degrees. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Map<String, Object> recommend(Request r) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (String id : groups.keySet()) {
            if (!isMember(id, r.userId()) && !HIDDEN.equals(groups.get(id).get("type"))) {
                Map<String, Object> g = groups.get(id);
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", id);
                item.put("groupId", Long.valueOf(id));
                item.put("name", g.get("name"));
                item.put("logo", g.get("logo"));
                item.put("image", g.get("cover"));
                item.put("message", g.get("description"));
                item.put("score", members.get(id).size());
                found.add(item);
            }
        }
        found.sort((a, b) -> (Integer) b.get("score") - (Integer) a.get("score"));
        Map<String, Object> recommends = new LinkedHashMap<String, Object>();
        recommends.put("groups", found);
        return CampusServer.ok("groupRecommends", recommends);
    }

    private Map<String, Object> list(Request r, List<String> ids) {
        int size = r.intParam("pageSize", r.intParam("limit", 20));
        int from = r.intParam("index", 0) * size;
        List<Object> page = new ArrayList<Object>();
        for (int i = from; i < ids.size() && page.size() < size; i++) {
            page.add(view(ids.get(i)));
        }
        Map<String, Object> groupList = new LinkedHashMap<String, Object>();
        groupList.put("groups", page);
        return CampusServer.ok("groups", groupList);
    }

    private void join(String groupId, String userId, String privilege) {
        if (!server.accounts.users.containsKey(userId) || members.get(groupId).containsKey(userId)) {
            return;
        }
        Map<String, Object> member = new LinkedHashMap<String, Object>();
        member.put("id", server.nextId());
        member.put("group_id", groupId);
        member.put("privilege", privilege);
        member.put("member", server.accounts.card(userId));
        // The school that the member's campus profile names (its school group, from the dictionary).
        Map<String, Object> student = server.profiles.students.get(userId);
        Map<String, Object> school = student == null ? null : server.content.find("schools", "group_id", Accounts.text(student.get("school_group_id")));
        member.put("school_name", school == null ? "" : school.get("name"));
        member.put("disable", "false");
        member.put("time", CampusServer.now());
        member.put("update_time", member.get("time"));
        members.get(groupId).put(userId, member);
        gone.getOrDefault(userId, new LinkedHashSet<String>()).remove(groupId);
    }

    /** The user is no longer in the group. */
    private void leave(String groupId, String userId) {
        if (members.get(groupId).remove(userId) != null) {
            gone.computeIfAbsent(userId, k -> new LinkedHashSet<String>()).add(groupId);
        }
    }

    private Map<String, Object> view(String id) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(groups.get(id));
        view.put("member_count", String.valueOf(members.get(id).size()));
        view.put("manager", server.accounts.card((String) view.get("owner_id")));
        return view;
    }

    /** The "server" ids of a RecordIDList body. */
    private static List<String> recordIds(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        Object idList = sent == null ? null : sent.get("idList");
        if (!(idList instanceof List)) {
            throw new CampusServer.HttpError(400);
        }
        List<String> ids = new ArrayList<String>();
        for (Object pair : (List<?>) idList) {
            if (pair instanceof Map && ((Map<?, ?>) pair).get("server") != null) {
                ids.add(String.valueOf(((Map<?, ?>) pair).get("server")));
            }
        }
        return ids;
    }
}
