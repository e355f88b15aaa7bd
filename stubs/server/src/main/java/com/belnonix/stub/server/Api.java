// The stand-in REST server for the Belnonix app, written from what the app sends and reads.
// This file: the routes, session check, registration, login, profile, search, dashboard, photos,
// contacts and payments. Messages, gifts, invitations and hearts are in Messaging.java.
package com.belnonix.stub.server;

import static com.belnonix.stub.server.Store.obj;

import com.belnonix.stub.server.Store.Member;
import com.belnonix.stub.server.Store.Msg;
import com.belnonix.stub.server.Store.Photo;
import com.belnonix.stub.server.StubServer.Fail;
import com.belnonix.stub.server.StubServer.Req;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

final class Api {

    interface Handler {
        Map<String, Object> handle(Req r, Member me);
    }

    private static final List<String> REQUIRED = List.of("name", "gender", "wishGender", "plz", "countryCode",
            "day", "month", "year", "email", "password");
    private static final Set<String> GENDERS = Set.of("Male", "Female"), COUNTRIES = Set.of("DE", "AT", "CH");
    private static final Set<String> AGB_YES = Set.of("1", "true", "on", "yes");
    private static final List<String> EDIT_KEYS = List.of("hairColor", "eyeColor", "skinColor", "size", "weight",
            "profiltext", "casual");
    private static final List<String> WIZARD_KEYS = List.of("hairColor", "eyeColor", "skinColor", "size", "weight",
            "profiltext", "casual", "firstname", "forename", "street", "telefonnumber");
    private static final int DASHBOARD_SIZE = 20;

    private final Store s;
    private final Map<String, Handler> open = new HashMap<>(), auth = new HashMap<>();

    Api(Store store) {
        s = store;
        open.put("login", this::login);
        open.put("user/register", this::register);
        open.put("user/forgotPassword", this::forgotPassword);
        auth.put("logout", (r, me) -> {
            s.sessions.remove(r.sid);
            return ok();
        });
        auth.put("user/registerGuid", (r, me) -> {
            me.os = r.get("os");
            me.guid = r.get("guid");
            return ok();
        });
        auth.put("user/profil", (r, me) -> ok("user", s.user(me, true), "statistics", statistics(me),
                "credits", str(me.credits), "profilpic", s.profilePicture(me), "pictures", s.profilePicture(me),
                "firstLogin", me.firstLogin));
        auth.put("user/view", this::view);
        auth.put("user/wizardEdit", (r, me) -> {
            store(r, me, WIZARD_KEYS);
            me.firstLogin = false;
            return ok();
        });
        auth.put("user/edit", (r, me) -> {
            store(r, me, EDIT_KEYS);
            return ok();
        });
        auth.put("user/delete", (r, me) -> {
            if (!me.password.equals(r.params.get("password"))) throw new Fail("The password is wrong.", "403");
            s.remove(me);
            return ok();
        });
        auth.put("user/getPattern", (r, me) -> ok("pattern", s.coins));
        auth.put("user/search", this::search);
        auth.put("user/dashboard", this::dashboard);
        auth.put("user/blockUser", (r, me) -> {
            Member o = s.other(r.get("contact_id"));
            if (o == me) throw new Fail("You cannot block yourself.", "400");
            me.blocked.add(o.id);
            return ok();
        });
        auth.put("user/unblock", (r, me) -> {
            me.blocked.remove(r.get("contact_id"));
            return ok();
        });
        auth.put("user/isAFriend", (r, me) -> {
            Member o = s.other(r.get("contact_id"));
            return ok("state", me.friends.contains(o.id) ? "yes" : s.invitations.contains(me.id + ">" + o.id) ? "send" : "no");
        });
        auth.put("user/getCoins", (r, me) -> ok("credits", str(me.credits)));
        auth.put("photo", this::photos);
        auth.put("photo/upload", this::upload);
        auth.put("photo/setProfilPic", (r, me) -> {
            me.profilePic = ownPhoto(r, me).id;
            return ok();
        });
        auth.put("photo/delete", (r, me) -> {
            Photo p = ownPhoto(r, me);
            s.photos.remove(p.id);
            if (Integer.valueOf(p.id).equals(me.profilePic)) me.profilePic = null;
            return ok();
        });
        auth.put("contact/getFriends", (r, me) -> list("friends", s.contacts(me, me.friends)));
        auth.put("contact/getFavorites", (r, me) -> list("favorites", s.contacts(me, me.favorites)));
        auth.put("contact/getBlacklist", (r, me) -> list("blacklist", s.contacts(me, me.blocked)));
        auth.put("contact/getVisitors", (r, me) -> ok("visitors", s.contacts(me, visitors(me))));
        auth.put("contact/declareFavorite", (r, me) -> {
            Member o = s.other(r.get("contact_id"));
            if (o == me) throw new Fail("You cannot be your own favorite.", "400");
            me.favorites.add(o.id);
            return ok();
        });
        auth.put("contact/deleteFavorite", (r, me) -> {
            me.favorites.remove(r.get("contact_id"));
            return ok();
        });
        auth.put("contact/deleteFriend", (r, me) -> {
            String id = r.get("contact_id");
            me.friends.remove(id);
            if (id != null && s.members.containsKey(id)) s.members.get(id).friends.remove(me.id);
            return ok();
        });
        auth.put("payment/getPrice", (r, me) -> ok("countOf", me.freeMessages));
        auth.put("payment/canBuyTrial", (r, me) -> ok("canbuy", !me.trialAsked));
        auth.put("payment/create", this::createPayment);
        auth.put("payment/verify", (r, me) -> {
            throw new Fail("The payment has not been completed. Coins are credited only once the payment has arrived.", "402");
        });
        new Messaging(s).addTo(auth);
    }

