// Part of the cloud backend stand-in: sign-up, password reset, account, MFA, social login, legal documents and the
// app settings (configuration, app version, countries, time zones), as the app's Retrofit interfaces call them.
package backend;

import static backend.Backend.CLIENT;
import static backend.Backend.NONE;
import static backend.Backend.USER;
import static backend.Backend.obj;
import static backend.Backend.str;

import backend.Backend.Fail;
import backend.Backend.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

final class Accounts {
    static final String[] DOCUMENTS = {"COOKIES_POLICY", "DATA_PRIVACY_STATEMENT", "TERMS_AND_CONDITIONS"};
    static final String DOCUMENT_VERSION = "1";
    /** Countries where the hardware (camera) shop is offered. */
    static final Set<String> HARDWARE_MARKETS = Set.of("DE", "AT", "CH");

    private Accounts() {}

    static void register(Backend b) {
        b.on("POST", "videocloud/v1/users", CLIENT, c -> userJson(createUser(b, c.json(), null)));
        b.on("POST", "videocloud/v1/users/resetPassword", CLIENT, c -> {
            User user = b.findUser(c.required("email"));
            if (user == null) throw new Fail(400, "user.InvalidUserNameOrEmail", "No such user");
            b.resetMails.add(user.email);
            return null;
        });
        b.on("GET", "videocloud/v1/users/countries", CLIENT, c -> countries(c.param("language")));
        b.on("GET", "videocloud/v1/users/timzones", CLIENT, c -> Arrays.stream(TimeZone.getAvailableIDs())
                .filter(id -> id.matches("(Africa|America|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.*")).sorted().toArray());
        b.on("GET", "videocloud/v1/configuration", CLIENT, c -> configuration(b.baseUrl()));
        b.on("GET", "videocloud/v1/admin/appversion", CLIENT, c -> {
            String version = c.required("version");
            String result = compareVersions(version, b.minimumVersion) < 0 ? "UpdateMandatory"
                    : compareVersions(version, b.latestVersion) < 0 ? "UpdateAvailable" : "OK";
            return obj("result", result, "validUntil", null);
        });
        b.on("GET", "web/{}/?", NONE, c -> c.bytes(("<html><body><h1>" + c.path(1) + "</h1></body></html>")
                .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));

        b.on("GET", "videocloud/v1/user/account", USER, c -> obj("user", userJson(c.user), "newsletter", c.user.newsletter));
        b.on("PUT", "videocloud/v1/user/timezone", USER, c -> {
            c.user.timezone = timeZone(str(c.json(), "timezone"));
            return userJson(c.user);
        });
        b.on("POST", "videocloud/v1/user/logout", USER, c -> {
            if (c.user.subscriptions.size() > 0) throw new Fail(409, "consumer.SubscriptionExists", "The account has subscriptions");
            c.user.suspended = true;
            b.tokens.values().removeIf(token -> c.user.uuid.equals(token.user));
            b.refreshTokens.values().removeIf(c.user.uuid::equals);
            return null;
        });
        b.on("POST", "videocloud/v1/user/changePassword", USER, c -> {
            if (!c.user.email.equalsIgnoreCase(c.required("email"))) throw new Fail(400, "user.InvalidUserNameOrEmail", "Not this account");
            if (!c.required("oldPassword").equals(c.user.password)) throw new Fail(400, "user.InvalidPassword", "Wrong password");
            c.user.password = password(c.required("newPassword"));
            return null;
        });
        b.on("PUT", "videocloud/v1/user/newsletter", USER, c -> c.user.newsletter = Boolean.parseBoolean(c.required("subscribe")));
        b.on("POST", "videocloud/v1/user/action", USER, c -> {
            c.user.actions.add(str(c.json(), "action"));
            return null;
        });

        b.on("POST", "videocloud/v1/user/enableMfa", USER, c -> {
            String number = str(c.json(), "mobileNumber");
            if (number == null || !number.matches("\\+?[0-9 ]{6,20}")) throw new Fail(400, "user.InvalidMobileNumber", "Invalid mobile number");
            c.user.pendingPhone = number;
            b.sendSms(number);
            return null;
        });
        b.on("POST", "videocloud/v1/user/verifyMfa", USER, c -> {
            String phone = c.user.pendingPhone != null ? c.user.pendingPhone : c.user.mfaPhone;
            boolean valid = phone != null && String.valueOf(str(c.json(), "code1")).equals(b.smsCodes.get(phone));
            if (valid) {
                c.user.mfaType = "SMS";
                c.user.mfaPhone = phone;
                c.user.pendingPhone = null;
                b.smsCodes.remove(phone);
            }
            return valid;
        });
        b.on("POST", "videocloud/v1/user/disableMfa", USER, c -> {
            boolean valid = c.user.mfaPhone != null && c.required("code1").equals(b.smsCodes.get(c.user.mfaPhone));
            if (valid) {
                b.smsCodes.remove(c.user.mfaPhone);
                c.user.mfaType = "NONE";
                c.user.mfaPhone = null;
            }
            return valid;
        });
        b.on("POST", "videocloud/v1/user/sendSMSForMFA", USER, c -> {
            String phone = c.user.pendingPhone != null ? c.user.pendingPhone : c.user.mfaPhone;
            if (phone == null) throw new Fail(400, "user.InvalidMobileNumber", "No mobile number");
            b.sendSms(phone);
            return null;
        });

        // the token the app sends is the social network's user id
        b.on("POST", "videocloud/v1/social/(facebook|google)/register", CLIENT, c -> {
            JsonObject body = c.json();
            String socialId = c.path(1) + ":" + str(body, "token");
            if (b.users.values().stream().anyMatch(user -> socialId.equals(user.socialId))) {
                throw new Fail(409, "social.SocialIdAlreadyExists", "Already registered");
            }
            JsonObject signUp = signUp(str(body, "token") + "@" + c.path(1), null, null, str(body, "language"), str(body, "timezone"));
            signUp.add("origin", body.get("origin"));
            return userJson(createUser(b, signUp, socialId));
        });
        b.on("POST", "videocloud/v1/social/(facebook|google)/login", CLIENT, c -> {
            String socialId = c.path(1) + ":" + str(c.json(), "token");
            User user = b.users.values().stream().filter(u -> socialId.equals(u.socialId) && !u.suspended).findFirst()
                    .orElseThrow(() -> new Fail(404, "social.SocialIdNotFound", "No account for this social id"));
            return b.issue(user.uuid);
        });

        // {uuid} is whatever the app passes as the user (uuid or token); the documents are those of the token's user
        b.on("GET", "videocloud/v1/user/{}/legalDocuments/status", USER, c -> documents(c.user));
        b.on("PUT", "videocloud/v1/user/{}/legalDocuments/{}/accept", USER, c -> {
            if (!Arrays.asList(DOCUMENTS).contains(c.path(2))) throw new Fail(404, "legal.UnknownDocument", c.path(2));
            c.user.acceptedDocuments.put(c.path(2), DOCUMENT_VERSION);
            return documents(c.user);
        });
    }

