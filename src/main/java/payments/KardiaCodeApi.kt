/*
 * Builds Retrofit calls on the shared WebAppService's kardiaService without running them; callers
 * must execute or enqueue each Call.
 */
package payments

import app.webapp.WebAppService
import com.evdabex.data.models.PlanStatus
import com.evdabex.data.models.codeinfo.CodeInformation
import retrofit2.Call

object KardiaCodeApi {

    fun fetchCodeInfo(code: String): Call<CodeInformation> {
        // Both calls pass the same fixed token string as their first argument.
        return WebAppService.getInstance().kardiaService()
            .getKardiaProCodeInfo("RestController.autoAuthtoken", code)
    }

    fun redeemCode(code: String): Call<PlanStatus> {
        return WebAppService.getInstance().kardiaService()
            .redeemKardiaCardCode("RestController.autoAuthtoken", code)
    }

}
