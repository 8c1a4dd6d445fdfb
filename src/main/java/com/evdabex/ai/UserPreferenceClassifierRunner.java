/*
 * Runner that chooses its classifier type on each call. The recording_classifier preference is
 * consulted only when BooleanConstants.DISABLED is true; otherwise the type comes from
 * UserProfile.isKaiV2(), which gives KardiaAI v2 when true and v1 when false. The type is
 * recomputed in createClassifier, buildResult and versionLabel without caching. Results keep their
 * probability only for v2, and the version label is KAIv1, KAIv2, or null for AlgSuite.
 */
package com.evdabex.ai;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.BooleanConstants;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.kardia_ai.Classifier;
import com.evdabex.kardia_ai.ClassifierResult;

public class UserPreferenceClassifierRunner extends AbstractClassifierRunner {

    private Context appContext;

    public UserPreferenceClassifierRunner(Context context) {
        this.appContext = context.getApplicationContext();
    }

    ////////  Config  ////////////////////////////////////////////////////

    private enum ClassifierType {
        ALG_SUITE(() -> createAlgSuite()),
        KARDIA_AI_v1(() -> createKardiaV1()),
        KARDIA_AI_v2(Classifier::new);

        private functions.Producer<Classifier> factory;

        ClassifierType(functions.Producer<Classifier> factory) {
            this.factory = factory;
        }
        public Classifier create() {
            return factory.call();
        }

        /**
         * The second AlgSuite argument comes from the noise_detector preference, which defaults to
         * true and is read again each time a classifier is built.
         */
        private static Classifier createAlgSuite() {
            return new Classifier(true, AppPreferencesActivity.getDefaultPrefs().getBoolean("noise_detector", true));
        }

        private static Classifier createKardiaV1() {
            return new Classifier(false, true);
        }
    }

    private ClassifierType currentClassifierType() {
        // When the flag is false the preference is ignored entirely; "Default" and unknown names
        // go to the same user-profile default.
        if (BooleanConstants.DISABLED) {
            String classifierName = PreferenceManager.getDefaultSharedPreferences(this.appContext).getString("recording_classifier", "Default");
            if ("AlgSuite".equals(classifierName)) {
                return ClassifierType.ALG_SUITE;
            } else if ("KardiaAI v2".equals(classifierName)) {
                return ClassifierType.KARDIA_AI_v2;
            } else if ("KardiaAI v1".equals(classifierName)) {
                return ClassifierType.KARDIA_AI_v1;
            } else {
                return defaultClassifierType();
            }
        }
        return defaultClassifierType();
    }


    private ClassifierType defaultClassifierType() {
        // Example: with isKaiV2() true the default is v2, so buildResult keeps the probability;
        // with false it is v1 and the probability is set to null.
        if (UserProfile.isKaiV2()) {
            return ClassifierType.KARDIA_AI_v2;
        }
        return ClassifierType.KARDIA_AI_v1;
    }

    ////////  Overrides  ///////////////////////////////////////////////////////////////////////

    @Override
    protected Classifier createClassifier() {
        return currentClassifierType().create();
    }

    /**
     * Removes the probability unless the KardiaAI v2 classifier is used, and sets the version label.
     */
    @Override
    protected RunResult buildResult(ClassifierResult result, int sampleCount) {
        RunResult runResult = super.buildResult(result, sampleCount);
        if (currentClassifierType() != ClassifierType.KARDIA_AI_v2) {
            runResult.data.getResult().setProbability(null);
        }
        runResult.data.getResult().setVersionLabel(versionLabel());
        return runResult;
    }

    @Override
    protected String versionLabel() {
        switch (currentClassifierType()) {
            case KARDIA_AI_v1:
                return "KAIv1";
            case KARDIA_AI_v2:
                return "KAIv2";
            default:
                return null;
        }
    }
}
