/*
 * Part of the campus server stand-in (see CampusServer): the commodity store's gifts, as the
 * data file holds them ("giftTypes" as model.server.GType, "gifts" as model.server.Commodity,
 * types 21-30), each user's credit balance (starting from the data file's "creditRules" item
 * "register") and sending a gift to a friend (ApiEndpoint.CommodityGiftToFriendCreate), which
 * spends the gift's price and leaves a gift message (message_type 8) in the friend's space,
 * which carries the gift as its goods content.
 * The store's honorary titles ("honoraryTitles", types 0-10) and props ("props", 11-20): those
 * the user does not own yet (the store's recommended few, "canbuy", and its pages, "nothave"),
 * buying one (its price spent: 96 when the balance is short, 255 when owned, 254 when unknown),
 * the user's own goods of a type (model.server.GoodsItem) and wearing an owned title.
 * The props that the operators hand out ("propHandouts": a user's mobile and a prop's title_id)
 * reach their user once, with the user's next notices query: the prop is the user's, and a props
 * notice (type 105, GamePropsNotice) tells of it.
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
    /** The gifts sent, oldest first: sender, receiver, title id, the contest voted in (or null), the gift message. */
    final List<String[]> sent = new ArrayList<String[]>();
    /** By user: the titles and props bought, by title id, with the time bought. */
    final Map<String, Map<String, String>> owned = new LinkedHashMap<String, Map<String, String>>();
    /** By user: the name of the honorary title worn. */
    final Map<String, String> worn = new LinkedHashMap<String, String>();
    private static final String[] STORE = {"honoraryTitles", "props", "gifts"};
    /** The prop handouts (their index in the data file) already delivered. */
    private final java.util.Set<Integer> delivered = new java.util.LinkedHashSet<Integer>();

    Commodities(CampusServer server) {
        this.server = server;
        server.route("GET", "/#user_id#/commodity/gift/type", true, r -> page(r, "giftTypes", null, "gtypes", "types"));
        server.route("GET", "/#user_id#/commodity/gift/all", true, r -> page(r, "gifts", r.param("type"), "commoditys", "commodityList"));
        server.route("POST", "/#user_id#/commodity/gift/#title_id#/to/#friend_id#", true, this::sendGift);
        server.route("GET", "/#user_id#/commodity/honorary/canbuy", true, r -> recommend(r, "honoraryTitles"));
        server.route("GET", "/#user_id#/commodity/prop/canbuy", true, r -> recommend(r, "props"));
        server.route("GET", "/#user_id#/commodity/gift/canbuy", true, r -> recommend(r, "gifts"));
        server.route("GET", "/#user_id#/commodity/honorary/nothave", true, r -> page(r, "honoraryTitles", null, "commoditys", "commodityList"));
        server.route("GET", "/#user_id#/commodity/prop/nothave", true, r -> page(r, "props", null, "commoditys", "commodityList"));
        server.route("GET", "/#user_id#/commodity/#type#", true, this::goods);
        server.route("POST", "/#user_id#/commodity/#title_id#/buy", true, this::buy);
        server.route("PUT", "/#user_id#/commodity/#honorary_id#/put", true, this::wear);
    }

    /** Delivers the prop handouts for the user's mobile: the props, and a notice of each. */
    List<Map<String, Object>> deliver(String userId) throws Exception {
        List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> handouts = server.content.list("propHandouts");
        for (int i = 0; i < handouts.size(); i++) {
            Map<String, Object> prop = server.content.find("props", "title_id", Accounts.text(handouts.get(i).get("title_id")));
            if (prop == null || delivered.contains(i)
                    || !Accounts.text(handouts.get(i).get("mobile")).equals(Accounts.text(server.accounts.users.get(userId).get("mobile")))) {
                continue;
            }
            delivered.add(i);
            owned(userId).put(Accounts.text(prop.get("title_id")), CampusServer.now());
            Map<String, Object> base = new LinkedHashMap<String, Object>();
            base.put("message", prop.get("name"));
            base.put("bgImg", prop.get("src"));
            Map<String, Object> notice = new LinkedHashMap<String, Object>();
            notice.put("id", server.nextId());
            notice.put("type", "105");
            notice.put("owner", userId);
            notice.put("time", CampusServer.now());
            notice.put("read", "0");
            notice.put("object_data", CampusServer.JSON.writeValueAsString(base));
            notices.add(notice);
        }
        return notices;
    }

    private Map<String, String> owned(String userId) {
        return owned.computeIfAbsent(userId, k -> new LinkedHashMap<String, String>());
    }

    private Map<String, Object> item(String titleId) {
        for (String kind : STORE) {
            Map<String, Object> item = server.content.find(kind, "title_id", titleId);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** The store's first few of a kind that the user does not own, newest first (limit_1 of them). */
    private Map<String, Object> recommend(Request r, String kind) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : server.content.list(kind)) {
            if (!owned(r.userId()).containsKey(String.valueOf(item.get("title_id")))) {
                found.add(item);
            }
        }
        found.sort((a, b) -> Long.compare(Long.parseLong(String.valueOf(b.get("time"))), Long.parseLong(String.valueOf(a.get("time")))));
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("commodityList", new ArrayList<Map<String, Object>>(found.subList(0, Math.min(r.intParam("limit_1", 4), found.size()))));
        return CampusServer.ok("commoditys", list);
    }

    /** The user's own titles or props of one type, newest first, as goods. */
    private Map<String, Object> goods(Request r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, String> own : owned(r.userId()).entrySet()) {
            Map<String, Object> item = item(own.getKey());
            if (item != null && r.var("type").equals(String.valueOf(item.get("type")))) {
                Map<String, Object> goods = new LinkedHashMap<String, Object>();
                goods.put("id", own.getKey());
                for (String key : new String[]{"name", "type", "src", "use_time"}) {
                    goods.put(key, item.get(key) == null ? "0" : item.get(key));
                }
                goods.put("count", 1);
                goods.put("time", own.getValue());
                list.add(0, goods);
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("list", list);
        page.put("all", "true");
        page.put("after", list.isEmpty() ? "1" : String.valueOf(list.get(0).get("time")));
        return CampusServer.ok("goodsList", page);
    }

    private Map<String, Object> buy(Request r) {
        Map<String, Object> item = item(r.var("title_id"));
        if (item == null) {
            return CampusServer.fail("254", "no such commodity");
        }
        if (owned(r.userId()).containsKey(r.var("title_id"))) {
            return CampusServer.fail("255", "already owned");
        }
        long price = Long.parseLong(String.valueOf(item.get("credit")));
        long balance = balance(r.userId());
        if (balance < price) {
            return CampusServer.fail(NOT_ENOUGH_CREDIT, "not enough credit");
        }
        balances.put(r.userId(), balance - price);
        if (server.content.find("gifts", "title_id", r.var("title_id")) == null) {
            owned(r.userId()).put(r.var("title_id"), CampusServer.now()); // a gift may be bought again
        }
        return CampusServer.ok("response", String.valueOf(balance - price));
    }

    /** Wears a title bought, or the title of a level the user reached. */
    private Map<String, Object> wear(Request r) {
        Object name = owned(r.userId()).containsKey(r.var("honorary_id")) ? item(r.var("honorary_id")).get("name") : null;
        List<Map<String, Object>> levels = server.content.list("levels");
        for (int i = 0; i <= server.credits.levels.getOrDefault(r.userId(), 0) && i < levels.size(); i++) {
            if (r.var("honorary_id").equals(String.valueOf(levels.get(i).get("honorary_id")))) {
                name = levels.get(i).get("honorary_title");
            }
        }
        if (name == null) {
            return CampusServer.fail("254", "no such title owned");
        }
        worn.put(r.userId(), String.valueOf(name));
        return CampusServer.ok("response", name);
    }

    /** How many gifts the user was given. */
    int received(String userId) {
        int gifts = 0;
        for (String[] gift : sent) {
            gifts += gift[1].equals(userId) ? 1 : 0;
        }
        return gifts;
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
            if (time > after && time < before && (gtype == null || gtype.equals(String.valueOf(item.get("gtype"))))
                    && !owned(r.userId()).containsKey(String.valueOf(item.get("title_id")))) {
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
        r.vars.put("space_owner_id", r.var("friend_id"));
        Map<String, Object> message = server.spaces.create(r);
        sent.add(new String[]{r.userId(), r.var("friend_id"), r.var("title_id"), r.param("activity_id"), String.valueOf(((Map<?, ?>) message.get("spacemessage")).get("id"))});
        // The gift itself rides in the message as its goods (MContent type 24, a GoodsItem).
        Map<String, Object> goods = new LinkedHashMap<String, Object>();
        for (String key : new String[]{"id", "name", "src", "type", "time", "animation_data"}) {
            goods.put(key, gift.get(key));
        }
        goods.put("attribute", "0");
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("type", "24");
        item.put("object_data", CampusServer.JSON.writeValueAsString(goods));
        Map<String, Object> stored = server.spaces.of(r.var("friend_id"), null).get(0); // the gift as kept, which each list's view copies
        @SuppressWarnings("unchecked")
        Map<String, Object> body = (Map<String, Object>) stored.get("content");
        @SuppressWarnings("unchecked")
        List<Object> contents = (List<Object>) body.computeIfAbsent("content", k -> new ArrayList<Object>());
        contents.add(item);
        body.put("update", body.get("time")); // the gift list's time
        return CampusServer.ok("response", String.valueOf(balance - price), "spacemessage", server.spaces.view(stored, r.userId(), null));
    }
}
