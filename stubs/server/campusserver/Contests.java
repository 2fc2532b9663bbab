/*
 * Part of the campus server stand-in (see CampusServer): the top-ten and template contests,
 * content that only the operators make, read from the data file's "contests" (Content): each
 * with its zone name, level, type, state flags (0x1 sign-up open, 0x2 voting open, 0x10 the judges' zone, 0x40 judges
 * sign up: a user with a judge card is offered 0x20, entering as a judge, and no player sign-up), attribute and
 * the gifts that vote for a contestant ("voteGifts": gift id and the votes it counts). It serves
 * them as the app's telecom lists ask (CampusApiPaths: userlist, zone/new, province, votelist, follows, works,
 * users, search; model.server.campus.TelecomUsers and TelecomZones), takes sign-ups (userEnroll,
 * spaceMessageEnroll) and counts as votes the free votes (Activities.vote, one a voter) and the gifts that Commodities sent to a contestant with
 * the contest's id, and lists them (giftlist). Judges: a user's judge card (judgeEnroll), entering a contest as its judge
 * (judgeEnrollActivity: the operators' review is not here, so one who enters is passed), the judge
 * state there (ActivityJudgeState), judges' comments (each under its judge's id, as the app opens
 * the judge from it), the contest's judges (judgeJudges), a judge's card with his counts
 * (judgeInfo), whom he commented on (judgeUserList), the contests he judges (judgeZoneList), the
 * flowers sent to him (judgeSend), the contest's template (userType) and what a contestant's page
 * shares (SHARE_INFO: the contest's name, the declaration). Its
 * round is the data file's; a contestant's counts (gifts, messages left, followers, works by file
 * type) are counted from what is stored, the follows kept here (and listed as the contestant's
 * fans). Notes left a contestant (userPersonal) and works (userMusic) are kept by Spaces, tagged
 * with the contest, and listed (userMessageLeave, userMessages); the work that a contestant sets as
 * his favourite (musicTitleSong) is his music_message_id.
 */
package campusserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.LinkedHashSet;

class Contests {

    /** The refusal when the user has signed up to the contest already. */
    static final String HAS_ENROLLED = "654";
    /** The refusal when the user enters a contest as its judge without a judge card (or sends a flower to one who has none). */
    static final String JUDGE_ENROLL_FIRST = "3506";
    /** The refusal of a second flower the same day from a user to a judge. */
    static final String FLOWER_SENT_TODAY = "3520";

    private final CampusServer server;
    /** By contest id: the contestants by user id (activity_user_id, declaration, music_name, enroll_time). */
    private final Map<String, Map<String, Map<String, Object>>> enrolled = new LinkedHashMap<String, Map<String, Map<String, Object>>>();

    /** By user: the judge card sent (ActivityJudgeInfo); by contest id: its judges. */
    private final Map<String, Map<String, Object>> judgeCards = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Set<String>> judges = new LinkedHashMap<String, Set<String>>();
    /** By contest id and judge (contest id/user id): when he entered the contest as its judge. */
    private final Map<String, String> judgedSince = new LinkedHashMap<String, String>();
    /** The flowers sent to judges: judge id, sender id, day sent. */
    private final List<String[]> flowers = new ArrayList<String[]>();
    /** The judges' comments, oldest first (ActivityJudgeComment with the contest and the one commented on). */
    private final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
    /** By contest id and contestant (contest id/user id): the users who follow the contestant there. */
    private final Map<String, Set<String>> follows = new LinkedHashMap<String, Set<String>>();

