/*
 * Part of the campus server stand-in (see CampusServer): who visited a user's space and who
 * praised it (ApiEndpoint.StatisticsVisitCreate, CampusPraiseSpaceCreate and the
 * CampusSearch*Visitor / *Praise queries), as model.server.campus.Visitors, newest first; and
 * the app's usage statistics (StatFuncCreatePublic: uses and time per function, summed per user).
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Visits {

    private final CampusServer server;
    /** By space owner: visitor id to the time of the last visit, oldest first. */
    private final Map<String, LinkedHashMap<String, String>> visits = new LinkedHashMap<String, LinkedHashMap<String, String>>();
    /** By space owner: praiser id to the time of the praise. */
    private final Map<String, LinkedHashMap<String, String>> praises = new LinkedHashMap<String, LinkedHashMap<String, String>>();

    /** By user: function id to its summed uses "c" and time "t". */
    final Map<String, Map<String, long[]>> usage = new LinkedHashMap<String, Map<String, long[]>>();

    Visits(CampusServer server) {
        this.server = server;
        server.route("POST", "/#user_id#/statistics/visit/#other_user_id#", true, this::visit);
        server.route("GET", "/#user_id#/campus/search/visitor", true, r -> list(r, visits, r.userId(), Visitor.VISITOR));
        server.route("GET", "/#user_id#/campus/search/#otherUserId#/visitor", true, r -> list(r, visits, r.var("otherUserId"), Visitor.VISITOR));
        server.route("POST", "/#user_id#/campus/myspace/praise/space/#other_user_id#", true, this::praise);
        server.route("GET", "/#user_id#/campus/myspace/praise/user", true, r -> list(r, praises, r.userId(), Visitor.PRAISED));
        server.route("GET", "/#user_id#/campus/search/#otherUserId#/praise", true, r -> list(r, praises, r.var("otherUserId"), Visitor.PRAISED));
        // ApiEndpoint.CampusStudentRealtimeQuery: a space's counts as its profile page shows them, with
        // its owner's level and title (the side pane's too) and the gifts given to the owner.
        server.visitorRoute("/#user_id#/campus/student/#student_id#/realtime", this::realtime);
        server.route("POST", "/#user_id#/stat/func", true, this::usage);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> usage(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        if (sent == null || !(sent.get("list") instanceof List)) {
            throw new CampusServer.HttpError(400);
        }
        Map<String, long[]> byFunction = usage.computeIfAbsent(r.userId(), k -> new LinkedHashMap<String, long[]>());
        for (Map<String, Object> f : (List<Map<String, Object>>) sent.get("list")) {
            long[] sum = byFunction.computeIfAbsent(String.valueOf(f.get("id")), k -> new long[2]);
            sum[0] += ((Number) f.get("c")).longValue();
            sum[1] += ((Number) f.get("t")).longValue();
        }
        return CampusServer.ok();
    }

    /** How many users praised the user's space. */
    int praised(String ownerId) {
        return praises.getOrDefault(ownerId, new LinkedHashMap<String, String>()).size();
    }

    private Map<String, Object> realtime(Request r) {
        String ownerId = r.var("student_id");
        if (!server.accounts.users.containsKey(ownerId)) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "user not exist");
        }
        Map<String, String> byVisitor = visits.getOrDefault(ownerId, new LinkedHashMap<String, String>());
        Map<String, String> byPraiser = praises.getOrDefault(ownerId, new LinkedHashMap<String, String>());
        Map<String, Object> crush = server.social.crush(r.userId(), ownerId);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("user_id", ownerId);
        info.put("visit_count", String.valueOf(byVisitor.size()));
        info.put("praise_count", String.valueOf(byPraiser.size()));
        info.put("praise_flag", String.valueOf(byPraiser.containsKey(r.userId())));
        info.put("relationed_count", String.valueOf(server.social.admirers(ownerId)));
        info.put("has_love", crush != null);
        info.put("relationId", crush == null ? "0" : crush.get("id"));
        info.put("credit_sum", String.valueOf(server.commodities.balance(ownerId)));
        // The level, title and credits as the credit page has them, and the gifts given to the user.
        info.putAll(server.credits.level(ownerId));
        info.put("gift_count", String.valueOf(server.commodities.received(ownerId)));
        return CampusServer.ok("studentRealtimeInfo", info);
    }

    /** The app's Visitor tags. */
    private static class Visitor {
        static final String VISITOR = "visitor";
        static final String PRAISED = "praised";
    }

    private Map<String, Object> visit(Request r) {
        String ownerId = r.var("other_user_id");
        if (!server.accounts.users.containsKey(ownerId)) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "user not exist");
        }
        if (!ownerId.equals(r.userId())) {
            LinkedHashMap<String, String> byVisitor = visits.computeIfAbsent(ownerId, k -> new LinkedHashMap<String, String>());
            byVisitor.remove(r.userId());
            byVisitor.put(r.userId(), CampusServer.now());
        }
        return CampusServer.ok();
    }

    private Map<String, Object> praise(Request r) {
        String ownerId = r.var("other_user_id");
        if (!server.accounts.users.containsKey(ownerId)) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "user not exist");
        }
        LinkedHashMap<String, String> byUser = praises.computeIfAbsent(ownerId, k -> new LinkedHashMap<String, String>());
        if (byUser.containsKey(r.userId())) {
            return CampusServer.fail("64", "already praised");
        }
        byUser.put(r.userId(), CampusServer.now());
        Map<String, Object> count = new LinkedHashMap<String, Object>();
        count.put("count", String.valueOf(byUser.size()));
        return CampusServer.ok("creditCount", count);
    }

    /** Page "index" (of "limit" each) of a space's visitors or praisers, newest first. */
    private Map<String, Object> list(Request r, Map<String, LinkedHashMap<String, String>> all, String ownerId, String tag) {
        LinkedHashMap<String, String> byUser = all.containsKey(ownerId) ? all.get(ownerId) : new LinkedHashMap<String, String>();
        List<String> ids = new ArrayList<String>(byUser.keySet());
        int limit = r.intParam("limit", 20);
        int from = r.intParam("index", 0) * limit;
        long dayStart = System.currentTimeMillis() / 86400000L * 86400000L;
        int today = 0;
        List<Object> page = new ArrayList<Object>();
        for (int i = ids.size() - 1, n = 0; i >= 0; i--, n++) {
            String time = byUser.get(ids.get(i));
            if (Long.parseLong(time) >= dayStart) {
                today++;
            }
            if (n >= from && page.size() < limit) {
                Map<String, Object> visitor = server.accounts.card(ids.get(i));
                visitor.put("time", time);
                visitor.put("visitorTag", tag);
                page.add(visitor);
            }
        }
        Map<String, Object> visitors = new LinkedHashMap<String, Object>();
        visitors.put("visitors", page);
        visitors.put("sum", String.valueOf(ids.size()));
        visitors.put("today", String.valueOf(today));
        return CampusServer.ok("visitors", visitors);
    }
}
