/*
 * Fetches a contact's profile from the server and stores it in ContactManager. execute keeps the
 * listener and request, builds an HTTP input that expects a ContactProfileResponse and carries the
 * authentication cookie, and posts at once. It shows no slider, so callers such as
 * LoadContactDataCommand provide their own. A valid, error-free reply writes the user, statistics
 * and pictures into ContactManager and then reports CONTACT_LOAD_COMPLETE; failures are forwarded
 * through onError.
 */
package com.belnonix.controller.profile.commands;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.ProfilePicture;
import com.belnonix.model.api.communication.ContactProfileRequest;
import com.belnonix.model.api.communication.ContactProfileResponse;
import com.belnonix.model.api.communication.UserProfileResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class LoadContactPersonalDataCommand extends HttpCommand {

    public final static String CONTACT_LOAD_COMPLETE = "ContactLoadComplete";
    public final static String CONTACT_LOAD_ERROR = "ContactLoadError";
    private OnSimpleCompleteListener handlers;
    private ContactProfileRequest request;

    @Inject
    protected ApiParser parser;
    @Inject
    protected UserManager userManager;
    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected ContactManager contactManager;


    public void execute(Context context, OnSimpleCompleteListener lis, ContactProfileRequest req) {
        this.context = context;
        handlers = lis;
        request = req;
        input = new HttpRestUtilInput(ContactProfileResponse.class, userManager.getAuthenticationCookie());

        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.CONTACT_PROFILE_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        if(hasInValidEntity(result, ContactProfileResponse.class)) {
            onError(CONTACT_LOAD_ERROR, new Exception());
            return;
        }

        final ContactProfileResponse response = (ContactProfileResponse) result.getResponseEntity().getBody();

        if(hasError(response, CONTACT_LOAD_ERROR)) return;

        // ContactManager is filled before the listener is called, so a listener reacting to
        // CONTACT_LOAD_COMPLETE reads this contact's data rather than the previous one.
        contactManager.setUser(response.getUser());
        contactManager.setStatistics(response.getStatistics());
        contactManager.setProfilePicture(response.getPictures());
        handlers.onComplete(new SimpleCompleteResult(CONTACT_LOAD_COMPLETE));

    }

    /**
     * Picks a picture from a user-profile reply: the profilpic field when present, else the
     * pictures field, else a new empty ProfilePicture, so the result is never null.
     */
    private ProfilePicture getProfilePicture(UserProfileResponse response) {

        if(response.getProfilpic() != null) {
            return response.getProfilpic();

        }else if(response.getPictures() != null) {
            return response.getPictures();

        }else {
            return new ProfilePicture();
        }

    }

    @Override
    public void onError(String result, Exception ex) {
        // The listener is told first, then the inherited error handling runs; the invalid-entity
        // path passes a bare Exception with no message.
        handlers.onError(result, ex);
        super.onError(result, ex);
    }
}
