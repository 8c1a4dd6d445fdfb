/*
 * Routes the user into the recording screen, signing them in first if needed. On a fresh creation
 * it starts ConsumerEkgActivity straight away when AccountHelper reports an account, otherwise it
 * starts the account sign-in activity under request code 156. A successful sign-in result then
 * launches recording under code 157. A failed sign-in or a return from recording finishes this
 * activity.
 */
package com.evdabex.aliveecg;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.AliveAccountAuthenticatorActivity;

import logging.Logger2;

public class ScreenCreateRecordingExternal extends AppCompatActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger2.debug("onActivityResult(): %d / %d : %s");

        if (requestCode == 156) {
            if (resultCode == RESULT_OK) {
                startActivityForResult(new Intent(this, ConsumerEkgActivity.class), 157);
            } else {
                finish();
            }
        } else {
            Logger2.debug("Assuming back from Record flow");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated while a child activity is
        // already running, so launching again would stack a second flow.
        if (savedInstanceState != null) {
            return;
        }
        if (AccountHelper.hasAccount(this)) {
            startActivityForResult(new Intent(this, ConsumerEkgActivity.class), 157);
        } else {
            startActivityForResult(new Intent(this, AliveAccountAuthenticatorActivity.class), 156);
        }
    }
}
