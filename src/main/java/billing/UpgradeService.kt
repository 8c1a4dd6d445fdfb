package billing

import app.webapp.WebAppService
import com.evdabex.data.models.PlanStatus
import com.evdabex.data.models.purchase.UpgradePremiumRequest
import retrofit2.Call

object UpgradeService {
    fun upgradePremium(request: UpgradePremiumRequest): Call<PlanStatus> =
        WebAppService.getInstance().kardiaService().upgradePremium("RestController.autoAuthtoken", request)
}
