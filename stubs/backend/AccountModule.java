/*
 * Backend stand-in for running and testing the app here (not the product's server): the account
 * calls (sign-in, registration, roles and bound accounts, passcode reset, mobile/email/password
 * changes) of AccountApiImpl, RegisterApiImpl, RoleApiImpl and CheckAccountTask, done for real
 * on Backend.store().
 *
 * Routes (all under services/lexin unless said otherwise):
 *   GET  login/{token}                 sign-in; token = CustomPrivateKeyCipher of
 *                                      {"username":..,"password":..}; answers ContactDTO JSON
 *                                      ({"success":false}, no userId, when refused)
 *   POST user/password                 account, role -> PasscodeRetrieve (type, email, mobile,
 *                                      nameList [{userId,name}])
 *   POST user/password/captcha         mobile, userId -> Result; SMS captcha for a reset
 *   POST user/password/mobile          userId, mobile, captcha -> Result; new password by SMS
 *   POST user/password/email           userId, email -> Result; new password by mail
 *   POST user/update/mobile/captcha    mobile -> Result; SMS captcha for a new mobile
 *   POST user/{uid}/update/mobile      mobile, captcha, shielding -> Result (confirm=true when
 *                                      another account has the number, unless shielding)
 *   POST user/{uid}/update/email       email -> Result; mails a confirmation link
 *   GET  user/email/confirm/{token}    that link: the new email takes effect
 *   POST user/{uid}/update/password    oldPwd, newPwd -> Result
 *   GET  u/{uid}/enterModifyPwd        -> {success, data}: data the address of the password page
 *   GET  u/{uid}/modifyPwd             the password page (HTML form: oldPwd, newPwd)
 *   POST u/{uid}/modifyPwd             its form: the password changed as update/password does,
 *                                      the page again with the outcome
 *   POST logout/{uid}                  -> Result; forgets the push device token
 *   POST registerValidate              mobile [captcha] | username -> Result (free or not)
 *   GET  register/phone/{phone}/captcha  -> Result; SMS captcha for registration
 *   POST register/{role}               teacher/parent: mobile, password, captcha, inviteCode;
 *                                      student: username, password -> ContactDTO JSON
 *   POST school/search                 query, pageNum, limit -> [SchoolBean]
 *   GET  {uid}/join/school/{schoolId}  -> JoinSchoolResult (approve when the school reviews)
 *   GET  user/{uid}/bind/list          -> {success, list:[RoleBean]} the person's accounts
 *   GET  user/{uid}/bind/{role}        teacher: schoolId, name; parent: code (a student's bind
 *                                      code), relation -> RoleBean + success: a new account of
 *                                      that role, same password, listed as a bound role
 *   POST user/{uid}/update             relation -> {success, childName}
 *   GET  register/parent/{uid}/{relation}/{mobile}/captcha  -> MsgResult; SMS captcha
 *   GET  register/parent/{uid}/{relation}/{mobile}/{captcha}/regist           and
 *   POST register/parent/{uid}/{relation}/{mobile}/{captcha}/regist/withName  (childName):
 *                                      a student binds a parent by mobile, creating the parent
 *                                      account (password sent by SMS) when there is none
 *   GET  u/{uid}/parents               -> {success, parentsList:[{id,name,relation}]}
 *   GET  u/{uid}/info                  -> PerfectInfoFragment.PersonalInfo (name, mobile, email,
 *                                      school, class, child or parent, student number)
 *   POST user/{uid}/update/baseinfo     name, userno -> Result
 *   GET  user/{uid}/join/{code}/child   relation -> a parent binds the child of that code
 *                                      (AssociaParentFragment.ChildrenInfo)
 *   GET  user/{uid}/space/{suid}/info   -> ProfileModle / SignatureModel of suid's space
 *   POST user/{uid}/avatar/upload       multipart image -> Result; served at vfs/avatar/{uid}
 *   GET  user/{uid}/privacy             -> {success, role, spacePrivacy, messagePrivacy} (server
 *                                      values: 0 everyone, 1 friends and classes, 2 only me)
 *   POST user/{uid}/privacy/update      spacePrivacy and/or messagePrivacy -> Result
 *   GET  {uid}/setNoticeConfig?isXxx=b  a message-notice switch -> Result (kept, see noticeConfig)
 *   GET  resource/{schoolId}/mobile/loading/{w}_{h}   (not under services/lexin) the school's
 *                                      splash image, 404 when it has none
 *
 * What the server "sends" is kept, for tests to read:
 *   Backend.store().lastCaptcha("13800000001")      the last captcha sent to that mobile/email
 *   Backend.store().lastMessage("13800000001")      the last SMS/mail text (new passwords,
 *                                                   confirmation links, parent accounts)
 * Messages the app shows come back in Chinese, as the app's own are.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AccountModule implements Module {

    /** The key the app encrypts the sign-in token with (CustomPrivateKeyCipher.DEFAULT_KEY). */
    public static final String CIPHER_KEY = "YOUR_CIPHER_KEY";

    static final String NO_USER = "用户不存在";
    static final String BAD_CAPTCHA = "验证码错误";
    static final String BAD_MOBILE = "手机号码格式不正确";

    private final Store store = Backend.store();

    @Override
    public void register(Backend b) {
        String api = Backend.API;
        b.get(api + "/login/{token}", this::login);

        b.post(api + "/user/password", this::retrieveInfo);
        b.post(api + "/user/password/captcha", this::resetCaptcha);
        b.post(api + "/user/password/mobile", this::resetBySms);
        b.post(api + "/user/password/email", this::resetByMail);
        b.post(api + "/user/update/mobile/captcha", this::mobileCaptcha);
        b.get(api + "/user/email/confirm/{token}", this::confirmEmail);
        b.post(api + "/user/{uid}/update/mobile", this::updateMobile);
        b.post(api + "/user/{uid}/update/email", this::updateEmail);
        b.post(api + "/user/{uid}/update/password", this::updatePassword);
        b.get(api + "/u/{uid}/enterModifyPwd", this::passwordPageUri);
        b.get(api + "/u/{uid}/modifyPwd", this::passwordPage);
        b.post(api + "/u/{uid}/modifyPwd", this::passwordPage);
        b.post(api + "/user/{uid}/update", this::updateRelation);
        b.post(api + "/logout/{uid}", this::logout);

        b.post(api + "/registerValidate", this::registerValidate);
        b.get(api + "/register/phone/{phone}/captcha", this::registerCaptcha);
        b.get(api + "/register/parent/{uid}/{relation}/{mobile}/captcha", this::parentCaptcha);
        b.get(api + "/register/parent/{uid}/{relation}/{mobile}/{captcha}/regist", this::childBindParent);
        b.post(api + "/register/parent/{uid}/{relation}/{mobile}/{captcha}/regist/withName",
                this::childBindParent);
        b.post(api + "/register/{role}", this::registerAccount);
        b.post(api + "/school/search", this::searchSchool);
        b.get(api + "/{uid}/join/school/{schoolId}", this::joinSchool);

        b.get(api + "/user/{uid}/bind/list", this::bindList);
        b.get(api + "/user/{uid}/bind/{role}", this::bindRole);
        b.get(api + "/u/{uid}/parents", this::parents);

        b.get(api + "/u/{uid}/info", this::personalInfo);
        b.post(api + "/user/{uid}/update/baseinfo", this::updateBaseInfo);
        b.get(api + "/user/{uid}/join/{code}/child", this::joinChildClass);
        b.get(api + "/user/{uid}/space/{suid}/info", this::spaceInfo);
        b.post(api + "/user/{uid}/avatar/upload", this::uploadAvatar);

        b.get(api + "/user/{uid}/privacy", this::privacy);
        b.post(api + "/user/{uid}/privacy/update", this::updatePrivacy);
        b.get(api + "/{uid}/setNoticeConfig", this::setNoticeConfig);

        b.get("/resource/{schoolId}/mobile/loading/{size}", this::splash);
    }

    // ---------------------------------------------------------------- sign-in

    private void login(Call call) throws Exception {
        JsonObject credentials = decryptToken(call.pathParam("token"));
        String username = credentials == null ? null : string(credentials, "username");
        String password = credentials == null ? null : string(credentials, "password");
        User user = null;
        synchronized (store) {
            if (username != null && password != null) {
                for (User u : store.usersByLogin(username)) {
                    if (password.equals(u.password)) {
                        user = u;
                        break;
                    }
                }
            }
            if (user != null) {
                // A build for one role (role=parent) signs in to the person's account of that
                // role when there is one.
                String role = call.param("role");
                if (role != null && !role.equals(user.role)) {
                    for (User u : store.linkedUsers(user)) {
                        if (role.equals(u.role)) {
                            user = u;
                            break;
                        }
                    }
                }
                String deviceToken = call.param("deviceToken");
                if (deviceToken != null && deviceToken.length() > 0)
                    user.deviceToken = deviceToken;
            }
        }
        if (user == null) {
            // No userId and no message: the app shows its own "wrong user name or password"
            // (which CheckAccountTask also reads as a refusal, not as a network failure).
            call.json(Backend.map("success", false));
            return;
        }
        call.json(contactDto(call, user));
    }

    /** The {"username","password"} of a token made by the app's CustomPrivateKeyCipher, or null. */
    static JsonObject decryptToken(String token) {
        if (token == null || token.isEmpty())
            return null;
        try {
            String b64 = token.trim().replace('+', '-').replace('/', '_').replace("=", "");
            byte[] data = Base64.getUrlDecoder().decode(b64);
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(CIPHER_KEY.getBytes(StandardCharsets.UTF_8));
            byte[] key = new byte[16];
            System.arraycopy(digest, 0, key, 0, key.length);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            String json = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** The token the app would send for these credentials (for tests and checks). */
    public static String makeToken(String username, String password) {
        try {
            JsonObject o = new JsonObject();
            o.addProperty("username", username);
            o.addProperty("password", password);
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(CIPHER_KEY.getBytes(StandardCharsets.UTF_8));
            byte[] key = new byte[16];
            System.arraycopy(digest, 0, key, 0, key.length);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] data = cipher.doFinal(o.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    /** The ContactDTO JSON of a signed-in or registered user. */
    Map<String, Object> contactDto(Call call, User u) {
        synchronized (store) {
            School school = store.school(u.schoolId);
            Map<String, Object> dto = Backend.map(
                    "success", true,
                    "userId", u.id,
                    "username", u.username,
                    "name", u.name,
                    "role", u.role,
                    "director", u.director,
                    "schoolId", u.schoolId,
                    "schoolName", school == null ? null : school.name,
                    "status", u.status,
                    "ecampus", false,
                    "classIds", u.classIdsString(),
                    "apps", u.apps,
                    "vfsUrl", call.baseUrl() + "vfs/",
                    "loadingLatestTime", school == null ? 0L : school.loadingLatestTime,
                    "currDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                    "configs", configs(u),
                    "mobile", u.mobile,
                    "email", u.email,
                    "needConfirmEmail", u.pendingEmail,
                    "creditGet", "0",
                    "creditLast", "0",
                    "creditLevel", "1",
                    "approve", u.pendingSchoolId != null);
            if (u.isParent())
                dto.put("relation", u.relationLabel());
            return dto;
        }
    }

    /** The Configs of the user's school as the app saves them at sign-in. */
    Map<String, Object> configs(User u) {
        School school = store.school(u.schoolId);
        return Backend.map(
                "newStructCourse", true,
                "openReg", school == null || school.openReg,
                "canJoinClass", 1,
                "canBindAccount", "1",
                "isParentViewParent", "0",
                "noticeSmsUser", "0",
                "inviteCode", school == null ? null : school.inviteCode,
                "canModifyPwd", 1,
                "noticeTitleCounter", 30,
                "noticeContentCounter", 200,
                "campusNotice", "1",
                "essayDefaultPerm", 0,
                "authStatus", u.isTeacher() && school != null ? u.authStatus : 0,
                "personReply", true,
                "groupReply", true,
                "schoolNotice", school != null,
                "createForum", true,
                "publishEssay", true,
                "createClass", u.isTeacher() && school != null,
                "isCloudSchool", ServicesModule.cloudSchool(u.schoolId));
    }

    // ---------------------------------------------------------------- passcode reset

    private void retrieveInfo(Call call) throws Exception {
        String account = call.param("account", "").trim();
        String role = call.param("role");
        synchronized (store) {
            String type;
            List<User> found = new ArrayList<User>();
            if (store.userByUsername(account) != null) {
                type = "username";
                found.add(store.userByUsername(account));
            } else if (isMobile(account)) {
                type = "mobile";
                found.addAll(store.usersByMobile(account));
            } else if (isEmail(account)) {
                type = "email";
                found.addAll(store.usersByEmail(account));
            } else {
                type = "username";
            }
            List<Map<String, Object>> names = new ArrayList<Map<String, Object>>();
            User first = null;
            for (User u : found) {
                if (role != null && !role.isEmpty() && !role.equals(u.role))
                    continue;
                if (first == null)
                    first = u;
                names.add(Backend.map("userId", u.id, "name", u.name));
            }
            if (first == null) {
                call.json(Backend.fail("该账号不存在"));
                return;
            }
            Map<String, Object> reply = Backend.map("success", true, "type", type, "nameList", names);
            if ("username".equals(type)) {
                reply.put("mobile", first.mobile);
                reply.put("email", first.email);
            } else if ("mobile".equals(type)) {
                reply.put("mobile", account);
            } else {
                reply.put("email", account);
            }
            call.json(reply);
        }
    }

    private void resetCaptcha(Call call) throws Exception {
        String mobile = call.param("mobile", "").trim();
        String userId = call.param("userId");
        synchronized (store) {
            if (!isMobile(mobile)) {
                call.json(Backend.fail(BAD_MOBILE));
                return;
            }
            if (userId != null) {
                User u = store.user(userId);
                if (u == null || !mobile.equals(u.mobile)) {
                    call.json(Backend.fail("手机号与账号不匹配"));
                    return;
                }
            } else if (store.usersByMobile(mobile).isEmpty()) {
                call.json(Backend.fail("该手机号未绑定账号"));
                return;
            }
            store.newCaptcha(mobile);
        }
        call.json(sent());
    }

    private void resetBySms(Call call) throws Exception {
        String mobile = call.param("mobile", "").trim();
        String captcha = call.param("captcha");
        synchronized (store) {
            User u = store.user(call.param("userId"));
            if (u == null || !mobile.equals(u.mobile)) {
                call.json(Backend.fail("手机号与账号不匹配"));
                return;
            }
            if (!store.useCaptcha(mobile, captcha)) {
                call.json(Backend.fail(BAD_CAPTCHA));
                return;
            }
            String password = store.randomDigits(6);
            setPassword(u, password);
            store.send(mobile, "您的账号 " + u.username + " 的新密码：" + password
                    + "（new password " + password + "）");
        }
        call.json(Backend.ok());
    }

    private void resetByMail(Call call) throws Exception {
        String email = call.param("email", "").trim();
        synchronized (store) {
            User u = store.user(call.param("userId"));
            if (u == null || u.email == null || !u.email.equalsIgnoreCase(email)) {
                call.json(Backend.fail("邮箱与账号不匹配"));
                return;
            }
            String password = store.randomDigits(6);
            setPassword(u, password);
            store.send(u.email, "您的账号 " + u.username + " 的新密码：" + password
                    + "（new password " + password + "）");
        }
        call.json(Backend.ok());
    }

    /** Sets the password of the user and of the other accounts of the same person. */
    private void setPassword(User user, String password) {
        for (User u : store.linkedUsers(user)) {
            u.password = password;
        }
    }

    // ---------------------------------------------------------------- profile changes

    private void mobileCaptcha(Call call) throws Exception {
        String mobile = call.param("mobile", "").trim();
        synchronized (store) {
            if (!isMobile(mobile)) {
                call.json(Backend.fail(BAD_MOBILE));
                return;
            }
            User u = store.user(call.param("userId"));
            if (u != null && mobile.equals(u.mobile)) {
                call.json(Backend.fail("与当前手机号相同"));
                return;
            }
            store.newCaptcha(mobile);
        }
        call.json(sent());
    }

    private void updateMobile(Call call) throws Exception {
        String mobile = call.param("mobile", "").trim();
        String captcha = call.param("captcha");
        boolean shielding = "shielding".equals(call.param("shielding"));
        synchronized (store) {
            User user = user(call);
            if (user == null)
                return;
            if (!isMobile(mobile)) {
                call.json(Backend.fail(BAD_MOBILE));
                return;
            }
            if (!store.captchaMatches(mobile, captcha)) {
                call.json(Backend.fail(BAD_CAPTCHA));
                return;
            }
            List<User> others = new ArrayList<User>();
            for (User u : store.usersByMobile(mobile)) {
                if (!sameLink(u, user))
                    others.add(u);
            }
            if (!others.isEmpty() && !shielding) {
                // The app asks the user and sends the same call again with shielding.
                String message = "该手机号已绑定账号" + others.get(0).name + "，继续将解除其绑定";
                Map<String, Object> reply = Backend.fail(message);
                reply.put("confirm", true);
                call.json(reply);
                return;
            }
            for (User u : others) {
                u.mobile = null;
            }
            store.useCaptcha(mobile, captcha);
            user.mobile = mobile;
        }
        call.json(Backend.ok());
    }

    private void updateEmail(Call call) throws Exception {
        String email = call.param("email", "").trim();
        String link;
        synchronized (store) {
            User user = user(call);
            if (user == null)
                return;
            if (!isEmail(email)) {
                call.json(Backend.fail("邮箱格式不正确"));
                return;
            }
            for (User u : store.usersByEmail(email)) {
                if (!sameLink(u, user)) {
                    call.json(Backend.fail("该邮箱已被使用"));
                    return;
                }
            }
            user.pendingEmail = email;
            String token = store.randomDigits(12);
            store.<String>table("account.emailConfirm").put(token, user.id);
            link = call.baseUrl() + "services/lexin/user/email/confirm/" + token;
            store.send(email, "请点击链接验证邮箱（confirm your email）：" + link);
        }
        Map<String, Object> reply = Backend.ok();
        reply.put("message", "验证邮件已发送");
        call.json(reply);
    }

    private void confirmEmail(Call call) throws Exception {
        synchronized (store) {
            Map<String, String> tokens = store.table("account.emailConfirm");
            User user = store.user(tokens.remove(call.pathParam("token")));
            if (user == null || user.pendingEmail == null) {
                call.json(Backend.fail("链接已失效"));
                return;
            }
            user.email = user.pendingEmail;
            user.pendingEmail = null;
        }
        call.json(Backend.ok());
    }

    private void updatePassword(Call call) throws Exception {
        String refused;
        synchronized (store) {
            User user = user(call);
            if (user == null)
                return;
            refused = changePassword(user, call.param("oldPwd"), call.param("newPwd"));
        }
        call.json(refused == null ? Backend.ok() : Backend.fail(refused));
    }

    /** Changes the password when oldPwd is the user's; the refusal's message, or null when done. */
    private String changePassword(User user, String oldPwd, String newPwd) {
        if (oldPwd == null || !oldPwd.equals(user.password))
            return "原密码错误";
        if (newPwd == null || newPwd.isEmpty())
            return "新密码不能为空";
        setPassword(user, newPwd);
        return null;
    }

    /** The address of the password page, as SettingApiImpl.getDxingPwChangeUri reads it (UriBean). */
    private void passwordPageUri(Call call) throws Exception {
        synchronized (store) {
            User user = user(call);
            if (user == null)
                return;
            call.json(Backend.map("success", true,
                    "data", call.baseUrl() + "services/lexin/u/" + user.id + "/modifyPwd"));
        }
    }

    /** The password page: its form (GET), and the change its form sends (POST). */
    private void passwordPage(Call call) throws Exception {
        String outcome = "";
        synchronized (store) {
            User user = user(call);
            if (user == null)
                return;
            if ("POST".equals(call.method())) {
                String refused = changePassword(user, call.param("oldPwd"), call.param("newPwd"));
                outcome = "<p>" + (refused == null ? "密码修改成功" : refused) + "</p>";
            }
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>修改密码</title></head>"
                + "<body>" + outcome + "<form method=\"post\">"
                + "<p>原密码 <input type=\"password\" name=\"oldPwd\"></p>"
                + "<p>新密码 <input type=\"password\" name=\"newPwd\"></p>"
                + "<p><button type=\"submit\">确定</button></p></form></body></html>";
        call.send(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private void logout(Call call) throws Exception {
        synchronized (store) {
            User user = user(call);
            if (user == null)
                return;
            user.deviceToken = null;
        }
        call.json(Backend.ok());
    }

    // ---------------------------------------------------------------- registration

    private void registerValidate(Call call) throws Exception {
        String mobile = call.param("mobile");
        synchronized (store) {
            if (mobile != null) {
                mobile = mobile.trim();
                if (!isMobile(mobile)) {
                    call.json(Backend.fail(BAD_MOBILE));
                } else if (!store.usersByMobile(mobile).isEmpty()) {
                    call.json(Backend.fail("该手机号已注册"));
                } else if (call.param("captcha") != null
                        && !store.captchaMatches(mobile, call.param("captcha"))) {
                    call.json(Backend.fail(BAD_CAPTCHA));
                } else {
                    call.json(Backend.ok());
                }
                return;
            }
            String username = call.param("username", "").trim();
            if (username.isEmpty()) {
                call.json(Backend.fail("用户名不能为空"));
            } else if (!store.usersByLogin(username).isEmpty()) {
                call.json(Backend.fail("该用户名已被使用"));
            } else {
                call.json(Backend.ok());
            }
        }
    }

    private void registerCaptcha(Call call) throws Exception {
        String phone = call.param("phonenumber", call.pathParam("phone")).trim();
        synchronized (store) {
            if (!isMobile(phone)) {
                call.json(Backend.fail(BAD_MOBILE));
                return;
            }
            if (!store.usersByMobile(phone).isEmpty()) {
                call.json(Backend.fail("该手机号已注册"));
                return;
            }
            store.newCaptcha(phone);
        }
        call.json(sent());
    }

    private void registerAccount(Call call) throws Exception {
        String role = call.pathParam("role");
        String password = call.param("password", "");
        User user;
        synchronized (store) {
            if ("student".equals(role)) {
                String username = call.param("username", "").trim();
                if (username.isEmpty()) {
                    call.json(Backend.fail("用户名不能为空"));
                    return;
                }
                if (password.isEmpty()) {
                    call.json(Backend.fail("密码不能为空"));
                    return;
                }
                if (!store.usersByLogin(username).isEmpty()) {
                    call.json(Backend.fail("该用户名已被使用"));
                    return;
                }
                user = store.addUser("student", username, password, username);
            } else if ("teacher".equals(role) || "parent".equals(role)) {
                String mobile = call.param("mobile", "").trim();
                String captcha = call.param("captcha");
                String inviteCode = call.param("inviteCode", "").trim();
                if (!isMobile(mobile)) {
                    call.json(Backend.fail(BAD_MOBILE));
                    return;
                }
                if (password.isEmpty()) {
                    call.json(Backend.fail("密码不能为空"));
                    return;
                }
                if (!store.usersByMobile(mobile).isEmpty()) {
                    call.json(Backend.fail("该手机号已注册"));
                    return;
                }
                if (!store.captchaMatches(mobile, captcha)) {
                    call.json(Backend.fail(BAD_CAPTCHA));
                    return;
                }
                School school = null;
                if (!inviteCode.isEmpty()) {
                    school = store.schoolByInviteCode(inviteCode);
                    if (school == null) {
                        call.json(Backend.fail("邀请码无效"));
                        return;
                    }
                }
                store.useCaptcha(mobile, captcha);
                user = store.addUser(role, null, password, mobile);
                user.username = freeUsername(user);
                user.mobile = mobile;
                if (school != null)
                    user.schoolId = school.id;
            } else {
                call.json(Backend.fail("不支持的角色"));
                return;
            }
        }
        call.json(contactDto(call, user));
    }

    /** A generated login name for an account made without one ("u" + id). */
    private String freeUsername(User user) {
        String name = "u" + user.id;
        for (int i = 2; !store.usersByLogin(name).isEmpty(); i++) {
            name = "u" + user.id + "_" + i;
        }
        return name;
    }

    private void searchSchool(Call call) throws Exception {
        int page = Math.max(1, call.intParam("pageNum", 1));
        int limit = Math.max(1, call.intParam("limit", 20));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            List<School> found = store.searchSchools(call.param("query"));
            for (int i = (page - 1) * limit; i < found.size() && i < page * limit; i++) {
                School s = found.get(i);
                list.add(Backend.map("id", Long.parseLong(s.id), "name", s.name,
                        "open_reg", s.openReg ? "1" : "0"));
            }
        }
        call.json(list);
    }

    private void joinSchool(Call call) throws Exception {
        Map<String, Object> reply;
        synchronized (store) {
            User user = user(call);
            if (user == null)
                return;
            School school = store.school(call.pathParam("schoolId"));
            if (school == null) {
                call.json(Backend.fail("学校不存在"));
                return;
            }
            if (school.approveJoin && !school.id.equals(user.schoolId)) {
                user.pendingSchoolId = school.id;
                reply = Backend.map("success", true, "approve", true,
                        "message", "已提交申请，等待学校审核");
            } else {
                user.schoolId = school.id;
                user.pendingSchoolId = null;
                reply = Backend.map("success", true, "approve", false, "configs", configs(user));
            }
        }
        call.json(reply);
    }

    // ---------------------------------------------------------------- roles and parents

    private void bindList(Call call) throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            User user = user(call);
            if (user == null)
                return;
            for (User u : store.linkedUsers(user)) {
                list.add(roleBean(u));
            }
        }
        call.json(Backend.map("success", true, "list", list));
    }

    /** RoleListFragent.RoleBean of an account. */
    private Map<String, Object> roleBean(User u) {
        School school = store.school(u.pendingSchoolId != null ? u.pendingSchoolId : u.schoolId);
        User child = u.isParent() ? store.user(u.childId) : null;
        return Backend.map(
                "id", u.id,
                "role", u.role,
                "verify", u.pendingSchoolId != null,
                "childName", child == null ? null : child.name,
                "name", u.name,
                "schoolName", school == null ? null : school.name,
                "username", u.username);
    }

    private void bindRole(Call call) throws Exception {
        String role = call.pathParam("role");
        User added;
        synchronized (store) {
            User user = user(call);
            if (user == null)
                return;
            List<User> accounts = store.linkedUsers(user);
            if ("teacher".equals(role)) {
                String name = decodeAgain(call.param("name", "")).trim();
                School school = store.school(call.param("schoolId"));
                if (school == null) {
                    call.json(Backend.fail("请选择学校"));
                    return;
                }
                if (name.isEmpty()) {
                    call.json(Backend.fail("请输入姓名"));
                    return;
                }
                for (User u : accounts) {
                    if (u.isTeacher()) {
                        call.json(Backend.fail("已绑定教师角色"));
                        return;
                    }
                }
                added = store.addUser("teacher", null, user.password, name);
                if (school.approveJoin)
                    added.pendingSchoolId = school.id;
                else
                    added.schoolId = school.id;
            } else if ("parent".equals(role)) {
                String code = decodeAgain(call.param("code", "")).trim();
                User child = store.userByBindCode(code);
                if (child == null || !child.isStudent()) {
                    call.json(Backend.fail("绑定码无效"));
                    return;
                }
                for (User u : accounts) {
                    if (u == child || (u.isParent() && child.id.equals(u.childId))) {
                        call.json(Backend.fail("已绑定该孩子"));
                        return;
                    }
                }
                added = store.addUser("parent", null, user.password, user.name);
                bindChild(added, child, call.intParam("relation", 0));
            } else {
                call.json(Backend.fail("不支持的角色"));
                return;
            }
            added.username = freeUsername(added);
            added.linkId = user.linkId;
        }
        Map<String, Object> reply = roleBean(added);
        reply.put("success", true);
        call.json(reply);
    }

    private static void bindChild(User parent, User child, int relation) {
        parent.childId = child.id;
        parent.relation = relation;
        parent.schoolId = child.schoolId;
        parent.classIds = new ArrayList<String>(child.classIds);
    }

    private void updateRelation(Call call) throws Exception {
        String childName;
        synchronized (store) {
            User user = user(call);
            if (user == null)
                return;
            if (!user.isParent()) {
                call.json(Backend.fail("不是家长账号"));
                return;
            }
            user.relation = call.intParam("relation", user.relation);
            User child = store.user(user.childId);
            childName = child == null ? null : child.name;
        }
        call.json(Backend.map("success", true, "childName", childName));
    }

    private void parentCaptcha(Call call) throws Exception {
        String mobile = call.pathParam("mobile").trim();
        synchronized (store) {
            User child = user(call);
            if (child == null)
                return;
            if (!child.isStudent()) {
                call.json(Backend.fail("只有学生账号可以绑定家长"));
                return;
            }
            if (!isMobile(mobile)) {
                call.json(Backend.fail(BAD_MOBILE));
                return;
            }
            for (User p : store.parentsOf(child.id)) {
                if (mobile.equals(p.mobile)) {
                    call.json(Backend.fail("该家长已绑定"));
                    return;
                }
            }
            store.newCaptcha(mobile);
        }
        call.json(sent());
    }

    private void childBindParent(Call call) throws Exception {
        String mobile = call.pathParam("mobile").trim();
        int relation = parseInt(call.pathParam("relation"), 0);
        synchronized (store) {
            User child = user(call);
            if (child == null)
                return;
            if (!child.isStudent()) {
                call.json(Backend.fail("只有学生账号可以绑定家长"));
                return;
            }
            if (!isMobile(mobile)) {
                call.json(Backend.fail(BAD_MOBILE));
                return;
            }
            if (!store.useCaptcha(mobile, call.pathParam("captcha"))) {
                call.json(Backend.fail(BAD_CAPTCHA));
                return;
            }
            String childName = call.param("childName", "").trim();
            if (!childName.isEmpty())
                child.name = childName;

            User free = null;
            User other = null;
            for (User p : store.usersByMobile(mobile)) {
                if (!p.isParent())
                    continue;
                if (child.id.equals(p.childId)) {
                    p.relation = relation;
                    call.json(Backend.ok());
                    return;
                }
                if (p.childId == null && free == null)
                    free = p;
                if (other == null)
                    other = p;
            }
            if (free != null) {
                bindChild(free, child, relation);
                store.send(mobile, "您已绑定孩子" + child.name + "（bound to " + child.name + "）");
            } else if (other != null) {
                // A parent of another child: one more parent account of that person.
                User added = store.addUser("parent", null, other.password, other.name);
                added.username = freeUsername(added);
                added.linkId = other.linkId;
                bindChild(added, child, relation);
                store.send(mobile, "您已绑定孩子" + child.name + "（bound to " + child.name + "）");
            } else {
                String password = store.randomDigits(6);
                User parent = store.addUser("parent", null, password,
                        child.name + (relation == 1 || relation == 2 ? "" : "的") + relationOf(relation));
                parent.username = freeUsername(parent);
                parent.mobile = mobile;
                bindChild(parent, child, relation);
                store.send(mobile, "您的孩子" + child.name + "已为您注册账号，登录名 " + mobile
                        + "，密码 " + password + "（login " + mobile + ", password " + password + "）");
            }
        }
        call.json(Backend.ok());
    }

    private static String relationOf(int relation) {
        return relation == 1 ? "爸爸" : relation == 2 ? "妈妈" : "家长";
    }

    private void parents(Call call) throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            User child = user(call);
            if (child == null)
                return;
            for (User p : store.parentsOf(child.id)) {
                list.add(Backend.map("id", p.id, "name", p.name, "relation", p.relationLabel()));
            }
        }
        call.json(Backend.map("success", true, "parentsList", list));
    }

    private void splash(Call call) throws Exception {
        School school = store.school(call.pathParam("schoolId"));
        if (school == null || school.splash == null) {
            call.notFound();
        } else {
            call.file(school.splash, school.splashType);
        }
    }

    // ---------------------------------------------------------------- profile

    /** A student's number (PerfectInfoFragment's code field), by user id. */
    private Map<String, String> stdnos() {
        return store.table("account.stdno");
    }

    private String classNames(User u) {
        StringBuilder sb = new StringBuilder();
        for (String id : u.classIds) {
            SchoolClass c = store.schoolClass(id);
            if (c == null)
                continue;
            if (sb.length() > 0)
                sb.append(',');
            sb.append(c.name);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** PerfectInfoFragment.PersonalInfo of the user. */
    private void personalInfo(Call call) throws Exception {
        Map<String, Object> reply;
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            boolean pending = u.pendingSchoolId != null;
            School school = store.school(pending ? u.pendingSchoolId : u.schoolId);
            reply = Backend.map("success", true,
                    "name", u.name,
                    "mobile", u.mobile,
                    "email", u.email,
                    "needConfirmEmail", u.pendingEmail,
                    "schoolId", pending || u.schoolId == null ? "-1" : u.schoolId,
                    "schoolName", school == null ? null : school.name,
                    "className", classNames(u),
                    "verify", pending);
            if (u.isStudent()) {
                reply.put("stdno", stdnos().get(u.id));
                List<User> parents = store.parentsOf(u.id);
                if (!parents.isEmpty())
                    reply.put("parentName", parents.get(0).name);
            } else if (u.isParent()) {
                User child = store.user(u.childId);
                if (child != null) {
                    reply.put("childName", child.name);
                    reply.put("childUid", child.id);
                }
            }
        }
        call.json(reply);
    }

    /** name and userno (a student's number) of the profile screen. */
    private void updateBaseInfo(Call call) throws Exception {
        String name = call.param("name", "").trim();
        String userno = call.param("userno", "").trim();
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            if (!u.isParent()) {
                if (name.isEmpty()) {
                    call.json(Backend.fail("姓名不能为空"));
                    return;
                }
                u.name = name;
            }
            if (u.isStudent()) {
                if (userno.isEmpty())
                    stdnos().remove(u.id);
                else
                    stdnos().put(u.id, userno);
            }
        }
        call.json(Backend.ok());
    }

    /** A parent binds a child by the child's code and joins the child's class and school. */
    private void joinChildClass(Call call) throws Exception {
        String code = call.pathParam("code").trim();
        Map<String, Object> reply;
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            if (!u.isParent()) {
                call.json(Backend.fail("不是家长账号"));
                return;
            }
            User child = store.userByBindCode(code);
            if (child == null || !child.isStudent()) {
                call.json(Backend.fail("邀请码无效"));
                return;
            }
            bindChild(u, child, call.intParam("relation", u.relation));
            reply = Backend.map("success", true,
                    "userId", u.id,
                    "childName", child.name,
                    "classId", u.classIds.isEmpty() ? null : u.classIds.get(0),
                    "classIds", u.classIdsString(),
                    "schoolId", u.schoolId,
                    "approve", false,
                    "ecampus", false,
                    "apps", u.apps,
                    "configs", configs(u));
        }
        call.json(reply);
    }

    /** ProfileModle / SignatureModel of suid's space as uid sees it (refresh=true: uid's own). */
    private void spaceInfo(Call call) throws Exception {
        Map<String, Object> reply;
        synchronized (store) {
            User viewer = user(call);
            if (viewer == null)
                return;
            User u = store.user(call.pathParam("suid"));
            if (u == null) {
                call.json(Backend.fail(NO_USER));
                return;
            }
            School school = store.school(u.schoolId);
            reply = Backend.map("success", true,
                    "id", u.id,
                    "name", u.name,
                    "role", u.role,
                    "status", FeedModule.signature(u.id),
                    "mobile", sameLink(u, viewer) ? u.mobile : null,
                    "classNames", classNames(u),
                    "schoolName", school == null ? null : school.name,
                    "schoolUserId", u.id,
                    "creditGet", "0",
                    "creditLast", "100",
                    "creditLevel", "1",
                    "lbCount", ServicesModule.beans(u.id),
                    "decorationCount", "0",
                    "friendStatus", sameLink(u, viewer) ? "self" : "0",
                    "relativeStatus", false);
        }
        call.json(reply);
    }

    /** The user's avatar (multipart, one file): served at vfs/avatar/{uid}. */
    private void uploadAvatar(Call call) throws Exception {
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            List<Call.Part> files = call.files();
            if (files.isEmpty()) {
                call.json(Backend.fail("没有图片"));
                return;
            }
            Call.Part part = files.get(0);
            store.putFile("avatar/" + u.id, part.data,
                    part.contentType == null ? "image/png" : part.contentType);
        }
        call.json(Backend.ok());
    }

    // ---------------------------------------------------------------- settings

    /** Privacy values of a user, server values: 0 everyone, 1 friends and classes, 2 only me. */
    private int[] privacyOf(User u) {
        Map<String, int[]> table = store.table("account.privacy");
        int[] values = table.get(u.id);
        if (values == null) {
            values = new int[] { 0, 0 };   // space, message
            table.put(u.id, values);
        }
        return values;
    }

    private void privacy(Call call) throws Exception {
        Map<String, Object> reply;
        synchronized (store) {
            User user = user(call);
            if (user == null)
                return;
            int[] values = privacyOf(user);
            reply = Backend.map("success", true, "role", user.role,
                    "spacePrivacy", values[0], "messagePrivacy", values[1]);
        }
        call.json(reply);
    }

    private void updatePrivacy(Call call) throws Exception {
        synchronized (store) {
            User user = user(call);
            if (user == null)
                return;
            int[] values = privacyOf(user);
            int space = call.intParam("spacePrivacy", values[0]);
            int message = call.intParam("messagePrivacy", values[1]);
            if (space < 0 || space > 2 || message < 0 || message > 2) {
                call.json(Backend.fail("隐私设置无效"));
                return;
            }
            values[0] = space;
            values[1] = message;
        }
        call.json(Backend.ok());
    }

    /** The message-notice switches (isSoundRemind, isGroupNotice...) of a user: name -> "true"/"false". */
    public static Map<String, String> noticeConfig(String userId) {
        Map<String, Map<String, String>> table = Backend.store().table("account.noticeConfig");
        synchronized (Backend.store()) {
            Map<String, String> config = table.get(userId);
            if (config == null) {
                config = new java.util.LinkedHashMap<String, String>();
                table.put(userId, config);
            }
            return config;
        }
    }

    private void setNoticeConfig(Call call) throws Exception {
        synchronized (store) {
            User user = user(call);
            if (user == null)
                return;
            Map<String, String> config = noticeConfig(user.id);
            for (Map.Entry<String, String> e : call.params().entrySet()) {
                if (e.getKey().startsWith("is"))
                    config.put(e.getKey(), String.valueOf(Boolean.parseBoolean(e.getValue())));
            }
        }
        call.json(Backend.ok());
    }

    // ---------------------------------------------------------------- helpers

    /** The user of the {uid} path segment; answers a failure and returns null when unknown. */
    private User user(Call call) throws Exception {
        User user = store.user(call.pathParam("uid"));
        if (user == null)
            call.json(Backend.fail(NO_USER));
        return user;
    }

    /** Whether two accounts are the same person's. */
    private static boolean sameLink(User a, User b) {
        String la = a.linkId != null ? a.linkId : a.id;
        String lb = b.linkId != null ? b.linkId : b.id;
        return la.equals(lb);
    }

    private static Map<String, Object> sent() {
        Map<String, Object> reply = Backend.ok();
        reply.put("message", "验证码已发送");
        return reply;
    }

    static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * RoleApiImpl URL-encodes name and code before they go into the query; when the value still
     * reads as an encoding after the query's own decoding, it is decoded once more.
     */
    private static String decodeAgain(String s) {
        if (s != null && s.matches(".*%[0-9A-Fa-f]{2}.*")) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
        return s;
    }
}
