/*
 * Part of the campus server stand-in (see CampusServer): buzzing, the users one asks to be told
 * about (CampusApiPaths.order*): asking, dropping, the switches (model.server.Visitor's
 * switch_value: bit 1 when the user comes online, bit 2 when he comes near), and the list of
 * them as LoginOrderUsers. A dropped order is kept as "disabled" "true" with the time it was
 * dropped, so the next list after the app's cursor answers it so: the app deletes a synced row only then.
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Orders {

    private final CampusServer server;
    /** By "user:other": the order's "switch_value" and "time" ("disabled" "true" once dropped). */
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();

    Orders(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/order", true, this::list);
        server.route("POST", "/#user_id#/order/#other_user_id#", true, this::order);
        server.route("DELETE", "/#user_id#/order/#other_user_id#", true, this::drop);
        server.route("POST", "/#user_id#/order/#other_user_id#/switch", true, this::turn);
    }

    private Map<String, Object> order(Request r) {
        String otherId = r.var("other_user_id");
        if (!server.accounts.users.containsKey(otherId) || otherId.equals(r.userId())) {
            return CampusServer.fail("6", "user not exist");
        }
        if (live(orders.get(r.userId() + ":" + otherId)) != null) {
            return CampusServer.fail("2010", "already buzzing");
        }
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("switch_value", "0");
        order.put("time", CampusServer.now());
        orders.put(r.userId() + ":" + otherId, order);
        return CampusServer.ok();
    }

    private Map<String, Object> drop(Request r) {
        Map<String, Object> order = live(orders.get(r.userId() + ":" + r.var("other_user_id")));
        if (order == null) {
            return CampusServer.fail("2011", "not buzzing");
        }
        order.put("disabled", "true");
        order.put("time", CampusServer.now());
        return CampusServer.ok();
    }

    /** The order unless it was dropped. */
    private static Map<String, Object> live(Map<String, Object> order) {
        return order == null || "true".equals(order.get("disabled")) ? null : order;
    }

    private Map<String, Object> turn(Request r) {
        Map<String, Object> order = live(orders.get(r.userId() + ":" + r.var("other_user_id")));
        String value = Accounts.text(r.param("switch_value"));
        if (order == null || !value.matches("[0-3]")) {
            return CampusServer.fail("2011", "not buzzing");
        }
        order.put("switch_value", value);
        order.put("time", CampusServer.now());
        return CampusServer.ok();
    }

    /** The caller's orders changed (dropped ones too) after the "after" cursor; "after" is the next cursor. */
    private Map<String, Object> list(Request r) {
        long after = Social.parse(r.param("after"), Long.MIN_VALUE);
        String last = r.param("after");
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, Map<String, Object>> e : orders.entrySet()) {
            String[] pair = e.getKey().split(":");
            long time = Long.parseLong((String) e.getValue().get("time"));
            if (pair[0].equals(r.userId()) && time > after) {
                Map<String, Object> visitor = new LinkedHashMap<String, Object>(server.accounts.card(pair[1]));
                visitor.putAll(e.getValue());
                list.add(visitor);
                last = String.valueOf(Math.max(time, Social.parse(last, Long.MIN_VALUE)));
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("list", list);
        page.put("all", "true");
        page.put("after", last);
        return CampusServer.ok("loginOrderUsers", page);
    }
}
