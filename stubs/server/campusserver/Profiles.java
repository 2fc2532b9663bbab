/*
 * Part of the campus server stand-in (see CampusServer): the campus profile of a user
 * (model.server.campus.Student, ApiEndpoint.CampusStudent*): made once, then updated with its
 * avatar, cover and voice files, read by its owner and by others. A profile's id is its user's
 * id; its name and avatar also become the user's, which posts and comments show. Its gender is
 * the one sent last, the public part's ("data") where that names one, as the app reads it; each
 * part of an answer (pdata, fdata, data) carries the gender and a school list, for the app reads
 * the gender from each part and walks each part's schools. A real name sent with the student
 * card's photos is kept with the profile, which is then in verifying. Another reader gets the
 * space's level (visible) as whether it is shown to him: 1 open, 0 closed, as the app reads it;
 * its owner gets his sign-in mobile (login_mobile).
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

class Profiles {

    /** Status the app reads as "the profile already exists". */
    static final String EXISTS = "55";
    /** Status LoginControl reads as "no profile yet": sign-in then asks for one. */
    static final String NO_PROFILE = "4";
    /** Student.VERIFY_STATUS_VERIFYING: a real name sent, not yet checked. */
    static final int VERIFYING = 1;

    private final CampusServer server;
    final Map<String, Map<String, Object>> students = new LinkedHashMap<String, Map<String, Object>>();

    Profiles(CampusServer server) {
        this.server = server;
        server.route("POST", "/#user_id#/campus/student", true, this::create);
        server.route("PUT", "/#user_id#/campus/student", true, r -> update(r, "avatar"));
        server.route("PUT", "/#user_id#/campus/student/cover", true, r -> update(r, "coverUrl"));
        server.route("PUT", "/#user_id#/campus/student/audio", true, r -> update(r, "audio_url"));
        server.route("GET", "/#user_id#/campus/student", true, r -> read(r, r.userId()));
        server.visitorRoute("/#user_id#/campus/student/#student_id#", r -> read(r, r.var("student_id")));
        // ApiEndpoint.CampusStudentAvatarCreate: a new avatar file, as userCreditAvatar.
        server.route("POST", "/#user_id#/campus/student/avatar", true, this::avatar);
        // CampusApiPaths.studentSignature: the "signature" form field becomes the profile's.
        server.route("POST", "/#user_id#/campus/student/signature", true, this::signature);
        // CampusApiPaths.studentName: the "name" form field becomes the profile's and the user's.
        server.route("POST", "/#user_id#/campus/student/name", true, this::name);
        // ApiEndpoint.CampusStudentVerifyUpdate: the real name ("json": name, school, birthday) with
        // the student card's two photos ("file", "file1"), kept with the profile, then in verifying.
        server.route("PUT", "/#user_id#/campus/student/verify", true, this::verify);
    }

    private Map<String, Object> verify(Request r) throws Exception {
        Map<String, Object> student = students.get(r.userId());
        Map<String, Object> sent = r.json();
        if (student == null) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "no profile");
        }
        if (sent == null) {
            throw new CampusServer.HttpError(400);
        }
        String name = Accounts.text(sent.get("name")).trim();
        if (name.isEmpty()) {
            return CampusServer.fail("1002", "illegal name");
        }
        Map<String, Object> verify = new LinkedHashMap<String, Object>(sent);
        for (String photo : new String[]{"file", "file1"}) {
            Request.Part file = r.parts.get(photo);
            if (file != null) {
                verify.put(photo, server.files.store(r.userId(), file));
            }
        }
        student.put("verify", verify);
        student.put("realName", name);
        student.put("verifyState", VERIFYING);
        student.put("update_time", CampusServer.now());
        return CampusServer.ok("student", view(student));
    }

    private Map<String, Object> name(Request r) {
        Map<String, Object> student = students.get(r.userId());
        String name = Accounts.text(r.param("name")).trim();
        if (student == null || name.isEmpty()) {
            // An empty name is a plain failure: the app reads 1002 as a sensitive word.
            return student == null ? CampusServer.fail(Spaces.NO_PERMISSION, "no profile") : CampusServer.fail("1", "empty name");
        }
        student.put("name", name);
        student.put("update_time", CampusServer.now());
        r.user.put("name", name);
        return CampusServer.ok();
    }

    private Map<String, Object> signature(Request r) {
        Map<String, Object> student = students.get(r.userId());
        if (student == null) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "no profile");
        }
        student.put("signature", r.param("signature"));
        student.put("update_time", CampusServer.now());
        server.spaces.signature(r, r.param("signature"));
        return CampusServer.ok();
    }

    private Map<String, Object> create(Request r) throws Exception {
        if (students.containsKey(r.userId())) {
            return CampusServer.fail(EXISTS, "profile exists");
        }
        Map<String, Object> sent = r.json();
        if (sent == null || Accounts.text(sent.get("name")).isEmpty()) {
            return CampusServer.fail("1002", "illegal name");
        }
        Map<String, Object> student = new LinkedHashMap<String, Object>(sent);
        student.put("id", r.userId());
        student.put("user_id", r.userId());
        student.put("time", CampusServer.now());
        students.put(r.userId(), student);
        return save(r, student, sent, "avatar");
    }

    private Map<String, Object> update(Request r, String fileField) throws Exception {
        Map<String, Object> student = students.get(r.userId());
        if (student == null) {
            return CampusServer.fail(Spaces.NO_PERMISSION, "no profile");
        }
        Map<String, Object> sent = r.json();
        if (sent == null) {
            throw new CampusServer.HttpError(400);
        }
        return save(r, student, sent, fileField);
    }

    /** Takes the sent fields (the server's own stay) and the sent file into the profile. */
    private Map<String, Object> save(Request r, Map<String, Object> student, Map<String, Object> sent, String fileField) throws Exception {
        for (Map.Entry<String, Object> e : sent.entrySet()) {
            String key = e.getKey();
            if (e.getValue() != null && !key.equals("id") && !key.equals("user_id") && !key.equals("time") && !key.equals("verifyState")) {
                student.put(key, e.getValue());
            }
        }
        Request.Part file = r.parts.get("file");
        if (file != null) {
            String uri = server.files.store(r.userId(), file);
            student.put(fileField, uri);
            if ("avatar".equals(fileField)) {
                student.put("savatar", uri);
            }
        }
        String data = Accounts.text(sent.get("data"));
        Object gender = data.startsWith("{") ? CampusServer.JSON.readValue(data, Map.class).get("gender") : null;
        if (gender != null && !"0".equals(Accounts.text(gender))) {
            student.put("gender", gender);
        }
        String group = server.schools.groupOf(student);
        if (group != null) {
            student.put("school_group_id", group);
        }
        student.put("update_time", CampusServer.now());
        r.user.put("name", student.get("name"));
        r.user.put("avatar", student.get("avatar"));
        return CampusServer.ok("student", view(student));
    }

    Object gender(String userId) {
        return students.containsKey(userId) ? students.get(userId).get("gender") : null;
    }

    /** The profile as answered: each part with the gender and a school list (empty when it names none). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> view(Map<String, Object> student) throws Exception {
        Map<String, Object> view = new LinkedHashMap<String, Object>(student);
        String gender = Accounts.text(student.get("gender"));
        for (String part : new String[]{"pdata", "fdata", "data"}) {
            String text = Accounts.text(student.get(part));
            Map<String, Object> data = text.startsWith("{") ? CampusServer.JSON.readValue(text, LinkedHashMap.class) : new LinkedHashMap<String, Object>();
            data.put("gender", gender.matches("\\d+") ? Integer.valueOf(gender) : 0);
            if (data.get("sdatas") == null) {
                data.put("sdatas", new ArrayList<Object>());
            }
            view.put(part, CampusServer.JSON.writeValueAsString(data));
        }
        if (Accounts.text(student.get("data_type")).isEmpty()) {
            view.put("data_type", "2");
        }
        return view;
    }

    private Map<String, Object> read(Request r, String studentId) throws Exception {
        Map<String, Object> student = students.get(studentId);
        if (student == null) {
            return CampusServer.fail(NO_PROFILE, "no profile");
        }
        Map<String, Object> view = view(student);
        if (!studentId.equals(r.userId())) {
            // Its owner picks whom the space is shown to (visible 0 only me, 1 everyone, 2 friends);
            // another reader gets 1 when it is shown to him, else 0, as SpaceControl.checkAccess reads it.
            String level = Accounts.text(student.get("visible"));
            boolean shown = !level.equals("0") && (!level.equals("2") || server.social.friends(studentId, r.userId()));
            view.put("visible", shown ? "1" : "0");
        } else {
            view.put("login_mobile", r.user.get("mobile")); // its owner's sign-in mobile, the profile's mobile row
        }
        return CampusServer.ok("student", view);
    }

    private Map<String, Object> avatar(Request r) throws Exception {
        Request.Part file = r.parts.get("file");
        if (file == null) {
            throw new CampusServer.HttpError(400);
        }
        String uri = server.files.store(r.userId(), file);
        Map<String, Object> student = students.get(r.userId());
        if (student != null) {
            student.put("avatar", uri);
            student.put("savatar", uri);
            student.put("update_time", CampusServer.now());
        }
        r.user.put("avatar", uri);
        Map<String, Object> avatar = new LinkedHashMap<String, Object>();
        avatar.put("avatar", uri);
        avatar.put("savatar", uri);
        return CampusServer.ok("userCreditAvatar", avatar);
    }
}
