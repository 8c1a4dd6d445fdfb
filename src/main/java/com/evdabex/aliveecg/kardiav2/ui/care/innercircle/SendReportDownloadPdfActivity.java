/*
 * Shows a generated report PDF full screen. It hosts a PdfViewerFragment that receives the file
 * name passed in EXTRA_PDF_FILE, and it closes itself once that fragment is popped from the back
 * stack.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.R;

import pdf.PdfViewerFragment;


public class SendReportDownloadPdfActivity extends BaseActivity  {

    /**
     * The viewer is the only back-stack entry, so a count of zero means it has been popped and the
     * activity closes.
     */
    public void  onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_report_download_pdf);
        handleEdgeToEdgeContent(findViewById(R.id.fragment_container));

        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);

        Fragment fragment = new PdfViewerFragment();
        Bundle args = new Bundle();

        args.putString("EXTRA_PDF_FILE", getIntent().getStringExtra("EXTRA_PDF_FILE"));
        fragment.setArguments(args);

        // Added only on first creation, since the fragment manager restores it after recreation.
        // It goes on the back stack so that back pops it and triggers onBackStackChanged.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().addToBackStack("").add(R.id.fragment_container, fragment).commit();
        }
    }
}
