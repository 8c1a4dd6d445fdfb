package di;

import app.webapp.WebAppService;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.kardiav2.ui.profile.AboutActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.BasicReminderActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.ManageAccountActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.ManageRemindersActivity;

/**
 * The app-wide object graph that AliveECGApp builds in onCreate through ComponentBuilder.
 */
public interface AppComponent {
  WebAppService webAppService();

  void inject(AliveECGApp app);

  void inject(ManageAccountActivity activity);

  void inject(ManageRemindersActivity activity);

  void inject(AboutActivity activity);

  void inject(BasicReminderActivity activity);

  void inject(FragmentContainerActivity activity);
}
