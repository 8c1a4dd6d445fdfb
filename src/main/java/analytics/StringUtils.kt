package analytics

import android.content.res.Configuration
import com.evdabex.aliveecg.AliveECGApp
import java.text.Normalizer
import java.util.Locale

object StringUtils {
    /** The string resource named [key], in [locale]; the key itself when no resource has that name. */
    @JvmStatic
    fun localize(key: String, locale: Locale): String {
        val context = AliveECGApp.getAppContext()
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        if (id == 0) return key
        val config = Configuration(context.resources.configuration).apply { setLocale(locale) }
        return context.createConfigurationContext(config).getString(id)
    }

    /** [text] in Unicode composed form (NFC). */
    @JvmStatic
    fun normalize(text: String): String = Normalizer.normalize(text, Normalizer.Form.NFC)
}
