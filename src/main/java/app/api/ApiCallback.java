package app.api;

import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;

/**
 * Receives the default result of a slot lock release. Failures go to onError.
 */
public interface ApiCallback extends GenericCallback<TeleKardiaApiDefaultResultInfo> {
}