    Contests(CampusServer server) {
        this.server = server;
        String telecom = "/#user_id#/telecom/";
        server.route("GET", telecom + "userlist", true, r -> users(r, r.param("activity_id")));
        server.route("GET", telecom + "activity/#activity_id#/votelist", true, r -> users(r, r.var("activity_id")));
        server.route("GET", telecom + "activity/#activity_id#/users", true, r -> users(r, r.var("activity_id")));
        // CampusApiPaths.activityFollows (the rankings' Fans tab): the contestants, most followers first.
        server.route("GET", telecom + "activity/#activity_id#/follows", true, r -> users(r, r.var("activity_id"), "follow_count"));
        // CampusApiPaths.activityWorks (the rankings' Best works tab): the contestants' works, theirs with the most votes first.
        server.route("GET", telecom + "activity/#activity_id#/works", true, this::bestWorks);
        server.route("GET", telecom + "activity/search", true, this::search);
        server.route("GET", telecom + "activity/zone/new", true, this::zones);
        server.route("GET", telecom + "activity/province", true, this::zones);
        server.route("POST", telecom + "#activity_id#/user/enroll", true, this::enroll);
        server.route("POST", "/#user_id#/activity/spacemessage/#activity_id#/enroll", true, this::enroll);
        server.route("GET", "/#user_id#/commodity/#activity_id#/gift", true, this::voteGifts);
        // CampusApiPaths.followUser / followUserUpdate: the caller follows a contestant in the contest ("activity_id")
        // or stops; answers the contestant's followers there.
        server.route("POST", telecom + "follow/#other_user_id#/follow", true, r -> follow(r, true));
        server.route("PUT", telecom + "follow/#other_user_id#/follow", true, r -> follow(r, false));
        // CampusApiPaths.followAll (TelecomProcessor.loadFollowUsers, the contestant page's fans tab): those followers.
        server.route("GET", telecom + "follow/#other_user_id#/all", true, this::fans);
        // CampusApiPaths.telecomUserRealtimeInfo / …Count: one contestant (TelecomUser); userMessages: the works
        // posted for the contest (messages naming it as their activity_id).
        server.route("GET", telecom + "#activity_id#/user/#other_user_id#/realtimeinfo", true, this::contestant);
        server.route("GET", telecom + "#activity_id#/user/#other_user_id#/realtimeinfo/count", true, this::contestant);
        // CampusApiPaths.SHARE_INFO (a contestant page's Share): the contest's name and the contestant's declaration.
        server.route("GET", telecom + "#activity_id#/user/#other_user_id#/shareinfo", true, this::shareInfo);
        server.route("GET", telecom + "#activity_id#/user/messages/#other_user_id#", true, this::works);
        // CampusApiPaths.telecomUserGiftList (TelecomProcessor.loadSpaceByActivity, the page's gift tab): the gifts sent.
        server.route("GET", telecom + "#activity_id#/user/#other_user_id#/giftlist", true, this::giftList);
        // CampusApiPaths.userPersonal (SpaceMessageHandler, a message of type 204: the page's Comment control):
        // a note left in the contestant's space for the contest; userMessageLeave (TelecomProcessor.loadSpacePage,
        // the page's notes tab): those notes, newest first.
        server.route("POST", telecom + "#activity_id#/user/#space_owner_id#/personal", true, r -> post(r, r.var("space_owner_id")));
        // CampusApiPaths.userMusic (SpaceMessageHandler, a work of types 200-212): a contestant's work, in her own space.
        server.route("POST", telecom + "#activity_id#/user/music", true, r -> post(r, r.userId()));
        // CampusApiPaths.musicTitleSong (the works list's "Set as favourite"): the contestant's work for the contest
        // ("activity_id") that his page marks as his favourite, TelecomUser's music_message_id.
        server.route("PUT", telecom + "music/#message_id#/titlesong", true, this::titleSong);
        server.route("GET", telecom + "#activity_id#/user/message/#message_type#/#other_user_id#/leave", true, this::notes);
        // CampusApiPaths.telecomMessageType: the contest's text of a page ("flag") for a contest type, from the
        // data file's "telecomMessages" (the app puts the user's name for {name}).
        server.route("GET", telecom + "message/#type#", true, this::message);
        server.route("POST", telecom + "judge/enroll", true, this::judgeCard);
        server.route("POST", telecom + "judge/enroll/#activity_id#", true, this::judge);
        server.route("GET", telecom + "judge/#activity_id#/state", true, this::judgeState);
        // CampusApiPaths.judgeCommentList: the judges' comments on one contestant ("activity_id"), newest first.
        server.route("GET", telecom + "judge/#other_user_id#/commentlist", true, this::comments);
        server.route("POST", telecom + "judge/#activity_id#/#other_user_id#/comment", true, this::comment);
        server.route("GET", telecom + "judge/#activity_id#/judges", true, this::judges);
        server.route("GET", telecom + "judge/#judge_id#/info", true, r -> judgeCards.containsKey(r.var("judge_id"))
                ? CampusServer.ok("activityJudgeInfo", judgeInfo(r.var("judge_id"), null)) : CampusServer.fail(Spaces.NOT_FOUND, "no such judge"));
        server.route("GET", telecom + "judge/#judge_id#/userlist", true, this::reviews);
        server.route("POST", telecom + "judge/#judge_id#/send", true, this::flower);
        server.route("GET", telecom + "judge/#judge_id#/zonelist", true, this::judgeZones);
        // CampusApiPaths.userType (ActCampusTemplatePre): the contest's template, which picks the page that opens.
        server.route("GET", telecom + "#activity_id#/user/type", true, r -> contest(r.var("activity_id"), null) == null
                ? CampusServer.fail(Spaces.NOT_FOUND, "no such contest") : CampusServer.ok("response", String.valueOf(contest(r.var("activity_id"), null).get("template"))));
    }

    /** The contest of the id; for none or "0" (an activity opened by its group), the first of the type. */
    private Map<String, Object> contest(String id, String type) {
        for (Map<String, Object> c : server.content.list("contests")) {
            if (id == null || id.isEmpty() || "0".equals(id) ? type == null || type.equals(String.valueOf(c.get("type"))) : id.equals(String.valueOf(c.get("id")))) {
                return c;
            }
        }
        return null;
    }

