/*
 * Shows a three-button prompt asking the user to rate the app, and records each answer in the
 * private SharedPreferences file "apprater". Every outcome goes through recordPromptShown, so the
 * prompt count and the last-prompt time advance whatever the user picks. The first-prompt time is
 * written only once. Yes opens the store URL and then sets the accepted flag. No sets the declined
 * flag. Later, and cancelling the dialog, record only that the prompt was shown.
 * clearAppRaterPrefs wipes every key, so the next recording starts again from a count of 1 with a
 * fresh first date.
 */
package com.evdabex.aliveecg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.database.wrapper.AliveDaoFacade;

import org.joda.time.DateTime;

public class AppRaterDialogFragment extends BaseDialogFragment
{
    /**
     * Public so AppRaterFieldAccessor, in the same package, can assign it from outside.
     */
    public AliveDaoFacade appRaterStore;

    private static final String APP_RATER_PREF = "apprater";
    private static final String PROMPT_COUNT_KEY = "prompt count";
    private static final String FIRST_PROMPT_DATE_KEY = "first prompt date";
    private static final String LAST_PROMPT_DATE_KEY = "last prompt date";
    private static final String PROMPT_ACCEPTED_KEY = "prompt accepted";
    private static final String PROMPT_DECLINED_KEY = "prompt declined";

    /**
     * A missing first date reads as the -1 default and is filled in, and later calls leave it
     * alone. The last date and count change on every call: the first call stores count 1 with
     * first = last = now, and the second stores count 2 with only the last date moved.
     */
    private static void recordPromptShown( Context context )
    {
        // Mode 0 is Context.MODE_PRIVATE, and every method here opens the same "apprater" file.
        SharedPreferences prefs = context.getSharedPreferences( APP_RATER_PREF, 0 );
        SharedPreferences.Editor edit = prefs.edit();

        long firstTimeDate = prefs.getLong( FIRST_PROMPT_DATE_KEY, -1L );
        int count = prefs.getInt( PROMPT_COUNT_KEY, 0 );
        DateTime now = DateTime.now();

        if ( firstTimeDate < 0 )
        {
            edit.putLong( FIRST_PROMPT_DATE_KEY, now.getMillis() );
        }
        edit.putLong( LAST_PROMPT_DATE_KEY, now.getMillis() );

        count++;
        edit.putInt( PROMPT_COUNT_KEY, count );
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new count.
        edit.apply();
    }

    private static void recordPromptDeclined( Context context )
    {
        // Counting the prompt first means a decline also bumps the count and dates. The flag then
        // goes through a separate editor on the same file.
        recordPromptShown( context );

        SharedPreferences prefs = context.getSharedPreferences( APP_RATER_PREF, 0 );
        prefs.edit().putBoolean( PROMPT_DECLINED_KEY, true ).apply();
    }

    private static void recordPromptAccepted( Context context )
    {
        recordPromptShown( context );
        SharedPreferences prefs = context.getSharedPreferences( APP_RATER_PREF, 0 );
        prefs.edit().putBoolean( PROMPT_ACCEPTED_KEY, true ).apply();
    }

    /**
     * Removes every key, including the count, both dates and both flags, not just the answer
     * flags.
     */
    public static void clearAppRaterPrefs( Context context )
    {
        SharedPreferences prefs = context.getSharedPreferences( APP_RATER_PREF, 0 );
        prefs.edit().clear().apply();
    }

    /**
     * The Intent is started before anything is recorded. If no app can handle the URL,
     * startActivity throws ActivityNotFoundException and the accepted flag is never set.
     */
    private void openStoreLink( String url, DialogInterface dialog, int which )
    {
        Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setData( Uri.parse( url ) );
        startActivity( intent );

        recordPromptAccepted( getActivity() );
    }

    private void onDeclineClicked( DialogInterface dialog, int which )
    {
        recordPromptDeclined( getActivity() );
    }

    private void onLaterClicked( DialogInterface dialog, int which )
    {
        recordPromptShown( getActivity() );
    }

    /**
     * The title, message and positive label are format strings that take the app name. The
     * negative and neutral buttons are given resource ids directly, so they are not formatted.
     */
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        String appName = getString( StringResources.appName );
        String url = getString( StringResources.rateAppUrl );

        return new AlertDialog.Builder( getActivity() )
                .setTitle( getString( StringResources.appRaterTitle, appName ) )
                .setMessage( getString( StringResources.appRaterMessage, appName ) )
                .setPositiveButton( getString( StringResources.appRaterYes, appName ), ( dialog, which ) -> openStoreLink( url, dialog, which ) )
                .setNegativeButton( StringResources.appRaterNo, ( dialog, which ) -> onDeclineClicked( dialog, which ) )
                .setNeutralButton(StringResources.appRaterLater, ( dialog, which ) -> onLaterClicked( dialog, which ) )
                .create();
    }

    /**
     * Fires when the dialog is dismissed by back or an outside touch without a button, and is
     * treated like Later.
     */
    @Override
    public void onCancel( DialogInterface dialog )
    {
        recordPromptShown( getActivity() );
    }
}