    boolean has(String path) {
        return open.containsKey(path) || auth.containsKey(path);
    }

    /** Runs a route under the store's lock; routes other than login/registration need a session. */
    Map<String, Object> call(Req r) {
        synchronized (s) {
            Handler h = open.get(r.path);
            if (h != null) return h.handle(r, null);
            String id = r.sid == null ? null : s.sessions.get(r.sid);
            if (id == null) throw new Fail("You are not logged in (or your session has ended). Please log in again.", "401");
            return auth.get(r.path).handle(r, s.members.get(id));
        }
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", true);
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> fail(String error, String code) {
        return obj("result", false, "error", error, "code", code);
    }

    static String str(long n) {
        return Long.toString(n);
    }

    private static Map<String, Object> list(String key, List<Map<String, Object>> list) {
        return ok(key, list, "length", list.size());
    }

    // ---- session and registration ----

    private Map<String, Object> login(Req r, Member none) {
        String name = r.get("name"), password = r.params.get("password");
        Member m = name == null ? null : s.byLogin(name);
        if (m == null || !m.password.equals(password)) {
            throw new Fail("The name/e-mail address or the password is wrong.", "401");
        }
        if (r.sid != null) s.sessions.remove(r.sid);
        r.setCookie = Captcha.token(26);
        s.sessions.put(r.setCookie, m.id);
        return ok();
    }

    private Map<String, Object> register(Req r, Member none) {
        if (r.method.equals("GET") || r.params.isEmpty()) {
            String[] captcha = Captcha.create();
            return ok("session_id", captcha[0], "formdata", obj("capturefile", captcha[1]));
        }
        String sid = r.get("session_id") != null && Captcha.text(r.get("session_id")) != null ? r.get("session_id") : r.sid;
        String text = Captcha.text(sid);
        if (text == null) throw new Fail("The security code has expired. Please load a new one.", "410");
        if (!text.equalsIgnoreCase(String.valueOf(r.get("captchaResult")))) {
            throw new Fail("The security code is wrong.", "403");
        }
        for (String key : REQUIRED) {
            if (r.get(key) == null) throw new Fail("Please fill in every field (missing: " + key + ").", "400");
        }
        check(GENDERS.contains(r.get("gender")) && GENDERS.contains(r.get("wishGender")), "Please choose a gender.");
        check(COUNTRIES.contains(r.get("countryCode")), "Please choose a country.");
        LocalDate birthday;
        try {
            birthday = LocalDate.of(Integer.parseInt(r.get("year")), Integer.parseInt(r.get("month")), Integer.parseInt(r.get("day")));
        } catch (RuntimeException e) {
            throw new Fail("The date of birth is not valid.", "400");
        }
        check(Period.between(birthday, LocalDate.now()).getYears() >= 18, "You must be at least 18 years old.");
        check(r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "The e-mail address is not valid.");
        check(r.params.get("password").equals(r.params.get("password2")), "The passwords do not match.");
        check(AGB_YES.contains(String.valueOf(r.get("agb")).toLowerCase()), "Please accept the terms and conditions.");
        for (Member m : s.members.values()) {
            check(!m.name.equalsIgnoreCase(r.get("name")), "This name is already taken.");
            check(!m.email.equalsIgnoreCase(r.get("email")), "This e-mail address is already registered.");
        }
        Member m = s.newMember();
        m.name = r.get("name");
        m.gender = r.get("gender");
        m.wishGender = r.get("wishGender");
        m.plz = r.get("plz");
        m.country = r.get("countryCode");
        m.birthday = birthday;
        m.email = r.get("email");
        m.password = r.params.get("password");
        m.coupon = r.get("coupon");
        Captcha.remove(sid);
        return ok();
    }

    private Map<String, Object> forgotPassword(Req r, Member none) {
        for (Member m : s.members.values()) {
            if (m.email.equalsIgnoreCase(String.valueOf(r.get("email")))) return ok();
        }
        throw new Fail("No member is registered with this e-mail address.", "404");
    }

    private static void check(boolean ok, String error) {
        if (!ok) throw new Fail(error, "400");
    }

    // ---- members ----

    private Map<String, Object> statistics(Member me) {
        int ins = 0, outs = 0;
        for (Msg x : s.messages) {
            if (!x.textIdx.equals("msg")) continue;
            if (x.to.equals(me.id)) ins++;
            if (x.from.equals(me.id)) outs++;
        }
        long pictures = s.photos.values().stream().filter(p -> p.owner.equals(me.id)).count();
        return obj("visitors", visitors(me).size(), "favorites", str(me.favorites.size()), "pictures", str(pictures),
                "friends", str(me.friends.size()), "kisses", str(me.kisses), "nudges", str(me.nudges),
                "presents", str(me.presents), "cards", "0", "hearts", str(me.hearts),
                "messages", obj("ins", str(ins), "outs", str(outs), "gesamt", ins + outs));
    }

    private Map<String, Object> view(Req r, Member me) {
        Member o = s.other(r.any("user_id", "contact_id"));
        if (o != me) o.visitors.put(me.id, LocalDateTime.now());
        List<Msg> talk = s.conversation(me.id, o.id);
        long gifts = talk.stream().filter(x -> x.textIdx.equals("present")).count();
        return ok("user", s.user(o, o == me), "statistics", obj("friends", flag(me.friends.contains(o.id)),
                        "myheart", flag(me.heartsGiven.containsKey(o.id)), "hisheart", flag(o.heartsGiven.containsKey(me.id)),
                        "favorite", flag(me.favorites.contains(o.id)), "messages", str(talk.size()), "gifts", str(gifts)),
                "pictures", s.profilePicture(o));
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static void store(Req r, Member me, List<String> keys) {
        for (String k : keys) {
            if (r.params.containsKey(k)) me.details.put(k, r.params.get(k).trim());
        }
    }

    /** Visitors of me, latest visit first, blocked ones (either way) left out. */
    private List<String> visitors(Member me) {
        List<String> ids = new ArrayList<>();
        me.visitors.entrySet().stream().sorted(Map.Entry.<String, LocalDateTime>comparingByValue().reversed())
                .filter(e -> s.members.containsKey(e.getKey()) && !Store.blockedEither(me, s.members.get(e.getKey())))
                .forEach(e -> ids.add(e.getKey()));
        return ids;
    }

    /** Every member but me, newest registration first, blocked ones (either way) left out. */
    private List<Member> others(Member me) {
        List<Member> list = new ArrayList<>();
        for (Member m : s.members.values()) {
            if (m != me && !Store.blockedEither(me, m)) list.add(0, m);
        }
        return list;
    }

    private Map<String, Object> search(Req r, Member me) {
        String name = r.get("name"), gender = r.get("gender"), country = r.get("geodb_parent");
        String plz = r.get("plz"), casual = r.get("casual");
        Integer min = number(r.get("minAge")), max = number(r.get("maxAge"));
        int digits = switch (String.valueOf(r.get("distance"))) {
            case "10" -> 3;
            case "50" -> 2;
            case "100" -> 1;
            default -> 0;
        };
        boolean online = "online".equals(r.get("loggedIn")), withPicture = "yes".equals(r.get("withPicture"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Member m : others(me)) {
            if (name != null && !m.name.toLowerCase().contains(name.toLowerCase())) continue;
            if (gender != null && !gender.equals(m.gender) || country != null && !country.equals(m.country)) continue;
            if (min != null && m.age() < min || max != null && m.age() > max) continue;
            if (digits > 0 && plz != null && !samePrefix(plz, m.plz, digits)) continue;
            if (online && !s.online(m) || withPicture && m.profilePic == null) continue;
            if (casual != null && m.details.get("casual") != null && !casual.equals(m.details.get("casual"))) continue;
            found.add(s.contact(me, m));
        }
        return ok("user", found);
    }

    private static Integer number(String v) {
        try {
            return v == null ? null : Integer.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whether postal code b starts with the first n digits of postal code a. */
    private static boolean samePrefix(String a, String b, int n) {
        return b.startsWith(a.substring(0, Math.min(n, a.length())));
    }

    private Map<String, Object> dashboard(Req r, Member me) {
        List<Map<String, Object>> mow = new ArrayList<>(), next = new ArrayList<>(), partner = new ArrayList<>();
        for (Member m : others(me)) {
            if (mow.size() < DASHBOARD_SIZE) mow.add(s.contact(me, m));
            if (next.size() < DASHBOARD_SIZE && m.country.equals(me.country) && samePrefix(me.plz, m.plz, 1)) {
                next.add(s.contact(me, m));
            }
            if (partner.size() < DASHBOARD_SIZE && m.gender.equals(me.wishGender)) partner.add(s.contact(me, m));
        }
        return ok("mow", ok("profil", mow), "next", ok("profil", next), "partner", ok("profil", partner));
    }

    // ---- photos ----

    private Map<String, Object> photos(Req r, Member me) {
        Member o = r.get("contact_id") == null ? me : s.other(r.get("contact_id"));
        boolean hd = "hd".equals(r.get("size")), friend = o == me || o.friends.contains(me.id);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Photo p : s.photos.values()) {
            if (!p.owner.equals(o.id) || p.friendsOnly && !friend) continue;
            list.add(obj("filename", Store.path(p.id, hd), "pic_id", str(p.id),
                    "choosed", flag(Integer.valueOf(p.id).equals(o.profilePic)), "friendsonly", p.friendsOnly));
        }
        return ok("pictures", list);
    }

    private Map<String, Object> upload(Req r, Member me) {
        String data = r.get("picture");
        if (data == null) throw new Fail("No picture was sent.", "400");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data.replace(' ', '+'));
            if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) throw new IOException("not an image");
        } catch (IOException | IllegalArgumentException e) {
            throw new Fail("The picture could not be read.", "400");
        }
        return ok("pic_id", s.addPhoto(me, bytes).id);
    }

    private Photo ownPhoto(Req r, Member me) {
        Integer id = number(r.get("pic_id"));
        Photo p = id == null ? null : s.photos.get(id);
        if (p == null || !p.owner.equals(me.id)) throw new Fail("This photo does not exist.", "404");
        return p;
    }

    // ---- payments (nothing ever completes one) ----

    private Map<String, Object> createPayment(Req r, Member me) {
        String pkg = r.get("package_id");
        if (pkg == null || !pkg.matches("[0-7]")) throw new Fail("Unknown coin package.", "400");
        if (r.get("provider") == null) throw new Fail("Please choose a payment method.", "400");
        if (pkg.equals("1")) me.trialAsked = true;
        String invoice = s.newInvoice(me);
        return ok("invoice_id", invoice, "client_secret", invoice + "_secret_unpaid");
    }
}