    private Map<String, Map<String, Object>> contestants(Object contestId) {
        return enrolled.computeIfAbsent(String.valueOf(contestId), k -> new LinkedHashMap<String, Map<String, Object>>());
    }

    /** The votes of one contestant: one a voter (Activities.vote), and the gifts sent to them for the contest, each counting its "votes". */
    int votes(Map<String, Object> contest, String userId) {
        int votes = server.activities.votes.getOrDefault(contest.get("id") + "_" + userId, Set.of()).size();
        for (String[] sent : server.commodities.sent) {
            if (userId.equals(sent[1]) && String.valueOf(contest.get("id")).equals(sent[3])) {
                for (Map<String, Object> gift : gifts(contest)) {
                    votes += sent[2].equals(gift.get("id")) ? Integer.parseInt(String.valueOf(gift.get("votes"))) : 0;
                }
            }
        }
        return votes;
    }

    /** The contestant (user id) whose record (activity_user_id) it is in the contest, or null. */
    String contestant(Map<String, Object> contest, String record) {
        for (Map.Entry<String, Map<String, Object>> e : contestants(contest.get("id")).entrySet()) {
            if (record.equals(String.valueOf(e.getValue().get("activity_user_id")))) {
                return e.getKey();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> gifts(Map<String, Object> contest) {
        Object gifts = contest.get("voteGifts");
        return gifts instanceof List ? (List<Map<String, Object>>) gifts : new ArrayList<Map<String, Object>>();
    }

    /** TelecomUser rows of the contest's contestants whose name holds the key (null: all), most votes first, ranked. */
    private List<Map<String, Object>> rows(Map<String, Object> contest, String key) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Map<String, Object>> e : contestants(contest.get("id")).entrySet()) {
            Map<String, Object> card = server.accounts.card(e.getKey());
            if (key != null && !String.valueOf(card.get("name")).toLowerCase().contains(key.toLowerCase())) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>(e.getValue());
            row.put("entity", card);
            row.put("show_name", card.get("name"));
            row.put("activity_id", String.valueOf(contest.get("id")));
            row.put("area_name", contest.get("areaName"));
            row.put("round", String.valueOf(contest.get("round")));
            row.put("attribute", String.valueOf(contest.get("attribute"))); // the contestant page reads the contest's flags here
            row.put("vote_count", String.valueOf(votes(contest, e.getKey())));
            row.put("gift_count", String.valueOf(server.commodities.sent.stream()
                    .filter(sent -> e.getKey().equals(sent[1]) && String.valueOf(contest.get("id")).equals(sent[3])).count()));
            // The messages left for the contestant in the contest (message type 204 in her space).
            row.put("leave_count", String.valueOf(server.spaces.of(e.getKey(), "204").stream()
                    .filter(m -> String.valueOf(contest.get("id")).equals(String.valueOf(m.get("activity_id")))).count()));
            row.put("follow_count", String.valueOf(followers(contest, e.getKey()).size()));
            // The works posted for the contest by their files' SyncFile type, which TelecomUser.getUploadCount adds up.
            row.put("image_count", String.valueOf(works(contest, e.getKey(), "3")));
            row.put("music_count", String.valueOf(works(contest, e.getKey(), "4")));
            row.put("video_count", String.valueOf(works(contest, e.getKey(), "5")));
            rows.add(row);
        }
        rows.sort((a, b) -> Integer.parseInt((String) b.get("vote_count")) - Integer.parseInt((String) a.get("vote_count")));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("rank", String.valueOf(i + 1));
        }
        return rows;
    }

    private Map<String, Object> users(Request r, String contestId) {
        return users(r, contestId, "vote_count");
    }

