// The stand-in REST server for the Belnonix app, written from what the app sends and reads.
// This file: the in-memory state (members, sessions, photos, messages, invitations) and the JSON
// shapes the app reads (RawContact, RawUser, ChatMessage, Message). Callers hold the Store's lock.
package com.belnonix.stub.server;

import com.belnonix.stub.server.StubServer.Fail;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final int START_CREDITS = 100, FREE_MESSAGES = 3;
    static final int PART_LENGTH = 320, PART_PRICE = 5, CHATTYCOIN_PRICE = 1, GIFT_TEXT_PRICE = 5;
    static final int KISS_PRICE = 0, NUDGE_PRICE = 0, FREE_HEART_PRICE = 0, PAID_HEART_PRICE = 5;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Member {
        final String id;
        String name, gender, wishGender, plz, country, email, password, coupon, os, guid;
        LocalDate birthday;
        int credits = START_CREDITS, freeMessages = FREE_MESSAGES;
        int kisses, nudges, hearts, presents; // received
        boolean firstLogin = true, trialAsked;
        Integer profilePic;
        /** Wizard and edit fields (firstname, hairColor, profiltext, ...), stored as sent. */
        final Map<String, String> details = new HashMap<>();
        final Set<String> friends = new LinkedHashSet<>(), favorites = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
        final Map<String, LocalDateTime> visitors = new HashMap<>();
        final Map<String, LocalDate> heartsGiven = new HashMap<>();

        Member(String id) {
            this.id = id;
        }

        int age() {
            return Period.between(birthday, LocalDate.now()).getYears();
        }
    }

    static final class Photo {
        final int id;
        final String owner;
        final byte[] data;
        boolean friendsOnly; // nothing the app sends sets it (StubServer.setFriendsOnly does)

        Photo(int id, String owner, byte[] data) {
            this.id = id;
            this.owner = owner;
            this.data = data;
        }
    }

    static final class Msg {
        final long id;
        final String from, to, textIdx, content, textVal, picture, pattern;
        final LocalDateTime date = LocalDateTime.now();
        boolean read;
        final Set<String> hiddenFor = new HashSet<>();

        Msg(long id, String from, String to, String textIdx, String content, String textVal, String picture, String pattern) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.textIdx = textIdx;
            this.content = content;
            this.textVal = textVal;
            this.picture = picture;
            this.pattern = pattern;
        }

        boolean between(String a, String b) {
            return from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a);
        }
    }

    static final class Present {
        String id, name, textVal, category, categoryGender, picture;
        int price;
    }

    static final class Coin {
        String id, picture;
    }

    final Map<String, Member> members = new LinkedHashMap<>(); // registration order
    final Map<String, String> sessions = new HashMap<>(); // session id -> member id
    final Set<String> invitations = new LinkedHashSet<>(); // "from>to", pending
    final List<Msg> messages = new ArrayList<>();
    final Map<Integer, Photo> photos = new LinkedHashMap<>();
    final List<Map<String, String>> supportMessages = new ArrayList<>();
    final List<Present> presents = new ArrayList<>();
    final List<Coin> coins = new ArrayList<>();
    private int nextMember = 1, nextPhoto = 1, nextInvoice = 1;
    private long nextMsg = 1;

    Store() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            var json = JsonParser.parseReader(r).getAsJsonObject();
            json.getAsJsonArray("presents").forEach(e -> presents.add(StubServer.GSON.fromJson(e, Present.class)));
            json.getAsJsonArray("chattycoins").forEach(e -> coins.add(StubServer.GSON.fromJson(e, Coin.class)));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    // ---- members ----

    Member newMember() {
        Member m = new Member(Integer.toString(nextMember++));
        members.put(m.id, m);
        return m;
    }

    Member byLogin(String nameOrEmail) {
        for (Member m : members.values()) {
            if (m.name.equalsIgnoreCase(nameOrEmail) || m.email.equalsIgnoreCase(nameOrEmail)) return m;
        }
        return null;
    }

    /** The member with that id, else a failure. */
    Member other(String id) {
        Member m = id == null ? null : members.get(id);
        if (m == null) throw new Fail("This member does not exist (any more).", "404");
        return m;
    }

    boolean online(Member m) {
        return sessions.containsValue(m.id);
    }

    static boolean blockedEither(Member a, Member b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    /** Takes coins, or fails without taking any when the balance is too low. */
    static void charge(Member m, int coins) {
        if (coins > m.credits) {
            throw new Fail("Not enough coins: this costs " + coins + " coins and you have " + m.credits + ".", "402");
        }
        m.credits -= coins;
    }

    String newInvoice(Member m) {
        return "BX-" + m.id + "-" + (1000 + nextInvoice++);
    }

    /** Deletes a member and everything that points at them. */
    void remove(Member m) {
        members.remove(m.id);
        sessions.values().removeIf(m.id::equals);
        for (Member o : members.values()) {
            o.friends.remove(m.id);
            o.favorites.remove(m.id);
            o.blocked.remove(m.id);
            o.visitors.remove(m.id);
            o.heartsGiven.remove(m.id);
        }
        invitations.removeIf(s -> s.startsWith(m.id + ">") || s.endsWith(">" + m.id));
        messages.removeIf(x -> x.from.equals(m.id) || x.to.equals(m.id));
        photos.values().removeIf(p -> p.owner.equals(m.id));
    }

    // ---- photos ----

    Photo addPhoto(Member owner, byte[] data) {
        Photo p = new Photo(nextPhoto++, owner.id, data);
        photos.put(p.id, p);
        return p;
    }

    static String path(int photoId, boolean hd) {
        return "/pictures/" + photoId + (hd ? "_hd.jpg" : "_m.jpg");
    }

    /** Bytes for "pictures/<id>_hd.jpg" or "pictures/<id>_m.jpg" (both sizes are the upload). */
    byte[] pictureBytes(String name) {
        if (!name.matches("\\d{1,9}_(hd|m)\\.jpg")) return null;
        Photo p = photos.get(Integer.parseInt(name.substring(0, name.indexOf('_'))));
        return p == null ? null : p.data;
    }

    /** ProfilePicture {profil, hd}: paths of the chosen photo, empty strings when none. */
    Map<String, Object> profilePicture(Member m) {
        boolean has = m.profilePic != null && photos.containsKey(m.profilePic);
        return obj("profil", has ? path(m.profilePic, false) : "", "hd", has ? path(m.profilePic, true) : "");
    }

    // ---- messages ----

    Msg addMsg(Member from, Member to, String textIdx, String content, String textVal, String picture, String pattern) {
        Msg x = new Msg(nextMsg++, from.id, to.id, textIdx, content, textVal, picture, pattern);
        messages.add(x);
        return x;
    }

    /** The conversation as the viewer sees it (deleted ones hidden), oldest first. */
    List<Msg> conversation(String viewer, String other) {
        List<Msg> list = new ArrayList<>();
        for (Msg x : messages) {
            if (x.between(viewer, other) && !x.hiddenFor.contains(viewer)) list.add(x);
        }
        return list;
    }

    static Map<String, Object> chatMessage(Msg x) {
        return obj("id", Long.toString(x.id), "sendby", x.from, "content", x.content, "textVal", x.textVal,
                "textIdx", x.textIdx, "date", DATE.format(x.date), "picture", x.picture, "pattern", x.pattern);
    }

    /** An inbox entry (Message) for the conversation with partner, described by its last message. */
    Map<String, Object> inboxEntry(Member partner, Msg last, int unread) {
        String avatar = (String) profilePicture(partner).get("profil");
        return obj("sendby", partner.id, "name", partner.name, "gender", partner.gender,
                "loggedIn", online(partner) ? "1" : "0", "geodb_parent", partner.country,
                "ungelesen", Integer.toString(unread), "content", last.content, "textVal", last.textVal,
                "date", DATE.format(last.date),
                "timestamp", Long.toString(last.date.atZone(ZoneId.systemDefault()).toEpochSecond()),
                "picture", avatar, "pictures", avatar.isEmpty() ? List.of() : List.of(obj("profil", avatar)));
    }

    // ---- JSON shapes ----

    /** RawContact of m as the viewer sees it. */
    Map<String, Object> contact(Member viewer, Member m) {
        Map<String, Object> c = obj("id", m.id, "name", m.name, "age", Integer.toString(m.age()), "gender", m.gender,
                "plz", m.plz, "loggedIn", online(m) ? "1" : "0", "geodb_parent", m.country,
                "profilpic", profilePicture(m).get("profil"));
        c.put("isFriend", viewer.friends.contains(m.id));
        c.put("isFavorite", viewer.favorites.contains(m.id));
        c.put("isBlocked", viewer.blocked.contains(m.id));
        c.put("isVisitor", viewer.visitors.containsKey(m.id));
        return c;
    }

    List<Map<String, Object>> contacts(Member viewer, Iterable<String> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids) {
            Member m = members.get(id);
            if (m != null) list.add(contact(viewer, m));
        }
        return list;
    }

    /** RawUser; for another member's view the private fields (e-mail, surname, street, phone) are left out. */
    Map<String, Object> user(Member m, boolean own) {
        Map<String, Object> u = obj("id", m.id, "name", m.name, "age", Integer.toString(m.age()), "gender", m.gender,
                "plz", m.plz, "loggedIn", online(m) ? "1" : "0", "geodb_parent", m.country,
                "birthday", DATE.format(m.birthday.atStartOfDay()), "sign", sign(m.birthday));
        for (String k : new String[] {"firstname", "hairColor", "eyeColor", "skinColor", "size", "weight", "profiltext"}) {
            u.put(k, m.details.getOrDefault(k, ""));
        }
        if (own) {
            u.put("email", m.email);
            for (String k : new String[] {"forename", "street", "telefonnumber"}) u.put(k, m.details.getOrDefault(k, ""));
        }
        return u;
    }

    private static final String[] SIGNS = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini",
            "Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius"};
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};

    /** The zodiac sign (English name) of a birthday. */
    static String sign(LocalDate d) {
        int month = d.getMonthValue() - 1;
        return d.getDayOfMonth() < SIGN_START[month] ? SIGNS[month] : SIGNS[(month + 1) % 12];
    }

    /** A JSON object from key/value pairs; null values are left out of the JSON. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
