/*
 * ApiCallback extension that returns the list of TCDrug records for a given token.
 */
package app.attrs;

import com.evdabex.telekardia.models.network.intake.TCDrug;

import java.util.List;

public interface DrugListener extends ApiCallback {
    List<TCDrug> fetchDrugs(String token);
}
