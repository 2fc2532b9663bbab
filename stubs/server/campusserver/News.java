/*
 * Part of the campus server stand-in (see CampusServer): news and information, as the data
 * file holds them ("informationTypes" with their id, the news type, and name; "information" as
 * model.server.campus.News, each with its type in "cid" and a numeric "id"). The news page's
 * head (ApiEndpoint.InformationTypeQuery) gets the newest item of each type; a type's list
 * (InformationAllQuery) pages by id: "from" with "to" top gives the newer ones, "down" the older;
 * so does a school group's news (type 36, each item with its "school_group_id").
 * One item's content (InformationQuery, model.server.campus.NewsContents: its "content" text and
 * its image), and its comments (InformationCommentsQuery, newest first), which users post
 * (InformationCommentCreate) and which are kept here and counted in its realtime info, as are
 * its praises (InformationPraiseCreate: one a user, answered with the item's praise count and the
 * user's credit balance). The stand-in holds no shares of news: the app's news share stops at its
 * link query (Spaces), which knows space messages only, so no share of an item reaches it. An item's
 * "image" (each has one, with its size md_w and md_h) is served at /news/<name> (picture).
 * A school news item reaches each user of its school group once, with the user's next notices
 * query, as a school-news notice (type 111, MessageNotice: the item's id and title).
 */
package campusserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class News {

    private final CampusServer server;
    /** By information id: its comments, oldest first. */
    private final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<String, List<Map<String, Object>>>();
    /** By information id: the ids of the users who praised it. */
    private final Map<String, Set<String>> praises = new LinkedHashMap<String, Set<String>>();
    /** The school news items (user id and item id) that a notice told of already. */
    private final Set<String> told = new LinkedHashSet<String>();

    News(CampusServer server) {
        this.server = server;
        server.visitorRoute("/#user_id#/information/type", r -> CampusServer.ok("newsWrap", wrap(newestOfEachType())));
        server.visitorRoute("/#user_id#/information/all", this::page);
        // CampusApiPaths.schoolInformationByGroup: the school news (type 36) of one school group.
        server.route("GET", "/#user_id#/information/school/#school_group_id#", true, this::schoolPage);
        server.visitorRoute("/#user_id#/information/#information_id#", this::content);
        server.visitorRoute("/#user_id#/information/#message_id#/comments", this::comments);
        server.route("POST", "/#user_id#/information/#message_id#/comment", true, this::comment);
        server.route("POST", "/#user_id#/information/praise/#message_id#", true, this::praise);
    }

    /** The school-news notices of the user's school group's items not told of yet, the oldest first. */
    List<Map<String, Object>> deliver(String userId) throws Exception {
        List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
        Map<String, Object> student = server.profiles.students.get(userId);
        List<Map<String, Object>> items = ofType("36");
        Collections.reverse(items);
        for (Map<String, Object> item : items) {
            if (student == null || !Accounts.text(student.get("school_group_id")).equals(Accounts.text(item.get("school_group_id")))
                    || !told.add(userId + " " + item.get("id"))) {
                continue;
            }
            Map<String, Object> base = new LinkedHashMap<String, Object>();
            base.put("id", String.valueOf(item.get("id")));
            base.put("message", item.get("title"));
            Map<String, Object> notice = new LinkedHashMap<String, Object>();
            notice.put("id", server.nextId());
            notice.put("type", "111");
            notice.put("owner", userId);
            notice.put("time", CampusServer.now());
            notice.put("read", "0");
            notice.put("object_data", CampusServer.JSON.writeValueAsString(base));
            notices.add(notice);
        }
        return notices;
    }

    private static long id(Map<String, Object> item) {
        return Long.parseLong(String.valueOf(item.get("id")));
    }

    /** The items of one type (all when null), newest (highest id) first. */
    private List<Map<String, Object>> ofType(String type) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : server.content.list("information")) {
            if (type == null || type.equals(String.valueOf(item.get("cid")))) {
                found.add(item);
            }
        }
        found.sort((a, b) -> Long.compare(id(b), id(a)));
        return found;
    }

    private List<Map<String, Object>> newestOfEachType() {
        List<Map<String, Object>> newest = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> type : server.content.list("informationTypes")) {
            List<Map<String, Object>> items = ofType(String.valueOf(type.get("id")));
            if (!items.isEmpty()) {
                newest.add(items.get(0));
            }
        }
        return newest;
    }

    private static Map<String, Object> wrap(List<Map<String, Object>> news) {
        Map<String, Object> wrap = new LinkedHashMap<String, Object>();
        wrap.put("news", news);
        return wrap;
    }

    private Map<String, Object> page(Request r) {
        return CampusServer.ok("homePage", page(r, ofType(r.param("type"))));
    }

    private Map<String, Object> schoolPage(Request r) {
        List<Map<String, Object>> school = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : ofType("36")) {
            if (r.var("school_group_id").equals(String.valueOf(item.get("school_group_id")))) {
                school.add(item);
            }
        }
        return CampusServer.ok("newsWrap", page(r, school));
    }

    /** GET /news/<name>: the picture that an item's "image" names there, a plain solid PNG of its md_w by md_h. */
    void picture(HttpExchange ex, String name) throws IOException {
        for (Map<String, Object> item : server.content.list("information")) {
            if (String.valueOf(item.get("image")).endsWith("/news/" + name)) {
                BufferedImage image = new BufferedImage(Integer.parseInt(String.valueOf(item.get("md_w"))),
                        Integer.parseInt(String.valueOf(item.get("md_h"))), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(0x3f7fbf));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.size());
                ex.getResponseBody().write(png.toByteArray());
                ex.getResponseBody().close();
                return;
            }
        }
        CampusServer.send(ex, 404, null);
    }

    /** One page of the items: "from" with "to" top gives the newer ones, "down" the older. */
    private static Map<String, Object> page(Request r, List<Map<String, Object>> items) {
        long from = Social.parse(r.param("from"), 0);
        boolean older = "down".equals(r.param("to"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : items) {
            if (older ? from > 0 && id(item) < from : id(item) > from) {
                found.add(item);
            }
        }
        return wrap(new ArrayList<Map<String, Object>>(found.subList(0, Math.min(r.intParam("limit", 17), found.size()))));
    }

    /** The item's counts as the viewer sees them (her praise flag "true" or "false", as the app reads it). */
    private Map<String, Object> realtimeInfo(String id, String viewerId) {
        Set<String> praisers = praises.getOrDefault(id, Collections.emptySet());
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("comment_count", String.valueOf(comments.getOrDefault(id, Collections.emptyList()).size()));
        info.put("commendation_count", String.valueOf(praisers.size()));
        info.put("commendation_flag", String.valueOf(praisers.contains(viewerId)));
        info.put("share_count", "0"); // no share of news reaches the stand-in (see the top)
        return info;
    }

    /** One praise a user and item; the answer's count is the item's praises. */
    private Map<String, Object> praise(Request r) {
        String id = r.var("message_id");
        if (server.content.find("information", "id", id) == null) {
            return CampusServer.fail(Spaces.NOT_FOUND, "no such information");
        }
        Set<String> praisers = praises.computeIfAbsent(id, k -> new LinkedHashSet<String>());
        if (!praisers.add(r.userId())) {
            return CampusServer.fail("1", "already praised");
        }
        Map<String, Object> count = new LinkedHashMap<String, Object>();
        count.put("count", String.valueOf(praisers.size()));
        count.put("all_credit", String.valueOf(server.commodities.balance(r.userId())));
        return CampusServer.ok("creditCount", count);
    }

    private Map<String, Object> content(Request r) {
        Map<String, Object> item = server.content.find("information", "id", r.var("information_id"));
        if (item == null) {
            return CampusServer.fail(Spaces.NOT_FOUND, "no such information");
        }
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("id", item.get("id"));
        content.put("cid", item.get("cid"));
        content.put("classid", item.get("cid"));
        content.put("title", item.get("title"));
        content.put("content", item.get("content"));
        content.put("addtime", item.get("time"));
        List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
        if (item.get("image") != null) {
            Map<String, Object> image = new LinkedHashMap<String, Object>();
            image.put("img", item.get("image"));
            image.put("md_img", item.get("image"));
            images.add(image);
        }
        content.put("allimg", images);
        content.put("realtimeInfo", realtimeInfo(String.valueOf(item.get("id")), r.userId()));
        return CampusServer.ok("newsContent", content);
    }

    /** The item as a space message carrying the given comments, with its realtime info. */
    private Map<String, Object> message(String id, String viewerId, List<Object> page) {
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("id", id);
        message.put("message", id);
        message.put("comments", page);
        message.put("realtimeInfo", realtimeInfo(id, viewerId));
        return message;
    }

    private Map<String, Object> comments(Request r) {
        String id = r.var("message_id");
        if (server.content.find("information", "id", id) == null) {
            return CampusServer.fail(Spaces.NOT_FOUND, "no such information");
        }
        long after = Social.parse(r.param("after"), Long.MIN_VALUE);
        long before = Social.parse(r.param("before"), Long.MAX_VALUE);
        List<Object> page = new ArrayList<Object>();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(comments.getOrDefault(id, Collections.emptyList()));
        Collections.reverse(list);
        for (Map<String, Object> c : list) {
            long cid = Long.parseLong((String) c.get("id"));
            if (cid > after && cid < before && page.size() < r.intParam("limit", 20)) {
                page.add(c);
            }
        }
        return CampusServer.ok("spacemessage", message(id, r.userId(), page));
    }

    /** The app posts the item as a space message with the new comment as its first comment. */
    private Map<String, Object> comment(Request r) throws Exception {
        String id = r.var("message_id");
        Map<String, Object> sent = r.json();
        Object sentComments = sent == null ? null : sent.get("comments");
        if (server.content.find("information", "id", id) == null) {
            return CampusServer.fail(Spaces.NOT_FOUND, "no such information");
        }
        if (!(sentComments instanceof List) || ((List<?>) sentComments).isEmpty()) {
            throw new CampusServer.HttpError(400);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> comment = (Map<String, Object>) ((List<?>) sentComments).get(0);
        List<Map<String, Object>> list = comments.computeIfAbsent(id, k -> new ArrayList<Map<String, Object>>());
        comment.put("id", server.nextId());
        comment.put("floor", String.valueOf(list.size() + 1));
        comment.put("time", CampusServer.now());
        comment.put("publisher", r.userId());
        comment.put("name", r.user.get("name"));
        comment.put("avatar", r.user.get("avatar"));
        comment.put("relatedSpaceMessageId", id);
        comment.put("delete", "false");
        comment.remove("status");
        list.add(comment);
        return CampusServer.ok("spacemessage", message(id, r.userId(), Collections.<Object>singletonList(comment)));
    }
}
