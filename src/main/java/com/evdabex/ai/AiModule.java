/*
 * Static factories: provideModel returns a new KardiaAiV1Runner and ignores the context, while
 * provideInference builds a TensorflowInverter from the context.
 */
package com.evdabex.ai;

import android.content.Context;

class AiModule {

    public static AbstractClassifierRunner provideModel(Context context) {
        return new KardiaAiV1Runner();
    }

    public static InversionProcessor provideInference(Context context) {
        return new TensorflowInverter(context);
    }

}
