/*
 * Runs a sign-in screen. The screen checks an email and password, runs an AsyncTask that logs in
 * with them, logs in with a temporary token, or requests a password reset, and after a successful
 * login sets the activity result and starts a first sync. Input fields are read into the email and
 * password fields by validateInput before a login starts. The task that runs is held in authTask
 * so that back, home and cancel callbacks can stop it. While a task runs, the screen fades from
 * the form to a progress view and locks its orientation. The first sync merges BpRepository and
 * WeightRepository streams with one server fetch whose "events" and "recordings" arrays are
 * written to the database, and its completion or error finishes the screen and, for app callers,
 * opens MainActivity. A nested Country type supplies country lists that can be localized and
 * sorted.
 */
package com.evdabex.sync;

import app.util2.ClickListener;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.EmailEntryDialogFragment;
import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.presenter.onboard.OnboardActivity;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import support.ids.MenuIds;
import com.evdabex.util.ClearableAutoCompleteEditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.reactivestreams.Publisher;

import app.repository.BpRepository;
import app.repository.WeightRepository;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.ViewUtils2;

import app.webapp.WebAppService;
import json.JsonNavigator;

import auth.AuthTasks;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import logging.Logger2;

/**
 * State is shared between the UI callbacks and the task callbacks. Each of the three auth starters
 * stores its new task in authTask, so starting one task replaces the reference to any earlier one.
 */
public class AliveAccountActivity extends HiltBaseActivity implements EmailEntryDialogFragment.EmailEntryListener {
    /**
     * Starts as the "email" extra, is replaced by the trimmed field text in validateInput, and is
     * reported as "authAccount" by finishWithResult. A token login keeps the extra's value, which
     * can be null.
     */
    private String email;
    private String password;
    private String tempToken;
    /**
     * Read from intent extras with a default of false in onCreate, before any task can unbox them.
     */
    private Boolean appCaller;
    private Boolean confirmCredentials;
    private ClearableAutoCompleteEditText emailField;
    private EditText passwordField;
    private View progressView;
    private View formView;
    private TextView statusView;
    private TextView errorView;
    /**
     * Stays null until startFirstSync runs. onStart treats a disposed subscription as a first sync
     * that was cut short.
     */
    private Disposable loadSubscription;
    /**
     * saveEvent and saveRecording insert through this on the io scheduler, so it must be set
     * before startFirstSync runs.
     */
    public SupportSQLiteDatabase database;
    private AsyncTask<Void, Void, AuthTasks.AuthResult> authTask = null;

    /**
     * Creates the account for the email through AccountHelper and stores the password, auth token
     * and user id on it. It then reschedules reminders and schedules background sync, so the
     * stored account exists before sync is scheduled. The given intent is returned unchanged, and
     * none of these values are added to it.
     */
    protected static Intent createAccountIntent(final Context context, final String email, final String password, final String userId, final String authToken, final Intent intent) {
        final AccountHelper accountHelper = AccountHelper.createAccount(context, email);
        accountHelper.setPassword(password);
        accountHelper.saveAuthToken(authToken);
        accountHelper.setUserId(userId);
        AppPreferencesActivity.rescheduleAllReminders(context);
        SyncManager.getInstance().scheduleBackgroundSync();
        return intent;
    }

    /**
     * Cancels background sync and hides the progress view as well as the task. authTask is cleared
     * only by onAuthenticationCancel and after a password reset, so this branch can also run
     * after a login task has completed. Cancelling a finished AsyncTask has no effect.
     */
    public void cancelAuthentication() {
        if (authTask != null) {
            SyncManager.getInstance().cancelSync();
            animateProgress(false);
            // cancel(true) may interrupt the worker thread. If the task has not finished yet,
            // AsyncTask calls onCancelled instead of onPostExecute, which goes to
            // onAuthenticationCancel and clears authTask.
            authTask.cancel(true);
        }
    }

    /**
     * Called by the email entry dialog. It starts a reset task, which takes the place of any login
     * task in authTask.
     */
    @Override
    public void onResetPassword(final String email, final boolean isKardiaMobile) {
        requestPasswordReset(email);
    }

    /**
     * The onCancelled callback of all three task types ends here, so any cancelled task clears
     * authTask and fades the form back in.
     */
    public void onAuthenticationCancel() {
        Logger2.debug("onAuthenticationCancel()");
        this.authTask = null;
        this.animateProgress(false);
    }

