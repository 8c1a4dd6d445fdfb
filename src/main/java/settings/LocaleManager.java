package settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Switches the app's language and lists the languages that its resources are translated into.
 */
public final class LocaleManager {
    public static final LocaleManager INSTANCE = new LocaleManager();

    private LocaleManager() {
    }

    /**
     * One language the resources carry, by its tag (for example "de-DE") and its own name.
     */
    public static final class Language {
        public final String tag;
        public final String displayName;

        Language(String tag, String displayName) {
            this.tag = tag;
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return tag + " " + displayName;
        }
    }

    /**
     * Makes the given language tag the default locale and the locale of these resources.
     */
    public static void apply(Context context, String locale, Resources resources) {
        Locale newLocale = Locale.forLanguageTag(locale);
        Locale.setDefault(newLocale);
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(newLocale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public List<Language> getSupportedLanguages(Context context) {
        List<Language> languages = new ArrayList<>();
        for (String tag : context.getAssets().getLocales()) {
            if (!TextUtils.isEmpty(tag)) {
                Locale locale = Locale.forLanguageTag(tag);
                languages.add(new Language(tag, locale.getDisplayName(locale)));
            }
        }
        return languages;
    }
}
