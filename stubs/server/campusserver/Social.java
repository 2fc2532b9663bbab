/*
 * Part of the campus server stand-in (see CampusServer): the notices a user gets when others
 * comment on his space messages, as model.server.Notice with a SpaceNotice in object_data.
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

    Social(CampusServer server) {
        this.server = server;
        // ApiEndpoint.NoticeQuery / NoticeUpdate: the user's notices, and marking them read.
        server.route("GET", "/#user_id#/notice", true, this::notices);
        server.route("PUT", "/#user_id#/notice", true, this::read);
    }

    /** Tells a space owner that another user commented on his message. */
    void spaceNotice(Map<String, Object> message, Map<String, Object> comment, String fromId) throws Exception {
        String ownerId = String.valueOf(message.get("owner"));
        if (ownerId.equals(fromId)) {
            return;
        }
        Map<String, Object> base = new LinkedHashMap<String, Object>();
        base.put("message_id", message.get("message"));
        base.put("space_owner_id", ownerId);
        base.put("space_type", message.get("space_type"));
        base.put("message_type", message.get("message_type"));
        base.put("floor", comment.get("floor"));
        base.put("message", comment.get("comment"));
        Map<String, Object> notice = new LinkedHashMap<String, Object>();
        notice.put("id", server.nextId());
        notice.put("type", TYPE_SPACE_NOTICE);
        notice.put("owner", ownerId);
        notice.put("user_id", fromId);
        Map<String, Object> from = server.accounts.users.get(fromId);
        notice.put("user_name", from.get("name"));
        notice.put("avatar", from.get("avatar"));
        notice.put("time", CampusServer.now());
        notice.put("read", "0");
        notice.put("object_data", CampusServer.JSON.writeValueAsString(base));
        notices.add(notice);
    }

    private Map<String, Object> notices(Request r) {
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
        if (!list.isEmpty()) {
            page.put("after", ((Map<?, ?>) list.get(0)).get("id"));
            page.put("before", ((Map<?, ?>) list.get(list.size() - 1)).get("id"));
        }
        return CampusServer.ok("notices", page);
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
}
