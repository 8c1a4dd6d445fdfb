/*
 * Contract for saving appointment notes and observing every stored note as a live-updating list.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import com.evdabex.telekardia.models.entity.AppointmentNotesModel;

import java.util.List;

public interface AppointmentNotesDao {
    void insert(AppointmentNotesModel appointmentNotes);

    LiveData<List<AppointmentNotesModel>> getAll();
}
