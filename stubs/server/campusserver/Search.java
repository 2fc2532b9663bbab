/*
 * Part of the campus server stand-in (see CampusServer): the student search
 * (ApiEndpoint.CampusStudentSearchNewQuery). Its filters come as the "parameter" field, a
 * QueryParameterSearchStudent in protobuf bytes, Base64: 1 name, 2 province, 3 city, 4 school
 * (group), 5 department, 6 year, 7 gender, 8 and 9 the birth place, 10 the relation type. The
 * name matches a profile's name in part or a user's mobile whole; a school or gender given must
 * match. Answers are pages of the campus profiles (model.server.Students).
 * The relation search (ApiEndpoint.CampusStudentSearchQuery, type 2 common friends with their
 * count, 3 the same school's group) answers pages of the users who are not yet the caller's
 * friends (model.server.RecommendStudents).
 */
package campusserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Search {

    private final CampusServer server;

    Search(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/campus/student/search_new", true, this::search);
        server.route("GET", "/#user_id#/campus/student/search/#type#", true, this::related);
    }

    private Map<String, Object> related(Request r) {
        String me = r.userId();
        Map<String, Object> mine = server.profiles.students.get(me);
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> student : server.profiles.students.values()) {
            String id = Accounts.text(student.get("user_id"));
            if (id.equals(me) || server.social.friends(me, id)) {
                continue;
            }
            int common = 0;
            for (String other : server.profiles.students.keySet()) {
                if (server.social.friends(me, other) && server.social.friends(id, other)) {
                    common++;
                }
            }
            String group = Accounts.text(student.get("school_group_id"));
            boolean same = mine != null && !group.isEmpty() && group.equals(Accounts.text(mine.get("school_group_id")));
            if ("2".equals(r.var("type")) ? common > 0 : "3".equals(r.var("type")) && same) {
                Map<String, Object> card = new LinkedHashMap<String, Object>(student);
                card.put("id", id);
                card.put("count", String.valueOf(common));
                card.put("type", r.var("type"));
                found.add(card);
            }
        }
        int limit = r.intParam("limit", 20);
        int index = Math.max(r.intParam("index", 0), 0);
        List<Object> page = new ArrayList<Object>();
        for (int i = index * limit; i < found.size() && page.size() < limit; i++) {
            page.add(found.get(i));
        }
        Map<String, Object> recommends = new LinkedHashMap<String, Object>();
        recommends.put("students", page);
        recommends.put("index", index + 1);
        return CampusServer.ok("recommends", recommends);
    }

    private Map<String, Object> search(Request r) throws Exception {
        Map<Integer, Object> query = decode(Base64.getDecoder().decode(Accounts.text(r.param("parameter"))));
        String name = Accounts.text(query.get(1)).toLowerCase();
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> student : server.profiles.students.values()) {
            Map<String, Object> user = server.accounts.users.get(student.get("user_id"));
            boolean named = name.isEmpty() || Accounts.text(student.get("name")).toLowerCase().contains(name)
                    || (user != null && name.equals(user.get("mobile")));
            if (named && matches(query.get(4), student.get("group_id")) && matches(query.get(7), student.get("gender"))
                    && !r.userId().equals(student.get("user_id"))) {
                found.add(student);
            }
        }
        int limit = r.intParam("limit", 20);
        int index = r.intParam("index", 0);
        List<Object> page = new ArrayList<Object>();
        for (int i = index * limit; i < found.size() && page.size() < limit; i++) {
            page.add(found.get(i));
        }
        Map<String, Object> students = new LinkedHashMap<String, Object>();
        students.put("students", page);
        students.put("sum", found.size());
        students.put("index", String.valueOf(index + 1));
        return CampusServer.ok("students", students);
    }

    /** A filter left at 0 matches every value. */
    private static boolean matches(Object filter, Object value) {
        return filter == null || Long.valueOf(0).equals(filter) || String.valueOf(filter).equals(Accounts.text(value));
    }

    /** Protobuf fields by number: length-delimited ones as text, varints as Long. */
    static Map<Integer, Object> decode(byte[] bytes) {
        Map<Integer, Object> fields = new LinkedHashMap<Integer, Object>();
        int[] pos = {0};
        while (pos[0] < bytes.length) {
            long key = varint(bytes, pos);
            if ((key & 7) == 2) {
                int length = (int) varint(bytes, pos);
                fields.put((int) (key >>> 3), new String(bytes, pos[0], length, java.nio.charset.StandardCharsets.UTF_8));
                pos[0] += length;
            } else {
                fields.put((int) (key >>> 3), varint(bytes, pos));
            }
        }
        return fields;
    }

    private static long varint(byte[] bytes, int[] pos) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = bytes[pos[0]++];
            value |= (long) (b & 0x7f) << shift;
            if (b >= 0) {
                return value;
            }
        }
    }
}