    /** The body of the sign-up endpoint (RetrofitCreateUserBody). */
    static JsonObject signUp(String email, String password, String countryCode, String language, String timezone) {
        return obj("email", email, "password", password, "countryCode", countryCode, "language", language, "timezone", timezone);
    }

    static User createUser(Backend b, JsonObject body, String socialId) {
        String email = str(body, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
            throw new Fail(400, "user.InvalidUserNameOrEmail", "Invalid e-mail address").field("email", "invalid");
        }
        if (b.findUser(email) != null) throw new Fail(409, "user.DuplicateEmailAddress", "The e-mail address is taken");
        User user = new User();
        user.uuid = b.newId();
        user.email = email;
        user.name = email; // the user name is the sign-in name: the app shows it as the e-mail and sends it to change the password
        user.password = socialId == null ? password(str(body, "password")) : null;
        user.socialId = socialId;
        String country = str(body, "countryCode");
        user.countryCode = country == null ? "" : country.toUpperCase(Locale.ROOT);
        user.language = str(body, "language") == null ? "en" : str(body, "language");
        user.timezone = str(body, "timezone") == null ? null : timeZone(str(body, "timezone"));
        user.origin = body.get("origin");
        b.users.put(user.uuid, user);
        return user;
    }

    /** Compares dotted version numbers part by part (2.9.0 before 2.19.0). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int order = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (order != 0) return order;
        }
        return 0;
    }

    private static String password(String password) {
        if (password == null || password.length() < 8 || password.length() > 64) {
            throw new Fail(400, "user.InvalidPassword", "The password needs 8 to 64 characters").field("password", "length");
        }
        return password;
    }

    private static String timeZone(String id) {
        if (id == null || !Arrays.asList(TimeZone.getAvailableIDs()).contains(id)) throw new Fail(400, "user.InvalidTimeZone", "Unknown time zone " + id);
        return id;
    }

    /** The user as RetrofitUser reads it. */
    static JsonObject userJson(User u) {
        return obj("uuid", u.uuid, "email", u.email, "name", u.name, "countryCode", u.countryCode, "language", u.language,
                "timezone", u.timezone, "mfaType", u.mfaType, "mfaPhoneNumber", u.mfaPhone);
    }

