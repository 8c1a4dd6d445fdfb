/*
 * Gives Gson the IntakeFormInfo type, so intake form JSON can be parsed into that class.
 */
package com.evdabex.telekardia.ui.upcoming;

import com.evdabex.telekardia.models.network.IntakeFormInfo;
import com.google.gson.reflect.TypeToken;

class IntakeFormTypeToken extends TypeToken<IntakeFormInfo> {
}
