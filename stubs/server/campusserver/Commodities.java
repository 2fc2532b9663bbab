/*
 * Part of the campus server stand-in (see CampusServer): the commodity store's gifts, as the
 * data file holds them ("giftTypes" as model.server.GType, "gifts" as model.server.Commodity,
 * types 21-30), each user's credit balance (starting from the data file's "creditRules" item
 * "register") and sending a gift to a friend (ApiEndpoint.CommodityGiftToFriendCreate), which
 * spends the gift's price and leaves a gift message (message_type 8) in the friend's space,
 * which carries the gift as its goods content.
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Commodities {

    /** The refusal when the balance is below the price (GiftSendView's "credit not enough"). */
    static final String NOT_ENOUGH_CREDIT = "96";

    private final CampusServer server;
    /** By user: the credit balance. */
    final Map<String, Long> balances = new LinkedHashMap<String, Long>();
    /** The gifts sent, oldest first: sender, receiver, title id, the contest voted in (or null). */
    final List<String[]> sent = new ArrayList<String[]>();

    Commodities(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/commodity/gift/type", true, r -> page(r, "giftTypes", null, "gtypes", "types"));
        server.route("GET", "/#user_id#/commodity/gift/all", true, r -> page(r, "gifts", r.param("type"), "commoditys", "commodityList"));
        server.route("POST", "/#user_id#/commodity/gift/#title_id#/to/#friend_id#", true, this::sendGift);
    }

    long balance(String userId) {
        Map<String, Object> start = server.content.find("creditRules", "id", "register");
        return balances.getOrDefault(userId, start == null ? 0 : Long.parseLong(String.valueOf(start.get("credit"))));
    }

    /** The items of one kind (of the given gift type if any), newest "time" first, after/before the time marks. */
    private Map<String, Object> page(Request r, String kind, String gtype, String key, String listKey) {
        long after = Social.parse(r.param("after"), Long.MIN_VALUE);
        long before = Social.parse(r.param("before"), Long.MAX_VALUE);
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : server.content.list(kind)) {
            long time = Long.parseLong(String.valueOf(item.get("time")));
            if (time > after && time < before && (gtype == null || gtype.equals(String.valueOf(item.get("gtype"))))) {
                found.add(0, item);
            }
        }
        found.sort((a, b) -> Long.compare(Long.parseLong(String.valueOf(b.get("time"))), Long.parseLong(String.valueOf(a.get("time")))));
        List<Map<String, Object>> list = found.subList(0, Math.min(r.intParam("limit", 24), found.size()));
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put(listKey, new ArrayList<Map<String, Object>>(list));
        page.put("all", String.valueOf(list.size() == found.size()));
        if (!list.isEmpty()) {
            page.put("after", String.valueOf(list.get(0).get("time")));
            page.put("before", list.size() == found.size() ? "0" : String.valueOf(list.get(list.size() - 1).get("time")));
        }
        return CampusServer.ok(key, page);
    }

    private Map<String, Object> sendGift(Request r) throws Exception {
        Map<String, Object> gift = server.content.find("gifts", "id", r.var("title_id"));
        if (gift == null || !server.accounts.users.containsKey(r.var("friend_id"))) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "no such gift or user");
        }
        long price = Long.parseLong(String.valueOf(gift.get("credit")));
        long balance = balance(r.userId());
        if (balance < price) {
            return CampusServer.fail(NOT_ENOUGH_CREDIT, "not enough credit");
        }
        balances.put(r.userId(), balance - price);
        sent.add(new String[]{r.userId(), r.var("friend_id"), r.var("title_id"), r.param("activity_id")});
        r.vars.put("space_owner_id", r.var("friend_id"));
        Map<String, Object> message = server.spaces.create(r);
        // The gift itself rides in the message as its goods (MContent type 24, a GoodsItem).
        Map<String, Object> goods = new LinkedHashMap<String, Object>();
        for (String key : new String[]{"id", "name", "src", "type", "time", "animation_data"}) {
            goods.put(key, gift.get(key));
        }
        goods.put("attribute", "0");
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("type", "24");
        item.put("object_data", CampusServer.JSON.writeValueAsString(goods));
        @SuppressWarnings("unchecked")
        Map<String, Object> body = (Map<String, Object>) ((Map<String, Object>) message.get("spacemessage")).get("content");
        @SuppressWarnings("unchecked")
        List<Object> contents = (List<Object>) body.computeIfAbsent("content", k -> new ArrayList<Object>());
        contents.add(item);
        return CampusServer.ok("response", String.valueOf(balance - price), "spacemessage", message.get("spacemessage"));
    }
}
