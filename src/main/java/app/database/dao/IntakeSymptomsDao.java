/*
 * Contract for symptom entries: insert, update, delete one by id or all, and observe the full
 * list.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import com.evdabex.telekardia.models.entity.IntakeSymptomsModel;

import java.util.List;

public interface IntakeSymptomsDao {
    void insert(IntakeSymptomsModel intakeSymptomsModel);

    void update(IntakeSymptomsModel intakeSymptomsModel);

    void clear();

    void deleteById(int id);

    LiveData<List<IntakeSymptomsModel>> getAll();
}