    /** TelecomUsers: the contest (by id, else the first of the type) with a page of its contestants, ranked by the count. */
    private Map<String, Object> users(Request r, String contestId, String count) {
        Map<String, Object> c = contest(contestId, r.param("type"));
        if (c == null) {
            return CampusServer.fail(Spaces.NOT_FOUND, "no such contest");
        }
        List<Map<String, Object>> rows = rows(c, null);
        rows.sort((a, b) -> Integer.parseInt((String) b.get(count)) - Integer.parseInt((String) a.get(count)));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("rank", String.valueOf(i + 1));
        }
        int limit = r.intParam("limit", 24);
        int from = Math.min(r.intParam("index", 0) * limit, rows.size());
        Map<String, Object> users = info(c, r.userId());
        users.put("users", new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(from + limit, rows.size()))));
        users.put("all", String.valueOf(from + limit >= rows.size()));
        return CampusServer.ok("telecomUsers", users);
    }

    /** The contest's fields of TelecomUsers; sign-up (0x1) is no longer open to one who signed up. */
    private Map<String, Object> info(Map<String, Object> c, String userId) {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("activity_id", String.valueOf(c.get("id")));
        info.put("activity_group_id", String.valueOf(c.get("groupId")));
        info.put("activity_round", String.valueOf(c.get("round")));
        info.put("area_name", c.get("areaName"));
        info.put("level", String.valueOf(c.get("level")));
        info.put("attribute", String.valueOf(c.get("attribute")));
        info.put("ad_pic", c.get("adPic"));
        info.put("lottery_pic", c.get("lotteryPic"));
        int state = Integer.parseInt(String.valueOf(c.get("state")));
        boolean judge = judges.getOrDefault(String.valueOf(c.get("id")), new LinkedHashSet<String>()).contains(userId);
        if (contestants(c.get("id")).containsKey(userId) || judgeCards.containsKey(userId)) {
            state &= ~0x1;
        }
        if ((state & 0x40) != 0 && judgeCards.containsKey(userId)) {
            state = state & ~0x40 | (judge ? 0 : 0x20);
        }
        info.put("state", String.valueOf(state));
        info.put("comment_count", String.valueOf(server.spaces.of(String.valueOf(c.get("groupId")), null).size())); // the messages sent to its group
        return info;
    }

    private Map<String, Object> contestant(Request r) {
        Map<String, Object> c = contest(r.var("activity_id"), null);
        for (Map<String, Object> row : c == null ? new ArrayList<Map<String, Object>>() : rows(c, null)) {
            if (r.var("other_user_id").equals(((Map<?, ?>) row.get("entity")).get("id"))) {
                // For the viewer: 0 not a judge here (votes), 1 a judge, 2 a judge who commented on the contestant.
                List<Map<String, Object>> on = commentsOn(c, r.var("other_user_id"));
                boolean judge = judges.getOrDefault(String.valueOf(c.get("id")), new LinkedHashSet<String>()).contains(r.userId());
                row.put("judgeFlag", !judge ? "0" : on.stream().anyMatch(m -> r.userId().equals(m.get("userId"))) ? "2" : "1");
                row.put("judgedCount", String.valueOf(on.size()));
                row.put("follow_flag", String.valueOf(followers(c, r.var("other_user_id")).contains(r.userId())));
                return CampusServer.ok("telecomUser", row);
            }
        }
        return CampusServer.fail(Spaces.NOT_FOUND, "not a contestant");
    }

    /** ShareInfo: what a contestant's page shares, from the contest and the contestant as signed up. */
    private Map<String, Object> shareInfo(Request r) {
        Map<String, Object> c = contest(r.var("activity_id"), null);
        for (Map<String, Object> row : c == null ? new ArrayList<Map<String, Object>>() : rows(c, null)) {
            if (r.var("other_user_id").equals(((Map<?, ?>) row.get("entity")).get("id"))) {
                Map<String, Object> share = new LinkedHashMap<String, Object>();
                share.put("title", String.valueOf(c.get("name")));
                share.put("desc", row.get("declaration") == null ? "" : String.valueOf(row.get("declaration")));
                return CampusServer.ok("shareInfo", share);
            }
        }
        return CampusServer.fail(Spaces.NOT_FOUND, "not a contestant");
    }

    private List<Map<String, Object>> commentsOn(Map<String, Object> c, String userId) {
        List<Map<String, Object>> on = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> comment : comments) {
            if (String.valueOf(c.get("id")).equals(comment.get("activityId")) && userId.equals(comment.get("otherUserId"))) {
                on.add(0, comment);
            }
        }
        return on;
    }

    /** ActivityJudgeComments: page "index" ("limit" a page) of the comments on the contestant. */
    private Map<String, Object> comments(Request r) {
        Map<String, Object> c = contest(r.param("activity_id"), null);
        List<Map<String, Object>> on = c == null ? new ArrayList<Map<String, Object>>() : commentsOn(c, r.var("other_user_id"));
        int from = Math.min(r.intParam("index", 0), on.size());
        int to = Math.min(from + r.intParam("limit", 20), on.size());
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> comment : on.subList(from, to)) {
            Map<String, Object> one = new LinkedHashMap<String, Object>(comment);
            one.remove("activityId"); // kept here for the lists, not part of ActivityJudgeComment
            one.remove("otherUserId");
            shown.add(one);
        }
        page.put("comments", shown);
        page.put("index", String.valueOf(to));
        page.put("all", String.valueOf(to >= on.size()));
        return CampusServer.ok("activityJudgeComments", page);
    }

    private Map<String, Object> message(Request r) {
        for (Map<String, Object> m : server.content.list("telecomMessages")) {
            if (r.var("type").equals(String.valueOf(m.get("type"))) && String.valueOf(m.get("flag")).equals(r.param("flag"))) {
                return CampusServer.ok("response", m.get("text"));
            }
        }
        return CampusServer.fail(Spaces.NOT_FOUND, "no such text");
    }

    /** The contestant's works posted for the contest (her space's messages naming it, but the notes left her) holding a file of the type. */
    private int works(Map<String, Object> c, String userId, String fileType) {
        int works = 0;
        for (Map<String, Object> m : server.spaces.of(userId, null)) {
            Object content = m.get("content") instanceof Map ? ((Map<?, ?>) m.get("content")).get("content") : null;
            boolean holds = false;
            for (Object item : content instanceof List ? (List<?>) content : Collections.emptyList()) {
                Object file = "7".equals(String.valueOf(((Map<?, ?>) item).get("type"))) ? ((Map<?, ?>) item).get("object_data") : null;
                try {
                    holds |= file != null && fileType.equals(String.valueOf(CampusServer.JSON.readValue(file.toString(), Map.class).get("type")));
                } catch (java.io.IOException e) {
                    // not a file
                }
            }
            works += holds && String.valueOf(c.get("id")).equals(String.valueOf(m.get("activity_id"))) && !"204".equals(String.valueOf(m.get("message_type"))) ? 1 : 0;
        }
        return works;
    }

    /** A note left in a contestant's space or her work (Spaces keeps it), with the contest that it was posted for. */
    private Map<String, Object> post(Request r, String contestant) throws Exception {
        Map<String, Object> c = contest(r.var("activity_id"), null);
        if (c == null || !contestants(c.get("id")).containsKey(contestant)) {
            return CampusServer.fail(Spaces.NOT_FOUND, "not a contestant");
        }
        Map<String, Object> answer = server.spaces.create(r);
        Object id = answer.get("spacemessage") instanceof Map ? ((Map<?, ?>) answer.get("spacemessage")).get("id") : null;
        for (Map<String, Object> m : server.spaces.of(contestant, null)) {
            if (m.get("id").equals(id)) {
                m.put("activity_id", String.valueOf(c.get("id")));
            }
        }
        return answer;
    }

    /** The caller's favourite work in the contest: one that he posted for it. */
    private Map<String, Object> titleSong(Request r) {
        Map<String, Object> c = contest(r.param("activity_id"), null);
        Map<String, Object> contestant = c == null ? null : contestants(c.get("id")).get(r.userId());
        for (Map<String, Object> m : contestant == null ? new ArrayList<Map<String, Object>>() : server.spaces.of(r.userId(), null)) {
            if (r.var("message_id").equals(String.valueOf(m.get("id"))) && String.valueOf(c.get("id")).equals(String.valueOf(m.get("activity_id")))) {
                contestant.put("music_message_id", r.var("message_id"));
                return CampusServer.ok();
            }
        }
        return CampusServer.fail(Spaces.NOT_FOUND, "no such work");
    }

    /** Myspace: a page of the notes (the path's message type) left the contestant in the contest, in the app's after/before paging. */
    private Map<String, Object> notes(Request r) {
        List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : server.spaces.of(r.var("other_user_id"), r.var("message_type"))) {
            if (r.var("activity_id").equals(String.valueOf(m.get("activity_id")))) {
                notes.add(m);
            }
        }
        return CampusServer.ok("myspace", server.spaces.page(r, notes, "messages"));
    }

    private Map<String, Object> works(Request r) {
        return works(r, contest(r.var("activity_id"), null), Collections.singletonList(r.var("other_user_id")));
    }

    private Map<String, Object> bestWorks(Request r) {
        Map<String, Object> c = contest(r.var("activity_id"), r.param("type"));
        List<String> ranked = new ArrayList<String>();
        for (Map<String, Object> row : c == null ? new ArrayList<Map<String, Object>>() : rows(c, null)) {
            ranked.add(String.valueOf(((Map<?, ?>) row.get("entity")).get("id")));
        }
        return works(r, c, ranked);
    }

    /** Myspace: the works that the contestants posted for the contest (not the notes left them), in their order. */
    private Map<String, Object> works(Request r, Map<String, Object> c, List<String> contestants) {
        List<Object> works = new ArrayList<Object>();
        for (String contestant : c == null ? new ArrayList<String>() : contestants) {
            for (Map<String, Object> m : server.spaces.of(contestant, null)) {
                if (String.valueOf(c.get("id")).equals(String.valueOf(m.get("activity_id"))) && !"204".equals(String.valueOf(m.get("message_type")))) {
                    works.add(server.spaces.view(m, r.userId(), null));
                }
            }
        }
        Map<String, Object> myspace = new LinkedHashMap<String, Object>();
        myspace.put("messages", works);
        return CampusServer.ok("myspace", myspace);
    }

    private Map<String, Object> search(Request r) {
        String key = r.param("name") == null ? "" : r.param("name").trim();
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : key.isEmpty() ? new ArrayList<Map<String, Object>>() : server.content.list("contests")) {
            if (r.param("type") == null || r.param("type").isEmpty() || r.param("type").equals(String.valueOf(c.get("type")))) {
                found.addAll(rows(c, key));
            }
        }
        Map<String, Object> users = new LinkedHashMap<String, Object>();
        users.put("users", found);
        users.put("all", "true");
        return CampusServer.ok("telecomUsers", users);
    }

    /** TelecomZones: the contests of the type as zones. */
    private Map<String, Object> zones(Request r) {
        List<Map<String, Object>> zones = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : server.content.list("contests")) {
            if (r.param("type") == null || r.param("type").equals(String.valueOf(c.get("type")))) {
                zones.add(zone(c));
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("zones", zones);
        page.put("all", "true");
        return CampusServer.ok("telecomZones", page);
    }

    /** The contest as a TelecomZone. */
    private Map<String, Object> zone(Map<String, Object> c) {
        Map<String, Object> zone = new LinkedHashMap<String, Object>();
        zone.put("id", String.valueOf(c.get("id")));
        zone.put("activity_id", String.valueOf(c.get("id")));
        zone.put("area_name", c.get("areaName"));
        zone.put("level", String.valueOf(c.get("level")));
        zone.put("template", String.valueOf(c.get("template")));
        zone.put("type", String.valueOf(c.get("type")));
        zone.put("round", String.valueOf(c.get("round")));
        zone.put("start_flag", true);
        zone.put("praise_count", contestants(c.get("id")).size());
        return zone;
    }

    private Map<String, Object> enroll(Request r) throws Exception {
        Map<String, Object> c = contest(r.var("activity_id"), null);
        if (c == null || (Integer.parseInt(String.valueOf(c.get("state"))) & 0x1) == 0) {
            return CampusServer.fail("665", "not in the sign-up time");
        }
        Map<String, Map<String, Object>> contestants = contestants(c.get("id"));
        if (contestants.containsKey(r.userId())) {
            return CampusServer.fail(HAS_ENROLLED, "has enrolled");
        }
        Map<String, Object> info = r.json();
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("activity_user_id", server.nextId());
        row.put("declaration", info == null ? null : info.get("declaration"));
        row.put("music_name", info == null ? null : info.get("music_name"));
        row.put("enroll_time", System.currentTimeMillis());
        contestants.put(r.userId(), row);
        return CampusServer.ok("response", row.get("activity_user_id"));
    }

    private Set<String> followers(Map<String, Object> contest, String userId) {
        return follows.computeIfAbsent(contest.get("id") + "/" + userId, k -> new LinkedHashSet<String>());
    }

    private Map<String, Object> follow(Request r, boolean follow) {
        String id = r.param("activity_id") != null ? r.param("activity_id") : r.parts.containsKey("activity_id") ? r.parts.get("activity_id").text() : null;
        Map<String, Object> c = id == null ? null : contest(id, null);
        if (c == null || !contestants(c.get("id")).containsKey(r.var("other_user_id"))) {
            return CampusServer.fail(Spaces.NOT_FOUND, "not a contestant");
        }
        Set<String> followers = followers(c, r.var("other_user_id"));
        if (follow) {
            followers.add(r.userId());
        } else {
            followers.remove(r.userId());
        }
        return CampusServer.ok("response", String.valueOf(followers.size()));
    }

    /**
     * FollowUsers: a page ("limit") of the contestant's followers in the contest ("activity_id"), the latest
     * first, each with the school of her campus profile; "before" names the last follower of the page before.
     */
    private Map<String, Object> fans(Request r) {
        Map<String, Object> c = r.param("activity_id") == null ? null : contest(r.param("activity_id"), null);
        List<String> ids = new ArrayList<String>(c == null ? new LinkedHashSet<String>() : followers(c, r.var("other_user_id")));
        Collections.reverse(ids);
        int from = ids.indexOf(r.param("before")) + 1;
        int to = Math.min(ids.size(), from + r.intParam("limit", 24));
        List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
        for (String id : ids.subList(from, to)) {
            Map<String, Object> student = server.profiles.students.get(id);
            Map<String, Object> school = student == null ? null : server.content.find("schools", "group_id", Accounts.text(student.get("school_group_id")));
            Map<String, Object> user = new LinkedHashMap<String, Object>();
            user.put("entity", server.accounts.card(id));
            user.put("school_name", school == null ? "" : school.get("name"));
            users.add(user);
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("users", users);
        if (to > from) {
            page.put("after", ids.get(from));
            page.put("before", ids.get(to - 1));
        }
        page.put("all", String.valueOf(to == ids.size()));
        return CampusServer.ok("followUsers", page);
    }

    /**
     * Myspace: a page ("limit") of the gift messages sent to the contestant for the contest, the latest
     * first; "before" names the last message of the page before ("after" asks for the first page).
     */
    private Map<String, Object> giftList(Request r) {
        List<String> ids = new ArrayList<String>();
        for (String[] sent : server.commodities.sent) {
            if (r.var("other_user_id").equals(sent[1]) && r.var("activity_id").equals(sent[3])) {
                ids.add(sent[4]);
            }
        }
        List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
        List<String> order = new ArrayList<String>();
        for (Map<String, Object> m : server.spaces.of(r.var("other_user_id"), "8")) {
            if (ids.contains(String.valueOf(m.get("id")))) {
                gifts.add(m);
                order.add(String.valueOf(m.get("id")));
            }
        }
        int from = order.indexOf(r.param("before")) + 1;
        int to = Math.min(gifts.size(), from + r.intParam("limit", 24));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> m : gifts.subList(from, to)) {
            list.add(server.spaces.view(m, r.userId(), null));
        }
        Map<String, Object> myspace = new LinkedHashMap<String, Object>();
        myspace.put("messages", list);
        if (to > from) {
            myspace.put("after", order.get(from));
            myspace.put("before", order.get(to - 1));
        }
        myspace.put("all", String.valueOf(to == gifts.size()));
        return CampusServer.ok("myspace", myspace);
    }

    /** Commoditys: the contest's (or campus activity's) vote gifts, each with the votes it counts as its praise_count. */
    private Map<String, Object> voteGifts(Request r) {
        Map<String, Object> c = contest(r.var("activity_id"), null);
        if (c == null) {
            c = server.content.find("activities", "id", r.var("activity_id")); // a campus activity that takes gifts as votes
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> g : c == null ? new ArrayList<Map<String, Object>>() : gifts(c)) {
            Map<String, Object> gift = new LinkedHashMap<String, Object>(server.content.find("gifts", "id", String.valueOf(g.get("id"))));
            gift.put("praise_count", String.valueOf(g.get("votes")));
            list.add(gift);
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("commodityList", list);
        page.put("all", "true");
        return CampusServer.ok("commoditys", page);
    }

    private Map<String, Object> judgeCard(Request r) throws Exception {
        Map<String, Object> card = r.json() == null ? new LinkedHashMap<String, Object>() : r.json();
        card.put("id", r.userId());
        card.put("userId", r.userId());
        // The avatar uploaded with the card (the card names it by its path on the phone), else his own.
        card.put("avatar", r.parts.containsKey("avatar") ? server.files.store(r.userId(), r.parts.get("avatar")) : server.accounts.card(r.userId()).get("avatar"));
        judgeCards.put(r.userId(), card);
        return CampusServer.ok();
    }

    private Map<String, Object> judge(Request r) {
        Map<String, Object> c = contest(r.var("activity_id"), null);
        if (c == null) {
            return CampusServer.fail(Spaces.NOT_FOUND, "no such contest");
        }
        if (!judgeCards.containsKey(r.userId())) {
            return CampusServer.fail(JUDGE_ENROLL_FIRST, "no judge card");
        }
        judges.computeIfAbsent(String.valueOf(c.get("id")), k -> new LinkedHashSet<String>()).add(r.userId());
        judgedSince.putIfAbsent(c.get("id") + "/" + r.userId(), CampusServer.now());
        return CampusServer.ok();
    }

    /**
     * The user's judge state in a contest, with the data file's "contestJudging" for it: how many
     * players go on to the next round (promote) and how many players a judge may support there
     * (supportLimit), which the support dialog tells a judge.
     */
    private Map<String, Object> judgeState(Request r) {
        Map<String, Object> c = contest(r.var("activity_id"), null);
        Map<String, Object> judging = c == null ? null : server.content.find("contestJudging", "contest", String.valueOf(c.get("id")));
        boolean judge = c != null && judges.getOrDefault(String.valueOf(c.get("id")), new LinkedHashSet<String>()).contains(r.userId());
        int given = 0;
        for (Map<String, Object> comment : comments) {
            given += r.userId().equals(comment.get("userId")) && c != null && String.valueOf(c.get("id")).equals(comment.get("activityId")) ? 1 : 0;
        }
        Map<String, Object> state = new LinkedHashMap<String, Object>();
        state.put("id", r.userId());
        state.put("isJudger", judge ? "1" : "0");
        state.put("verifyState", judge ? "2" : "0"); // passed: the operators' review is not here
        state.put("isJudgeInfo", judgeCards.containsKey(r.userId()) ? "0" : "1");
        state.put("isPlayer", c != null && contestants(c.get("id")).containsKey(r.userId()) ? "1" : "0");
        state.put("supportedCount", String.valueOf(given));
        state.put("promote", judging == null ? "0" : String.valueOf(judging.get("promotedPlayers")));
        state.put("supportLimit", judging == null ? "0" : String.valueOf(judging.get("judgeSupportLimit")));
        return CampusServer.ok("activityJudgeState", state);
    }

    /** A judge's comment on a contestant; only the contest's judges comment. */
    private Map<String, Object> comment(Request r) {
        Map<String, Object> c = contest(r.var("activity_id"), null);
        String message = r.param("message") != null ? r.param("message") : r.parts.containsKey("message") ? r.parts.get("message").text() : null;
        if (c == null || !judges.getOrDefault(String.valueOf(c.get("id")), new LinkedHashSet<String>()).contains(r.userId())) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "not a judge");
        }
        Map<String, Object> comment = new LinkedHashMap<String, Object>(server.accounts.card(r.userId()));
        comment.put("id", r.userId()); // the judge's id, which the comment list opens his page with
        comment.put("userId", r.userId());
        comment.put("job", judgeCards.getOrDefault(r.userId(), comment).get("job"));
        comment.put("message", message == null ? "" : message);
        comment.put("time", CampusServer.now());
        comment.put("activityId", String.valueOf(c.get("id")));
        comment.put("otherUserId", r.var("other_user_id"));
        comments.add(comment);
        return CampusServer.ok("response", String.valueOf(votes(c, r.var("other_user_id")))); // the contestant's votes, which the page shows
    }

    /** ActivityJudgeInfos: the contest's judges, each with his card and counts there. */
    private Map<String, Object> judges(Request r) {
        Map<String, Object> c = contest(r.var("activity_id"), null);
        List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
        for (String judge : c == null ? new LinkedHashSet<String>() : judges.getOrDefault(String.valueOf(c.get("id")), new LinkedHashSet<String>())) {
            infos.add(judgeInfo(judge, c));
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("infos", infos);
        page.put("all", "true");
        return CampusServer.ok("activityJudgeInfos", page);
    }

    /** ActivityJudgeInfo: the judge's card, the players he commented on (in the contest; null: all) and the flowers sent to him. */
    private Map<String, Object> judgeInfo(String judgeId, Map<String, Object> c) {
        Map<String, Object> card = judgeCards.get(judgeId);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("id", judgeId);
        info.put("userId", judgeId);
        for (String key : new String[] {"avatar", "name", "job", "school", "desc"}) {
            info.put(key, card.get(key));
        }
        info.put("stuCount", String.valueOf(commentsBy(judgeId, c).stream().map(m -> m.get("activityId") + "/" + m.get("otherUserId")).distinct().count()));
        info.put("giftCount", String.valueOf(flowers.stream().filter(f -> judgeId.equals(f[0])).count()));
        return info;
    }

    /** The judge's comments in the contest (null: all), newest first. */
    private List<Map<String, Object>> commentsBy(String judgeId, Map<String, Object> c) {
        List<Map<String, Object>> by = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> comment : comments) {
            if (judgeId.equals(comment.get("userId")) && (c == null || String.valueOf(c.get("id")).equals(comment.get("activityId")))) {
                by.add(0, comment);
            }
        }
        return by;
    }

    /** ActivityReviewInfos: page "index" ("limit" a page) of the players whom the judge commented on, newest first, each with his comment. */
    private Map<String, Object> reviews(Request r) {
        List<Map<String, Object>> by = commentsBy(r.var("judge_id"), null);
        int from = Math.min(r.intParam("index", 0), by.size());
        int to = Math.min(from + r.intParam("limit", 20), by.size());
        List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> comment : by.subList(from, to)) {
            String player = String.valueOf(comment.get("otherUserId"));
            Map<String, Object> card = server.accounts.card(player);
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("activityId", comment.get("activityId"));
            info.put("userId", player);
            info.put("avatar", card.get("avatar"));
            info.put("name", card.get("name"));
            info.put("gender", Accounts.text(server.profiles.gender(player)));
            info.put("areaName", contest(String.valueOf(comment.get("activityId")), null).get("areaName"));
            info.put("message", comment.get("message"));
            infos.add(info);
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("infos", infos);
        page.put("index", String.valueOf(to));
        page.put("all", String.valueOf(to >= by.size()));
        return CampusServer.ok("activityReviewInfos", page);
    }

    /** A flower to a judge: one a day from each user to each judge. */
    private Map<String, Object> flower(Request r) {
        String judge = r.var("judge_id");
        String today = java.time.LocalDate.now().toString();
        if (!judgeCards.containsKey(judge)) {
            return CampusServer.fail(JUDGE_ENROLL_FIRST, "not a judge");
        }
        if (flowers.stream().anyMatch(f -> judge.equals(f[0]) && r.userId().equals(f[1]) && today.equals(f[2]))) {
            return CampusServer.fail(FLOWER_SENT_TODAY, "a flower sent to the judge today");
        }
        flowers.add(new String[] {judge, r.userId(), today});
        return CampusServer.ok();
    }

    /** TelecomZones: the contests that the judge entered, each with the time he entered it. */
    private Map<String, Object> judgeZones(Request r) {
        List<Map<String, Object>> zones = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : server.content.list("contests")) {
            String since = judgedSince.get(c.get("id") + "/" + r.var("judge_id"));
            if (since != null) {
                Map<String, Object> zone = zone(c);
                zone.put("updateTime", since);
                zones.add(zone);
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("zones", zones);
        page.put("index", String.valueOf(zones.size()));
        page.put("all", "true");
        return CampusServer.ok("telecomZones", page);
    }
}
