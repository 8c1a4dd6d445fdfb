/*
 * Lets a host start activities for results and supply its LifecycleOwner.
 */
package app.prompt;

import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;

public interface ResultLauncherHost {
    void startActivityForResult2(Intent intent, int requestCode);
    LifecycleOwner getLifecycleOwner();
}
