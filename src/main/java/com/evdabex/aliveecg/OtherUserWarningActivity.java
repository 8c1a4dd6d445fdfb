/*
 * Shows a warning screen whose text is a string resource with the user manual URL filled in,
 * parsed as HTML and made tappable. The action bar's home button goes back.
 */
package com.evdabex.aliveecg;

import app.attrs.ViewIds;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdabex.util.FragmentUrlSpan;

public class OtherUserWarningActivity extends BaseActivity
{
  public static String getUserManualUrl()
  {
    return "https://www.ecg-vendor.example/user-manual";
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.otherUserWarningLayout);
    ViewGroup contentView = findViewById(ViewIds.contentRoot);
    handleEdgeToEdgeContent(contentView);
    getSupportActionBar().setDisplayOptions(30);
    // Set the user manual url
    TextView tv = findViewById(ViewIds.warningText);

    // The URL fills the resource's format argument before the combined text is parsed as HTML, so
    // any link markup around the placeholder picks up this address.
    CharSequence utf8TypedText = getString(AliveStrings.otherUserWarningText, getUserManualUrl());
    utf8TypedText.toString();
    CharSequence html = Html.fromHtml(utf8TypedText.toString());
    // The spans produced by Html.fromHtml are passed through FragmentUrlSpan.replaceUrlSpans, with
    // this activity as context, before display.
    CharSequence cs = FragmentUrlSpan.replaceUrlSpans(this, html);

    tv.setText(cs);
    // Without LinkMovementMethod, the link spans in the TextView would render but not respond to
    // taps.
    tv.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:

        // Respond to the action bar's Up/Home button
        onBackPressed();
        return true;
    }
    // Any item other than home falls through to the superclass handler.
    return super.onOptionsItemSelected(item);
  }
}
