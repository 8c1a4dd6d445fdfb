package sdk.ekg.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

class DataStoreHolder(context: Context) {

    companion object {
        /**
         * The name is fixed, so every holder uses the same preferences file, through this one
         * delegate and so one DataStore for the process.
         */
        private val dataStoreName = "kiwi_data_store"
        val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
            dataStoreName
        )
    }
    val dataStore = context.dataStore
}
