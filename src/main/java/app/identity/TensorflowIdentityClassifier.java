/*
 * Runs the identity model stored as identity.tensorflow in the app's private files directory, and
 * wraps the outcome in a RunResult with a status code.
 */
package app.identity;

import android.content.Context;

import com.evdabex.neuralsuite.NeuralSuite;

import java.io.File;

import com.evdabex.telekardia.utils.AppUtils;
import logging.Logger2;

class TensorflowIdentityClassifier implements IdentityClassifier {
    private final Context appContext;

    TensorflowIdentityClassifier(Context appContext) {
        // Keeps the application-wide context rather than the caller's, so getFilesDir resolves to
        // the same directory on every call.
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public RunResult identify(double[] inputArray) {
        RunResult result;

        File urf = new File(appContext.getFilesDir(), "identity.tensorflow");
        // The file is checked on every call, so a model written later is picked up without
        // rebuilding the classifier.
        if (urf.exists()) {

            NeuralSuite.IdentityResult r = NeuralSuite.runIdentity(
                    AppUtils.toModelInput(inputArray), urf.getAbsolutePath());
            // A model status of 0 maps to 1 and any other status maps to 3; the raw result is kept
            // in both cases.
            if (r.status == 0) {
                result = new RunResult(1, r);
            } else {
                result = new RunResult(3, r);
            }
        } else {
            Logger2.log("No identity file found.  Still training?");
            result = new RunResult(2, null);
        }

        return result;
    }
}
