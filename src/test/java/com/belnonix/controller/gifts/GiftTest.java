/*
 * Drives the gift screen as a member reaches it. A message from the other member gives the chat a
 * row, tapping the avatar in that row opens the contact menu, and its gift button starts the gift
 * screen. The main test picks a gender, a category and a gift, writes a text and sends. It then
 * checks the other member's dialog and my remaining coins on the server. The second test sends
 * with nothing chosen and expects the missing-fields dialog and no message.
 */
package com.belnonix.controller.gifts;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.gifts.activities.GiftActivity;
import com.belnonix.controller.messages.activities.ChatActivity;
import com.belnonix.model.api.PresentObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GiftTest extends ServerTestCase {

    @Test
    public void aGiftChosenFromTheContactMenuArrivesInTheChatAndCostsItsPricePlusTheText() {
        String me = registerMember("Male", "Female");
        String myCookie = loginCookie(me);
        String other = registerMember("Female", "Male");
        String otherCookie = loginCookie(other);
        String otherId = memberId(otherCookie);
        // This message gives the chat the single row whose avatar opens the contact menu.
        call("POST", "message/send", form("sendto", memberId(myCookie), "message", "hello", "typeOf", "1"), otherCookie);
        loginThroughScreen(me);
        GiftActivity gift = start(GiftActivity.class, giftIntentFromTheContactMenu(other, otherId));

        Spinner gifts = gift.findViewById(R.id.spinner_gift);
        select(gift.findViewById(R.id.spinner_gender), 2);
        // The gift spinner stays disabled until a category is chosen after the gender.
        assertFalse(gifts.isEnabled());
        select(gift.findViewById(R.id.spinner_categorie), 1);
        // Gifts load from the server once the category is set, so the test waits until an entry
        // exists at position 1 to select.
        waitUntil("the gift list", () -> gifts.isEnabled() && gifts.getAdapter().getCount() > 1);
        select(gifts, 1);
        PresentObject chosen = (PresentObject) gifts.getSelectedItem();
        // Gender position 2 must filter the list to gifts whose category gender is Female.
        assertEquals("Female", chosen.categoryGender);
        // With no text yet, the cost shown equals the gift's price alone.
        assertEquals("" + chosen.price, text(gift, R.id.chat_coins_lbl));
        ImageView picture = gift.findViewById(R.id.imageGift);
        // The preview is ready once it no longer shows the placeholder gift drawable.
        waitUntil("the gift's picture",
                () -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.dashboard_gift);
        ((TextView) gift.findViewById(R.id.message_input)).setText("for you");
        // A text adds 5 coins, so a gift priced 20 would show 25.
        assertEquals("" + (chosen.price + 5), text(gift, R.id.chat_coins_lbl));
        assertEquals("1", text(gift, R.id.messages_count_lbl));

        click(gift, R.id.send_btn);
        waitUntil("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && gift.getString(R.string.gift_send_ok).equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the success dialog closes the gift screen.
        assertTrue(gift.isFinishing());

        // The other member reads their dialog with me, and the newest message is taken from the
        // end.
        JsonArray chat = call("POST", "message/dialog", form("contact_id", memberId(myCookie)), otherCookie)
                .getAsJsonArray("messages");
        JsonObject received = chat.get(chat.size() - 1).getAsJsonObject();
        assertEquals("for you", received.get("content").getAsString());
        assertEquals(chosen.picture, received.get("picture").getAsString());
        // From 100 coins, the gift price and 5 for the text are taken, so a 20-coin gift leaves
        // 75.
        assertEquals(100 - chosen.price - 5, call("GET", "user/getCoins", null, myCookie).get("credits").getAsInt());
    }

    @Test
    public void sendingWithoutAGiftAsksForOne() {
        String me = registerMember("Male", "Female");
        String other = registerMember("Female", "Male");
        String otherCookie = loginCookie(other);
        loginThroughScreen(me);
        // Started directly with only the contact id; no gift is chosen before sending.
        GiftActivity gift = start(GiftActivity.class, new Intent().putExtra("ContactId", memberId(otherCookie)));

        click(gift, R.id.send_btn);

        assertEquals(gift.getString(R.string.gift_miss_fields),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(gift.isFinishing());
        // The other member's dialog with me stays empty, so nothing was sent.
        assertEquals(0, call("POST", "message/dialog", form("contact_id", memberId(loginCookie(me))), otherCookie)
                .getAsJsonArray("messages").size());
    }

    /** In the chat with the member, a tap on their avatar opens the contact menu; its gift button. */
    private static Intent giftIntentFromTheContactMenu(String name, String contactId) {
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("CurrentFriendsId", contactId)
                .putExtra("CurrentFriendsAvatar", "").putExtra("DETAIL_TITLE", name));
        ListView list = chat.findViewById(R.id.message_list);
        waitUntil("the chat", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.avatar_img).performClick();
        idle();
        // Several dialogs may have been shown, and only the one still showing with a gift button
        // is the contact menu.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.gift_btn) != null) {
                dialog.findViewById(R.id.gift_btn).performClick();
            }
        }
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(GiftActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Selects as a member's tap does: one selection event (the one-argument form adds another). */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position, false);
        idle();
        assertEquals(position, spinner.getSelectedItemPosition());
    }

    private static String text(GiftActivity gift, int id) {
        return ((TextView) gift.findViewById(id)).getText().toString();
    }
}
