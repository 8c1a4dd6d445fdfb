package api

import com.evdabex.aliveecg.questionnaire.data.GoalData
import com.evdabex.aliveecg.questionnaire.data.PhysicianData
import com.evdabex.aliveecg.questionnaire.data.QuestionnaireRootData
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The signed-in user's part of the web API that the questionnaire reads and writes, relative to
 * the user's URL (ServerUrls.getUserApiUrl). The auth token is filled in by RestController.
 */
interface QuestionnaireService {
    @GET("status")
    @Headers("Authorization: RestController.autoAuthtoken")
    fun getKardiaStatus(): Call<String>

    @GET("questionnaire")
    @Headers("Authorization: RestController.autoAuthtoken")
    fun getHealthData(): Call<QuestionnaireRootData>

    @POST("questionnaire/personal_goals")
    @Headers("Authorization: RestController.autoAuthtoken")
    fun postGoals(@Body goals: List<GoalData>, @Query("userId") userId: String): Call<ResponseBody>

    @POST("questionnaire/heart_health")
    @Headers("Authorization: RestController.autoAuthtoken")
    fun postHeartHealth(@Body entries: List<GoalData>, @Query("userId") userId: String): Call<ResponseBody>

    @GET("care_providers")
    @Headers("Authorization: RestController.autoAuthtoken")
    fun getPhysicians(): Call<List<PhysicianData>>

    @POST("care_providers")
    @Headers("Authorization: RestController.autoAuthtoken")
    fun postPhysician(@Body physicians: List<PhysicianData>, @Query("userId") userId: String): Call<ResponseBody>

    @DELETE("care_providers/{id}")
    @Headers("Authorization: RestController.autoAuthtoken")
    fun deletePhysician(@Path("id") id: Int): Call<ResponseBody>
}
