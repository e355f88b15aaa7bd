package com.belnonix.model;

/**
 * Contains all URLs of API REST | POST methods.
 */
public class ApiUrls {

    /**
     * Web site base, without a trailing slash. WebsiteUrls appends paths that start with "/".
     * The system property "belnonix.web" overrides it.
     */
    public static final String SERVER_WEB = System.getProperty("belnonix.web", "https://www.dating.example");

    public static String getRestServer() {
        // Changing this value only takes effect on the next class load, since the constants have
        // already been concatenated. The system property "belnonix.rest" overrides it.
        return System.getProperty("belnonix.rest", "https://rest.dating.example/");
    }

    /**
     * LOGIN is the method to perform an login.
     */
    public static final String LOGIN_POST = getRestServer() + "login";

    /**
     * LOGOUT is the method to close session.
     */
    public static final String LOGOUT_POST = getRestServer() + "logout";

    /**
     * WIZARD_PROFILE_EDIT_POST is the method to save profile and return Captcha
     */
    public static final String WIZARD_PROFILE_EDIT_POST = getRestServer() + "user/wizardEdit";

    /**
     * PROFILE_EDIT_POST is the method to save profile.
     */
    public static final String PROFILE_EDIT_POST = getRestServer() + "user/edit";

    /**
     * USER_PROFILE_GET is the method to get the user profile with contact information.
     */
    public static final String USER_PROFILE_GET = getRestServer() + "user/profil";

    /**
     * CONTACT_PROFILE_POST is the method to get profile of contact.
     */
    public static final String CONTACT_PROFILE_POST = getRestServer() + "user/view";

    /**
     * REGISTER_USER_POST is the method to register new user.
     */
    public static final String REGISTER_USER_POST = getRestServer() + "user/register";

    /**
     * FORGOT_PASSWORD_POST is the method to reset a forgotten password.
     */
    public static final String FORGOT_PASSWORD_POST = getRestServer() + "user/forgotPassword";

    /**
     * CAPTCHA_GET is the method to get captcha image and NUMBER_FIELD.
     */
    public static final String CAPTCHA_GET = getRestServer() + "user/register";

    /**
     * REGISTER_ID_POST is the method to get unique ID.
     */
    public static final String REGISTER_ID_POST = getRestServer() + "user/registerGuid";

    /**
     * DELETE_USER_POST is the method to delete user profile.
     */
    public static final String DELETE_USER_POST = getRestServer() + "user/delete";

    /**
     * PATTERN_GET is the method to get matching patterns.
     */
    public static final String PATTERN_GET = getRestServer() + "user/getPattern";

    /**
     * SEARCH_POST is the method to get users matching search params.
     */
    public static final String SEARCH_POST = getRestServer() + "user/search";

    /**
     * PHOTO_POST is the base photo method.
     */
    public static final String PHOTO_POST = getRestServer() + "photo";

    /**
     * UPLOAD_PHOTO_POST is the method to upload photo.
     */
    public static final String UPLOAD_PHOTO_POST = getRestServer() + "photo/upload";

    /**
     * Sets an uploaded photo as the profile picture. Paths must match the server's spelling
     * exactly, as in "profil" here and in USER_PROFILE_GET.
     */
    public static final String SET_PHOTO_AS_PROFILE_POST = getRestServer() + "photo/setProfilPic";


    /**
     * DELETE_PHOTO_POST is the method to delete photo.
     */
    public static final String DELETE_PHOTO_POST = getRestServer() + "photo/delete";

    /**
     * DELETE_FAVORITE_POST is the method for deleting a favorite.
     */
    public static final String DELETE_FAVORITE_POST = getRestServer() + "contact/deleteFavorite";

    /**
     * DECLARE_FAVORITE_POST is the method for declaring a favorite.
     */
    public static final String DECLARE_FAVORITE_POST = getRestServer() + "contact/declareFavorite";

    /**
     * BLOCK_USER_POST is the method to block a user.
     */
    public static final String BLOCK_USER_POST = getRestServer() + "user/blockUser";

    /**
     * UNBLOCK_POST is the method to unblock a user.
     */
    public static final String UNBLOCK_POST = getRestServer() + "user/unblock";

