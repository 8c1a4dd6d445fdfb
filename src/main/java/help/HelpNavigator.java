package help;

import android.app.Activity;

import com.evdabex.telekardia.utils.AppUtils;

import analytics.WebLinks;

/**
 * Opens the app's help pages in the browser.
 */
public final class HelpNavigator {
    public static final HelpNavigator INSTANCE = new HelpNavigator();

    private HelpNavigator() {
    }

    public void openHelp(Activity activity) {
        AppUtils.openUrl(activity, WebLinks.buildUrl("help"));
    }
}
