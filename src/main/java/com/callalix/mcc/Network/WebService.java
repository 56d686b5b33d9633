/*
 * Declares the app's REST endpoints as Retrofit methods that WebServiceFactory.createService turns
 * into a working implementation, each returning a Call the caller executes or enqueues. Most
 * endpoints post a JSON request object and get back a WebResponse wrapper, with lists wrapped
 * again in WebResponseList. Uploads, PDF report e-mails and the place lookup return a raw
 * ResponseBody instead. Every method except login and getPlaceId sends the access token as the
 * Authorization header value.
 */
package com.callalix.mcc.Network;

import com.callalix.mcc.Models.AccessoryItem;
import com.callalix.mcc.Models.Task;
import com.callalix.mcc.Models.TaskActivity;
import com.callalix.mcc.Models.User;
import com.callalix.mcc.Models.Vehicle;
import com.callalix.mcc.Network.Entities.Request.AgreementSearchForSignRequest;
import com.callalix.mcc.Network.Entities.Request.AssignDeliveryToDriverInput;
import com.callalix.mcc.Network.Entities.Request.AttendenceStatus;
import com.callalix.mcc.Network.Entities.Request.CreateTaskActivityRequest;
import com.callalix.mcc.Network.Entities.Request.GetDriverTaskActivitiesRequest;
import com.callalix.mcc.Network.Entities.Request.GetMobileAppUsersByAgreementLocationInput;
import com.callalix.mcc.Network.Entities.Request.IdInput;
import com.callalix.mcc.Network.Entities.Request.LoginRequest;
import com.callalix.mcc.Network.Entities.Request.SaveMovementRequest;
import com.callalix.mcc.Network.Entities.Request.TaskSearchRequest;
import com.callalix.mcc.Network.Entities.Request.UpdateTokenRequest;
import com.callalix.mcc.Network.Entities.Request.ValidateOperationRequest;
import com.callalix.mcc.Network.Entities.Request.VehicleSearchRequest;
import com.callalix.mcc.Network.Entities.Response.AgreementPdfDetailsResponse;
import com.callalix.mcc.Network.Entities.Response.FirebaseAuthResponse;
import com.callalix.mcc.Network.Entities.Response.LoginResponse;
import com.callalix.mcc.Network.Entities.Response.PendingDeliveryOutput;
import com.callalix.mcc.Network.Entities.Response.PendingESignatureOutput;
import com.callalix.mcc.Network.Entities.Response.SaveMovementResponse;
import com.callalix.mcc.Network.Entities.Response.SyncResponse;
import com.callalix.mcc.Network.Entities.Response.ValidateOperationResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WebService {

    /**
     * A GET with no body, so the JSON Content-Type header only labels the request; the checklist
     * comes back as a WebResponseList of AccessoryItem.
     */
    @Headers("Content-Type: application/json")
    @GET("api/Movement/DefaultCheckList")
    Call<WebResponse<WebResponseList<AccessoryItem>>> getAccessoryItems(@Header("Authorization")String header);


    /**
     * The whole VehicleSearchRequest is serialized as the JSON body, whatever the parameter name
     * suggests, and matches come back as a list of Vehicle.
     */
    @Headers("Content-Type: application/json")
    @POST("api/Vehicle/SearchVehicle")
    Call<WebResponse<WebResponseList<Vehicle>>> searchVehicle(@Body VehicleSearchRequest vehicleNo, @Header("Authorization")String header);


    /**
     * Posts the operation to check and returns the server's verdict as a
     * ValidateOperationResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("api/Movement/ValidateOperation")
    Call<WebResponse<ValidateOperationResponse>> validateOperation(@Body ValidateOperationRequest requestBody, @Header("Authorization")String header);


    @Headers("Content-Type: application/json")
    @POST("api/Movement/SaveMovement")
    Call<WebResponse<SaveMovementResponse>> saveMovement(@Body SaveMovementRequest movement, @Header("Authorization")String header);


    /**
     * Declared with the raw WebResponse type, so no result model is bound, and the POST carries no
     * request body.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/attendance/GetCurrentAttendanceStatus")
    Call<WebResponse> getCurrentAttendanceStatus(@Header("Authorization")String header);

    /**
     * Posts an AttendenceStatus; like the status query, the reply is an untyped WebResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/attendance/MarkAttendance")
    Call<WebResponse> setAttendence(@Body AttendenceStatus status, @Header("Authorization")String header);


    /**
     * The only call here besides getPlaceId that sends no Authorization header; the LoginRequest
     * is posted as JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("api/Account")
    Call<WebResponse<LoginResponse>> login(@Body LoginRequest request);

    /**
     * Multipart request, so the JSON Content-Type used elsewhere is absent; guid is sent as its
     * own named part, and the unnamed file part must be a MultipartBody.Part that already carries
     * its form field name. The caller must close the returned ResponseBody.
     */
    @Multipart
    @POST("api/fileupload/SaveMovement")
    Call<ResponseBody> uploadFile(@Part("guid") RequestBody guid, @Part MultipartBody.Part file, @Header("Authorization") String header);

    /**
     * Filters come from GetDriverTaskActivitiesRequest; the result is a list of TaskActivity.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/taskActivity/GetDriverTaskActivities")
    Call<WebResponse<WebResponseList<TaskActivity>>> GetDriverTaskActivities(@Body GetDriverTaskActivitiesRequest getRequest, @Header("Authorization")String header);

    /**
     * Sends the full TaskActivity and receives the server's copy of it back.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/taskActivity/StartTaskActivity")
    Call<WebResponse<TaskActivity>> StartTaskActivity(@Body TaskActivity taskActivity, @Header("Authorization")String header);

    /**
     * The server replies with a Long inside WebResponse rather than a TaskActivity model.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/taskActivity/CreateTaskActivityForMobileUser")
    Call<WebResponse<Long>> CreateTaskActivity(@Body CreateTaskActivityRequest taskActivity, @Header("Authorization")String header);

    /**
     * Mirrors StartTaskActivity: the whole TaskActivity goes up and the updated one comes back.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/taskActivity/FinishTaskActivity")
    Call<WebResponse<TaskActivity>> FinishTaskActivity(@Body TaskActivity taskActivity, @Header("Authorization")String header);

    /**
     * Searches with the criteria in TaskSearchRequest, while GetTasksForDriver below takes no
     * criteria.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/taskName/SearchTasksForDriver")
    Call<WebResponse<WebResponseList<Task>>> SearchTasksForDriver(@Body TaskSearchRequest request, @Header("Authorization")String header);

    @Headers("Content-Type: application/json")
    @POST("api/services/app/taskName/GetTasksForDriver")
    Call<WebResponse<WebResponseList<Task>>> GetTasksForDriver(@Body Object empty, @Header("Authorization")String header);

    /**
     * The task activity's id is wrapped in IdInput and posted as the JSON body.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/taskActivity/GetTaskActivity")
    Call<WebResponse<TaskActivity>> GetTaskActivity(@Body IdInput tid, @Header("Authorization") String header);

    /**
     * Takes the same AssignDeliveryToDriverInput as pickDeliveryByDriver; only the endpoint
     * differs.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/ESignature/AssignDeliveryToDriver")
    Call<WebResponse> assignDeliveryToDriver(@Body AssignDeliveryToDriverInput input, @Header("Authorization")String header);

    /**
     * Same input type as assignDeliveryToDriver, posted to the pick endpoint, with an untyped
     * WebResponse reply.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/ESignature/PickDeliveryByDriver")
    Call<WebResponse> pickDeliveryByDriver(@Body AssignDeliveryToDriverInput input, @Header("Authorization")String header);

    /**
     * The id is inserted into the URL path and percent-encoded by Retrofit; the path is outside
     * api/ and the reply is a raw ResponseBody the caller must close.
     */
    @GET("PdfReport/EmailCheckCard/{id}")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> emailCheckCard(@Path("id") String id, @Header("Authorization")String header);

    /**
     * Same shape as emailCheckCard, on the new-marks report path.
     */
    @GET("PdfReport/EmailCheckCardForNewMarks/{id}")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> emailCheckCardForNewMarks(@Path("id") String id, @Header("Authorization")String header);


    /**
     * GET that returns every sync item in one SyncResponse.
     */
    @GET("api/Sync/Data")
    @Headers("Content-Type: application/json")
    Call<WebResponse<SyncResponse>> getSyncItems(@Header("Authorization")String header);

    /**
     * Shares its input type with SearchMobileAppUsers; results are User lists.
     */
    @POST("api/services/app/CommonLookup/GetMobileAppUsersByAgreementLocation")
    @Headers("Content-Type: application/json")
    Call<WebResponse<WebResponseList<User>>> GetMobileAppUsersByAgreementLocation(@Body GetMobileAppUsersByAgreementLocationInput getRequest, @Header("Authorization")String header);

    /**
     * An absolute URL, so Retrofit sends this request to that host instead of the base URL;
     * location, radius and key are appended as query parameters.
     */
    @GET("https://maps.googleapis.com/maps/api/place/nearbysearch/json?")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> getPlaceId(@Query("location")String location,
                                        @Query("radius")String radius, @Query("key")String key);

    /// Remove the device token registered for a mobile user
    /// @param staffCode identifies the mobile user
    /// @param header define access token
    @Headers("Content-Type: application/json")
    @POST("api/services/app/commonLookup/RemoveDeviceToken")
    Call<WebResponse> logout(@Query("staffCode")String staffCode, @Header("Authorization")String header);

    /**
     * Posts an AgreementSearchForSignRequest and gets one AgreementPdfDetailsResponse back.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/signedAgreement/GetAgreementForSignature")
    Call<WebResponse<AgreementPdfDetailsResponse>> getAgreementForSignature(@Body AgreementSearchForSignRequest request, @Header("Authorization")String header);

    /**
     * The response model from getAgreementForSignature is reused as the request body here.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/signedAgreement/SaveSignature")
    Call<WebResponse> saveSignatures(@Body AgreementPdfDetailsResponse agreementDetails, @Header("Authorization")String header);

    /**
     * Takes only the Authorization header and returns a FirebaseAuthResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/firebaseAuth/GetToken")
    Call<WebResponse<FirebaseAuthResponse>> getAccessToken(@Header("Authorization")String header);

    /**
     * No request body; the list is chosen by the server from the Authorization header alone.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/signedAgreement/getPendingDeliveriesForMobile")
    Call<WebResponse<WebResponseList<PendingDeliveryOutput>>> getPendingDeliveriesForMobile(@Header("Authorization")String header);

    /**
     * Fetches a single PendingDeliveryOutput by the id wrapped in IdInput.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/signedAgreement/GetPendingDeliveryById")
    Call<WebResponse<PendingDeliveryOutput>> getPendingDeliveryById(@Body IdInput input, @Header("Authorization")String header);

    /**
     * Like the pending deliveries call: no body, list returned.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/ESignature/GetPendingSignaturesForMobile")
    Call<WebResponse<WebResponseList<PendingESignatureOutput>>> getPendingESignaturesForMobile(@Header("Authorization")String header);

    /**
     * Single-item counterpart of getPendingESignaturesForMobile, keyed by IdInput.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/signedAgreement/GetPendingESignaturesById")
    Call<WebResponse<PendingESignatureOutput>> getPendingESignaturesById(@Body IdInput id, @Header("Authorization")String header);

    /**
     * Uses the same input type as GetMobileAppUsersByAgreementLocation but a different endpoint.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/CommonLookup/SearchMobileAppUsers")
    Call<WebResponse<WebResponseList<User>>> SearchMobileAppUsers(@Body GetMobileAppUsersByAgreementLocationInput getRequest, @Header("Authorization")String header);


    /**
     * The reply is typed WebResponse<Object>, so its result is left as whatever Gson builds from
     * the JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/userLogin/UpdateDeviceToken")
    Call<WebResponse<Object>> updateDeviceToken(@Body UpdateTokenRequest request, @Header("Authorization")String header);

    /**
     * Uses the same request type as getAgreementForSignature but returns a list of matches.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/signedAgreement/SearchAgreementByNo")
    Call<WebResponse<WebResponseList<AgreementPdfDetailsResponse>>> searchAgreementForSignature(@Body AgreementSearchForSignRequest request, @Header("Authorization")String header);

    /**
     * Posts the same AgreementSearchForSignRequest; the reply is an untyped WebResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("api/services/app/signedAgreement/CompleteSignatureProcess")
    Call<WebResponse> completeSignatureProcess(@Body AgreementSearchForSignRequest request, @Header("Authorization")String header);
}
