// The stand-in REST server for the Belnonix app, written from what the app sends and reads.
// This file: inbox, chat, sending (with its costs), gifts, kisses, nudges, hearts, friend
// invitations and support messages.
package com.belnonix.stub.server;

import static com.belnonix.stub.server.Api.ok;
import static com.belnonix.stub.server.Api.str;
import static com.belnonix.stub.server.Store.obj;

import com.belnonix.stub.server.Api.Handler;
import com.belnonix.stub.server.Store.Coin;
import com.belnonix.stub.server.Store.Member;
import com.belnonix.stub.server.Store.Msg;
import com.belnonix.stub.server.Store.Present;
import com.belnonix.stub.server.StubServer.Fail;
import com.belnonix.stub.server.StubServer.Req;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Messaging {

    private final Store s;

    Messaging(Store store) {
        s = store;
    }

    void addTo(Map<String, Handler> routes) {
        routes.put("message/getMessages", this::inbox);
        routes.put("message/dialog", this::dialog);
        routes.put("message/send", this::send);
        routes.put("message/delete", this::delete);
        routes.put("message/getPresentList", (r, me) -> {
            List<Present> list = new ArrayList<>();
            for (Present p : s.presents) {
                if ((r.get("category") == null || p.category.equals(r.get("category")))
                        && (r.get("categoryGender") == null || p.categoryGender.equals(r.get("categoryGender")))) {
                    list.add(p);
                }
            }
            return ok("list", list);
        });
        routes.put("message/invite", this::invite);
        routes.put("message/accept", (r, me) -> answerInvitation(r, me, true));
        routes.put("message/decline", (r, me) -> answerInvitation(r, me, false));
        routes.put("message/checkHeart", (r, me) -> ok("status", heartStatus(me, s.other(r.any("profil_id", "contact_id", "sendto")))));
        routes.put("message/sendKiss", (r, me) -> {
            Member o = target(me, r.any("contact_id", "profil_id", "sendto"));
            Store.charge(me, Store.KISS_PRICE);
            o.kisses++;
            s.addMsg(me, o, "kiss", "", me.name + " sent a kiss.", "/static/kiss.png", "0");
            return ok();
        });
        routes.put("message/sendNudge", (r, me) -> {
            Member o = target(me, r.any("contact_id", "profil_id", "sendto"));
            Store.charge(me, Store.NUDGE_PRICE);
            o.nudges++;
            s.addMsg(me, o, "nudge", "", me.name + " sent a nudge.", "/static/nudge.png", "0");
            return ok();
        });
        routes.put("message/sendHeart", this::heart);
        routes.put("message/writeSupportMsg", (r, me) -> {
            s.supportMessages.add(Map.of("from", me.id, "relatesTo", String.valueOf(r.get("relatesTo")),
                    "category", String.valueOf(r.get("category")), "message", r.params.getOrDefault("message", ""),
                    "date", Store.DATE.format(LocalDateTime.now())));
            return ok();
        });
    }

    /** The member me wants to reach: must exist, not be me, and no block between us. */
    private Member target(Member me, String id) {
        if (id == null) throw new Fail("No member was given.", "400");
        if (id.equals("0")) throw new Fail("The system conversation cannot be answered.", "403");
        Member o = s.other(id);
        if (o == me) throw new Fail("You cannot do this with yourself.", "400");
        if (o.blocked.contains(me.id)) throw new Fail(o.name + " does not accept anything from you.", "403");
        if (me.blocked.contains(o.id)) throw new Fail("You have blocked " + o.name + ". Unblock first.", "403");
        return o;
    }

    /**
     * One entry per conversation partner: new (unread from them), answered (last is mine), read;
     * each newest first (by the last message).
     */
    private Map<String, Object> inbox(Req r, Member me) {
        Map<String, List<Msg>> talks = new LinkedHashMap<>();
        for (Msg x : s.messages) {
            if ((x.from.equals(me.id) || x.to.equals(me.id)) && !x.hiddenFor.contains(me.id)) {
                talks.computeIfAbsent(x.from.equals(me.id) ? x.to : x.from, k -> new ArrayList<>()).add(x);
            }
        }
        List<Map<String, Object>> fresh = new ArrayList<>(), read = new ArrayList<>(), answered = new ArrayList<>();
        List<List<Msg>> newestFirst = new ArrayList<>(talks.values());
        newestFirst.sort((a, b) -> Long.compare(b.get(b.size() - 1).id, a.get(a.size() - 1).id));
        for (List<Msg> talk : newestFirst) {
            Msg last = talk.get(talk.size() - 1);
            Member partner = s.members.get(last.from.equals(me.id) ? last.to : last.from);
            int unread = (int) talk.stream().filter(x -> x.to.equals(me.id) && !x.read).count();
            (unread > 0 ? fresh : last.from.equals(me.id) ? answered : read).add(s.inboxEntry(partner, last, unread));
        }
        return ok("new", ok("messages", fresh), "read", ok("messages", read), "answered", ok("messages", answered));
    }

    /** Up to length (default 10) messages, older than first_id when given; marks theirs to me read. */
    private Map<String, Object> dialog(Req r, Member me) {
        String other = r.get("contact_id");
        if (other == null) throw new Fail("No member was given.", "400");
        long before = Long.MAX_VALUE;
        int length = 10;
        try {
            if (r.get("first_id") != null) before = Long.parseLong(r.get("first_id"));
            if (r.get("length") != null) length = Math.max(1, Math.min(100, Integer.parseInt(r.get("length"))));
        } catch (NumberFormatException e) {
            throw new Fail("first_id and length must be numbers.", "400");
        }
        List<Msg> page = new ArrayList<>();
        for (Msg x : s.conversation(me.id, other)) {
            if (x.id < before) page.add(x);
        }
        page = page.subList(Math.max(0, page.size() - length), page.size());
        for (Msg x : s.messages) {
            if (x.from.equals(other) && x.to.equals(me.id)) x.read = true;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        page.forEach(x -> list.add(Store.chatMessage(x)));
        return ok("messages", list);
    }

    /**
     * typeOf "1" (or none): a chat message. Each started 320 characters is one part; a part uses a
     * free message while any are left, else costs 5 coins; a chattycoin adds 1 coin.
     * Any other typeOf: the id of a gift, costing its price plus 5 when it carries a text.
     */
    private Map<String, Object> send(Req r, Member me) {
        Member o = target(me, r.any("sendto", "sendTo"));
        String text = r.params.getOrDefault("message", "");
        String type = r.get("typeOf");
        Msg x;
        if (type == null || type.equals("1")) {
            if (text.isBlank()) throw new Fail("Please write a message.", "400");
            Coin coin = null;
            if (r.get("pattern") != null && !r.get("pattern").equals("0")) {
                coin = s.coins.stream().filter(c -> c.id.equals(r.get("pattern"))).findFirst()
                        .orElseThrow(() -> new Fail("Unknown chattycoin.", "400"));
            }
            int parts = (text.length() + Store.PART_LENGTH - 1) / Store.PART_LENGTH;
            int free = Math.min(parts, me.freeMessages);
            Store.charge(me, Store.PART_PRICE * (parts - free) + (coin == null ? 0 : Store.CHATTYCOIN_PRICE));
            me.freeMessages -= free;
            x = s.addMsg(me, o, "msg", text, "", coin == null ? "" : coin.picture, coin == null ? "0" : "1");
        } else {
            Present gift = s.presents.stream().filter(p -> p.id.equals(type)).findFirst()
                    .orElseThrow(() -> new Fail("Unknown gift.", "400"));
            Store.charge(me, gift.price + (text.isEmpty() ? 0 : Store.GIFT_TEXT_PRICE));
            o.presents++;
            x = s.addMsg(me, o, "present", text, gift.name, gift.picture, "0");
        }
        return ok("messages", List.of(Store.chatMessage(x)));
    }

    /** Hides a message of one's own conversation for the caller (gone once both have deleted it). */
    private Map<String, Object> delete(Req r, Member me) {
        for (Msg x : s.messages) {
            if (str(x.id).equals(r.get("msg_id")) && (x.from.equals(me.id) || x.to.equals(me.id))
                    && x.hiddenFor.add(me.id)) {
                if (x.hiddenFor.contains(x.from) && x.hiddenFor.contains(x.to)) s.messages.remove(x);
                return ok();
            }
        }
        throw new Fail("This message does not exist.", "404");
    }

    /** Invites o; if o has already invited me, this accepts that invitation instead. */
    private Map<String, Object> invite(Req r, Member me) {
        Member o = target(me, r.any("sendto", "sendTo", "contact_id"));
        if (me.friends.contains(o.id)) throw new Fail("You are already friends with " + o.name + ".", "400");
        if (s.invitations.contains(me.id + ">" + o.id)) throw new Fail("You have already invited " + o.name + ".", "400");
        if (s.invitations.remove(o.id + ">" + me.id)) {
            befriend(me, o);
        } else {
            s.invitations.add(me.id + ">" + o.id);
            s.addMsg(me, o, "friends", "", me.name + " would like to be friends.", "/static/invite.png", "0");
        }
        return ok();
    }

    private Map<String, Object> answerInvitation(Req r, Member me, boolean accept) {
        Member inviter = s.other(r.any("sendto", "sendTo", "contact_id"));
        if (!s.invitations.remove(inviter.id + ">" + me.id)) {
            throw new Fail("There is no invitation from " + inviter.name + ".", "404");
        }
        if (accept) befriend(me, inviter);
        return ok();
    }

    private static void befriend(Member a, Member b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
    }

    /**
     * fake: not friends or blocked (disabled); never: no heart given to them yet (free);
     * yes: a heart given today (disabled); no: given before today (the next one costs coins).
     */
    private static String heartStatus(Member me, Member o) {
        if (!me.friends.contains(o.id) || Store.blockedEither(me, o)) return "fake";
        LocalDate last = me.heartsGiven.get(o.id);
        return last == null ? "never" : last.equals(LocalDate.now()) ? "yes" : "no";
    }

    private Map<String, Object> heart(Req r, Member me) {
        Member o = target(me, r.any("contact_id", "profil_id", "sendto"));
        switch (heartStatus(me, o)) {
            case "fake" -> throw new Fail("Hearts can only be given to friends.", "403");
            case "yes" -> throw new Fail("You have already given " + o.name + " a heart today.", "403");
            case "never" -> Store.charge(me, Store.FREE_HEART_PRICE);
            default -> Store.charge(me, Store.PAID_HEART_PRICE);
        }
        me.heartsGiven.put(o.id, LocalDate.now());
        o.hearts++;
        s.addMsg(me, o, "heart", "", me.name + " gave a heart.", "/static/heart.png", "0");
        return ok();
    }
}
