/*
 * Single client for the backend REST API. It builds one OkHttp client and one Retrofit instance,
 * and most methods enqueue one endpoint call with the caller's callback. Every request passes the
 * error interceptor, which turns non-2xx responses into RestException or RestCreditException. Each
 * request also gets the white-label header and, when a user is signed in, a bearer token. On a
 * 401, OkHttp's authenticator refreshes the access token once with a blocking call and retries the
 * request with the new header.
 */
package com.ralmerel.android.server;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ralmerel.android.BuildConfig;
import com.ralmerel.android.app.AuthHandler;
import com.ralmerel.android.app.SeyuApplication;
import com.ralmerel.android.server.data.Credentials;
import com.ralmerel.android.server.data.Event;
import com.ralmerel.android.server.data.EventInfo;
import com.ralmerel.android.server.data.EventPhotoInfo;
import com.ralmerel.android.server.data.FanMessage;
import com.ralmerel.android.server.data.Image;
import com.ralmerel.android.server.data.LoginResponse;
import com.ralmerel.android.server.data.Marketing;
import com.ralmerel.android.server.data.Partner;
import com.ralmerel.android.server.data.PhotoData;
import com.ralmerel.android.server.data.Profile;
import com.ralmerel.android.server.data.Report;
import com.ralmerel.android.server.data.ResponseCreditError;
import com.ralmerel.android.server.data.ResponseError;
import com.ralmerel.android.server.data.SocialProvider;
import com.ralmerel.android.server.data.SocialProviderData;
import com.ralmerel.android.server.data.Transactions;
import com.ralmerel.android.server.data.survey.Survey;
import com.ralmerel.android.server.data.survey.SurveyRecord;
import com.ralmerel.android.server.data.survey.SurveyResponse;
import com.ralmerel.android.server.exception.RestCreditException;
import com.ralmerel.android.server.exception.RestException;
import com.ralmerel.android.ui.auth.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SeyuAPI {

    private static final String TAG = "SeyuAPI";

    /**
     * The system property can override the backend address. Retrofit needs the value to end with a
     * slash, and the default does.
     */
    private static final String BASE_URL = System.getProperty("seyu.api.url", "https://api.company.example/backend/api/");

    /**
     * Lowercase language codes that getLanguageCode accepts; any other locale falls back to en.
     */
    private static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("hu", "en", "de", "es");

    /**
     * When the build's value is null, no white-label header is sent.
     */
    private static final String WHITELABEL_ID = BuildConfig.WHITELABEL;
    private static final String HEADER_WHITELABEL = "X-WhiteLabel-ID";

    /**
     * Created by the first get() call and reused by every later one.
     */
    private static SeyuAPI api;
    /**
     * Static, but assigned in the constructor, so the error interceptor parses error bodies with
     * the instance built there, which has the Date adapter registered.
     */
    private static Gson gson;

    public static class ErrorCodes {
        public enum InvitationError {
            NOT_INVITED,
            INVITATION_PENDING,
            SENT_ALREADY,
            PHOTO_PENDING
        }
    }

    private Retrofit retrofit;

    public static SeyuAPI get() {
        if (api == null) {
            api = new SeyuAPI();
        }
        return api;
    }

    private SeyuAPI() {
        GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());

        gson = gsonBuilder.create();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Added first, so it is the outermost application interceptor. It sees the final response
        // after the other interceptors and after any authenticator retry, and it throws for every
        // non-2xx result instead of returning it.
        Interceptor errorInterceptor = chain -> {
            okhttp3.Response response = chain.proceed(chain.request());
            ResponseBody responseBody = response.body();

            // If not successful
            if ( !response.isSuccessful() ) {
                MediaType contentType = responseBody.contentType();
                if ( contentType != null && contentType.subtype() != null
                        && contentType.subtype().toLowerCase().equals("json") ) {

                    // Reading the body consumes it, so from here on this string is the only copy.
                    String responseString = response.body().string();

                    // The credit check is a plain substring search. If the marker is present but
                    // the text is not valid JSON for ResponseCreditError, the catch lets it fall
                    // through to the generic parse below. A missing credit count becomes 0.
                    if (responseString.contains("NOT_ENOUGH_CREDIT")) {
                        try {
                            ResponseCreditError error = gson.fromJson(responseString, ResponseCreditError.class);
                            throw new RestCreditException(
                                    response.code(),
                                    error.getCurrentCredits() != null ? error.getCurrentCredits().intValue() : 0,
                                    error.getCreditsNeeded() != null ? error.getCreditsNeeded().intValue() : 0,
                                    error.getMessage()
                            );

                        } catch (JsonSyntaxException e) {
                            // do nothing...
                        }
                    }

                    // A parsed JSON error keeps the server's message. Unparsable JSON gets the
                    // fixed text with the same status code.
                    try {
                        ResponseError error = gson.fromJson(responseString, ResponseError.class);
                        throw new RestException(response.code(), error.getMessage());

                    } catch (JsonSyntaxException e) {
                        Log.e(TAG, "Problem with parsing ErrorJSON (" + responseString + ")", e);
                        throw new RestException(response.code(), "Error received from server");
                    }

                } else {
                    // A non-JSON error body is closed without being read, so the caller gets only
                    // the fixed text and the status.
                    Log.e(TAG, "Error received from server (" + response.message() + ")");
                    response.close();
                    throw new RestException(response.code(), "Error received from server");
                }
            }

            return response;
        };

        Interceptor whitelabelInterceptor = chain -> {
            Request request = chain.request();
            if (WHITELABEL_ID != null) {
                request = chain.request().newBuilder()
                        .addHeader(HEADER_WHITELABEL, WHITELABEL_ID)
                        .build();
            }
            return chain.proceed(request);
        };

        // Runs once per caller request. With no account or no token the request goes out without
        // Authorization, and the resulting 401 then reaches the authenticator.
        Interceptor authHeaderInterceptor = chain -> {
            Request request = chain.request();
            if (AuthHandler.get().getAccount() != null) {
                String accessToken = AuthHandler.get().getAccessToken();
                if ( accessToken != null ) {
                    request = chain.request().newBuilder()
                            .addHeader("Authorization", "Bearer " + AuthHandler.get().getAccessToken())
                            .build();
                }
            }
            return chain.proceed(request);
        };

        Authenticator authenticator = new Authenticator() {
            @Override
            public Request authenticate(Route route, okhttp3.Response response) throws IOException {
                Log.i(TAG, "Authenticate");

                // Counts this response plus its earlier ones: 1 on the first 401, 2 when the
                // retried request also gets a 401. So there is one refresh attempt per request,
                // and none for a 401 to the refresh call itself.
                if ( responseCount(response) > 1 || response.request().url().encodedPath().endsWith("/auth/get-access-token") ) {
                    Log.i(TAG, "Authenticate - SKIP");

                    return null;
                }

                // This is a blocking call on the same client, made on OkHttp's thread. A 401 to it
                // skips the authenticator through the path check and comes back from the error
                // interceptor as a RestException, which refreshAccessToken handles.
                String token = refreshAccessToken();

                // The retry is built even when token is null, with whatever token AuthHandler
                // holds; its second 401 stops at the count check and reaches the caller as a
                // RestException. header() replaces the Authorization value the interceptor already
                // added instead of adding a second one.
                Log.i(TAG, "TOKEN: " + (token != null ? "refreshed" : "not refreshed"));

                // Add new header to rejected request and retry it
                return response.request().newBuilder()
                        .header("Authorization", "Bearer " + AuthHandler.get().getAccessToken())
                        .build();
            }

            // Each authenticator retry links its response to the previous one through
            // priorResponse, so the loop counts the length of that chain.
            private int responseCount(okhttp3.Response response) {
                int result = 1;
                while ((response = response.priorResponse()) != null) {
                    result++;
                }
                return result;
            }
        };

        // Logging is the innermost application interceptor, so it logs requests with the
        // white-label and auth headers already added, at BODY level only in debug builds. Timeouts
        // are 10 seconds to connect and 60 seconds to read or write.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(errorInterceptor)
                .addInterceptor(whitelabelInterceptor)
                .addInterceptor(authHeaderInterceptor)
                .authenticator(authenticator)
                .addInterceptor(logging)
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // Scalars is registered before Gson, so String results such as the access token and the
        // profile picture come back as raw text; Gson handles the other types.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * Builds a service proxy from the shared Retrofit instance on every call.
     */
    private SeyuService createService() {
        return retrofit.create(SeyuService.class);
    }

    /**
     * Mutates the given credentials: it writes the Android ID as the device ID and the
     * getLanguageCode result as the language before sending.
     */
    public void login(Credentials credentials, Callback<LoginResponse> callback) {
        // Set the deviceId here
        String deviceId = Settings.Secure.getString(SeyuApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        credentials.setDeviceId(deviceId);

        // Set the languageCode here
        credentials.setLanguage(getLanguageCode());

        createService()
                .login(credentials)
                .enqueue(callback);
    }

    /**
     * Returns the new token, or null when there is no account or refresh token or when the refresh
     * fails with a RestException. That failure also clears the accounts and opens the login screen
     * in a fresh task. Other IOExceptions propagate out of the authenticator and fail the original
     * call.
     */
    private String refreshAccessToken() throws IOException {
        if ( AuthHandler.get().getAccount() == null ) {
            return null;
        }

        String refreshToken = AuthHandler.get().getRefreshToken();
        if ( refreshToken == null ) {
            return null;
        }

        Call<String> tokenCall = createService().getAccessToken(refreshToken);

        try {
            // Runs synchronously because the authenticator must return the retry request directly.
            retrofit2.Response<String> response = tokenCall.execute();
            if ( response.isSuccessful() ) {
                String token = response.body();
                // Stored before returning so that the authenticator's retry header reads the new
                // value.
                AuthHandler.get().setAccessToken(token);

                return token;

            } else {
                Log.e(TAG, "ERROR during refreshing access token: " + response.code());
            }
        } catch (RestException e) {
            AuthHandler.get().clearAccounts();

            Intent intent = new Intent(SeyuApplication.getAppContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            SeyuApplication.getAppContext().startActivity(intent);
        }

        return null;
    }

    public void sendFirebaseToken(String token, Callback<Void> callback) {
        createService()
                .sendFirebaseToken(token)
                .enqueue(callback);
    }

    public void getProfilePicture(Callback<String> callback) {
        createService()
                .getProfilePicture()
                .enqueue(callback);
    }

    public void listSocialProviders(Callback<List<SocialProvider>> callback) {
        createService()
                .listSocialProviders()
                .enqueue(callback);
    }

    public void addProvider(SocialProviderData socialProviderData, Callback<Void> callback) {
        createService()
                .addProvider(socialProviderData)
                .enqueue(callback);
    }

    public void removeSocialProvider(SocialProvider socialProvider, Callback<Void> callback) {
        createService()
                .removeSocialProvider(socialProvider)
                .enqueue(callback);
    }

    public void logout(Callback<Void> callback) {
        createService()
                .logout()
                .enqueue(callback);
    }

    public void listEvents(Callback<List<Event>> callback) {
        createService()
                .listEvents()
                .enqueue(callback);
    }

    /**
     * The language code travels with the event id and pressage code.
     */
    public void getEventData(Long eventId, String pressageCode,Callback<EventInfo> callback) {
        createService()
                .getEventData(eventId, pressageCode, SeyuAPI.getLanguageCode())
                .enqueue(callback);
    }

    public void getSelfieData(Long eventId, Callback<EventPhotoInfo> callback) {
        createService()
                .getSelfieData(eventId)
                .enqueue(callback);
    }

    public void listFanMessages(Long eventId, Callback<List<FanMessage>> callback) {
        createService()
                .listFanMessages(eventId, getLanguageCode())
                .enqueue(callback);
    }

    /**
     * page and size are passed through unchanged, while the first argument is always false.
     */
    public void listTransactions(Integer page, Integer size, Callback<Transactions> callback) {
        createService()
                .listTransactions(false, page, size)
                .enqueue(callback);
    }

    public void requestInvitation(Long eventId, Callback<Void> callback) {
        createService()
                .requestInvitation(eventId)
                .enqueue(callback);
    }

    public void listMyImages(Callback<List<Image>> callback) {
        createService()
                .listMyImages()
                .enqueue(callback);
    }

    public void getPreviewImage(Long pressageId, Callback<Image> callback) {
        createService()
                .getPreviewImage(pressageId)
                .enqueue(callback);
    }

    public void sendImage(File image, PhotoData data, Callback<Void> callback) {
        RequestBody dataBody = RequestBody.create(MediaType.parse("image/*"), image);

        createService()
                .sendImage(dataBody, data)
                .enqueue(callback);
    }

    public void listPartners(Callback<List<Partner>> callback) {
        createService()
                .listPartners()
                .enqueue(callback);
    }

    public void sendSelectedPartners(List<Long> partnerIds, Callback<Void> callback) {
        Log.i(TAG, "sendSelectedPartners(" + partnerIds + ")");

        createService()
                .sendSelectedPartners(partnerIds)
                .enqueue(callback);
    }

    /**
     * Blocking variant that runs on the calling thread, which on Android must not be the main
     * thread. The response is discarded, so failures show only as thrown exceptions.
     */
    public void sendSelectedPartners(List<Long> partnerIds) throws IOException {
        Log.i(TAG, "sendSelectedPartners(" + partnerIds + ")");

        createService()
                .sendSelectedPartners(partnerIds)
                .execute();
    }

    public void sendReport(Report report, Callback<Void> callback) {
        createService()
                .sendReport(report)
                .enqueue(callback);
    }

    public void getProfile(Callback<Profile> callback) {
        createService()
                .getProfile()
                .enqueue(callback);
    }

    public void updateProfile(Profile profile, Callback<Void> callback) {
        createService()
                .updateProfile(profile)
                .enqueue(callback);
    }

    public void acceptTerms(Callback<Void> callback) {
        createService()
                .acceptTerms()
                .enqueue(callback);
    }

    public void sendParentEmail(String email, Callback<Void> callback) {
        createService()
                .sendParentEmail(email)
                .enqueue(callback);
    }

    /**
     * The id is appended without encoding: id abc gives BASE_URL followed by
     * images/download?token=abc.
     */
    public String getImageURL(String imageid) {
        return BASE_URL + "images/download?token=" + imageid;
    }

    /**
     * For example, a German locale gives DE and a French one falls back to EN. The loop checks
     * every entry with a non-short-circuit OR, which gives the same result as stopping at the
     * first match.
     */
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        boolean supported = false;
        for (String str : SUPPORTED_LANGUAGES) {
            supported = supported | str.equalsIgnoreCase(language);
        }
        if (!supported) {
            language = "en";
        }
        // The returned code is uppercase, unlike the entries in the list.
        return language.toUpperCase();
    }

    public void getSurvey(Long surveyId, Callback<Survey> callback) {
        createService()
            .getSurvey(surveyId)
            .enqueue(callback);
    }

    public void saveSurveyResponse(SurveyResponse data, Callback<Void> callback) {
        createService()
            .saveSurveyResponse(data)
            .enqueue(callback);
    }

    public void listSurveys(Callback<List<SurveyRecord>> callback) {
        createService()
            .listSurveys()
            .enqueue(callback);
    }

    public void getMarketing(Callback<Marketing> callback) {
        createService()
            .getMarketing()
            .enqueue(callback);
    }

    public void sendMarketingResponse(boolean accept, Callback<Void> callback) {
        createService()
            .sendMarketingResponse(accept)
            .enqueue(callback);
    }

}
