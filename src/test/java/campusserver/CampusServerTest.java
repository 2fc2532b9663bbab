package campusserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** The server stand-in over real HTTP, as the app's HttpManager calls it. */
public class CampusServerTest {

    private final ObjectMapper json = new ObjectMapper();
    private CampusServer server;
    private int lastCode;

    @Before
    public void start() throws Exception {
        server = new CampusServer(0);
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signUpThenSignInChecksCodeAndPassword() throws Exception {
        call("GET", "/code?mobile=13900000001&type=0", null, null);
        Map<?, ?> wrongCode = call("POST", "/register?recommend_mobile=", null,
                "{\"name\":\"Ann\",\"mobile\":\"13900000001\",\"password\":\"pw1\",\"code\":\"x\"}");
        assertEquals("2003", wrongCode.get("status"));

        String id = register("Ann", "13900000001", "pw1");
        Map<?, ?> again = call("POST", "/register", null,
                "{\"name\":\"Ann\",\"mobile\":\"13900000001\",\"password\":\"pw1\",\"code\":\"1\"}");
        assertEquals("2000", again.get("status"));

        Map<?, ?> login = call("GET", "/campus/login?version=1&auto=0", "13900000001:pw1", null);
        assertEquals(200, lastCode);
        assertEquals("0", login.get("status"));
        assertEquals(id, ((Map<?, ?>) login.get("user")).get("id"));

        call("GET", "/campus/login?version=1", "13900000001:wrong", null);
        assertEquals(401, lastCode);

        Map<?, ?> updated = call("PUT", "/" + id, "13900000001:pw1", "{\"name\":\"Anna\",\"password\":\"pw2\"}");
        assertEquals("Anna", ((Map<?, ?>) updated.get("user")).get("name"));
        call("GET", "/campus/login", "13900000001:pw1", null);
        assertEquals(401, lastCode);
    }

    @Test
    public void deviceSignUpOnceThenItsAnonymousMemberHasTheGivenGender() throws Exception {
        String id = (String) call("POST", "/autoreg?server_did=D1&gender=2", null, "{\"password\":\"devpw\"}").get("response");
        assertEquals(id, call("POST", "/autoreg?server_did=D1&gender=2", null, "{\"password\":\"devpw\"}").get("response"));
        call("POST", "/autoreg?server_did=D1", null, "{\"password\":\"other\"}");
        assertEquals(401, lastCode);
        Map<?, ?> member = (Map<?, ?>) call("GET", "/" + id + "/gossip/member?server_did=D1", "10_D1:devpw", null).get("gpMember");
        assertEquals(2, member.get("gender"));
        assertEquals(true, member.get("anonymous"));
        String ann = register("Ann", "13900000001", "pw");
        assertEquals(null, call("GET", "/" + ann + "/gossip/member", "13900000001:pw", null).get("gpMember"));
    }

    @Test
    public void spaceMessagePostListCommentVisitDelete() throws Exception {
        String ann = register("Ann", "13900000001", "pw");
        String bob = register("Bob", "13900000002", "pw");
        String annAuth = "13900000001:pw";
        String bobAuth = "13900000002:pw";

        Map<?, ?> posted = call("POST", "/" + ann + "/myspace?1=a", annAuth,
                "{\"owner\":\"" + ann + "\",\"space_type\":\"0\",\"message_type\":\"0\","
                        + "\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"hello\"}]}}");
        Map<?, ?> message = (Map<?, ?>) posted.get("spacemessage");
        String messageId = (String) message.get("message");
        assertEquals(ann, message.get("owner"));

        List<?> listed = (List<?>) ((Map<?, ?>) call("GET", "/" + bob + "/myspace/" + ann + "/myspace?limit=20", bobAuth, null)
                .get("myspace")).get("messages");
        assertEquals(1, listed.size());
        assertEquals("hello", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) ((Map<?, ?>) listed.get(0)).get("content")).get("content")).get(0)).get("message"));

        Map<?, ?> commented = (Map<?, ?>) call("POST", "/" + bob + "/myspace/" + ann + "/" + messageId + "/comment", bobAuth,
                "{\"message\":\"" + messageId + "\",\"comments\":[{\"comment\":[{\"type\":\"0\",\"message\":\"nice\"}]}]}")
                .get("spacemessage");
        assertEquals("1", ((Map<?, ?>) ((List<?>) commented.get("comments")).get(0)).get("floor"));
        assertEquals("1", ((Map<?, ?>) commented.get("realtimeInfo")).get("comment_count"));
        List<?> notices = (List<?>) ((Map<?, ?>) call("GET", "/" + ann + "/notice", annAuth, null).get("notices")).get("notices");
        assertEquals(bob, ((Map<?, ?>) notices.get(0)).get("user_id"));

        call("POST", "/" + bob + "/statistics/visit/" + ann, bobAuth, null);
        Map<?, ?> visitors = (Map<?, ?>) call("GET", "/" + ann + "/campus/search/visitor?limit=20&index=0", annAuth, null).get("visitors");
        assertEquals("1", visitors.get("sum"));
        assertEquals(bob, ((Map<?, ?>) ((List<?>) visitors.get("visitors")).get(0)).get("id"));

        assertEquals("6", call("DELETE", "/" + bob + "/myspace/" + messageId, bobAuth, null).get("status"));
        assertEquals("0", call("DELETE", "/" + ann + "/myspace/" + messageId, annAuth, null).get("status"));
        assertEquals("19", call("GET", "/" + ann + "/myspace/" + ann + "/" + messageId, annAuth, null).get("status"));
        call("GET", "/" + bob + "/myspace", annAuth, null);
        assertEquals(401, lastCode);
    }

    @Test
    public void friendRequestAcceptedThenPrivateMessageReadThenCrushRevealedWhenMutual() throws Exception {
        String ann = register("Ann", "13900000001", "pw");
        String bob = register("Bob", "13900000002", "pw");
        String annAuth = "13900000001:pw";
        String bobAuth = "13900000002:pw";

        Map<?, ?> asked = (Map<?, ?>) call("POST", "/" + ann + "/friend/search/" + bob, annAuth, null).get("friend");
        assertEquals("2", asked.get("ustate"));
        Map<?, ?> seen = (Map<?, ?>) ((List<?>) ((Map<?, ?>) call("GET", "/" + bob + "/friend", bobAuth, null).get("friends")).get("friends")).get(0);
        assertEquals("0", seen.get("ustate"));
        assertEquals("2", seen.get("fstate"));
        Map<?, ?> accepted = (Map<?, ?>) call("PUT", "/" + bob + "/friend/" + seen.get("id"), bobAuth, "{\"fstate\":\"2\",\"user\":\"" + ann + "\"}").get("friend");
        assertEquals("2", accepted.get("ustate"));
        assertEquals("2", accepted.get("fstate"));

        Map<?, ?> sent = call("POST", "/" + ann + "/pm?cp=0", annAuth,
                "{\"receivers\":[\"" + bob + "\",\"999\"],\"type\":0,\"content\":[{\"type\":\"0\",\"message\":\"hi\"}]}");
        List<?> pairs = (List<?>) ((Map<?, ?>) sent.get("recordidlist")).get("idList");
        assertEquals("0", ((Map<?, ?>) pairs.get(0)).get("status"));
        assertEquals("6", ((Map<?, ?>) pairs.get(1)).get("status"));
        String pmId = (String) ((Map<?, ?>) pairs.get(0)).get("server");

        Map<?, ?> got = (Map<?, ?>) ((List<?>) ((Map<?, ?>) call("GET", "/" + bob + "/pm/enterprise/1/all?limit=20", bobAuth, null)
                .get("pmessages")).get("messages")).get(0);
        assertEquals(ann, got.get("other"));
        assertEquals("false", got.get("dir"));
        assertEquals("false", got.get("read"));
        call("PUT", "/" + bob + "/pm", bobAuth, "{\"idList\":[{\"server\":\"" + pmId + "\",\"relative\":\"" + ann + "\"}]}");
        got = (Map<?, ?>) ((List<?>) ((Map<?, ?>) call("GET", "/" + bob + "/pm/all", bobAuth, null).get("pmessages")).get("messages")).get(0);
        assertEquals("true", got.get("read"));

        call("POST", "/" + ann + "/campus/relation/" + bob, annAuth, null);
        Map<?, ?> admirer = (Map<?, ?>) ((List<?>) ((Map<?, ?>) call("GET", "/" + bob + "/campus/relation/" + bob + "/new", bobAuth, null)
                .get("relations")).get("relations")).get(0);
        assertEquals(null, admirer.get("user_id"));
        call("POST", "/" + bob + "/campus/relation/" + ann, bobAuth, null);
        admirer = (Map<?, ?>) ((List<?>) ((Map<?, ?>) call("GET", "/" + bob + "/campus/relation/" + bob + "/new", bobAuth, null)
                .get("relations")).get("relations")).get(0);
        assertEquals(ann, admirer.get("user_id"));
        assertEquals("2", admirer.get("state"));
    }

    @Test
    public void chatRoomMembersAndMessages() throws Exception {
        String ann = register("Ann", "13900000001", "pw");
        String bob = register("Bob", "13900000002", "pw");
        String cid = register("Cid", "13900000003", "pw");
        String annAuth = "13900000001:pw";
        String bobAuth = "13900000002:pw";

        Map<?, ?> room = (Map<?, ?>) call("POST", "/" + ann + "/group/temp/create", annAuth, "{\"ids\":[" + bob + "]}").get("tempGroup");
        String roomId = (String) room.get("id");
        assertEquals("2", room.get("member_count"));
        call("POST", "/" + bob + "/group/tempspace/" + roomId, bobAuth, "{\"mContents\":[{\"type\":\"0\",\"message\":\"yo\"}]}");
        List<?> got = (List<?>) ((Map<?, ?>) call("GET", "/" + ann + "/group/tempspace?after=0&limit=20", annAuth, null)
                .get("chatRoomMessages")).get("messages");
        assertEquals("Bob", ((Map<?, ?>) got.get(0)).get("userName"));

        assertEquals("6", call("PUT", "/" + bob + "/group/temp/" + roomId + "/kick", bobAuth, "{\"ids\":[" + ann + "]}").get("status"));
        call("POST", "/" + bob + "/group/temp/" + roomId + "/invite", bobAuth, "{\"ids\":[" + cid + "]}");
        call("PUT", "/" + ann + "/group/temp/" + roomId + "/kick", annAuth, "{\"ids\":[" + bob + "]}");
        List<?> members = (List<?>) ((Map<?, ?>) call("POST", "/" + ann + "/group/tempspace/member", annAuth,
                "{\"ids\":[{\"ownerId\":" + roomId + "}]}").get("chatRoomMembers")).get("members");
        assertEquals(2, members.size());
        assertEquals(cid, ((Map<?, ?>) members.get(1)).get("uId"));
        assertEquals(0, ((List<?>) ((Map<?, ?>) call("GET", "/" + bob + "/group/tempspace/self", bobAuth, null)
                .get("chatRooms")).get("list")).size());
    }

    @Test
    public void uploadedFileIsServedWholeFromRangeAndNotModified() throws Exception {
        String ann = register("Ann", "13900000001", "pw");
        Map<?, ?> reply = multipart("POST", "/" + ann + "/file", "13900000001:pw", "hello file", "{\"syncFiles\":[{\"file_id\":\"\",\"parent_id\":\"0\"}]}");
        Map<?, ?> file = (Map<?, ?>) ((List<?>) ((Map<?, ?>) reply.get("syncfiles")).get("syncFiles")).get(0);
        assertEquals("a.txt", file.get("name"));

        HttpURLConnection whole = open("GET", (String) file.get("uri"), null);
        assertEquals("hello file", new String(CampusServer.readAll(whole.getInputStream()), StandardCharsets.UTF_8));
        HttpURLConnection rest = open("GET", (String) file.get("uri"), null);
        rest.setRequestProperty("Range", "bytes=6-");
        assertEquals(206, rest.getResponseCode());
        assertEquals("file", new String(CampusServer.readAll(rest.getInputStream()), StandardCharsets.UTF_8));
        HttpURLConnection again = open("GET", (String) file.get("uri"), null);
        again.setRequestProperty("If-Modified-Since", whole.getHeaderField("Last-Modified"));
        assertEquals(304, again.getResponseCode());
    }

    @Test
    public void profileMadeOnceThenReadByOthersWithItsAvatar() throws Exception {
        String ann = register("Ann", "13900000001", "pw");
        String bob = register("Bob", "13900000002", "pw");
        assertEquals("4", call("GET", "/" + ann + "/campus/student/", "13900000001:pw", null).get("status"));
        Map<?, ?> made = multipart("POST", "/" + ann + "/campus/student/?v=2", "13900000001:pw", "png", "{\"name\":\"Annie\",\"signature\":\"hi\"}");
        assertEquals("0", made.get("status"));
        assertEquals("55", multipart("POST", "/" + ann + "/campus/student/?v=2", "13900000001:pw", "png", "{\"name\":\"A\"}").get("status"));
        multipart("PUT", "/" + ann + "/campus/student/?v=2", "13900000001:pw", "png2", "{\"signature\":\"new\"}");

        Map<?, ?> seen = (Map<?, ?>) call("GET", "/" + bob + "/campus/student/" + ann, "13900000002:pw", null).get("student");
        assertEquals("Annie", seen.get("name"));
        assertEquals("new", seen.get("signature"));
        HttpURLConnection avatar = open("GET", (String) seen.get("avatar"), null);
        assertEquals("png2", new String(CampusServer.readAll(avatar.getInputStream()), StandardCharsets.UTF_8));
    }

    @Test
    public void groupTakesOnlyFriendsWhoThenPostInItsSpace() throws Exception {
        String ann = register("Ann", "13900000001", "pw");
        String bob = register("Bob", "13900000002", "pw");
        String cid = register("Cid", "13900000003", "pw");
        String annAuth = "13900000001:pw";
        String bobAuth = "13900000002:pw";
        call("POST", "/" + ann + "/friend/search/" + bob, annAuth, null);
        call("POST", "/" + bob + "/friend/search/" + ann, bobAuth, null);

        Map<?, ?> group = (Map<?, ?>) multipart("POST", "/" + ann + "/enterprise/1/group", annAuth, "logo", "{\"name\":\"Chess\"}").get("group");
        String groupId = (String) group.get("id");
        String base = "/enterprise/1/group/" + groupId;
        call("PUT", "/" + ann + base, annAuth, "{\"idList\":[{\"server\":\"" + bob + "\"},{\"server\":\"" + cid + "\"}]}");
        List<?> members = (List<?>) ((Map<?, ?>) call("GET", "/" + bob + base, bobAuth, null).get("gmembers")).get("members");
        assertEquals(2, members.size());
        assertEquals(bob, ((Map<?, ?>) ((Map<?, ?>) members.get(1)).get("member")).get("id"));

        String post = "{\"space_type\":\"5\",\"message_type\":\"2004\",\"content\":{\"content\":[]}}";
        assertEquals("0", call("POST", "/" + bob + base + "/spacemessage", bobAuth, post).get("status"));
        assertEquals("6", call("POST", "/" + cid + base + "/spacemessage", "13900000003:pw", post).get("status"));
        List<?> listed = (List<?>) ((Map<?, ?>) call("GET", "/" + ann + base + "/spacemessage/2004", annAuth, null).get("myspace")).get("messages");
        assertEquals(groupId, ((Map<?, ?>) listed.get(0)).get("owner"));
    }

    @Test
    public void groupsListedByMembershipRecommendationAndPlaceUntilTheCreatorLeaves() throws Exception {
        String ann = register("Ann", "13900000001", "pw");
        String bob = register("Bob", "13900000002", "pw");
        String cid = register("Cid", "13900000003", "pw");
        String annAuth = "13900000001:pw";
        String bobAuth = "13900000002:pw";
        String cidAuth = "13900000003:pw";
        call("POST", "/" + ann + "/friend/search/" + bob, annAuth, null);
        call("POST", "/" + bob + "/friend/search/" + ann, bobAuth, null);
        String groupId = (String) ((Map<?, ?>) multipart("POST", "/" + ann + "/enterprise/1/group", annAuth, "logo", "{\"name\":\"Chess\"}")
                .get("group")).get("id");
        String base = "/enterprise/1/group/" + groupId;
        call("PUT", "/" + ann + base, annAuth, "{\"idList\":[{\"server\":\"" + bob + "\"}]}");

        assertEquals(groupId, ((Map<?, ?>) groupsOf(call("GET", "/" + bob + "/enterprise/1/group/self?limit=20", bobAuth, null)).get(0)).get("id"));
        assertEquals(0, groupsOf(call("GET", "/" + cid + "/enterprise/1/group/self", cidAuth, null)).size());
        Map<?, ?> recommended = (Map<?, ?>) ((List<?>) ((Map<?, ?>) call("GET", "/" + cid + "/enterprise/1/group/recommend", cidAuth, null)
                .get("groupRecommends")).get("groups")).get(0);
        assertEquals(2, recommended.get("score"));
        assertEquals(0, ((List<?>) ((Map<?, ?>) call("GET", "/" + bob + "/enterprise/1/group/recommend", bobAuth, null)
                .get("groupRecommends")).get("groups")).size());

        assertEquals("6", call("POST", "/" + cid + "/group/tag/" + groupId + "/loc", cidAuth, "{\"x\":\"118.78\",\"y\":\"32.04\"}").get("status"));
        call("POST", "/" + bob + "/group/tag/" + groupId + "/loc", bobAuth, "{\"x\":\"118.78\",\"y\":\"32.04\"}");
        Map<?, ?> near = (Map<?, ?>) groupsOf(call("GET", "/" + cid + "/group/tag/loc?index=0&limit=10&x=118.78&y=32.05", cidAuth, null)).get(0);
        assertEquals("1112", ((Map<?, ?>) near.get("loc")).get("distance"));

        call("DELETE", "/" + bob + base + "/quit", bobAuth, null);
        assertEquals("1", ((Map<?, ?>) call("GET", "/" + ann + base + "/realtime_info", annAuth, null).get("groupRealTimeInfo")).get("member_count"));
        call("DELETE", "/" + ann + base + "/quit", annAuth, null);
        assertEquals("6", call("GET", "/" + ann + base + "/detail", annAuth, null).get("status"));
    }

    @Test
    public void profileCountsOnlineFriendsAndTheTalkWithOneFriend() throws Exception {
        String ann = register("Ann", "13900000001", "pw");
        String bob = register("Bob", "13900000002", "pw");
        String cid = register("Cid", "13900000003", "pw");
        String annAuth = "13900000001:pw";
        String bobAuth = "13900000002:pw";
        call("POST", "/" + bob + "/statistics/visit/" + ann, bobAuth, null);
        String crushId = (String) ((Map<?, ?>) call("POST", "/" + bob + "/campus/relation/" + ann, bobAuth, null).get("relation")).get("id");
        Map<?, ?> counts = (Map<?, ?>) call("GET", "/" + bob + "/campus/student/" + ann + "/realtime", bobAuth, null).get("studentRealtimeInfo");
        assertEquals("1", counts.get("visit_count"));
        assertEquals("1", counts.get("relationed_count"));
        assertEquals(crushId, counts.get("relationId"));

        call("POST", "/" + ann + "/friend/search/" + bob, annAuth, null);
        call("POST", "/" + bob + "/friend/search/" + ann, bobAuth, null);
        call("GET", "/campus/login", bobAuth, null);
        assertEquals(List.of(bob), ((Map<?, ?>) call("GET", "/" + ann + "/friend/status", annAuth, null).get("friendStatus")).get("userIds"));
        call("GET", "/web/logout", bobAuth, null);
        assertEquals(List.of(), ((Map<?, ?>) call("GET", "/" + ann + "/friend/status", annAuth, null).get("friendStatus")).get("userIds"));

        String pm = "{\"receivers\":[\"" + ann + "\"],\"type\":0,\"content\":[{\"type\":\"0\",\"message\":\"hi\"}]}";
        call("POST", "/" + bob + "/pm?cp=0", bobAuth, pm);
        call("POST", "/" + cid + "/pm?cp=0", "13900000003:pw", pm);
        String talk = "/" + ann + "/pm/enterprise/1/friend/" + bob;
        List<?> withBob = (List<?>) ((Map<?, ?>) call("GET", talk + "?limit=20", annAuth, null).get("pmessages")).get("messages");
        assertEquals(1, withBob.size());
        call("PUT", talk + "?before=" + ((Map<?, ?>) withBob.get(0)).get("message"), annAuth, null);
        assertEquals("true", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) call("GET", talk, annAuth, null).get("pmessages")).get("messages")).get(0)).get("read"));
        call("DELETE", talk + "/delete", annAuth, null);
        assertEquals(0, ((List<?>) ((Map<?, ?>) call("GET", talk, annAuth, null).get("pmessages")).get("messages")).size());
        assertEquals(1, ((List<?>) ((Map<?, ?>) call("GET", "/" + ann + "/pm/all", annAuth, null).get("pmessages")).get("messages")).size());
    }

    @Test
    public void topicsListedNewestOrMostCommentedWithTheirCommentsPaged() throws Exception {
        String ann = register("Ann", "13900000001", "pw");
        String bob = register("Bob", "13900000002", "pw");
        String annAuth = "13900000001:pw";
        String bobAuth = "13900000002:pw";
        String topic = "{\"space_type\":\"0\",\"message_type\":\"15\",\"content\":{\"content\":[]}}";
        String older = (String) ((Map<?, ?>) call("POST", "/" + ann + "/myspace", annAuth, topic).get("spacemessage")).get("message");
        String newer = (String) ((Map<?, ?>) call("POST", "/" + ann + "/myspace", annAuth, topic).get("spacemessage")).get("message");
        for (String text : new String[]{"one", "two"}) {
            call("POST", "/" + bob + "/myspace/" + ann + "/" + older + "/comment", bobAuth,
                    "{\"comments\":[{\"comment\":[{\"type\":\"0\",\"message\":\"" + text + "\"}]}]}");
        }
        assertEquals(newer, firstMessage(call("GET", "/" + bob + "/campus/myspace/15/home?after=0&limit=10", bobAuth, null)));
        assertEquals(older, firstMessage(call("GET", "/" + bob + "/campus/myspace/15/comment?index=0&limit=10", bobAuth, null)));

        Map<?, ?> first = (Map<?, ?>) call("GET", "/" + bob + "/campus/comment/" + older + "?index=0&limit=1", bobAuth, null).get("campusNewComment");
        assertEquals("2", ((Map<?, ?>) first.get("realtimeInfo")).get("comment_count"));
        assertEquals("1", ((Map<?, ?>) ((List<?>) first.get("comments")).get(0)).get("floor"));
        assertEquals("false", first.get("all"));
        Map<?, ?> rest = (Map<?, ?>) call("GET", "/" + bob + "/campus/comment/" + older + "?index=" + first.get("after") + "&limit=1", bobAuth, null)
                .get("campusNewComment");
        assertEquals("2", ((Map<?, ?>) ((List<?>) rest.get("comments")).get(0)).get("floor"));
        assertEquals("true", rest.get("all"));
    }

    @Test
    public void addressBookNamesTheContactsWhoAreUsersJoinedSinceTheCursor() throws Exception {
        String ann = register("Ann", "13900000001", "pw");
        String bob = register("Bob", "13900000002", "pw");
        String book = "{\"mobiles\":[\"13900000001\",\"13900000002\",\"13900000003\",\"555\"]}";
        Map<?, ?> all = (Map<?, ?>) call("POST", "/" + ann + "/invite/address_book?v=1&change=1&after=1", "13900000001:pw", book).get("infoList");
        assertEquals(1, ((List<?>) all.get("list")).size());
        assertEquals(bob, ((Map<?, ?>) ((List<?>) all.get("list")).get(0)).get("id"));
        Thread.sleep(5);
        String cid = register("Cid", "13900000003", "pw");
        List<?> since = (List<?>) ((Map<?, ?>) call("POST", "/" + ann + "/invite/address_book?v=1&after=" + all.get("after"), "13900000001:pw", book)
                .get("infoList")).get("list");
        assertEquals(1, since.size());
        assertEquals("13900000003", ((Map<?, ?>) since.get(0)).get("mobile"));
        assertEquals(cid, ((Map<?, ?>) since.get(0)).get("id"));
    }

    private static Object firstMessage(Map<?, ?> reply) {
        return ((Map<?, ?>) ((List<?>) ((Map<?, ?>) reply.get("homePage")).get("messages")).get(0)).get("message");
    }

    private static List<?> groupsOf(Map<?, ?> reply) {
        return (List<?>) ((Map<?, ?>) reply.get("groups")).get("groups");
    }

    /** A body as HttpMime sends it: a "file" part named a.txt and a "json" part. */
    private Map<?, ?> multipart(String method, String path, String credentials, String fileContent, String jsonPart) throws Exception {
        String body = "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\n" + fileContent + "\r\n"
                + "--B\r\nContent-Disposition: form-data; name=\"json\"\r\nContent-Type: application/json\r\n\r\n"
                + jsonPart + "\r\n--B--\r\n";
        HttpURLConnection c = open(method, path, credentials);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return json.readValue(c.getInputStream(), Map.class);
    }

    private String register(String name, String mobile, String password) throws Exception {
        call("GET", "/code?mobile=" + mobile + "&type=0", null, null);
        Map<?, ?> reply = call("POST", "/register", null, "{\"name\":\"" + name + "\",\"mobile\":\"" + mobile
                + "\",\"password\":\"" + password + "\",\"code\":\"" + server.accounts.smsCode(mobile) + "\"}");
        assertEquals("0", reply.get("status"));
        return (String) ((Map<?, ?>) reply.get("user")).get("id");
    }

    private HttpURLConnection open(String method, String path, String credentials) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        c.setRequestMethod(method);
        if (credentials != null) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return c;
    }

    private Map<?, ?> call(String method, String path, String credentials, String body) throws Exception {
        HttpURLConnection c = open(method, path, credentials);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        lastCode = c.getResponseCode();
        if (lastCode != 200) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            Map<?, ?> reply = json.readValue(in, Map.class);
            assertTrue(reply.containsKey("status"));
            return reply;
        }
    }
}
