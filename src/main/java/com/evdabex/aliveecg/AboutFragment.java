package com.evdabex.aliveecg;

import app.util2.ClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import com.evdabex.telekardia.utils.AppUtils;

/**
 * Dialog showing the app, library and firmware versions.
 */
public class AboutFragment extends DialogFragment
{
    TextView appVersionText;
    TextView libraryVersionsText;
    TextView firmwareVersionText;
    TextView footerText;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is built, for the theme to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, ThemeStyleIds.aboutDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery adds the returned view to its
        // container.
        View rootView = layoutInflater.inflate(LayoutIds2.aboutFragment, viewGroup, false);

        appVersionText = (TextView) rootView.findViewById(ResourceIds.appVersionText);
        libraryVersionsText = (TextView) rootView.findViewById(ResourceIds.libraryVersionsText);
        firmwareVersionText = (TextView) rootView.findViewById(ResourceIds.firmwareVersionText);

        footerText = (TextView) rootView.findViewById(ResourceIds.footerText);
        toolbar = (Toolbar) rootView.findViewById(ResourceIds.toolbar);

        TextView tv = (TextView) rootView.findViewById(ResourceIds.copyrightText);
        tv.setText(getString(StringResources.copyrightFormat,
                String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        // Tapping the support row hands a fixed help-request address to AppUtils.openUrl with the
        // current context.
        rootView.findViewById(ResourceIds.contactSupport).setOnClickListener(new ClickListener()
        {
            @Override
            public void doClick(View v)
            {
                String customerHelpUrl =
                        "https://support.example/hc/en-us/requests/new?ticket_form_id=360000043187";

                AppUtils.openUrl(getContext(), customerHelpUrl);
            }
        });

        // Each version value is a literal string placed into its format resource; the format
        // strings only control the surrounding text.
        appVersionText.setText(getString(StringResources.appVersionFormat, "5.44.1-3c4c0ce0b4"));
        firmwareVersionText.setText(getString(StringResources.firmwareVersionFormat, "1.3.4"));
        libraryVersionsText.setText(getString(StringResources.libraryVersionsFormat,
                "1.3.2", "2.0.9"));

        // The toolbar's navigation arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(view -> navigateBack(view));

        return rootView;
    }

    private void navigateBack(View v)
    {
        // Closes the screen through the host activity's back handling.
        getActivity().onBackPressed();
    }
}
