package app.api;

import com.elverel.stepcount.model.ChallengesList;
import com.elverel.stepcount.model.GetAccountInfo;
import com.elverel.stepcount.model.LeaderboardList;
import com.elverel.stepcount.model.Login;
import com.elverel.stepcount.model.NotificationList;
import com.elverel.stepcount.model.SliderList;
import com.elverel.stepcount.model.TransactionList;
import com.elverel.stepcount.model.UpdateProfile;
import com.elverel.stepcount.model.UpdateTodayStep;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The server's calls. Every JSON body carries ApiSecret, UserId and DeviceToken (login: Email and
 * DeviceToken); status 1 is success, 2 an unknown user.
 */
public interface ApiService {
    @POST("login")
    Call<Login> login(@Body JsonObject body);

    /** Type "chart" adds the last seven days of steps. */
    @POST("getAccountInfo")
    Call<GetAccountInfo> getAccountInfo(@Body JsonObject body);

    @POST("getSliderList")
    Call<SliderList> getSliderList(@Body JsonObject body);

    /** Type Upcoming, Live or Completed; Page from 1. */
    @POST("getChallenges")
    Call<ChallengesList> getChallenges(@Body JsonObject body);

    /** Step: today's count so far. */
    @POST("updateTodaySteps")
    Call<UpdateTodayStep> updateTodaySteps(@Body JsonObject body);

    /** Amount, MobileNo, PaymentType, Country. */
    @POST("paymentRequest")
    Call<UpdateTodayStep> paymentRequest(@Body JsonElement body);

    /** Type: 1-based transaction type; Page from 1. */
    @POST("getTransactions")
    Call<TransactionList> getTransactions(@Body JsonObject body);

    /** CID: the challenge. */
    @POST("joinChallenge")
    Call<UpdateProfile> joinChallenge(@Body JsonObject body);

    /** CID: the challenge. */
    @POST("getLeaderboard")
    Call<LeaderboardList> getLeaderboard(@Body JsonObject body);

    @POST("getNotifications")
    Call<NotificationList> getNotifications(@Body JsonObject body);

    /** BasicAddress, Area, City, PinCode, State, ContactNo. */
    @POST("updateAddress")
    Call<UpdateProfile> updateAddress(@Body JsonObject body);

    @FormUrlEncoded
    @POST("updateProfile")
    Call<UpdateProfile> updateProfile(
            @Field("DeviceToken") String deviceToken,
            @Field("ApiSecret") String apiSecret,
            @Field("UserId") String userId,
            @Field("Name") String name,
            @Field("Weight") String weight,
            @Field("Height") String height,
            @Field("DOB") String dob,
            @Field("Gender") String gender,
            @Field("ProfileImage") String profileImage);

    @Multipart
    @POST("updateProfile")
    Call<UpdateProfile> uploadProfileMultipart(
            @Part("DeviceToken") RequestBody deviceToken,
            @Part("ApiSecret") RequestBody apiSecret,
            @Part("UserId") RequestBody userId,
            @Part("Name") RequestBody name,
            @Part("Weight") RequestBody weight,
            @Part("Height") RequestBody height,
            @Part("DOB") RequestBody dob,
            @Part("Gender") RequestBody gender,
            @Part MultipartBody.Part profileImage);
}
