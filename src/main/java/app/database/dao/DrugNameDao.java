/*
 * Contract exposing the stored drug names as an observable list.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface DrugNameDao {
    LiveData<List<String>> getDrugNames();
}
