package com.evdabex.aliveecg;

import android.os.Bundle;
import android.view.MenuItem;

/** Explains the heart rate variability value shown with a recording. */
public class BfxActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bfx_info);
        handleEdgeToEdgeContent(findViewById(R.id.bfxInfoRoot));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