    /**
     * Both views are made visible first so that the fade can be seen from either side. After the
     * animation, the view faded to zero becomes GONE. For example, show=true fades the progress
     * view to alpha 1, where it stays VISIBLE, and fades the form to 0, after which it is GONE.
     * The duration is the platform's short animation time.
     */
    protected void animateProgress(boolean show) {
        final int shortAnimTime = this.getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.progressView.setVisibility(View.VISIBLE);
        this.progressView.animate().setDuration(shortAnimTime).alpha((float) (show ? 1 : 0)).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(final Animator animation) {
                AliveAccountActivity.this.progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
        this.formView.setVisibility(View.VISIBLE);
        this.formView.animate().setDuration(shortAnimTime).alpha((float)(show ? 0 : 1)).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(final Animator animation) {
                AliveAccountActivity.this.formView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Returns true only when the email is non-empty and contains "@" and the password is
     * non-empty. Only the first failing check is reported, and focus moves to its field. The email
     * is trimmed but the password is not. The keyboard is hidden with HIDE_NOT_ALWAYS,
     * and a null focus gives a null window token.
     */
    public boolean validateInput() {
        ((InputMethodManager)this.getSystemService("input_method")).hideSoftInputFromWindow(((this.getCurrentFocus() == null) ? null : this.getCurrentFocus().getWindowToken()), InputMethodManager.HIDE_NOT_ALWAYS);
        this.email = this.emailField.getText().toString().trim();
        this.password = this.passwordField.getText().toString();
        // Remember which server the login goes to
        final String host = Uri.parse(ServerUrls.getApiV1Builder().toString()).getHost();
        // The cases run as follows. The production host "eu.server.example" is stored as it is.
        // Any other production host stores AppUtils' default server. The non-production
        // "eu-staging.server.example" host is stored as it is. Every other host, including an
        // empty one, stores the default server.
        if (!TextUtils.isEmpty(host) && ServerUrls.isProductionUrl(host)) {
            if (!TextUtils.isEmpty(host) && host.equals("eu.server.example")) {
                AppPreferencesActivity.getDefaultPrefs().edit().putString("app_server", "eu.server.example").apply();
            } else {
                final String server = AppUtils.getDefaultServer();
                AppPreferencesActivity.getDefaultPrefs().edit().putString("app_server", server).apply();
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("eu-staging.server.example")) {
            AppPreferencesActivity.getDefaultPrefs().edit().putString("app_server", "eu-staging.server.example").apply();
        } else {
            final String server = AppUtils.getDefaultServer();
            AppPreferencesActivity.getDefaultPrefs().edit().putString("app_server", server).apply();
        }
        // A null field and zero are only placeholders. Every failing branch below sets both, so
        // they are filled whenever valid ends up false.
        View editText = null;
        int stringResource = 0;
        boolean valid;
        // For example, " a@b " trims to "a@b" and passes. "ab" fails with the invalid-email
        // message. The check only looks for "@", so "@" by itself passes.
        if (TextUtils.isEmpty(this.email)) {
            stringResource = StringResources.errorEmailRequired;
            editText = this.emailField;
            valid = false;
        }
        else if (!this.email.contains("@")) {
            stringResource = StringResources.errorInvalidEmail;
            editText = this.emailField;
            valid = false;
        }
        else if (TextUtils.isEmpty(this.password)) {
            stringResource = StringResources.errorPasswordRequired;
            editText = this.passwordField;
            valid = false;
        }
        else {
            valid = true;
        }
        if (!valid) {
            if (stringResource != 0) {
                this.errorView.setText(stringResource);
                this.errorView.setVisibility(View.VISIBLE);
            }
            if (editText != null) {
                editText.requestFocus();
            }
            // Marks the failing field with the error background. onPreExecute of the credential
            // login puts the normal background back on both fields.
            AppUtils.applyBackground(editText, DrawableResources.inputErrorBackground);
        }
        return valid;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 101 with RESULT_OK passes the returned data through as this activity's own
        // result and closes the screen. Every other result goes to the superclass.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            this.setResult(resultCode, data);
            this.finish();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling before super.onBackPressed stops a running task and the sync before the
        // activity finishes.
        this.cancelAuthentication();
        super.onBackPressed();
        this.overridePendingTransition(AttrIds.backEnter, AttrIds.backExit);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = this.getIntent();
        // Every extra is read before the layout is set. The token login at the end of onCreate
        // needs tempToken and email in place.
        this.appCaller = intent.getBooleanExtra("appCaller", false);
        this.email = intent.getStringExtra("email");
        this.confirmCredentials = intent.getBooleanExtra("confirmCredentials", false);
        this.tempToken = intent.getStringExtra("tempToken");
        this.setContentView(LayoutIds2.activityAliveAccount);
        ViewUtils2.applyWindowInsets((ViewGroup) this.findViewById(ResourceIds.rootLayout));
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayOptions(14);
        }
        this.progressView = this.findViewById(ResourceIds.loginProgress);
        this.formView = this.findViewById(ResourceIds.loginForm);
        this.errorView = this.findViewById(ResourceIds.errorText);
        this.statusView = this.findViewById(ResourceIds.statusText);
        this.emailField = this.findViewById(ResourceIds.emailInput);
        // A threshold of 1 shows suggestions after the first typed character.
        this.emailField.setThreshold(1);

        // Offer the e-mail addresses of the device accounts as suggestions
        final Account[] accounts = AccountManager.get(this).getAccounts();
        // The set drops duplicates, so an address used by several device accounts is offered once.
        // The list follows the HashSet's iteration order and is not sorted.
        final Set<String> accountEmails = new HashSet<String>();
        Account[] array;
        for (int length = (array = accounts).length, i = 0; i < length; ++i) {
            final Account account = array[i];
            // Only account names that match the platform email pattern become suggestions, so
            // accounts named by other identifiers are left out.
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                accountEmails.add(account.name);
            }
        }
        final List<String> list = new ArrayList<String>(accountEmails);
        this.emailField.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list));
        this.passwordField = this.findViewById(ResourceIds.passwordInput);
        this.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                // IME_NULL comes from a hardware Enter key.
                // validateInput fills the email and password fields passed here. The key up of an
                // Enter that already logged in is consumed.
                if (actionId == EditorInfo.IME_NULL && keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) && AliveAccountActivity.this.validateInput()) {
                    AliveAccountActivity.this.loginWithCredentials(email, password);
                    return true;
                }
                // Returning false for other actions, or for input that fails validation, leaves
                // the event to the default handling.
                return false;
            }
        });
        // A tap on the form background hides the soft keyboard.
        this.findViewById(ResourceIds.formContainer).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(final View view) {
                AliveAccountActivity.this.hideKeyboard(view);
            }
        });
        // A prefilled email moves focus to the password, since only the password is left to enter.
        if (!TextUtils.isEmpty(this.email)) {
            this.emailField.setText(this.email);
            this.passwordField.requestFocus();
        }
        // The dialog is given the email field of the activity, which is the extra or the last
        // validated input, not the text currently typed in the field. The reset request comes back
        // through onResetPassword.
        this.findViewById(ResourceIds.forgotPassword).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(final View view) {
                final FragmentTransaction transaction = AliveAccountActivity.this.getSupportFragmentManager().beginTransaction();
                final EmailEntryDialogFragment emailEntryDialogFragment = new EmailEntryDialogFragment();
                if (!TextUtils.isEmpty(AliveAccountActivity.this.email)) {
                    final Bundle arguments = new Bundle();
                    arguments.putString("email", AliveAccountActivity.this.email);
                    emailEntryDialogFragment.setArguments(arguments);
                }
                emailEntryDialogFragment.show(transaction, "dialog");
            }
        });
        this.findViewById(ResourceIds.createAccountButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(final View view) {
                final Intent intent = new Intent(AliveAccountActivity.this, OnboardActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing OnboardActivity in
                // the task and drops the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AliveAccountActivity.this.startActivity(intent);
                AliveAccountActivity.this.overridePendingTransition(AttrIds.backEnter, AttrIds.backExit);
            }
        });
        // The sign-in button and the sign-in menu item both go through submitLogin.
        this.findViewById(ResourceIds.signInButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(final View view) {
                AliveAccountActivity.this.submitLogin();
            }
        });
        ((TextView)this.findViewById(ResourceIds.versionText)).setText(this.getString(StringResources.versionFormat, "5.44.1-3c4c0ce0b4".split("-")[0]));
        this.findViewById(ResourceIds.createAccountPrompt).setVisibility(View.GONE);
        this.findViewById(ResourceIds.createAccountButton).setVisibility(View.GONE);
        // With a temporary token, both inputs are disabled and the token login starts at once,
        // using the email extra.
        if (this.tempToken != null) {
            this.emailField.setEnabled(false);
            this.passwordField.setEnabled(false);
            this.loginWithToken(this.email, this.tempToken);
        }
        this.findViewById(ResourceIds.createAccountPrompt).setVisibility(View.GONE);
        this.findViewById(ResourceIds.createAccountButton).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(MenuIds.aliveAccountMenu, menu);
        return true;
    }

    /**
     * Home cancels any task and closes the screen with the back transition. The sign-in item
     * submits the form. Both return true, and other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.cancelAuthentication();
            this.finish();
            this.overridePendingTransition(AttrIds.backEnter, AttrIds.backExit);
        }
        else {
            if (itemId != ResourceIds.actionSignIn) {
                return super.onOptionsItemSelected(item);
            }
            this.submitLogin();
        }
        return true;
    }

    /**
     * validateInput has to run first, because it fills the email and password fields passed on
     * here. Invalid input starts no task.
     */
    private void submitLogin() {
        if (this.validateInput()) {
            this.loginWithCredentials(this.email, this.password);
        }
    }

    /**
     * Flags 0 hide the keyboard even when it was shown forced, unlike the HIDE_NOT_ALWAYS used by
     * validateInput.
     */
    private void hideKeyboard(final View view) {
        final InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService("input_method");
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Receives every item emitted by the merged first-sync stream, repository items and saved
     * ContentValues alike, and only logs it.
     */
    private static void logRecord(final Object arg) throws Exception {
        Logger2.debug("Got %s records", String.valueOf(arg));
    }

    /**
     * An error from any of the merged sources also hides the progress view and leaves the screen,
     * so the screen closes whether or not the first sync succeeds.
     */
    private void onFirstSyncError(final Throwable t) throws Exception {
        Logger2.error(t, "Error trying to get first-sync data.  Sync will get it though");
        this.animateProgress(false);
        this.finishAndLaunchMain();
    }

    /**
     * Flowable.merge completes only after all three merged sources have completed, so this runs
     * only once the repository flows and the server fetch have all ended.
     */
    private void onFirstSyncComplete() throws Exception {
        Logger2.debug("Completed first sync.  Moving along");
        this.animateProgress(false);
        this.finishAndLaunchMain();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A first sync that onStop cut short starts again, so its handlers still finish the screen.
        if (this.loadSubscription != null && this.loadSubscription.isDisposed()) {
            this.startFirstSync();
        }
    }

    @Override
    protected void onStop() {
        // Disposing here means that if the screen stops before the first sync ends, neither the
        // completion nor the error handler runs until onStart starts the sync again.
        if (this.loadSubscription != null && !this.loadSubscription.isDisposed()) {
            this.loadSubscription.dispose();
        }
        super.onStop();
    }

    private void startFirstSync() {
        // Each call replaces loadSubscription. Subscribing happens on the io scheduler and the
        // handlers run on the main thread, where they update views. Plain merge stops at the first
        // error from any source and disposes the other sources.
        this.loadSubscription = Flowable.merge(
                BpRepository.getInstance(this).getSharedRecords(),
                WeightRepository.getInstance(this).getFlow(),
                this.createFirstSyncFlowable()
        ).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(AliveAccountActivity::logRecord, this::onFirstSyncError, this::onFirstSyncComplete);
    }

    /**
     * finish() runs first. For app callers, MainActivity is started with FLAG_ACTIVITY_CLEAR_TASK.
     * For other callers the screen just closes and hands back the result set in finishWithResult.
     */
    private void finishAndLaunchMain() {
        this.finish();
        if (this.appCaller) {
            final Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
            this.overridePendingTransition(AttrIds.launchEnter, AttrIds.launchExit);
        }
    }

    private void loginWithCredentials(final String email, final String password) {
        (this.authTask = new AuthTasks.LoginTask(this, email, password, this.confirmCredentials) {
            protected void onPostExecute(final AuthTasks.AuthResult result) {
                // A task cancelled late can still reach this point, and it must not touch the
                // screen.
                if (this.isCancelled()) {
                    return;
                }
                AliveAccountActivity.this.setLoading(false);
                // On success, the progress view stays visible. Only the first-sync handlers,
                // reached through finishWithResult, hide it.
                if (result.success) {
                    final Intent intent = new Intent();
                    // App callers get the result extras. Every other caller is told through a
                    // local ACTION_LOGIN broadcast instead.
                    if (AliveAccountActivity.this.appCaller) {
                        intent.putExtra("booleanResult", true);
                        intent.putExtra("accountType", AccountHelper.getAccountType(AliveAccountActivity.this));
                    }
                    else {
                        final Intent loginBroadcast = new Intent();
                        loginBroadcast.setAction("com.evdabex.aliveecg.ACTION_LOGIN");
                        LocalBroadcastManager.getInstance(AliveAccountActivity.this).sendBroadcast(loginBroadcast);
                    }
                    // Units are chosen only on a real sign-in and only when no "units" preference
                    // exists yet, so an earlier choice is never overwritten.
                    if (!AliveAccountActivity.this.confirmCredentials &&
                            !AppPreferencesActivity.getDefaultPrefs().contains("units")) {
                        final JsonNavigator responseJson = JsonNavigator.parse(result.response);
                        boolean imperial;
                        if (AppUtils.isImperialCountry(responseJson.getStringValue("country"))) {
                            imperial = true;
                        }
                        else {
                            imperial = false;
                        }
                        // "1" is stored when AppUtils counts the response's "country" as imperial,
                        // and "2" otherwise.
                        AppPreferencesActivity.getDefaultPrefs().edit().putString("units", imperial ? "1" : "2").apply();
                    }
                    AliveAccountActivity.this.finishWithResult(intent);
                }
                else {
                    AliveAccountActivity.this.animateProgress(false);
                    final String errorMessage = result.errorMessage;
                    final Throwable error = result.error;
                    // A server-supplied message takes priority and is shown as it is. The 301
                    // check and the generic text are only used when there is no message.
                    if (errorMessage != null) {
                        Logger2.warn(errorMessage);
                        AliveAccountActivity.this.errorView.setText(errorMessage);
                        AliveAccountActivity.this.errorView.setVisibility(View.VISIBLE);
                    }
                    else if (!TextUtils.isEmpty(error.getLocalizedMessage()) && error.getLocalizedMessage().contains("301")) {
                        final Intent intent = new Intent(AliveAccountActivity.this, SplashActivity.class);
                        intent.putExtra("email_enable_login", true);
                        intent.putExtra("email", email);
                        intent.putExtra("password", password);
                        AliveAccountActivity.this.startActivity(intent);
                        AliveAccountActivity.this.finish();
                    }
                    else {
                        Logger2.error(result.error, "Error logging in");
                        AliveAccountActivity.this.errorView.setText(StringResources.errorGeneric);
                        AliveAccountActivity.this.errorView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                AliveAccountActivity.this.onAuthenticationCancel();
            }

            @Override
            protected void onPreExecute() {
                AliveAccountActivity.this.setLoading(true);
                AliveAccountActivity.this.statusView.setText(StringResources.statusSigningIn);
                AliveAccountActivity.this.animateProgress(true);
                // Clears any error background left on the fields by validateInput.
                AppUtils.applyBackground(AliveAccountActivity.this.passwordField, DrawableResources.inputBackground);
                AppUtils.applyBackground(AliveAccountActivity.this.emailField, DrawableResources.inputBackground);
            }
        }).execute();
    }

    // Keeps the screen in its current orientation while a request runs
    private void setLoading(boolean loading) {
        if (loading) {
            // Locks the orientation the screen shows right now, so turning the device during a
            // request does not rotate the screen.
            this.setRequestedOrientation(this.getScreenOrientation());
        }
        else {
            // Full sensor: after loading the screen follows the sensor in all four
            // directions rather than going back to any earlier requested orientation.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    /**
     * Combines the display rotation with whether the width is at least the height. For example,
     * ROTATION_90 with a size of 1280x800 gives LANDSCAPE, while ROTATION_90 with 800x1280 gives
     * REVERSE_PORTRAIT. A square display counts as landscape. An unknown rotation gives
     * UNSPECIFIED.
     */
    private int getScreenOrientation() {
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        final Point point = new Point();
        defaultDisplay.getSize(point);
        final boolean landscape = point.x >= point.y;
        switch (defaultDisplay.getRotation()) {
            case Surface.ROTATION_0: {
                return landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            case Surface.ROTATION_90: {
                return landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            case Surface.ROTATION_180: {
                return landscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            case Surface.ROTATION_270: {
                return landscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            default: {
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        }
    }

    private void requestPasswordReset(final String email) {
        (this.authTask = new AuthTasks.PasswordResetTask(email, false) {
            protected void onPostExecute(final AuthTasks.AuthResult result) {
                if (this.isCancelled()) {
                    return;
                }
                AliveAccountActivity.this.setLoading(false);
                AliveAccountActivity.this.animateProgress(false);
                if (result.success) {
                    // The dialogs cannot be cancelled, so only OK closes them. Its listener is
                    // empty, so tapping it just dismisses the dialog.
                    new AlertDialog.Builder(AliveAccountActivity.this).setTitle(StringResources.resetSuccessTitle).setMessage(AliveAccountActivity.this.getString(StringResources.resetSuccessMessage)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                        }
                    }).show();
                }
                else {
                    new AlertDialog.Builder(AliveAccountActivity.this).setTitle(StringResources.resetFailedTitle).setMessage(StringResources.errorGeneric).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                        }
                    }).show();
                }
                // Clearing authTask only after a completed reset keeps back and home from
                // cancelling sync for a finished reset.
                AliveAccountActivity.this.authTask = null;
            }

            @Override
            protected void onCancelled() {
                AliveAccountActivity.this.onAuthenticationCancel();
            }

            @Override
            protected void onPreExecute() {
                AliveAccountActivity.this.setLoading(true);
                AliveAccountActivity.this.statusView.setText(StringResources.statusResettingPassword);
                AliveAccountActivity.this.animateProgress(true);
            }
        }).execute();
    }

    private void loginWithToken(final String email, final String token) {
        (this.authTask = new AuthTasks.TokenLoginTask(this, token, email) {
            protected void onPostExecute(final AuthTasks.AuthResult result) {
                if (this.isCancelled()) {
                    return;
                }
                AliveAccountActivity.this.setLoading(false);
                if (result.success) {
                    final Intent intent = new Intent();
                    if (AliveAccountActivity.this.appCaller) {
                        intent.putExtra("booleanResult", true);
                        intent.putExtra("accountType", AccountHelper.getAccountType(AliveAccountActivity.this));
                    }
                    else {
                        final Intent loginBroadcast = new Intent();
                        loginBroadcast.setAction("com.evdabex.aliveecg.ACTION_LOGIN");
                        LocalBroadcastManager.getInstance(AliveAccountActivity.this).sendBroadcast(loginBroadcast);
                    }
                    AliveAccountActivity.this.finishWithResult(intent);
                }
                else {
                    final String errorMessage = result.errorMessage;
                    // The server message is shown only when the failure is an
                    // AuthenticatorException. Any other failure, including one with a message,
                    // shows the generic error.
                    if (errorMessage != null && result.error instanceof AuthenticatorException) {
                        Logger2.warn(errorMessage);
                        Toast.makeText(AliveAccountActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        AliveAccountActivity.this.errorView.setText(errorMessage);
                        AliveAccountActivity.this.errorView.setVisibility(View.VISIBLE);
                    }
                    else {
                        Logger2.warn("Error logging in", result.error);
                        Toast.makeText(AliveAccountActivity.this, StringResources.errorGeneric, Toast.LENGTH_SHORT).show();
                        AliveAccountActivity.this.errorView.setText(StringResources.errorGeneric);
                        AliveAccountActivity.this.errorView.setVisibility(View.VISIBLE);
                    }
                }
                // This runs on success too, so the form fades back in while the first sync started
                // by finishWithResult is still running.
                AliveAccountActivity.this.animateProgress(false);
            }

            @Override
            protected void onCancelled() {
                AliveAccountActivity.this.onAuthenticationCancel();
            }

            @Override
            protected void onPreExecute() {
                AliveAccountActivity.this.setLoading(true);
                AliveAccountActivity.this.statusView.setText(StringResources.statusSigningIn);
                AliveAccountActivity.this.animateProgress(true);
            }
        }).execute();
    }

    /**
     * Puts "booleanResult" and "accountType" again, on top of any values from the app-caller
     * branch, and adds the email as "authAccount". The result is set here, but the screen closes
     * only when the first sync ends.
     */
    private void finishWithResult(final Intent intent) {
        intent.putExtra("authAccount", this.email);
        intent.putExtra("booleanResult", true);
        intent.putExtra("accountType", AccountHelper.getAccountType(this));
        this.setResult(RESULT_OK, intent);
        this.startFirstSync();
    }

    private Publisher<ContentValues> recordingsPipeline(Flowable<JsonObject> src) {
        // Each response object is turned into its "recordings" array, which flatMap splits into
        // elements. Each element is mapped to ContentValues, logged and then inserted into "ecg".
        // A missing "recordings" member makes getAsJsonArray return null, and map turns that into
        // a NullPointerException error. A non-object element makes getAsJsonObject throw.
        return src.map(AliveAccountActivity::getRecordingsArray)
                  .subscribeOn(Schedulers.io())
                  .flatMap(Flowable::fromIterable)
                  .map(JsonElement::getAsJsonObject)
                  .map(EcgJsonMapper::toEcgContentValues)
                  .doAfterNext(AliveAccountActivity::logRecordingValues)
                  .doAfterNext(this::saveRecording);
    }

    private static JsonArray getRecordingsArray(final JsonObject jsonObject) throws Exception {
        return jsonObject.getAsJsonArray("recordings");
    }

    private static JsonObject fetchAutoAuthToken() throws Exception {
        // A blocking call on whatever thread subscribes, which createFirstSyncFlowable places on
        // the io scheduler.
        return WebAppService.getInstance().postChanges("RestController.autoAuthtoken", null, null, null, 0L);
    }

    private static void logRecordingValues(final ContentValues contentValues) throws Exception {
        Logger2.debug("first sync: Saving cv %s", String.valueOf(contentValues));
    }

    private Publisher<ContentValues> eventsPipeline(Flowable<JsonObject> src) {
        // Works like recordingsPipeline, but reads the "events" array, maps each element with
        // toEventContentValues and writes to the "events" table.
        return src.map(AliveAccountActivity::getEventsArray)
                  .subscribeOn(Schedulers.io())
                  .flatMap(Flowable::fromIterable)
                  .map(JsonElement::getAsJsonObject)
                  .map(EcgJsonMapper::toEventContentValues)
                  .doAfterNext(AliveAccountActivity::logEventValues)
                  .doAfterNext(this::saveEvent);
    }

    private static JsonArray getEventsArray(final JsonObject jsonObject) throws Exception {
        return jsonObject.getAsJsonArray("events");
    }

    private static void logEventValues(final ContentValues contentValues) throws Exception {
        Logger2.debug("first sync: Saving cv %s", String.valueOf(contentValues));
    }

    private void saveEvent(final ContentValues contentValues) throws Exception {
        // Runs on the io scheduler inside the pipeline. The row id returned by insert is not used.
        this.database.insert("events", 5, contentValues);
    }

    private void saveRecording(final ContentValues contentValues) throws Exception {
        this.database.insert("ecg", 5, contentValues);
    }

    private Flowable<?> createFirstSyncFlowable() {
        Logger2.debug("AliveAccountActivity firstPageSync");
        // One shared request feeds both the events and the recordings pipeline
        final Flowable<JsonObject> rxCache = Flowable.fromCallable(AliveAccountActivity::fetchAutoAuthToken)
                                                     .subscribeOn(Schedulers.io())
                                                     .replay()
                                                     .refCount();
        // mergeDelayError lets one pipeline finish even if the other fails, and passes the error
        // on after both have ended.
        return Flowable.mergeDelayError(rxCache.compose(this::eventsPipeline), rxCache.compose(this::recordingsPipeline));
    }

    /**
     * Pairs a country code with a display name. toString returns the name, which is what an
     * ArrayAdapter shows.
     */
    public static class Country {
        public static final Comparator<Country> PRIORITY_ORDER;
        public static final Comparator<Country> NAME_ORDER;

        public final String code;
        public final String name;

        public Country(final String code, final String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * A linear, case-insensitive search that returns the first match or -1. A null code
         * matches nothing. For example, "gb" against COUNTRIES in its declared order gives 8.
         */
        public static int indexOfCode(final String countryCode, final List<Country> list) {
            int n = -1;
            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i).code.equalsIgnoreCase(countryCode)) {
                    n = i;
                    break;
                }
            }
            return n;
        }

        /**
         * Builds a new list on each call. In an English locale it copies the COUNTRIES names.
         * Otherwise each name comes from Locale's display name for the code, for example
         * "Deutschland" for "DE" in German, with the English name as a fallback when that is
         * empty. The list is then sorted by PRIORITY_ORDER.
         */
        public static ArrayList<Country> getLocalizedCountries() {
            final ArrayList<Country> list = new ArrayList<Country>();
            if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
                Collections.addAll(list, COUNTRIES);
            }
            else {
                Country[] countries;
                for (int length = (countries = AliveAccountActivity.COUNTRIES).length, i = 0; i < length; ++i) {
                    final Country country = countries[i];
                    String displayCountry;
                    if ((displayCountry = new Locale("", country.code).getDisplayCountry()) == null || displayCountry.length() == 0) {
                        displayCountry = country.name;
                    }
                    list.add(new Country(country.code, displayCountry));
                }
            }
            Collections.sort(list, Country.PRIORITY_ORDER);
            return list;
        }

        @Override
        public String toString() {
            return this.name;
        }

        static {
            // United States first, then United Kingdom, then by name
            PRIORITY_ORDER = new Comparator<Country>() {
                final Collator collator = Collator.getInstance();

                @Override
                public int compare(final Country country, final Country country2) {
                    // The United States is checked before the United Kingdom, so a US/GB pair puts
                    // US first. Any other pair falls through to Collator order.
                    if (Locale.US.getCountry().equalsIgnoreCase(country.code)) {
                        return -1;
                    }
                    if (Locale.US.getCountry().equalsIgnoreCase(country2.code)) {
                        return 1;
                    }
                    if (Locale.UK.getCountry().equalsIgnoreCase(country.code)) {
                        return -1;
                    }
                    if (Locale.UK.getCountry().equalsIgnoreCase(country2.code)) {
                        return 1;
                    }
                    return this.collator.compare(country.name, country2.name);
                }
            };
            // Plain Collator order by name, with no countries moved to the front.
            NAME_ORDER = new Comparator<Country>() {
                final Collator collator = Collator.getInstance();

                @Override
                public int compare(final Country country, final Country country2) {
                    return this.collator.compare(country.name, country2.name);
                }
            };
        }
    }

    /**
     * A static of the outer class, built in declared order with English names.
     * getLocalizedCountries either copies it or translates its names.
     */
    public static final Country[] COUNTRIES = {new Country("US", "United States"), new Country("AI", "Anguilla"), new Country("AW", "Aruba"), new Country("BR", "Brazil"), new Country("CA", "Canada"), new Country("CL", "Chile"), new Country("MX", "Mexico"), new Country("JM", "Jamaica"), new Country("GB", "United Kingdom"), new Country("AT", "Austria"), new Country("BE", "Belgium"), new Country("BG", "Bulgaria"), new Country("HR", "Croatia"), new Country("CY", "Cyprus"), new Country("CZ", "Czech Republic"), new Country("DK", "Denmark"), new Country("EE", "Estonia"), new Country("FI", "Finland"), new Country("FR", "France"), new Country("DE", "Germany"), new Country("GR", "Greece"), new Country("HU", "Hungary"), new Country("IE", "Ireland"), new Country("IT", "Italy"), new Country("LV", "Latvia"), new Country("LI", "Liechtenstein"), new Country("LT", "Lithuania"), new Country("LU", "Luxembourg"), new Country("MT", "Malta"), new Country("NL", "Netherlands"), new Country("NO", "Norway"), new Country("PL", "Poland"), new Country("PT", "Portugal"), new Country("RO", "Romania"), new Country("SK", "Slovakia"), new Country("SI", "Slovenia"), new Country("ES", "Spain"), new Country("SE", "Sweden"), new Country("CH", "Switzerland"), new Country("AU", "Australia"), new Country("BH", "Bahrain"), new Country("BD", "Bangladesh"), new Country("HK", "Hong Kong"), new Country("IN", "India"), new Country("IL", "Israel"), new Country("MY", "Malaysia"), new Country("NZ", "New Zealand"), new Country("OM", "Oman"), new Country("PK", "Pakistan"), new Country("QA", "Qatar"), new Country("TW", "Taiwan"), new Country("TH", "Thailand"), new Country("TT", "Trinidad and Tobago"), new Country("AE", "UAE"), new Country("ZA", "South Africa"), new Country("VN", "Vietnam"), new Country("SA", "Saudi Arabia")};
}
