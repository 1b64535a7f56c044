/*
 * Declares the app's server HTTP API as a Retrofit interface. Retrofit builds the implementation,
 * resolves each relative path against the base URL it was built with, and fills {id} segments,
 * query parameters, bodies and multipart parts from the method arguments. Every method returns an
 * unexecuted Call: nothing is sent until the caller runs execute() or enqueue(), and each Call can
 * run only once. Transaction paging is driven by the offset and limit values the caller passes to
 * listTransactions.
 */
package com.ralmerel.android.server;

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
import com.ralmerel.android.server.data.SocialProvider;
import com.ralmerel.android.server.data.SocialProviderData;
import com.ralmerel.android.server.data.Transactions;
import com.ralmerel.android.server.data.survey.Survey;
import com.ralmerel.android.server.data.survey.SurveyRecord;
import com.ralmerel.android.server.data.survey.SurveyResponse;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SeyuService {

    // ****** Session Methods
    @POST("auth")
    Call<LoginResponse> login(@Body Credentials credentials);

    /**
     * With Void, the response body is discarded, so success is judged only from the HTTP status;
     * the same holds for every Call<Void> here.
     */
    @POST("auth/logout")
    Call<Void> logout();

    @POST("auth/add-provider")
    Call<Void> addProvider(@Body SocialProviderData socialProviderData);

    @POST("auth/remove-provider")
    Call<Void> removeSocialProvider(@Body SocialProvider socialProvider);

    @GET("auth/list-providers")
    Call<List<SocialProvider>> listSocialProviders();

    /**
     * The bare String goes through the configured body converter, so that converter, not this
     * declaration, decides how the token is encoded.
     */
    @POST("auth/firebase-token")
    Call<Void> sendFirebaseToken(@Body String token);

    /**
     * Both the refresh token sent and the String returned pass through the converter.
     */
    @POST("auth/get-access-token")
    Call<String> getAccessToken(@Body String refreshToken);

    @PUT("auth/accept-terms")
    Call<Void> acceptTerms();

    @GET("auth/profile")
    Call<Profile> getProfile();

    @PUT("auth/profile")
    Call<Void> updateProfile(@Body Profile profile);

    /**
     * The address travels in the URL query as email, not in a body; Retrofit leaves out a null
     * query value.
     */
    @POST("auth/parent-email")
    Call<Void> sendParentEmail(@Query("email") String parentEmail);

    @Multipart
    @POST("auth/avatar")
    Call<Void> sendProfilePicture(@Part("file") RequestBody file);

    @GET("auth/avatar")
    Call<String> getProfilePicture();


    // ******* Event Methods
    @GET("events")
    Call<List<Event>> listEvents();

    /**
     * The id fills {id} and must not be null, because Retrofit rejects null path values; a null
     * token or lang is left out of the query.
     */
    @GET("events/{id}/event-data")
    Call<EventInfo> getEventData(@Path("id") Long leagueEventId, @Query("token") String apiToken, @Query("lang") String lang);

    @GET("events/{id}/selfie-data")
    Call<EventPhotoInfo> getSelfieData(@Path("id") Long leagueEventId);

    @POST("events/{id}/invitation-request")
    Call<Void> requestInvitation(@Path("id") Long leagueEventId);


    // ******* Fan Message Methods
    @GET("events/{id}/fanmessages")
    Call<List<FanMessage>> listFanMessages(
            @Path("id") Long leagueEventId,
            @Query("lang") String lang);


    // ******* Report Methods
    @POST("reports")
    Call<Void> sendReport(@Body Report report);

    // ******* Image Methods
    @GET("images/my-images")
    Call<List<Image>> listMyImages();

    /**
     * The request has two parts: the raw photo body as file, and the PhotoData, serialized by the
     * converter, as json.
     */
    @Multipart
    @POST("images/new-image")
    Call<Void> sendImage(
            @Part("file") RequestBody photo,
            @Part("json") PhotoData photoData
    );

    // ******* Survey Methods
    @GET("survey/all")
    Call<List<SurveyRecord>> listSurveys();

    @GET("survey/{id}")
    Call<Survey> getSurvey(@Path("id") Long surveyId);

    @POST("survey/response")
    Call<Void> saveSurveyResponse(@Body SurveyResponse surveyResponse);

    // ******* Partner Methods
    @GET("partners")
    Call<List<Partner>> listPartners();

    /**
     * The whole list of partner ids is the request body, serialized by the converter.
     */
    @POST("partners/selected")
    Call<Void> sendSelectedPartners(@Body List<Long> selectedPartners);

    // ******* Test Methods
    @GET("auth/{id}")
    Call<String> securedTest(@Path("id") Long id);

    // ******* Image Methods
    @GET("images/previews/{id}")
    Call<Image> getPreviewImage(@Path("id") Long eventId);

    // ******* Marketing Methods
    @GET("auth/marketing")
    Call<Marketing> getMarketing();

    /**
     * Declared as Object, so any value is accepted; the converter decides its serialized form.
     */
    @PUT("auth/marketing")
    Call<Void> sendMarketingResponse(@Body Object marketingResponse);


    // ******* Credit Methods
    @GET("credit/transactions")
    Call<Transactions> listTransactions(
            @Query("show-pending") Boolean showPending,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit);



}
