/*
 * Keeps one pagination start token in the default app preferences under the key passed in, so
 * paging can resume from the last saved position. Reads happen when requested, writes use
 * commit(), and saveContinuationToken overwrites the stored token only when a page carried one.
 */
package app.webapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdabex.aliveecg.AppPreferencesActivity;

import analytics.Optional2;
import logging.Logger2;
import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Responsible for storing and restoring the "startToken" used in paginated APIs
 */
public class StartTokenStore {

    private final Context context;
    private final String prefKey;

    public StartTokenStore(String prefsKey, Context context) {
        this.prefKey = prefsKey;
        // Keeping the application context avoids holding on to a shorter-lived one passed in.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences getPreferences() {
        return AppPreferencesActivity.getDefaultPrefsForContext(context);
    }

    private Publisher<Optional2<String>> readStartToken() throws Exception {
        String token = getSavedToken();
        if (token == null) {
            Logger2.warn("No saved startToken for pref key '%s'", this.prefKey);
        }
        // A missing token is still emitted, wrapped with a null value, so the stream yields
        // exactly one item.
        return Flowable.just(new Optional2<>(token));
    }

    public void clearToken() {
        getPreferences().edit().remove(this.prefKey).commit();
    }

    public Single<Optional2<String>> getStartToken() {
        // defer re-reads the preferences on each subscription, and with exactly one item emitted,
        // singleOrError succeeds unless the read throws.
        return Flowable
                .defer(this::readStartToken)
                .singleOrError();
    }

    public String getSavedToken() {
        return getPreferences().getString(this.prefKey, null);
    }

    public void saveToken(String newStartToken) {
        getPreferences().edit().putString(this.prefKey, newStartToken).commit();
    }

    public void saveContinuationToken(Page<?> result) {
        Logger2.d("Saving token if exists for key: %s : %s", prefKey, result.continuationToken);
        if (result.continuationToken != null) {
            saveToken(result.continuationToken);
        }
    }
}
