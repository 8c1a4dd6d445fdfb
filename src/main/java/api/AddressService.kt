package api

import app.webapp.WebAppService
import com.evdabex.aliveecg.UserProfile.MailingAddress
import retrofit2.Call

object AddressService {
    fun verifyAddress(address: MailingAddress): Call<MailingAddress?> =
        WebAppService.getInstance().humanService().verifyAddress("RestController.autoAuthtoken", address)
}
