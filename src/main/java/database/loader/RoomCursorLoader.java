/*
 * Loads a Cursor on a background thread for one of several named tables and keeps the latest
 * result until reset. onStartLoading hands back any cached cursor, and it forces a load when
 * nothing is cached or the content has changed. loadInBackground picks a query by tableName, fills
 * the cursor and attaches the shared content observer, so a data change starts another load.
 * deliverResult swaps the new cursor in and closes the old one, and onReset closes whatever is
 * cached. The database objects are looked up through a Hilt entry point on each query.
 */
package database.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.core.os.CancellationSignal;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import app.data.EcgCursorFactory;
import app.database.wrapper.AliveDaoFacade;
import dagger.hilt.android.EntryPointAccessors;
import logging.Logger2;

public class RoomCursorLoader extends AsyncTaskLoader<Cursor> {
    /**
     * Hilt entry point; the application component must provide both bindings for the lookups in
     * getComponent to succeed.
     */
    public interface DatabaseComponent {
        EcgCursorFactory getRepository();

        AliveDaoFacade dBRepository();
    }

    String tableName;
    /**
     * Used only by the ecg and events queries; the String constructor leaves it null.
     */
    Long recordId;
    /**
     * Used by the orders, PATIENT_RECORDS and filtered ECG queries; the Long constructor leaves it
     * null.
     */
    String filterValue;
    final Loader<Cursor>.ForceLoadContentObserver observer;
    Cursor cursor;
    /**
     * Set only while loadInBackground runs, and guarded by the loader's own lock because
     * cancelLoadInBackground reads it from another thread.
     */
    CancellationSignal loadTask;

    public RoomCursorLoader(Context context, String tableName, Long recordId) {
        super(context);
        this.observer = new ForceLoadContentObserver();
        this.tableName = tableName;
        this.recordId = recordId;
    }

    public RoomCursorLoader(Context context, String tableName, String filterValue) {
        super(context);
        this.observer = new ForceLoadContentObserver();
        this.tableName = tableName;
        this.filterValue = filterValue;
    }

    private AliveDaoFacade getDatabase() {
        return getComponent().dBRepository();
    }

    private EcgCursorFactory getRepository() {
        return getComponent().getRepository();
    }

    private DatabaseComponent getComponent() {
        return EntryPointAccessors.fromApplication(
                getContext().getApplicationContext(), DatabaseComponent.class);
    }


    @Override
    public void deliverResult(Cursor newCursor) {
        if (this.isReset()) {
            if (newCursor != null) {
                newCursor.close();
            }

        } else {
            // The cursor is cached even while the loader is stopped, so onStartLoading can hand it
            // over later.
            Cursor oldCursor = this.cursor;
            this.cursor = newCursor;
            if (this.isStarted()) {
                super.deliverResult(newCursor);
            }

            // The old cursor is closed only after delivery, and it is left open when
            // onStartLoading hands back the same cached cursor.
            if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
                oldCursor.close();
            }

        }
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        synchronized (this) {
            if (this.loadTask != null) {
                this.loadTask.cancel();
            }
        }
    }

    /**
     * A load that finishes after cancellation arrives here instead of in deliverResult, so its
     * cursor is closed rather than leaked.
     */
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public Cursor loadInBackground() {
        Logger2.d("RoomDB loadInBackground");
        Cursor cursor = null;
        synchronized (this) {
            this.loadTask = new CancellationSignal();
        }
        try {
            Logger2.d("RoomDB Loader");
            // An unmatched tableName leaves cursor null, so the loader delivers null.
            switch (this.tableName) {
                case "ecg":
                    Logger2.d("EcgRecord.TABLE_NAME");
                    cursor = getDatabase().queryByRowIdCursor(recordId);
                    break;
                case "events":
                    Logger2.d("EventRecord.TABLE_NAME");
                    cursor = getDatabase().queryByIdCursor(recordId);
                    break;
                case "bp_records":
                    Logger2.d("BloodPressureRecord.TABLE_NAME");
                    cursor = getDatabase().queryRecentCursor();
                    break;
                case "weight_records":
                    Logger2.d("WeightRecord.TABLE_NAME");
                    cursor = getDatabase().queryWeightsCursor();
                    break;
                case "orders":
                    Logger2.d("OverreadOrderRecord.TABLE_NAME");
                    cursor = getDatabase().queryOrderCursor(this.filterValue);
                    break;
                case "PATIENT_RECORDS":
                    Logger2.d("PATIENT_RECORDS.TABLE_NAME");
                    cursor = getDatabase().queryQueryCursor(this.filterValue);
                    break;
                case "ECG_RECORDS_WITH_ORDERS":
                    Logger2.d("ECG_RECORDS_WITH_ORDERS.TABLE_NAME");
                    cursor = getDatabase().queryFilterCursor("");
                    break;
                case "ECG_RECORDS_WITH_ORDERS_WITH_FILTERS":
                    Logger2.d("ECG_RECORDS_WITH_ORDERS_WITH_FILTERS.TABLE_NAME");
                    cursor = getRepository().getEcgsWithOrdersFilter(this.filterValue);
                    break;
            }

            if (cursor != null) {
                try {
                    // getCount makes the query run here on the background thread; if it or the
                    // observer registration throws, the cursor is closed before the exception is
                    // rethrown.
                    cursor.getCount();
                    cursor.registerContentObserver(this.observer);
                } catch (RuntimeException ex) {
                    cursor.close();
                    throw ex;
                }
            }

            return cursor;
        } finally {
            synchronized (this) {
                this.loadTask = null;
            }
        }
    }

    protected void onReset() {
        super.onReset();
        // Any pending load is cancelled first, then the cache is dropped so the next start runs a
        // fresh load.
        this.onStopLoading();
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
        }

        this.cursor = null;
    }

    protected void onStartLoading() {
        if (this.cursor != null) {
            this.deliverResult(this.cursor);
        }

        // For example, a first start with no cache forces a load, while a restart with a cached
        // cursor and no change only delivers that cursor again.
        if (this.takeContentChanged() || this.cursor == null) {
            this.forceLoad();
        }

    }

    protected void onStopLoading() {
        this.cancelLoad();
    }
}
