/*
 * Holds the user's profile and session as a process-wide singleton backed by the
 * "gou_wu_dang_browser" preferences, the same file RemindsPullService uses for its failure count.
 * Values are loaded once when the instance is built. Each setter then updates its field and
 * commits the value synchronously, so memory and file match except where noted. Logging in starts
 * the remind pull service, and logging out blanks the fields and their stored copies.
 */
package com.gallavan.browser.app.User;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gallavan.browser.app.Service.RemindsPullService;

import java.text.SimpleDateFormat;

public class User {

    /**
     * The context from the first getUser call; setIsLoggedIn uses it to start the service.
     */
    private Context context;
    private boolean isLoggedIn;
    private String username;
    private String password;
    private int accountType;
    private String cookie;
    private String emailCookie;
    private String email;
    private String userId;
    private boolean isFirstInstalled;
    private SharedPreferences pref;

    private String sexType;
    private String address;
    private String followingCount;
    private String followerCount;
    private String nickname;
    private String userIconUrl;
    private String auth;
    private String birthday;
    private String personalIntro;

    private SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyyMMdd");

    /**
     * Preference keys; renaming one leaves values stored under the old key unread.
     */
    private static final String IS_LOGIN_IN_KEY = "is_login_in";
    private static final String NAME_KEY = "name";
    private static final String PASS_KEY = "pass";
    private static final String COOKIE_KEY = "cookie";
    private static final String EMAIL_COOKIE_KEY = "email_cookie";
    private static final String ACCOUNT_TYPE_KEY = "accountType";
    private static final String EMAIL_KEY = "email";
    private static final String USER_ID_KEY = "user_id";
    private static final String FIRSTINSTALLED_KEY = "first_installed";
    private static final String SEX_TYPE = "sex_type";
    private static final String ADDRESS = "address";
    private static final String FOLLOWING_COUNT = "following_count";
    private static final String FOLLOWER_COUNT = "follower_count";
    private static final String NICKNAME = "nickname";
    private static final String USER_ICON_URL = "user_icon_url";
    private static final String AUTH = "auth";
    private static final String BIRTHDAY = "birthday";
    private static final String PERSONAL_INTRO = "personalIntro";

    /**
     * Lazily created; later calls return this instance whatever context they pass.
     */
    private static User user = null;

    public static User getUser(Context context) {
        if (user == null) {
            user = new User(context);
        }

        return user;
    }

    /**
     * Fields are read from the file only here, so values written to it by other means are not seen
     * until a new instance is built in a new process.
     */
    private User(Context context) {
        this.context = context;
        pref = context.getSharedPreferences("gou_wu_dang_browser",
                Context.MODE_PRIVATE);
        isLoggedIn = pref.getBoolean(IS_LOGIN_IN_KEY, false);
        username = pref.getString(NAME_KEY, "");
        password = pref.getString(PASS_KEY, "");
        // Defaults when a key is missing: logged out, account type 0 (GWD_ACCOUNT), first install
        // true, and every string empty.
        accountType = pref.getInt(ACCOUNT_TYPE_KEY, 0);
        cookie = pref.getString(COOKIE_KEY, "");
        emailCookie = pref.getString(EMAIL_COOKIE_KEY, "");
        email = pref.getString(EMAIL_KEY, "");
        userId = pref.getString(USER_ID_KEY, "");
        isFirstInstalled = pref.getBoolean(FIRSTINSTALLED_KEY, true);

        sexType = pref.getString(SEX_TYPE, "");
        address = pref.getString(ADDRESS, "");
        followingCount = pref.getString(FOLLOWING_COUNT, "");
        followerCount = pref.getString(FOLLOWER_COUNT, "");
        nickname = pref.getString(NICKNAME, "");
        userIconUrl = pref.getString(USER_ICON_URL, "");
        birthday = pref.getString(BIRTHDAY, "");
        personalIntro = pref.getString(PERSONAL_INTRO, "");
        auth = pref.getString(AUTH, "");
    }

