package app.database.dao;

import androidx.lifecycle.LiveData;

import com.evdabex.telekardia.models.entity.IntakeMoreHealthDetailsModel;

/**
 * Follows the same latest-row-only pattern as health details, keyed on mhd_time_stamp.
 */
public interface IntakeMoreHealthDetailsDao {
    void insert(IntakeMoreHealthDetailsModel intakeMoreHealthDetailsModel);

    // Deletes every entry except the most recent one.
    void clear();

    LiveData<IntakeMoreHealthDetailsModel> get();
}
