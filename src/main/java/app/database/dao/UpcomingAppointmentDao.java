/*
 * Contract for saving an upcoming appointment and observing the next appointment's date and time
 * as strings.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import com.evdabex.telekardia.models.entity.UpcomingAppointmentModel;

public interface UpcomingAppointmentDao {
    void insert(UpcomingAppointmentModel upcomingAppointmentModel);

    LiveData<String> getNextAppointmentDate();

    LiveData<String> getNextAppointmentTime();
}