    /**
     * Codes stored under ACCOUNT_TYPE_KEY, which RemindsPullService matches when naming the
     * account type.
     */
    public static class AccountType {
        public static final int GWD_ACCOUNT = 0;
        public static final int SINA_ACCOUNT = 2;
        public static final int QQ_ACCOUNT = 7;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
        // Only the flag is written here. The service reads email and auth when its handler runs,
        // so those need to be set through their setters by then, or that pass only reschedules.
        if (isLoggedIn) {
            pref.edit().putBoolean(IS_LOGIN_IN_KEY, this.isLoggedIn)
                    .commit();
            RemindsPullService.startServiceInstance(context);
        } else {
            // email and accountType stay in memory: the logout reads the type to decide whether
            // the email is kept for the next login.
            username = userId = nickname = userIconUrl = auth = "";
            sexType = address = followingCount = followerCount = birthday = personalIntro = "";
            password = "";
            cookie = "";
            emailCookie = "";
            // The file is wiped more widely than memory: email and account type are reset there
            // too, so a new instance after a restart loads email "" and type 0.
            pref.edit().putBoolean(IS_LOGIN_IN_KEY, this.isLoggedIn)
                    .putString(NAME_KEY, "").putString(PASS_KEY, password)
                    .putString(COOKIE_KEY, cookie)
                    .putString(EMAIL_COOKIE_KEY, emailCookie)
                    .putInt(ACCOUNT_TYPE_KEY, 0).putString(EMAIL_KEY, "")
                    .putString(USER_ID_KEY, "").putString(SEX_TYPE, "")
                    .putString(ADDRESS, "").putString(FOLLOWING_COUNT, "")
                    .putString(FOLLOWER_COUNT, "").putString(NICKNAME, "")
                    .putString(USER_ICON_URL, "").putString(AUTH, "").putString(BIRTHDAY, "").putString(PERSONAL_INTRO, "").commit();

        }
    }

    public void setUsername(String username) {
        this.username = username;
        // commit writes synchronously on the calling thread, as in every setter here.
        pref.edit().putString(NAME_KEY, this.username).commit();
    }

    public String getUsername() {
        return username;
    }

    /** The password is kept in memory only: none is left in the preferences. */
    public void setPassword(String password) {
        this.password = password;
        // remove also drops any value stored earlier, so a later instance loads an empty password.
        pref.edit().remove(PASS_KEY).commit();
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
        pref.edit().putInt(ACCOUNT_TYPE_KEY, this.accountType).commit();
    }

    public int getAccountType() {
        return accountType;
    }

    public String getPassword() {
        return password;
    }

    public void setEmail(String email) {
        this.email = email;
        pref.edit().putString(EMAIL_KEY, this.email).commit();
    }

    /**
     * Returns the in-memory value, which after a logout can differ from the stored one.
     */
    public String getEmail() {
        return email;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        pref.edit().putString(USER_ID_KEY, this.userId).commit();
    }

    public String getUserId() {
        return userId;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String strCookie) {
        cookie = strCookie;
        pref.edit().putString(COOKIE_KEY, cookie).commit();
    }

    public String getEmailCookie() {
        return emailCookie;
    }

    public void setEmailCookie(String strEmailCookie) {
        emailCookie = strEmailCookie;
        pref.edit().putString(EMAIL_COOKIE_KEY, emailCookie).commit();
    }

    public boolean isFirstInstalled() {
        return isFirstInstalled;
    }

    /**
     * Written through so the flag survives restarts; it is read at construction with a default of
     * true.
     */
    public void setIsFirstInstalled(boolean isFirstInstalled) {
        this.isFirstInstalled = isFirstInstalled;
        pref.edit().putBoolean(FIRSTINSTALLED_KEY, isFirstInstalled).commit();
    }

    public void setSexType(String sexType) {
        this.sexType = sexType;
        pref.edit().putString(SEX_TYPE, this.sexType).commit();
    }

    public String getSexType() {
        return sexType;
    }

    public void setAddress(String address) {
        this.address = address;
        pref.edit().putString(ADDRESS, this.address).commit();
    }

    public String getAddress() {
        return address;
    }

    /**
     * Counts are kept as the strings given, with no parsing.
     */
    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
        pref.edit().putString(FOLLOWING_COUNT, this.followingCount).commit();
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
        pref.edit().putString(FOLLOWER_COUNT, this.followerCount).commit();
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        pref.edit().putString(NICKNAME, this.nickname).commit();
    }

    public String getNickname() {
        // Falls back to the username when no nickname is set: nickname "" with username "abc"
        // gives "abc".
        return TextUtils.isEmpty(nickname) ? username : nickname;
    }

    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
        pref.edit().putString(USER_ICON_URL, this.userIconUrl).commit();
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    /**
     * Besides an empty value, the value "deleted" makes RemindsPullService skip its request.
     */
    public void setAuth(String auth) {
        this.auth = auth;
        pref.edit().putString(AUTH, this.auth).commit();
    }

    public String getAuth() {
        return auth;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
        pref.edit().putString(BIRTHDAY, this.birthday).commit();
    }

    public String getBirthday() {
        return birthday;
    }

    public void setPersonalIntro(String personalIntro) {
        this.personalIntro = personalIntro;
        pref.edit().putString(PERSONAL_INTRO, this.personalIntro).commit();
    }
    public String getPersonalIntro() {
        return this.personalIntro;
    }
}
