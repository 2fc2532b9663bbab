/*
 * Part of the campus server stand-in (see CampusServer): the funny tests, content that only the
 * operators make, read from the data file's "funnyTests" (Content): each a test id, a title, a
 * cover, the test's page (url) and a conclusion per answer. Each test is a space message of
 * space type 7 kept by Spaces, so its comments go there (ApiEndpoint.TestSpaceCommentCreate).
 * ApiEndpoint.TestTestsQuery lists them with how often each was taken and whether the caller
 * took it; TestConclusionQuery takes one (the answer in "answer") and answers its conclusion,
 * posted to the caller's space as a test message (space type 7), on which others comment.
 */
package campusserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FunnyTests {

    private final CampusServer server;
    /** By test id: its space message, and who took it with which answer. */
    private final Map<String, Map<String, Object>> messages = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, String>> answers = new LinkedHashMap<String, Map<String, String>>();

    FunnyTests(CampusServer server) {
        this.server = server;
        for (Map<String, Object> test : server.content.list("funnyTests")) {
            Map<String, Object> content = new LinkedHashMap<String, Object>();
            content.put("time", CampusServer.now());
            content.put("content", Collections.singletonList(item(test, "33", null)));
            Map<String, Object> message = new LinkedHashMap<String, Object>();
            message.put("owner", String.valueOf(test.get("owner")));
            message.put("space_type", "7");
            message.put("message_type", "3001");
            message.put("content", content);
            messages.put(String.valueOf(test.get("id")), server.spaces.add(message));
        }
        server.route("GET", "/#user_id#/test/tests", true, this::tests);
        server.route("GET", "/#user_id#/test/#test_id#/conclusion", true, this::conclusion);
        server.route("POST", "/#user_id#/test/space/#space_owner_id#/#message_id#/comment", true, server.spaces::comment);
    }

    /** A content item of the given type holding the test (TestContent) and a text. */
    private static Map<String, Object> item(Map<String, Object> test, String type, String text) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        for (String key : new String[]{"title", "cover", "logo", "url"}) {
            data.put(key, test.get(key));
        }
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("type", type);
        item.put("item", String.valueOf(test.get("id")));
        item.put("message", text);
        try {
            item.put("object_data", CampusServer.JSON.writeValueAsString(data));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return item;
    }

    private Map<String, String> takers(String testId) {
        return answers.computeIfAbsent(testId, k -> new LinkedHashMap<String, String>());
    }

    /** The tests, newest first: "commendation_count" is how often one was taken, "share_flag" whether the caller took it. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> tests(Request r) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, Map<String, Object>> test : messages.entrySet()) {
            Map<String, Object> view = server.spaces.view(test.getValue(), r.userId(), null);
            Map<String, Object> info = (Map<String, Object>) view.get("realtimeInfo");
            info.put("commendation_count", String.valueOf(takers(test.getKey()).size()));
            info.put("share_flag", String.valueOf(takers(test.getKey()).containsKey(r.userId())));
            list.add(0, view);
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("messages", list);
        page.put("all", "true");
        return CampusServer.ok("myspace", page);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> conclusion(Request r) {
        Map<String, Object> test = server.content.find("funnyTests", "id", r.var("test_id"));
        String answer = r.param("answer");
        Map<String, Object> conclusions = test == null ? null : (Map<String, Object>) test.get("conclusions");
        if (conclusions == null || answer == null || !conclusions.containsKey(answer)) {
            return CampusServer.fail(Spaces.NOT_FOUND, "no such test or answer");
        }
        takers(r.var("test_id")).put(r.userId(), answer);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("time", CampusServer.now());
        content.put("publisher", r.userId());
        content.put("name", r.user.get("name"));
        content.put("content", Collections.singletonList(item(test, "34", (String) conclusions.get(answer))));
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("owner", r.userId());
        message.put("space_type", "7");
        message.put("message_type", "0");
        message.put("content", content);
        return CampusServer.ok("spacemessage", server.spaces.view(server.spaces.add(message), r.userId(), null));
    }
}
