// Stand-in for Google Fit (play-services-fitness, not served): subscriptions that let Google Fit
// record a data type in the background; the stand-in keeps the subscribed types.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class RecordingClient {

    private final Set<DataType> subscriptions = new HashSet<>();

    RecordingClient() {
    }

    public synchronized Task<Void> subscribe(DataType dataType) {
        subscriptions.add(dataType);
        return Tasks.forResult(null);
    }
}
