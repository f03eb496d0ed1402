// The replacement for the account server (user centre, /PayCenter/user/*), which can't be reached
// from here. Users live in memory, shared by every host name. Answers use the envelope the SDK
// reads: {"isSuccess":..,"statusCode":..,"message":..,"data":..}, with "data" always present.
// The SDK URL-decodes answers before parsing them, so every value sent is free of '+' and '%'.
// Verification codes can't be mailed here: each one goes to the log as "CODE <address> <code>".
package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import static stubserver.StubServer.q;

final class Accounts {

    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    private static final long SIGN_LIFETIME_MS = 30 * 60 * 1000;
    private static final int CODE_TRIES = 5;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static final class User {
        final String guid = UUID.randomUUID().toString();
        final String cookie = newId();   // the long-lived session, stable for the user
        String token;                    // new at every login
        String account;                  // lower case; null for guests and third-party users
        String password;
        String email;                    // lower case
        String device;                   // guest key (deviceId / registerAccount) while a guest
        final Set<String> thirdIds = new LinkedHashSet<>();  // "google:<uid>", "facebook:<token>"

        boolean isGuest() {
            return account == null && thirdIds.isEmpty();
        }

        String type() {
            return account != null ? "2" : thirdIds.isEmpty() ? "3" : "4";
        }
    }

    private record Code(String code, String guid, long expires, int[] tries) { }

    private record Sign(String guid, long expires) { }

    private static final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();   // by guid
    private final Map<String, Code> codes = new HashMap<>();         // by lower-cased address
    private final Map<String, Sign> signs = new HashMap<>();         // by sign

    /** The answer for /PayCenter/user/{name}, or null for an unknown name. */
    String handle(String name, Map<String, String> p) {
        switch (name) {
            case "userload": return userload(p);
            case "register": return register(p);
            case "binding": return binding(p);
            case "sendVerifyCode": return sendVerifyCode(p);
            case "validateVerifyCode": return validateVerifyCode(p);
            case "resetPassword": return resetPassword(p);
            case "resetPasswordByAccount": return resetPasswordByAccount(p);
            default: return null;
        }
    }

    // userType "3"/"0": guest by deviceId (cookie as fallback); "4": third party by token;
    // anything else: account by name (any case) and password.
    private String userload(Map<String, String> p) {
        String userType = get(p, "userType");
        if (userType.equals("3") || userType.equals("0")) {
            User u = guest(get(p, "deviceId"), get(p, "cookie"));
            return u == null ? fail(201, "no guest for this device") : login(u, "guest login");
        }
        if (userType.equals("4")) {
            String id = thirdId(get(p, "token"));
            User u = id == null ? null : find(x -> x.thirdIds.contains(id));
            return u == null ? fail(201, "third-party account not registered") : login(u, "login");
        }
        String account = get(p, "account").toLowerCase();
        User u = account.isEmpty() ? null : find(x -> account.equals(x.account));
        if (u == null) {
            return fail(201, "account does not exist");
        }
        if (!u.password.equals(get(p, "password"))) {
            return fail(29, "wrong password");
        }
        return login(u, "login");
    }

    // registerType "office": new named account; "guest": guest for registerAccount or deviceId
    // (the same one again if it exists); "thirdParty": user for the token's identity.
    private String register(Map<String, String> p) {
        switch (get(p, "registerType")) {
            case "office": {
                String account = get(p, "account").toLowerCase();
                String password = get(p, "password");
                String email = get(p, "email").toLowerCase();
                if (!validName(account) || !validPassword(password, 19)
                        || !(email.isEmpty() || EMAIL.matcher(email).matches())) {
                    return fail(-100, "illegal account, password or email");
                }
                if (find(x -> account.equals(x.account)) != null) {
                    return fail(14, "account exists");
                }
                User u = create();
                u.account = account;
                u.password = password;
                u.email = email.isEmpty() ? null : email;
                return login(u, "registered");
            }
            case "guest": {
                String key = get(p, "registerAccount");
                if (key.isEmpty()) {
                    key = get(p, "deviceId");
                }
                User u = key.isEmpty() ? null : guest(key, "");
                if (u == null) {
                    u = create();
                    u.device = key.isEmpty() ? null : key;
                }
                return login(u, "guest registered");
            }
            case "thirdParty": {
                String id = thirdId(get(p, "token"));
                if (id == null) {
                    return fail(-1202, "unreadable third-party token");
                }
                User u = find(x -> x.thirdIds.contains(id));
                if (u == null) {
                    u = create();
                    u.thirdIds.add(id);
                }
                return login(u, "registered");
            }
            default:
                return fail(-100, "unknown registerType");
        }
    }

    // The user is the one behind signGuid. "account": give it a name and password;
    // "thirdParty": attach the token's identity. Either way it stops being a device guest.
    private String binding(Map<String, String> p) {
        User u = users.get(get(p, "signGuid"));
        if (u == null) {
            return fail(63, "no user for signGuid");
        }
        switch (get(p, "bindingType")) {
            case "account": {
                String account = get(p, "account").toLowerCase();
                String password = get(p, "password");
                String email = get(p, "email").toLowerCase();
                if (!validName(account) || !validPassword(password, 20)
                        || !password.equals(get(p, "rePassword"))
                        || !(email.isEmpty() || EMAIL.matcher(email).matches())) {
                    return fail(-100, "illegal account, password or email");
                }
                if (u.account != null) {
                    return fail(69, "this user already has an account");
                }
                if (find(x -> account.equals(x.account)) != null) {
                    return fail(67, "account already used by another user");
                }
                u.account = account;
                u.password = password;
                if (!email.isEmpty()) {
                    u.email = email;
                }
                u.device = null;
                return ok("\"\"", "account bound");
            }
            case "thirdParty": {
                String id = thirdId(get(p, "token"));
                if (id == null) {
                    return fail(-1202, "unreadable third-party token");
                }
                User owner = find(x -> x.thirdIds.contains(id));
                if (owner != null && owner != u) {
                    return fail(67, "identity already bound to another user");
                }
                String provider = id.substring(0, id.indexOf(':') + 1);
                if (u.thirdIds.stream().anyMatch(t -> t.startsWith(provider))) {
                    return fail(69, "this user is already bound to " + provider.replace(":", ""));
                }
                u.thirdIds.add(id);
                u.device = null;
                return ok("\"\"", "bound");
            }
            default:
                return fail(-100, "unknown bindingType");
        }
    }

