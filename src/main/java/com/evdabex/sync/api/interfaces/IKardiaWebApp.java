package com.evdabex.sync.api.interfaces;

import com.evdabex.aliveecg.stethio.model.StethIoConfigResponse;
import com.evdabex.aliveecg.stethio.model.StethIoOverReadOrder;
import com.evdabex.aliveecg.stethio.model.api.request.RecordingRequest;
import com.evdabex.aliveecg.stethio.model.api.request.StethIOAudio;
import com.evdabex.aliveecg.stethio.model.api.response.DownloadFileResponse;
import com.evdabex.aliveecg.stethio.model.api.response.RecordingListResponse;
import com.evdabex.aliveecg.stethio.model.api.response.StethIORecordingResponse;
import com.evdabex.data.local.model.BloodSugarEntity;
import com.evdabex.data.local.model.CholesterolEntity;
import com.evdabex.data.local.model.CustomDrugEntity;
import com.evdabex.data.local.model.HealthDetailsProgressEntity;
import com.evdabex.data.local.model.MedicationAllergiesEntity;
import com.evdabex.data.local.model.MedicationsEntity;
import com.evdabex.data.local.model.SurgicalEntity;
import com.evdabex.data.models.ActivityEvent;
import com.evdabex.data.models.CancellationRequest;
import com.evdabex.data.models.CarePlanTask;
import com.evdabex.data.models.Caregiver;
import com.evdabex.data.models.DeviceApiResponse;
import com.evdabex.data.models.DrugPlan;
import com.evdabex.data.models.FamilyDiseaseHistoryResponse;
import com.evdabex.data.models.LockedDevicesResponse;
import com.evdabex.data.models.NagStatus;
import com.evdabex.data.models.PlanStatus;
import com.evdabex.data.models.purchase.UpgradePremiumRequest;
import com.evdabex.aliveecg.kardiav2.model.premium.PremiumPurchaseRequest;
import com.evdabex.data.models.Notes;
import com.evdabex.data.models.RecordingCount;
import com.evdabex.data.models.SendRecording;
import com.evdabex.data.models.SendReport;
import com.evdabex.data.models.Symptoms;
import com.evdabex.data.models.UserId;
import com.evdabex.data.models.UserSettings;
import com.evdabex.data.models.WebViewData;
import com.evdabex.data.models.codeinfo.CodeInformation;
import com.evdabex.data.models.fcm.PromoRegistrationRequest;
import com.evdabex.data.models.fcm.PromoRegistrationResponse;
import com.evdabex.data.models.streak.StreakResponse;
import com.google.gson.JsonObject;

import app.model.Device;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The Kardia v1 service, installed at ServerUrls.getKardiaV1Url. Result-wrapped calls deliver
 * failures as values; the others reach onError, with non-2xx replies as HttpException.
 */
public interface IKardiaWebApp {
    @GET("users/{userid}/medications")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<List<MedicationsEntity>> getMedications(@Header("Authorization") String authorization, @Path("userid") String userId);

    @POST("users/{userid}/medications")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<List<MedicationsEntity>> postMedications(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<MedicationsEntity> medications);

    @POST("users/{userid}/medications")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Single<Result<List<MedicationsEntity>>> postMedicationsSingle(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<MedicationsEntity> medications);

    @GET("users/{userid}/drug_plans")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<DrugPlan>>> getDrugPlans(@Header("Authorization") String authorization, @Path("userid") String userId);

    @GET("users/{userid}/drug_plans")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<DrugPlan>>> getDrugPlans(@Header("Authorization") String authorization, @Path("userid") String userId, @Query("startToken") String startToken);

    @POST("users/{userid}/drug_plans")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<DrugPlan>> postDrugPlans(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<DrugPlan> drugPlans);

    @POST("users/{userid}/symptoms")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<Symptoms>> postSymptomsRecord(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<Symptoms> symptoms);

    @GET("users/{userid}/symptoms")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<Symptoms>>> getSymptomsRecords(@Header("Authorization") String authorization, @Path("userid") String userId, @Query("pageLimit") int pageLimit, @Query("startToken") String startToken, @Query("startDate") String startDate, @Query("endDate") String endDate);

    @POST("users/{userid}/notes")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<Notes>> postNotesRecord(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<Notes> notes);

    @GET("users/{userid}/notes")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<Notes>>> getNotesRecords(@Header("Authorization") String authorization, @Path("userid") String userId, @Query("pageLimit") int pageLimit, @Query("startToken") String startToken, @Query("startDate") String startDate, @Query("endDate") String endDate);

    @POST("users/{userid}/activities")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<ActivityEvent>> postActivitiesRecord(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<ActivityEvent> activityEvents);

