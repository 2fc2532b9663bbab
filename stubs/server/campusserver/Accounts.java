/*
 * Part of the campus server stand-in (see CampusServer): users, their sign-up with an SMS code,
 * sign-in with a checked password, and profile updates. The SMS gateway is not rebuilt: a code
 * is printed on the server's console, where a tester reads it.
 */
package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Accounts {

    private final CampusServer server;
    private final Random random = new Random();
    /** Users by id, as the app's model.server.User; passwords are kept apart. */
    final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, String> idsByMobile = new LinkedHashMap<String, String>();
    private final Map<String, String> passwords = new LinkedHashMap<String, String>();
    private final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    /** Each user's numbered settings (CampusApiPaths.setting), as text. */
    private final Map<String, Map<String, String>> settings = new LinkedHashMap<String, Map<String, String>>();
    /** Ids of the users signed in and not signed out. */
    final Set<String> online = new LinkedHashSet<String>();

    Accounts(CampusServer server) {
        this.server = server;
        // ApiEndpoint.CodeQuery: an SMS code for the mobile field; a sign-up code (type 0) for a
        // mobile that has an account is refused with 2000, a password-reset code (type 1) for one
        // that has none with 2001.
        server.route("GET", "/code", false, r -> "0".equals(r.param("type")) && idsByMobile.containsKey(r.param("mobile"))
                ? CampusServer.fail("2000", "mobile already registered")
                : "1".equals(r.param("type")) && !idsByMobile.containsKey(r.param("mobile"))
                ? CampusServer.fail("2001", "mobile not registered") : sendCode(r));
        // ApiEndpoint.UserIdCodeQuery (type 4): an SMS code to a new mobile of the signed-in user;
        // ApiEndpoint.MobileCreate: that mobile, with the code, becomes the user's (signed in with
        // the old mobile and the password).
        server.route("GET", "/#user_id#/code", true, r -> idsByMobile.containsKey(r.param("mobile"))
                ? CampusServer.fail("2000", "mobile already registered") : sendCode(r));
        server.route("POST", "/#user_id#/mobile", true, this::changeMobile);
        // ApiEndpoint.CampusAuthRebindCreate (bind mobile): a JSON User (mobile, password, code);
        // the mobile, with the code sent to it, becomes a sign-in of the user with that password.
        server.route("POST", "/#user_id#/campus/auth/rebind", true, this::bindMobile);
        // ApiEndpoint.RegisterCreate: a JSON User (name, mobile, password, code).
        server.route("POST", "/register", false, this::register);
        // ApiEndpoint.PasswordResetCreate: a JSON User (mobile, new password, SMS code).
        server.route("POST", "/resetpwd", false, this::resetPassword);
        // CampusApiPaths.autoReg: the device's visitor account ("10_" + server_did, the device id
        // as password); its id comes back in "response".
        server.route("POST", "/autoreg", false, this::autoRegister);
        // CampusApiPaths.login and ApiEndpoint.LoginQuery: the Basic auth header is the sign-in.
        server.route("GET", "/campus/login", true, this::login);
        server.route("GET", "/login", true, this::login);
        server.route("GET", "/web/logout", true, r -> {
            online.remove(r.userId());
            return CampusServer.ok();
        });
        // ApiEndpoint.UserUpdate: a JSON User with the fields to change.
        server.route("PUT", "/#user_id#", true, this::update);
        // CampusApiPaths.setting / settingUpdate: {"userSettingInfo": {"settings": {type: text}}}.
        server.route("GET", "/#user_id#/setting", true, this::settings);
        server.route("POST", "/#user_id#/setting", true, this::setSetting);
        // ApiEndpoint.SearchUserQuery: the user with the "mobile" field.
        server.route("GET", "/#user_id#/search/user", true, this::search);
        // ApiEndpoint.InviteAddressBookCreate: an Invite of the phone's contact numbers; the
        // answer names those who are users (all of them with "change" 1, else those who joined
        // after "after").
        server.route("POST", "/#user_id#/invite/address_book", true, this::contacts);
        // CampusApiPaths.gossipMember: the caller's anonymous member (GpMember), with the gender
        // given at the device's sign-up or in the campus profile.
        server.route("GET", "/#user_id#/gossip/member", true, this::member);
    }

    private Map<String, Object> member(Request r) {
        boolean visitor = text(r.user.get("mobile")).startsWith("10_");
        Object gender = visitor ? r.user.get("gender") : server.profiles.gender(r.userId());
        if (text(gender).isEmpty()) {
            return CampusServer.ok();
        }
        Map<String, Object> member = new LinkedHashMap<String, Object>();
        member.put("userId", r.userId());
        member.put("name", r.user.get("name"));
        member.put("avatar", r.user.get("avatar"));
        member.put("gender", Integer.valueOf(text(gender)));
        member.put("anonymous", visitor);
        return CampusServer.ok("gpMember", member);
    }

    private Map<String, Object> contacts(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        if (sent == null || !(sent.get("mobiles") instanceof List)) {
            throw new CampusServer.HttpError(400);
        }
        long after = "1".equals(r.param("change")) ? Long.MIN_VALUE : Social.parse(r.param("after"), Long.MIN_VALUE);
        long last = Math.max(after, 0);
        List<Object> found = new ArrayList<Object>();
        for (Object mobile : (List<?>) sent.get("mobiles")) {
            String id = idsByMobile.get(text(mobile));
            long joined = id == null ? 0 : Long.parseLong((String) users.get(id).get("time"));
            if (id != null && !id.equals(r.userId()) && joined > after) {
                Map<String, Object> record = card(id);
                record.put("mobile", text(mobile));
                found.add(record);
                last = Math.max(last, joined);
            }
        }
        Map<String, Object> infoList = new LinkedHashMap<String, Object>();
        infoList.put("list", found);
        infoList.put("after", String.valueOf(last));
        return CampusServer.ok("infoList", infoList);
    }

    Map<String, Object> authenticate(String header) {
        String[] credentials = CampusServer.basicCredentials(header);
        if (credentials == null) {
            return null;
        }
        String id = idsByMobile.get(credentials[0]);
        return id != null && credentials[1].equals(passwords.get(id)) ? users.get(id) : null;
    }

    /** Whether the id and password are a user's (the push server's sign-in). */
    boolean signsIn(String id, String password) {
        return password.equals(passwords.get(id));
    }

    private Map<String, Object> sendCode(Request r) {
        String mobile = r.param("mobile");
        if (mobile == null || mobile.trim().isEmpty()) {
            return CampusServer.fail("1", "mobile missing");
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        System.out.println("[sms to " + mobile + "] code " + code);
        return CampusServer.ok();
    }

    private Map<String, Object> register(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        if (sent == null) {
            throw new CampusServer.HttpError(400);
        }
        String mobile = text(sent.get("mobile"));
        String name = text(sent.get("name"));
        String password = text(sent.get("password"));
        if (mobile.isEmpty()) {
            return CampusServer.fail("1", "mobile missing");
        }
        if (name.isEmpty()) {
            return CampusServer.fail("1002", "illegal name");
        }
        if (password.isEmpty()) {
            return CampusServer.fail("2005", "password missing");
        }
        if (idsByMobile.containsKey(mobile)) {
            return CampusServer.fail("2000", "mobile already registered");
        }
        if (!text(sent.get("code")).equals(smsCodes.get(mobile))) {
            return CampusServer.fail("2003", "wrong code");
        }
        smsCodes.remove(mobile);
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        String id = server.nextId();
        user.put("id", id);
        user.put("name", name);
        user.put("mobile", mobile);
        user.put("delete", "0");
        user.put("time", CampusServer.now());
        user.put("update", user.get("time"));
        user.put("recommend_mobile", r.param("recommend_mobile"));
        users.put(id, user);
        idsByMobile.put(mobile, id);
        passwords.put(id, password);
        return CampusServer.ok("user", user);
    }

    private Map<String, Object> changeMobile(Request r) {
        String mobile = text(r.param("mobile"));
        if (idsByMobile.containsKey(mobile)) {
            return CampusServer.fail("2000", "mobile already registered");
        }
        if (mobile.isEmpty() || !text(r.param("code")).equals(smsCodes.get(mobile))) {
            return CampusServer.fail("2003", "wrong code");
        }
        smsCodes.remove(mobile);
        idsByMobile.remove(text(r.user.get("mobile")));
        idsByMobile.put(mobile, r.userId());
        r.user.put("mobile", mobile);
        return CampusServer.ok();
    }

    private Map<String, Object> bindMobile(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        if (sent == null) {
            throw new CampusServer.HttpError(400);
        }
        String mobile = text(sent.get("mobile"));
        String password = text(sent.get("password"));
        if (idsByMobile.containsKey(mobile)) {
            return CampusServer.fail("2000", "mobile already registered");
        }
        if (password.isEmpty()) {
            return CampusServer.fail("2005", "password missing");
        }
        if (mobile.isEmpty() || !text(sent.get("code")).equals(smsCodes.get(mobile))) {
            return CampusServer.fail("2003", "wrong code");
        }
        smsCodes.remove(mobile);
        idsByMobile.put(mobile, r.userId()); // the mobile that the app signed in with stays a sign-in
        passwords.put(r.userId(), password);
        return CampusServer.ok();
    }

    private Map<String, Object> resetPassword(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        if (sent == null) {
            throw new CampusServer.HttpError(400);
        }
        String mobile = text(sent.get("mobile"));
        String password = text(sent.get("password"));
        String id = idsByMobile.get(mobile);
        if (id == null) {
            return CampusServer.fail("6", "user not exist");
        }
        if (password.isEmpty()) {
            return CampusServer.fail("2005", "password missing");
        }
        if (!text(sent.get("code")).equals(smsCodes.get(mobile))) {
            return CampusServer.fail("2003", "wrong code");
        }
        smsCodes.remove(mobile);
        passwords.put(id, password);
        return CampusServer.ok();
    }

    private Map<String, Object> autoRegister(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        String did = Accounts.text(r.param("server_did"));
        String password = sent == null ? "" : text(sent.get("password"));
        if (did.isEmpty() || password.isEmpty()) {
            return CampusServer.fail("1", "device missing");
        }
        String mobile = "10_" + did;
        String id = idsByMobile.get(mobile);
        if (id == null) {
            id = server.nextId();
            Map<String, Object> user = new LinkedHashMap<String, Object>();
            user.put("id", id);
            user.put("mobile", mobile);
            user.put("gender", r.param("gender"));
            user.put("delete", "0");
            user.put("time", CampusServer.now());
            users.put(id, user);
            idsByMobile.put(mobile, id);
            passwords.put(id, password);
        } else if (!password.equals(passwords.get(id))) {
            throw new CampusServer.HttpError(401);
        }
        Map<String, Object> body = CampusServer.ok();
        body.put("response", id);
        return body;
    }

    /** The answer names the device ("did") of the user's last sign-in, which the app compares with its own. */
    private Map<String, Object> login(Request r) {
        r.user.put("last_login_time", CampusServer.now());
        online.add(r.userId());
        Map<String, Object> user = new LinkedHashMap<String, Object>(r.user);
        user.put("sign", server.credits.signIn(r.userId()));
        if (r.param("did") != null) {
            r.user.put("did", r.param("did"));
        }
        return CampusServer.ok("user", user);
    }

    private Map<String, Object> update(Request r) throws Exception {
        Map<String, Object> sent = r.json();
        if (sent == null) {
            throw new CampusServer.HttpError(400);
        }
        for (Map.Entry<String, Object> e : sent.entrySet()) {
            String key = e.getKey();
            if (e.getValue() == null || "id".equals(key) || "mobile".equals(key) || "code".equals(key)) {
                continue;
            }
            if ("password".equals(key)) {
                if (text(e.getValue()).isEmpty()) {
                    return CampusServer.fail("8", "illegal password");
                }
                passwords.put(r.userId(), text(e.getValue()));
            } else {
                r.user.put(key, e.getValue());
            }
        }
        r.user.put("update", CampusServer.now());
        return CampusServer.ok("user", r.user);
    }

    private Map<String, Object> settings(Request r) {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("settings", settings.computeIfAbsent(r.userId(), k -> new LinkedHashMap<String, String>()));
        return CampusServer.ok("userSettingInfo", info);
    }

    private Map<String, Object> setSetting(Request r) {
        String type = text(r.param("type"));
        if (!type.matches("\\d+") || r.param("text") == null) {
            return CampusServer.fail("1", "type or text missing");
        }
        settings.computeIfAbsent(r.userId(), k -> new LinkedHashMap<String, String>()).put(type, r.param("text"));
        return CampusServer.ok();
    }

    private Map<String, Object> search(Request r) {
        String id = idsByMobile.get(r.param("mobile"));
        return id == null ? CampusServer.fail("6", "user not exist") : CampusServer.ok("userEntity", card(id));
    }

    /** A user's public card for lists: id, name, avatar. */
    Map<String, Object> card(String id) {
        Map<String, Object> user = users.get(id);
        Map<String, Object> card = new LinkedHashMap<String, Object>();
        card.put("id", id);
        if (user != null) {
            card.put("name", user.get("name"));
            card.put("avatar", user.get("avatar"));
        }
        return card;
    }

    static String text(Object value) {
        return value == null ? "" : String.valueOf(value).trim();
    }
}
