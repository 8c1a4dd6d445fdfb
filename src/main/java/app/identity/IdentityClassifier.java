/*
 * Declares an identity check over a double array. A factory returns the file-backed
 * implementation, and RunResult pairs a status code with the raw model output.
 */
package app.identity;

import android.content.Context;

import com.evdabex.neuralsuite.NeuralSuite;

public interface IdentityClassifier {
    public static IdentityClassifier create(Context context) {
        return new TensorflowIdentityClassifier(context);
    }

    RunResult identify(double[] inputArray);

    /**
     * The file-backed classifier returns status 1 when the model succeeds, 3 when it reports a
     * failure, and 2 with a null identityResult when no model file exists.
     */
    public class RunResult {
        public final int status;
        public final NeuralSuite.IdentityResult identityResult;

        public RunResult(int status, NeuralSuite.IdentityResult identityResult) {
            this.status = status;
            this.identityResult = identityResult;
        }

        @Override
        public String toString() {
            return "RunResult{" +
                    "status=" + status +
                    ", identityResult=" + identityResult +
                    '}';
        }
    }
}
