/*
 * Binds one diary item to a home-screen card view, showing at most one appointment card and hiding
 * the row when the item has no appointment info.
 */
package appointments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.prompt.ResultLauncherHost
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import com.evdabex.aliveecg.kardiav2.model.diary.WelnoNiaDiaryItem
import com.evdabex.telekardia.customui.TKHomeScreenAllCardsView
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo

class WelnoNiaDiaryViewHolder(
    tkConsultationView: View,
    mainActivityViewModel: MainActivityViewModel?,
    diaryInterface: ResultLauncherHost
) : RecyclerView.ViewHolder(tkConsultationView) {

    private var cardsView: TKHomeScreenAllCardsView? = tkConsultationView.findViewById(ResourceIds.homeScreenAllCardsView)


    fun bind(
        appointment: WelnoNiaDiaryItem,
    ) {
        val appointmentInfo = appointment.appointmentInfo

        // Wraps the optional appointmentInfo in a list of zero or one entries; the card view gets
        // this list on every bind, even when it is empty, and the row is GONE when it is empty.
        val appointments: MutableList<ScheduledAppointmentInfo> = ArrayList()
        appointmentInfo?.let {
            appointments.add(appointmentInfo)
        }
        if (appointments.isEmpty()) {
            itemView.visibility = View.GONE
        } else {
            itemView.visibility = View.VISIBLE
        }
        cardsView?.populateCards(appointments, false)
    }


}
