package api

import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.sync.ServerUrls
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Builds the questionnaire's service on the current server and user, over the app's shared HTTP
 * client, whose interceptors add the stored auth token.
 */
object ApiClient {
    fun getService(): QuestionnaireService = Retrofit.Builder()
        .baseUrl(ServerUrls.getUserApiUrl() + "/")
        .client(WebAppService.getInstance().httpClient())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(AliveECGApp.getGson()))
        .build()
        .create(QuestionnaireService::class.java)
}
