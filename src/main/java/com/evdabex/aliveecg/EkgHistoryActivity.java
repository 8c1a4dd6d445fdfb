/*
 * Hosts the EKG event list in a fragment and closes itself once the fragment back stack empties.
 * When launched with an order public id, it also forwards its extras to the analysis report
 * screen, but only on first creation.
 */
package com.evdabex.aliveecg;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.kardiav2.ui.history.EventListFragment;
import com.evdabex.overread.AnalysisReportActivity;

import analytics.ViewUtils2;

public class EkgHistoryActivity extends HiltEkgHistoryActivity
{
   /**
    * Finishes the activity once the fragment back stack is empty.
    */
   public void onBackStackChanged()
   {
      // The list fragment is added with addToBackStack, so popping it brings the count to 0 and
      // ends the activity instead of leaving an empty container.
      if(getSupportFragmentManager().getBackStackEntryCount()==0)
         finish();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(LayoutIds2.activityEkgHistory);
      ViewGroup layout = findViewById(ResourceIds.rootLayout);
      ViewUtils2.applyWindowInsets(layout);
      Fragment fragment = new EventListFragment();
      if(getIntent() != null && getIntent().getBooleanExtra("is_from_ekg_filter_card", false))
      {
         Bundle bundle = new Bundle();
         bundle.putBoolean("is_from_ekg_filter_card", true);
         fragment.setArguments(bundle);
      }
      Bundle bundle = getIntent().getExtras();
      // Runs only on first creation, so a recreated activity does not open the report again; all
      // extras are passed on unchanged.
      if(savedInstanceState == null && bundle != null && bundle.getString("order_public_id") != null)
      {
         Intent intent = new Intent(this, AnalysisReportActivity.class);
         intent.putExtras(bundle);
         startActivity(intent);
         overridePendingTransition(AttrIds.attrIdH, AttrIds.attrIdK);
      }

      getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);

      // On recreation the fragment manager restores the existing fragment, so adding it only when
      // savedInstanceState is null avoids a second copy.
      if(savedInstanceState == null)
         getSupportFragmentManager().beginTransaction()
            .addToBackStack("")
            .add(ResourceIds.fragmentContainer, fragment)
            .commit();
   }
}
