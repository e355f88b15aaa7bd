/*
 * Holds in memory the signed-in user's credentials, authentication cookie, profile, statistics,
 * pictures and account values such as credits and price. reset restores the session data and
 * account values to defaults. The login, password, first-login flag and registration request are
 * left untouched by reset.
 */
package com.belnonix.core.managers;

import com.belnonix.model.api.ProfilePicture;
import com.belnonix.model.api.communication.RegisterRequest;
import com.belnonix.model.api.raw.RawPicture;
import com.belnonix.model.api.raw.RawStatistics;
import com.belnonix.model.api.raw.RawUser;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class UserManager {

    public static final String USER_LOGIN = "UserLogin";
    public static final String USER_PASS = "UserPass";

    /**
     * Stored as given and never touched by reset, so they survive between sessions of this
     * instance.
     */
    private String login;
    private String password;

    /**
     * Set to the empty string by reset and starts that way, so it is never null unless a caller
     * sets null.
     */
    private String authenticationCookie;

    private RawUser user;
    private RawStatistics statistics;

    private ProfilePicture profilePicture;
    private List<RawPicture> mediumPictures;
    private List<RawPicture> hdPictures;

    /**
     * credits and price go back to 0 on reset; isFirstLogin starts false and reset does not change
     * it.
     */
    private int credits;
    private int price;
    private boolean isFirstLogin;

    /**
     * registerRequest is not cleared by reset.
     */
    private RegisterRequest registerRequest;
    private boolean testPackageAvailable;

    public UserManager() {
        reset();
    }

    /**
     * Replaces the profile objects and picture lists with new empty ones, so old references held
     * elsewhere keep their contents.
     */
    public void reset() {
        authenticationCookie = "";

        user = new RawUser();
        statistics = new RawStatistics();

        profilePicture = new ProfilePicture();
        mediumPictures = new ArrayList<>();
        hdPictures = new ArrayList<>();

        credits = 0;
        price = 0;
        // After a reset, the test package is treated as available until a caller sets it
        // otherwise.
        testPackageAvailable = true;
    }

    public String getAuthenticationCookie() {
        return authenticationCookie;
    }

    public void setAuthenticationCookie(String authenticationCookie) {
        this.authenticationCookie = authenticationCookie;
    }

    /**
     * Returns the first HD picture whose pic_id equals pictureId, and null for a null id, a null
     * list or no match.
     */
    public RawPicture getHdPictureById(String pictureId) {
        if (hdPictures != null && pictureId != null) {
            for (RawPicture hdPicture : hdPictures) {
                if (hdPicture != null && hdPicture.getPic_id() != null && hdPicture.getPic_id().equals(pictureId)) {
                    return hdPicture;
                }
            }
        }

        return null;
    }

    public RawUser getUser() {
        return user;
    }

    public void setUser(RawUser user) {
        this.user = user;
    }

    public RawStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(RawStatistics statistics) {
        this.statistics = statistics;
    }

    public ProfilePicture getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(ProfilePicture profilePicture) {
        this.profilePicture = profilePicture;
    }

    public List<RawPicture> getMediumPictures() {
        return mediumPictures;
    }

    public void setMediumPictures(List<RawPicture> mediumPictures) {
        this.mediumPictures = mediumPictures;
    }

    public List<RawPicture> getHdPictures() {
        return hdPictures;
    }

    public void setHdPictures(List<RawPicture> hdPictures) {
        this.hdPictures = hdPictures;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPrice() { return price; }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    public RegisterRequest getRegisterRequest() {
        return registerRequest;
    }

    public void setRegisterRequest(RegisterRequest registerRequest) {
        this.registerRequest = registerRequest;
    }

    public boolean isTestPackageAvailable() {
        return testPackageAvailable;
    }

    public void setTestPackageAvailable(boolean testPackageAvailable) {
        this.testPackageAvailable = testPackageAvailable;
    }
}
