/*
 * Keeps the signed-in user as an Android account of the app's account type. Profile fields live in
 * the account's user data under the KEY_ constants, and tokens live as auth tokens keyed by type.
 * One shared instance exists; init must run before get, and SeyuApplication calls it early in
 * onCreate. After a server login, initAuthUser creates the account, and from then on every getter
 * and setter works on the first account that getAccountsByType returns. logout ends the Google and
 * Facebook sessions and then removes all such accounts, after which getAccount finds none.
 */
package com.ralmerel.android.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralmerel.android.data.AuthTokenData;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.Credentials;
import com.ralmerel.android.server.data.LoginResponse;

public class AuthHandler {
	
	/**
	 * Set once by the first init call; later init calls, even with another context, keep the
	 * existing instance.
	 */
	private static AuthHandler instance;

    private Context context;
	private AccountManager accountManager;

    private static final String KEY_ID = "seyuId";
    private static final String KEY_EMAIL = "seyuEmail";
    private static final String KEY_FULLNAME = "seyuFullName";
    private static final String KEY_PHOTO_URL = "seyuPhotoUrl";
    private static final String KEY_ACCESS_TOKEN = "seyuAccessToken";
    private static final String KEY_REFRESH_TOKEN = "seyuRefreshToken";

    public AuthHandler(Context context){
        this.context = context;
        accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    }

    public static synchronized void init(Context context){
        if (instance == null){
            instance = new AuthHandler(context);
        }
    }
    /**
     * Fails fast, so a caller that runs before SeyuApplication.onCreate gets a clear error instead
     * of a null.
     */
    public static synchronized AuthHandler get(){
        if (instance == null){
            throw new IllegalStateException(AuthHandler.class.getSimpleName() +
                " is not initialized, call init(...) first");
        }
        return instance;
    }


    /**
     * Returns false and writes nothing when addAccountExplicitly refuses, for example when an
     * account with this email and type already exists. On success it stores the refresh token and
     * profile fields and turns on automatic sync for AUTHORITY.
     */
    public boolean initAuthUser(AuthTokenData userData, String refreshToken){
        final Account account = new Account(userData.getEmail(), SeyuApplication.ACCOUNT_TYPE);
        if (accountManager.addAccountExplicitly(account, null, null)) {
            accountManager.setAuthToken(account, KEY_REFRESH_TOKEN, refreshToken);

            // Written to the new account itself: a removed account may still be listed first.
            accountManager.setUserData(account, KEY_EMAIL, userData.getEmail());
            accountManager.setUserData(account, KEY_FULLNAME, userData.getName());
            // A null photo URL is skipped, so getPhotoUrl later returns null for this account.
            if (userData.getPhotoUrl() != null) {
                accountManager.setUserData(account, KEY_PHOTO_URL, userData.getPhotoUrl());
            }

            // Both flags are needed: the account must be marked syncable for AUTHORITY before
            // automatic sync can be scheduled for it.
            ContentResolver.setIsSyncable(account, SeyuApplication.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, SeyuApplication.AUTHORITY, true);
            return true;
        }
        else{
            return false;
        }
    }

    public void login(AuthTokenData tokenData, RestCallback<LoginResponse> callback) {
        // Sends the social provider's token and auth code together with this device's Firebase
        // token, so the server can tie push messages to the user; SeyuAPI hands the server's reply
        // to callback.
        Credentials credentials = new Credentials(tokenData.getSocialProvider(),
                tokenData.getToken(), tokenData.getAuthCode(),
                FirebaseInstanceId.getInstance().getToken());

        SeyuAPI.get().login(credentials, callback);
    }

    /**
     * Setters act on whatever getAccount returns, so they rely on initAuthUser having added an
     * account first.
     */
    public void setEmail(String email){
        accountManager.setUserData(getAccount(), KEY_EMAIL, email);
    }

    public void setFullName(String fullName){
        accountManager.setUserData(getAccount(), KEY_FULLNAME, fullName);
    }

    public void setPhotoUrl(Uri photoUrl) {
        // photoUrl must not be null; it is stored as its string form and parsed back by
        // getPhotoUrl.
        accountManager.setUserData(getAccount(), KEY_PHOTO_URL, photoUrl.toString());
    }

    public void setAccessToken(String accessToken) {
        // Stored as an auth token rather than user data, so it is read back through peekAuthToken
        // in getToken.
        accountManager.setAuthToken(getAccount(), KEY_ACCESS_TOKEN, accessToken);
    }

    public String getFullName(){
        return accountManager.getUserData(getAccount(), KEY_FULLNAME);
    }

    public String getEmail(){
        return accountManager.getUserData(getAccount(), KEY_EMAIL);
    }

    public Uri getPhotoUrl(){
        String userData = accountManager.getUserData(getAccount(), KEY_PHOTO_URL);
        if(userData != null){
            return Uri.parse(userData);
        }
        return null;
    }

    /**
     * The length check counts accounts of every type, while the lookup goes through getAccount; a
     * null account from there is handled by getUserId(Account).
     */
    public Integer getUserId(){
        Account[] accounts = accountManager.getAccounts();
        if(accounts.length > 0) {
            return getUserId(getAccount());
        }
        else{
            return null;
        }
    }

    /**
     * Parses the stored KEY_ID string, e.g. "42" gives 42; a null account or missing value gives
     * null, and a non-numeric value throws NumberFormatException.
     */
    public Integer getUserId(Account account){
        if(account != null){
            String userData = accountManager.getUserData(account, KEY_ID);
            if(userData != null) {
                return Integer.parseInt(userData);
            }
        }
        return null;
    }

    public String getAccessToken(){
        return getToken(getAccount(), KEY_ACCESS_TOKEN);
    }

    public String getRefreshToken() {
        return getToken(getAccount(), KEY_REFRESH_TOKEN);
    }

    public String getToken(Account account, String authTokenType){
        if (account == null) {
            return null;
        }
        // peekAuthToken only reads the cached token and does not prompt or contact an
        // authenticator, so a token that was never set comes back as null.
        return accountManager.peekAuthToken(account, authTokenType);
    }

    /**
     * Only the first account of the type counts; with several, the order AccountManager lists them
     * decides which one every getter and setter uses.
     */
    public Account getAccount(){
        final Account[] accounts = accountManager.getAccountsByType(SeyuApplication.ACCOUNT_TYPE);
        if(accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }

    public void clearAccounts(){
        final Account[] accounts = accountManager.getAccountsByType(SeyuApplication.ACCOUNT_TYPE);

        for (int i = 0; i < accounts.length; i++) {
            // removeAccount runs asynchronously and no callback is given, so the accounts may
            // still be listed right after this method returns.
            accountManager.removeAccount(accounts[i], null, null);
        }
    }

    /**
     * Signs out of Google only when a Google account is signed in and out of Facebook only when a
     * Facebook token exists, then asks for all local accounts to be removed.
     */
    public void logout(Context context){
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(context);
        if (acct != null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN).build();
            GoogleSignInClient signInClient = GoogleSignIn.getClient(context, gso);
            signInClient.signOut();
        }

        if (AccessToken.getCurrentAccessToken() != null){
            LoginManager.getInstance().logOut();
        }
        get().clearAccounts();
    }
}