    // A 6-digit code for the user whose email or account name is the address.
    private String sendVerifyCode(Map<String, String> p) {
        String address = get(p, "email").toLowerCase();
        User u = address.isEmpty() ? null
                : find(x -> address.equals(x.email) || address.equals(x.account));
        if (u == null) {
            return fail(201, "no account with this address");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(address, new Code(code, u.guid, now() + CODE_LIFETIME_MS, new int[1]));
        StubServer.log("CODE " + address + " " + code);
        return ok("\"\"", "verification code sent");
    }

    // 43 no code sent, 44 wrong code, 45 expired, 46 too many tries; success: data = sign.
    private String validateVerifyCode(Map<String, String> p) {
        String address = get(p, "officeAccount").toLowerCase();
        Code c = codes.get(address);
        if (c == null) {
            return fail(43, "no verification code was sent to this address");
        }
        if (now() > c.expires()) {
            codes.remove(address);
            return fail(45, "verification code expired");
        }
        if (c.tries()[0] >= CODE_TRIES) {
            codes.remove(address);
            return fail(46, "too many wrong codes");
        }
        if (!c.code().equals(get(p, "verifyCode").trim())) {
            c.tries()[0]++;
            return fail(44, "wrong verification code");
        }
        codes.remove(address);
        String sign = newId();
        signs.put(sign, new Sign(c.guid(), now() + SIGN_LIFETIME_MS));
        return ok(q(sign), "code accepted");
    }

    // The sign from validateVerifyCode names the user (53 if unknown or expired).
    private String resetPassword(Map<String, String> p) {
        String key = get(p, "sign");
        Sign s = signs.get(key);
        if (s == null || now() > s.expires()) {
            signs.remove(key);
            return fail(53, "verification expired");
        }
        String password = get(p, "password");
        if (!validPassword(password, 20) || !password.equals(get(p, "rePassword"))) {
            return fail(-100, "illegal password");
        }
        users.get(s.guid()).password = password;
        signs.remove(key);
        return ok("\"\"", "password reset");
    }

    // The cookie names the user (53 if unknown); 55 if the old password is wrong.
    private String resetPasswordByAccount(Map<String, String> p) {
        String cookie = get(p, "cookie");
        User u = cookie.isEmpty() ? null : find(x -> cookie.equals(x.cookie));
        if (u == null) {
            return fail(53, "session expired");
        }
        if (u.password == null || !u.password.equals(get(p, "oldPassword"))) {
            return fail(55, "old password is wrong");
        }
        String password = get(p, "password");
        if (!validPassword(password, 20) || !password.equals(get(p, "rePassword"))) {
            return fail(-100, "illegal password");
        }
        u.password = password;
        return ok("\"\"", "password changed");
    }

    // ---- helpers ----

    /** A guest by its device key, else the guest whose cookie this is. */
    private User guest(String device, String cookie) {
        User u = device.isEmpty() ? null : find(x -> device.equals(x.device));
        if (u == null && !cookie.isEmpty()) {
            u = find(x -> cookie.equals(x.cookie) && x.isGuest());
        }
        return u;
    }

    /** "google:<uid>" or "facebook:<access token>" from the session JSON the SDK sends, or null. */
    private static String thirdId(String token) {
        String type = StubServer.jsonField(token, "type");
        String key = "googlenew".equals(type) ? StubServer.jsonField(token, "uid")
                : "facebook".equals(type) ? StubServer.jsonField(token, "token") : null;
        if (key == null || key.isEmpty()) {
            return null;
        }
        return ("googlenew".equals(type) ? "google:" : "facebook:") + key;
    }

    private User create() {
        User u = new User();
        users.put(u.guid, u);
        return u;
    }

    private User find(Predicate<User> test) {
        return users.values().stream().filter(test).findFirst().orElse(null);
    }

    private String login(User u, String message) {
        u.token = newId();
        String data = "{\"token\":" + q(u.token) + ",\"guid\":" + q(u.guid)
                + ",\"cookies\":" + q(u.cookie) + ",\"type\":" + q(u.type()) + "}";
        return ok(data, message);
    }

    private static String ok(String data, String message) {
        return "{\"isSuccess\":true,\"statusCode\":0,\"message\":" + q(message) + ",\"data\":" + data + "}";
    }

    private static String fail(int code, String message) {
        return "{\"isSuccess\":false,\"statusCode\":" + code + ",\"message\":" + q(message) + ",\"data\":\"\"}";
    }

    private static boolean validName(String account) {
        return account.length() >= 6 && account.length() <= 30 && !account.matches(".*\\s.*");
    }

    private static boolean validPassword(String password, int max) {
        return password.length() >= 6 && password.length() <= max && !password.matches(".*\\s.*");
    }

    private static String get(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static String newId() {
        return Long.toHexString(random.nextLong() | Long.MIN_VALUE)
                + Long.toHexString(random.nextLong() | Long.MIN_VALUE);
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
