package app.database.dao;

import androidx.lifecycle.LiveData;

import com.evdabex.telekardia.models.entity.IntakeHealthDetailsModel;

/**
 * Health-details snapshots ordered by timestamp; readers get only the newest.
 */
public interface IntakeHealthDetailsDao {
    void insert(IntakeHealthDetailsModel intakeHealthDetailsModel);

    // Deletes every entry except the most recent one.
    void clear();

    LiveData<IntakeHealthDetailsModel> get();
}
