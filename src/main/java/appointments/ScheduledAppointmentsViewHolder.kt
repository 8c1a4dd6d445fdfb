/*
 * Hosts a home-screen card view that mirrors the scheduled appointments held by the main activity
 * view model, rather than data handed in at bind time. The constructor registers an observer that
 * routes each new list through onAppointmentsChanged to showAppointments, which fills the cards
 * and hides the whole row when there are none.
 */
package appointments

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.prompt.ResultLauncherHost
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import com.evdabex.telekardia.customui.TKHomeScreenAllCardsView
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo
import sdk.ekg.repository.observeWhileAttached

class ScheduledAppointmentsViewHolder(
    tkConsultationView: View,
    mainActivityViewModel: MainActivityViewModel?,
    diaryInterface: ResultLauncherHost
) : RecyclerView.ViewHolder(tkConsultationView) {

    private var cardsView: TKHomeScreenAllCardsView? = null

    init {
        // Every holder observes with the host's lifecycle owner, but only while its view is
        // attached to the window.
        val observer = Observer<List<ScheduledAppointmentInfo>?> {
            onAppointmentsChanged(this, it)
        }
        // With no view model, nothing is observed and the row keeps the visibility its layout
        // gives it.
        mainActivityViewModel?.scheduledAppointments?.let {
            tkConsultationView.observeWhileAttached(it, diaryInterface.getLifecycleOwner(), observer)
        }

        cardsView = tkConsultationView.findViewById(ResourceIds.homeScreenAllCardsView)
    }

    private fun showAppointments(appointments: List<ScheduledAppointmentInfo>?) {
        if (!appointments.isNullOrEmpty()) {
            itemView.visibility = View.VISIBLE
            cardsView?.populateCards(appointments, true)
        } else {
            // Null and empty lists both clear the cards and collapse the row to GONE, so it takes
            // no space.
            cardsView?.populateCards(ArrayList(), true)
            itemView.visibility = View.GONE
        }
    }

    companion object {
        private fun onAppointmentsChanged(holder: ScheduledAppointmentsViewHolder, appointments: List<ScheduledAppointmentInfo>?) {
            holder.showAppointments(appointments)
        }
    }
}