    private static JsonObject documents(User user) {
        JsonObject documents = new JsonObject();
        for (String type : DOCUMENTS) {
            String accepted = user.acceptedDocuments.getOrDefault(type, "");
            documents.add(type, obj("acceptedLatest", DOCUMENT_VERSION.equals(accepted), "acceptedVersion", accepted, "latestVersion", DOCUMENT_VERSION));
        }
        return documents;
    }

    private static JsonArray countries(String language) {
        Locale locale = new Locale(language == null ? "en" : language);
        List<JsonObject> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(obj("countryCode", code, "countryName", new Locale("", code).getDisplayCountry(locale),
                    "market", HARDWARE_MARKETS.contains(code) ? "HW" : "NHW"));
        }
        countries.sort(Comparator.comparing(country -> str(country, "countryName")));
        JsonArray array = new JsonArray();
        countries.forEach(array::add);
        return array;
    }

    /** AppConfiguration, every page URL on this server as a plain path (the app adds its own query). */
    private static JsonObject configuration(String base) {
        JsonObject configuration = obj("smartphoneAsRecorder", true, "ipcamAsRecorder", true, "webcamAsRecorder", true, "tour", true,
                "eCommerce", true, "registerUser", true, "deactivateAccount", true, "contactMail", "support@camhost.example",
                "contactPhone", "+49 30 0000000", "snsEndpoints", obj("android", "frogcam-android"),
                "help", obj("type", "ZenDesk", "url", base + "web/help", "appId", "frogcam-android", "clientId", "mobile_sdk_client_frogcam"),
                "chat", obj("type", "ZenDesk", "accountKey", "frogcam-chat"),
                "appLinks", obj("androidAppId", "market://details?id=com.dordanix.frogcam", "iosAppId", "frogcam", "web", base + "web/app"));
        String[][] pages = {{"termsWV", "terms"}, {"imprint", "imprint"}, {"openSource", "opensource"}, {"mobileCamGuideWV", "mobilecam"},
                {"ipCamGuideWV", "ipcam"}, {"webcamGuideWV", "webcam"}, {"privacyWV", "privacy"}, {"cookieWV", "cookies"},
                {"contactingGuidelineWV", "guidelines"}, {"shopCMS", "shop"}, {"shopCheckoutCMS", "checkout"}, {"shopUpgradeCMS", "upgrade"},
                {"shopPaymentCMS", "payment"}, {"shopLoginCMS", "login"}, {"shopActivateRetail", "activate"}, {"contactUrl", "contact"},
                {"support", "support"}, {"instructionalVideo", "video"}};
        for (String[] page : pages) configuration.addProperty(page[0], base + "web/" + page[1]);
        return configuration;
    }
}
