/*
 * Asks the user to confirm a pending friend request and forwards the choice to
 * AcceptDeclineFriendCommand. The prompt is a string resource with its #USER# marker replaced by
 * the sender's name. Yes and no run the command with true or false, and later only closes the
 * dialog. Outcomes reach the caller through the listener passed in.
 */
package com.belnonix.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.belnonix.R;
import com.belnonix.controller.contacts.commands.AcceptDeclineFriendCommand;
import com.belnonix.model.api.communication.SimpleSendToRequest;
import com.google.inject.Inject;

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;

import roboguice.inject.InjectResource;

public class FriendInviteUtil {

    @Inject
    protected DialogUtil dialogUtil;

    @Inject
    protected AcceptDeclineFriendCommand acceptDeclineFriend;

    @InjectResource(R.string.confirm_friend_accept)
    protected String confirm;

    @InjectResource(R.string.yes)
    protected String yes;

    @InjectResource(R.string.later)
    protected String later;

    @InjectResource(R.string.no)
    protected String no;


    public void showAcceptDialog(Context context, OnSimpleCompleteListener handlers, String userId, String username) {
        // One request, addressed to the sender's user id, is shared by both the accept and the
        // decline handler.
        SimpleSendToRequest request = new SimpleSendToRequest();
        request.setSendTo(userId);

        // String.replace throws NullPointerException on a null username, so callers must supply a
        // name.
        String text = confirm.replace("#USER#", username);

        dialogUtil.showOkNeutralCancelDialog(context,
                "",
                text,
                yes,
                later,
                no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptDeclineFriend.execute(context, handlers, request, true);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptDeclineFriend.execute(context, handlers, request, false);
                    }
                }
        ).setCancelable(false);
    }
}