    @GET("users/{userid}/activities")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<ActivityEvent>>> getActivitiesRecords(@Header("Authorization") String authorization, @Path("userid") String userId, @Query("pageLimit") int pageLimit, @Query("startToken") String startToken, @Query("startDate") String startDate, @Query("endDate") String endDate);

    @POST("users/{userid}/medication_allergies")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<MedicationAllergiesEntity>> postMedicationAllergies(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<MedicationAllergiesEntity> medicationAllergies);

    @GET("users/{userid}/medication_allergies")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<MedicationAllergiesEntity>>> getMedicationAllergies(@Header("Authorization") String authorization, @Path("userid") String userId);

    @POST("users/{userid}/health_details_progress")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<HealthDetailsProgressEntity> postHealthDetailProgressData(@Header("Authorization") String authorization, @Path("userid") String userId, @Body HealthDetailsProgressEntity healthDetailsProgress);

    @GET("users/{userid}/family_disease_history")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Single<Result<FamilyDiseaseHistoryResponse>> getFamilyHistoryDiseaseHistory(@Header("Authorization") String authorization, @Path("userid") String userId);

    @POST("users/{userid}/family_disease_history")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Single<Result<FamilyDiseaseHistoryResponse>> postFamilyHistoryDiseaseHistory(@Header("Authorization") String authorization, @Path("userid") String userId, @Body FamilyDiseaseHistoryResponse familyDiseaseHistory);

    @GET("users/{userid}/health_details_progress")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<HealthDetailsProgressEntity> getHealthDetailProgressData(@Header("Authorization") String authorization, @Path("userid") String userId);

    @POST("users/{userid}/care_plan")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<CarePlanTask>> postCarePlan(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<CarePlanTask> carePlanTasks);

    @GET("users/{userid}/care_plan")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<CarePlanTask>>> getCarePlan(@Header("Authorization") String authorization, @Path("userid") String userId);

    @PUT("users/{userid}/care_plan")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<CarePlanTask>> putCarePlan(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<CarePlanTask> carePlanTasks);

    @GET("users/{userid}/custom_drugs")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<CustomDrugEntity>> getCustomDrugs(@Header("Authorization") String authorization, @Path("userid") String userId);

    @POST("users/{userid}/surgical_history")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<SurgicalEntity>> postSurgicalHistory(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<SurgicalEntity> surgicalEntities);

    @PUT("users/{userid}/surgical_history")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<SurgicalEntity>> putSurgicalHistory(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<SurgicalEntity> surgicalEntities);

    @GET("users/{userid}/surgical_history")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<SurgicalEntity>>> getSurgicalHistory(@Header("Authorization") String authorization, @Path("userid") String userId, @Query("pageLimit") int pageLimit);

    @POST("users/{userid}/cholesterol")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<CholesterolEntity>> postCholesterol(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<CholesterolEntity> cholesterolData);

    @GET("users/{userid}/cholesterol")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<CholesterolEntity>>> getCholesterol(@Header("Authorization") String authorization, @Path("userid") String userId);

    @POST("users/{userid}/blood_sugar")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<BloodSugarEntity>> postBloodSugars(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<BloodSugarEntity> bloodSugars);

    @GET("users/{userid}/blood_sugar")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<BloodSugarEntity>>> getBloodSugars(@Header("Authorization") String authorization, @Path("userid") String userId);

    @POST("users/{userid}/devices")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<DeviceApiResponse> postUserPairedDevices(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<Device> devices);

    @GET("users/{userid}/devices")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<Device>> getUserPairedDevices(@Header("Authorization") String authorization, @Path("userid") String userId);

