/*
 * Part of the campus server stand-in (see CampusServer): the chat rooms (CampusApiPaths.temp*):
 * a room made with its first members, its members joining, leaving, being kicked and renamed,
 * and the messages posted to it, in the shapes of model.server.Group and
 * model.server.campus.ChatRoomMember / ChatRoomMessage; a message posted is pushed to the room's
 * other members ("crm", Push).
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Groups {

    private final CampusServer server;
    private final Map<String, Map<String, Object>> rooms = new LinkedHashMap<String, Map<String, Object>>();
    /** Members by room id: user id to member record. */
    private final Map<String, Map<String, Map<String, Object>>> members = new LinkedHashMap<String, Map<String, Map<String, Object>>>();
    private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();

    Groups(CampusServer server) {
        this.server = server;
        server.route("POST", "/#user_id#/group/temp/create", true, this::create);
        server.route("GET", "/#user_id#/group/tempspace/self", true, this::mine);
        server.route("POST", "/#user_id#/group/temp/#group_id#/invite", true, this::invite);
        server.route("DELETE", "/#user_id#/group/temp/#group_id#/quit", true, this::quit);
        // CampusApiPaths.tempGroupName is the caller's own name in the room, tempGroupInfo the room's name.
        server.route("PUT", "/#user_id#/group/temp/#group_id#/name", true, this::nick);
        server.route("PUT", "/#user_id#/group/temp/#group_id#/info", true, this::rename);
        server.route("PUT", "/#user_id#/group/temp/#group_id#/kick", true, this::kick);
        server.route("POST", "/#user_id#/group/tempspace/member", true, this::members);
        server.route("POST", "/#user_id#/group/tempspace/#group_id#", true, this::post);
        server.route("GET", "/#user_id#/group/tempspace", true, this::messages);
        // A room's QR code is its id: anyone who scans it may see the room and enter it.
        server.route("GET", "/#user_id#/group/temp/#qrcode#/info", true, this::info);
        server.route("POST", "/#user_id#/group/temp/#qrcode#/enter", true, this::enter);
    }

    private Map<String, Object> create(Request r) throws Exception {
        List<String> ids = ids(r);
        String id = server.nextId();
        Map<String, Object> room = new LinkedHashMap<String, Object>();
        room.put("id", id);
        room.put("user_id", r.userId());
        room.put("owner_id", r.userId());
        room.put("qrcode", id);
        room.put("time", CampusServer.now());
        room.put("update_time", room.get("time"));
        rooms.put(id, room);
        members.put(id, new LinkedHashMap<String, Map<String, Object>>());
        join(id, r.userId());
        for (String userId : ids) {
            join(id, userId);
        }
        StringBuilder name = new StringBuilder();
        for (String userId : members.get(id).keySet()) {
            name.append(name.length() > 0 ? "," : "").append(server.accounts.users.get(userId).get("name"));
        }
        room.put("name", name.toString());
        return CampusServer.ok("tempGroup", view(id));
    }

    private Map<String, Object> mine(Request r) {
        long after = Social.parse(r.param("after"), Long.MIN_VALUE);
        int limit = r.intParam("limit", 20);
        List<Object> list = new ArrayList<Object>();
        String last = r.param("after");
        for (String id : rooms.keySet()) {
            if (members.get(id).containsKey(r.userId()) && Long.parseLong(id) > after && list.size() < limit) {
                list.add(view(id));
                last = id;
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        // model.server.ChatRooms takes its rooms through getList(), the "list" property; "after"
        // is the app's next cursor (SingleRoundRobinLoader sends it back as the "after" field).
        page.put("list", list);
        page.put("after", last);
        page.put("all", String.valueOf(list.size() < limit));
        return CampusServer.ok("chatRooms", page);
    }

    private Map<String, Object> info(Request r) {
        String id = r.var("qrcode");
        if (!rooms.containsKey(id)) {
            return CampusServer.fail("1", "no such room");
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("id", id);
        info.put("name", rooms.get(id).get("name"));
        // The app reads the room's id from "ownerId" (a room owns its messages and members).
        info.put("ownerId", id);
        info.put("qrCode", id);
        info.put("isMember", isMember(id, r.userId()));
        List<Object> entitys = new ArrayList<Object>();
        for (String userId : members.get(id).keySet()) {
            entitys.add(server.accounts.card(userId));
        }
        info.put("entitys", entitys);
        return CampusServer.ok("chatRoomInfo", info);
    }

    private Map<String, Object> enter(Request r) {
        String id = r.var("qrcode");
        if (!rooms.containsKey(id)) {
            return CampusServer.fail("1", "no such room");
        }
        join(id, r.userId());
        return CampusServer.ok();
    }

    private Map<String, Object> invite(Request r) throws Exception {
        String id = r.var("group_id");
        if (!isMember(id, r.userId())) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "not a member");
        }
        // A RecordIDList, as the app reads it (ChatRoomProvider.fetchMemberIds): each user asked in,
        // with his member record, or status 1 (RecordPair.STATUS_ERROR) where there is no such user.
        List<Object> pairs = new ArrayList<Object>();
        for (String userId : ids(r)) {
            join(id, userId);
            Map<String, Object> member = members.get(id).get(userId);
            Map<String, Object> pair = new LinkedHashMap<String, Object>();
            pair.put("relative", userId);
            pair.put("server", member == null ? null : member.get("id"));
            pair.put("status", member == null ? "1" : "0");
            pair.put("time", member == null ? null : member.get("time"));
            pairs.add(pair);
        }
        Map<String, Object> idList = new LinkedHashMap<String, Object>();
        idList.put("idList", pairs);
        return CampusServer.ok("recordidlist", idList);
    }

    private Map<String, Object> quit(Request r) {
        String id = r.var("group_id");
        if (!isMember(id, r.userId())) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "not a member");
        }
        members.get(id).remove(r.userId());
        return CampusServer.ok();
    }

    private Map<String, Object> rename(Request r) {
        String id = r.var("group_id");
        if (!isMember(id, r.userId()) || Accounts.text(r.param("name")).isEmpty()) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "not a member or no name");
        }
        rooms.get(id).put("name", r.param("name"));
        rooms.get(id).put("update_time", CampusServer.now());
        return CampusServer.ok();
    }

    /** The caller's own name in the room. */
    private Map<String, Object> nick(Request r) {
        String id = r.var("group_id");
        if (!isMember(id, r.userId())) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "not a member");
        }
        Map<String, Object> member = members.get(id).get(r.userId());
        member.put("nick", r.param("name"));
        member.put("update", CampusServer.now());
        return CampusServer.ok();
    }

    private Map<String, Object> kick(Request r) throws Exception {
        String id = r.var("group_id");
        if (!rooms.containsKey(id) || !r.userId().equals(rooms.get(id).get("owner_id"))) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "not the owner");
        }
        for (String userId : ids(r)) {
            if (!userId.equals(r.userId())) {
                members.get(id).remove(userId);
            }
        }
        return CampusServer.ok();
    }

    /** ChatMemberIds: {"ids": [{"ownerId": room, "time": since}]}; the members of those rooms. */
    private Map<String, Object> members(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        Object ids = sent == null ? null : sent.get("ids");
        if (!(ids instanceof List)) {
            throw new CampusServer.HttpError(400);
        }
        List<Object> list = new ArrayList<Object>();
        for (Object item : (List<?>) ids) {
            String id = String.valueOf(((Map<?, ?>) item).get("ownerId"));
            if (isMember(id, r.userId())) {
                list.addAll(members.get(id).values());
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("members", list);
        return CampusServer.ok("chatRoomMembers", page);
    }

    private Map<String, Object> post(Request r) throws Exception {
        String id = r.var("group_id");
        Map<String, Object> message = r.json();
        if (message == null) {
            throw new CampusServer.HttpError(400);
        }
        if (!isMember(id, r.userId())) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "not a member");
        }
        Map<String, Object> member = members.get(id).get(r.userId());
        message.put("id", Long.parseLong(server.nextId()));
        message.put("ownerId", Long.parseLong(id));
        message.put("userId", Long.parseLong(r.userId()));
        message.put("time", System.currentTimeMillis());
        message.put("userName", r.user.get("name"));
        message.put("avatar", r.user.get("avatar"));
        message.put("nickName", member.get("nick"));
        message.put("status", 0);
        messages.add(message);
        String pushed = CampusServer.JSON.writeValueAsString(message);
        for (String userId : members.get(id).keySet()) {
            if (!userId.equals(r.userId())) {
                server.push.push(userId, "crm", pushed);
            }
        }
        return CampusServer.ok("chatRoomMessage", message);
    }

    /** Messages of the caller's rooms with ids above "after", oldest first. */
    private Map<String, Object> messages(Request r) {
        long after = Social.parse(r.param("after"), Long.MIN_VALUE);
        int limit = r.intParam("limit", 20);
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> m : messages) {
            if (isMember(String.valueOf(m.get("ownerId")), r.userId()) && (Long) m.get("id") > after && list.size() < limit) {
                list.add(m);
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("messages", list);
        page.put("all", String.valueOf(list.size() < limit));
        return CampusServer.ok("chatRoomMessages", page);
    }

    private void join(String roomId, String userId) {
        Map<String, Object> user = server.accounts.users.get(userId);
        if (user == null || members.get(roomId).containsKey(userId)) {
            return;
        }
        Map<String, Object> member = new LinkedHashMap<String, Object>();
        member.put("id", roomId);
        // The app keys a member row by the room id it reads from "owner".
        member.put("owner", Long.parseLong(roomId));
        member.put("uId", userId);
        member.put("name", user.get("name"));
        member.put("avatar", user.get("avatar"));
        member.put("time", CampusServer.now());
        member.put("update", member.get("time"));
        members.get(roomId).put(userId, member);
    }

    /** How many rooms a user is in. */
    int count(String userId) {
        int n = 0;
        for (Map<String, Map<String, Object>> roomMembers : members.values()) {
            n += roomMembers.containsKey(userId) ? 1 : 0;
        }
        return n;
    }

    private boolean isMember(String roomId, String userId) {
        return members.containsKey(roomId) && members.get(roomId).containsKey(userId);
    }

    private Map<String, Object> view(String id) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(rooms.get(id));
        view.put("member_count", String.valueOf(members.get(id).size()));
        // The app takes the room's owner from its manager.
        view.put("manager", server.accounts.card((String) rooms.get(id).get("owner_id")));
        return view;
    }

    /** The user ids of an IdList body. */
    private static List<String> ids(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        Object ids = sent == null ? null : sent.get("ids");
        if (!(ids instanceof List)) {
            throw new CampusServer.HttpError(400);
        }
        List<String> list = new ArrayList<String>();
        for (Object id : (List<?>) ids) {
            list.add(String.valueOf(id));
        }
        return list;
    }
}