    /**
     * DELETE_FRIEND_POST is the method for deleting a Friend.
     */
    public static final String DELETE_FRIEND_POST = getRestServer() + "contact/deleteFriend";

    /**
     * INVITE_FRIEND_POST is the method for adding a Friend.
     */
    public static final String INVITE_FRIEND_POST = getRestServer() + "message/invite";

    /**
     * ACCEPT_FRIEND_POST is the method for accepting a Friend invitation.
     */
    public static final String ACCEPT_FRIEND_POST = getRestServer() + "message/accept";

    /**
     * DECLINE_FRIEND_POST is the method for declining a Friend invitation.
     */
    public static final String DECLINE_FRIEND_POST = getRestServer() + "message/decline";

    /**
     * DELETE_MESSAGE_POST is the method to delete a message.
     */
    public static final String DELETE_MESSAGE_POST = getRestServer() + "message/delete";

    /**
     * REPORT_USER_POST is the method to report to the support a inappropriate profile.
     */
    public static final String REPORT_USER_POST = getRestServer() + "message/writeSupportMsg";

    /**
     * SEND_KISS_POST is the method to send kisses to a contact.
     */
    public static final String SEND_KISS_POST = getRestServer() + "message/sendKiss";

    /**
     * SEND_NUDGE_POST is the method to send nudge to a contact.
     */
    public static final String SEND_NUDGE_POST = getRestServer() + "message/sendNudge";

    /**
     * SEND_HEART_POST is the method to send heart to a contact.
     */
    public static final String SEND_HEART_POST = getRestServer() + "message/sendHeart";

    /**
     * FRIENDS_GET is the method to receive all friends.
     */
    public static final String FRIENDS_GET = getRestServer() + "contact/getFriends";

    /**
     * CHECK_INVITATION_STATUS_POST is the method to check status of friends invitation.
     */
    public static final String CHECK_INVITATION_STATUS_POST = getRestServer() + "user/isAFriend";

    /**
     * DASHBOARD_GET is the method to get dashboard information.
     */
    public static final String DASHBOARD_GET = getRestServer() + "user/dashboard";

    /**
     * FAVORITES_GET is the method to download favorites.
     */
    public static final String FAVORITES_GET = getRestServer() + "contact/getFavorites";

    /**
     * BLACKLIST_GET is the method to download blacklist.
     */
    public static final String BLACKLIST_GET = getRestServer() + "contact/getBlacklist";

    /**
     * VISITORS_GET is the method to download visitors.
     */
    public static final String VISITORS_GET = getRestServer() + "contact/getVisitors";

    /**
     * CHECK_HEART_STATUS_POST is the method which will check if a heart is available to send for
     * a contact.
     */
    public static final String CHECK_HEART_STATUS_POST = getRestServer() + "message/checkHeart";

    /**
     * MESSAGES_GET is the method to get new messages.
     */
    public static final String MESSAGES_GET = getRestServer() + "message/getMessages";

    /**
     * CHAT_MESSAGES_POST is the method to get messages between two users.
     */
    public static final String CHAT_MESSAGES_POST = getRestServer() + "message/dialog";

    /**
     * SEND_CHAT_MESSAGE_POST is the method to send new message chat.
     */
    public static final String SEND_CHAT_MESSAGE_POST = getRestServer() + "message/send";

    /**
     * GET_COINS_GET will provide current info about coins for this user.
     */
    public static final String GET_COINS_GET = getRestServer() + "user/getCoins";

    /**
     * Payment endpoints all sit under "payment/". Unlike the others, this name has no GET or POST
     * suffix.
     */
    public static final String GET_PRICE_COINS = getRestServer()+ "payment/getPrice";

    /**
     * Pays directly for coins.
     */
    public static final String PAYMENT_PAY_DIRECT_POST = getRestServer() + "payment/payDirect";

    /**
     * Creates a payment.
     */
    public static final String PAYMENT_CREATE_POST = getRestServer() + "payment/create";

    /**
     * Tells whether a trial purchase is still allowed for this user.
     */
    public static final String PAYMENT_CAN_BUY_TRIAL_GET = getRestServer() + "payment/canBuyTrial";

    /**
     * Verifies a payment.
     */
    public static final String PAYMENT_VERIFY_POST = getRestServer() + "payment/verify";

}