    @PUT("users/{userid}/devices/{deviceid}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Device> updateUserPairedDevices(@Header("Authorization") String authorization, @Path("userid") String userId, @Path("deviceid") String deviceId, @Body Device device);

    @POST("users/{userid}/caregivers/send_recording")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<Void>> postCaregiversSendRecording(@Header("Authorization") String authorization, @Path("userid") String userId, @Body SendRecording sendRecording);

    @POST("users/{userid}/caregivers/send_report")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<Void>> postCaregiversSendReport(@Header("Authorization") String authorization, @Path("userid") String userId, @Body SendReport sendReport);

    @GET("users/{userid}/caregivers")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<Caregiver>>> getCaregivers(@Header("Authorization") String authorization, @Path("userid") String userId);

    @PUT("users/{userid}/caregivers")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<Caregiver>> putCaregivers(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<Caregiver> caregivers);

    @POST("users/{userid}/caregivers")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<Caregiver>> postCaregivers(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<Caregiver> caregivers);

    @POST("users/{userid}/settings")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<UserSettings>> postUserSettings(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<UserSettings> userSettings);

    @GET("users/{userid}/settings")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<UserSettings>> getUserSettingsList(@Header("Authorization") String authorization, @Path("userid") String userId);

    @GET("users/{userid}/recordings/count")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<RecordingCount>> getUserRecordingCount(@Header("Authorization") String authorization, @Path("userid") String userId);

    @GET("recordings/summary")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Single<JsonObject> getRecordSummary(@Header("Authorization") String authorization, @Query("startDate") String startDate, @Query("endDate") String endDate);

    @GET("users/{userid}/nags")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<NagStatus>>> getUserNagStatus(@Header("Authorization") String authorization, @Path("userid") String userId);

    @PUT("users/{userid}/nags")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<NagStatus>>> updateUserNagStatus(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<String> nagStatus);

    @GET("users/{userid}/stethio/config")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<StethIoConfigResponse> getStethIoConfig(@Header("Authorization") String authorization, @Path("userid") String userId);

    @GET
    Call<DownloadFileResponse> downloadAudioFile(@Header("Authorization") String authorization, @Url String downloadUrl);

    @Multipart
    @POST("stethio/audio")
    Call<StethIOAudio> uploadStethIOAudio(@Header("Authorization") String authorization, @Part MultipartBody.Part metadata, @Part MultipartBody.Part upload);

    @Multipart
    @POST("pdf/encrypt")
    Single<ResponseBody> encryptPdfDoc(@Header("Authorization") String authorization, @Part MultipartBody.Part password, @Part MultipartBody.Part file);

    @POST("stethio/recordings")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<StethIORecordingResponse> submitRecording(@Header("Authorization") String authorization, @Body RecordingRequest request);

    @PUT("stethio/recordings/{id}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<StethIORecordingResponse> updateRecording(@Header("Authorization") String authorization, @Path("id") String id, @Body RecordingRequest request);

    @DELETE("stethio/recordings/{id}")
    Call<ResponseBody> deleteRecording(@Header("Authorization") String authorization, @Path("id") String id);

    @GET("stethio/overread_orders")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<List<StethIoOverReadOrder>> getStethIoOverReadOrders(@Header("Authorization") String authorization);

    @POST("stethio/overread_orders")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<StethIoOverReadOrder> placeStethIoOverReadOrder(@Header("Authorization") String authorization, @Body Map<String, Object> params);

    @GET("users/{userid}/stethio/recordings")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<List<RecordingListResponse>> getStethIORecordings(@Header("Authorization") String authorization, @Path("userid") String userId);

    @GET("locked_devices")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<LockedDevicesResponse>> getLockedDevices(@Header("Authorization") String authorization);

    @POST("cancellation")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<WebViewData> getDataForCancellation(@Header("Authorization") String authorization, @Body CancellationRequest request);

    @GET("users/{userid}/streak")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<StreakResponse> getStreak(@Header("Authorization") String authorization, @Path("userid") String userId);

    @POST("promos")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<PromoRegistrationResponse> registerPromo(@Header("Authorization") String authorization, @Body PromoRegistrationRequest request);

    @POST("recordings/{recordingid}/telekardia")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Single<Result<Void>> postRecordingToTK(@Header("Authorization") String authorization, @Path("recordingid") String recordingId, @Query("tokenUrl") String tokenUrl);

    @GET("users/{userid}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<UserId>> getUserProfile(@Header("Authorization") String authorization, @Path("userid") String userId);

    @GET("users/{userid}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<UserId> getUserProfileByCall(@Header("Authorization") String authorization, @Path("userid") String userId);

    @DELETE("users/{userid}")
    Single<Response<ResponseBody>> deleteUserAccount(@Header("Authorization") String authorization, @Path("userid") String userId);

    @GET("codes/{code}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<CodeInformation> getKardiaProCodeInfo(@Header("Authorization") String authorization, @Path("code") String code);

    @POST("codes/redeem")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<PlanStatus> redeemKardiaCardCode(@Header("Authorization") String authorization, @Body String body);

    @GET("consumer/jwt")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<WebViewData> getConsumerJwt(@Header("Authorization") String authorization);

    @POST("plan/cancel_connection")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Single<PlanStatus> cancelConnection(@Header("Authorization") String authorization);

    @POST("plan/cancel_premium")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Single<PlanStatus> cancelPremium(@Header("Authorization") String authorization);

    @POST("plan/purchase")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<PlanStatus> purchaseKC(@Header("Authorization") String authorization, @Body PremiumPurchaseRequest request);

    @POST("plan/upgrade")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<PlanStatus> upgradePremium(@Header("Authorization") String authorization, @Body UpgradePremiumRequest request);
}
