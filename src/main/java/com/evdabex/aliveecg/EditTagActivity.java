/*
 * Lets the user rename a tag passed in the launching Intent, move it to another category, or
 * delete it, writing the change through EventQueries on an io thread and returning the saved tag
 * as the activity result. onCreate reads the tag, wires the buttons and starts loading categories;
 * onCategoriesLoaded records the starting index that onCategoryMenuItemSelected later compares
 * against. Save starts disabled and is re-enabled either by choosing a different category or by
 * TagNameWatcher, whose asynchronous check finds no tag with the typed name. Three Disposable
 * fields track the name check, the category load and the save, and onStop disposes any that are
 * still pending.
 */
package com.evdabex.aliveecg;

import support.ids.MenuIds;
import app.util2.ClickListener;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.evdabex.data.models.Tag;
import com.evdabex.data.models.TagCategory;

import app.data.EventQueries;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import analytics.AnalyticsTracker;
import analytics.AnalyticsTracker.TrackedEvent;
import com.evdabex.telekardia.utils.AppUtils;
import logging.Logger2;

public class EditTagActivity extends BaseActivity 
{
//region Properties
   private Tag tag;
   /**
    * Stays null until the category load succeeds. onPopupButtonClick returns early while it is
    * null, so no menu can open before then.
    */
   private List<TagCategory> categories;
   /**
    * Starts as the tag's own category, is replaced on each menu choice, and is copied into the tag
    * when Save is pressed.
    */
   private String categoryId;
   private EditText nameEditText;
   private TextView categoryTextView;
   private TextView saveButton;
   private EventQueries tagRepository;
   /**
    * Each of these three is set when its chain is subscribed and set back to null when the chain
    * completes. A non-null value therefore means work is still pending for onStop to dispose.
    */
   private Disposable nameCheckDisposable;
   private Disposable loadCategoriesDisposable;
   private Disposable saveDisposable;
   /**
    * A value of -1 means the tag's category was not found among the loaded ones, or the categories
    * are not loaded yet. In that case any menu choice differs from it and enables Save.
    */
   private int originalCategoryIndex = -1;
   private int selectedCategoryIndex;
   /**
    * Built on the first tap after categories are loaded and reused after that.
    */
   private PopupMenu categoryPopupMenu;
//endregion

//region Methods
   /**
    * After loading all available categories,
    * Make sure then one matching the specified id is selected by default.
    *
    */
   private void onCategoriesLoaded(List<TagCategory> categories)
   {
      this.categories = categories;

      // Example: with categories [Sleep, Exercise, Food] and categoryId matching Exercise, the
      // index is 1, so both index fields become 1 and the text shows Exercise. With no match the
      // text is cleared and originalCategoryIndex stays -1.
      int selectedCategoryIndex = findCategoryIndex(categories, categoryId);
      if(selectedCategoryIndex != -1)
      {
         this.selectedCategoryIndex = selectedCategoryIndex;
         this.originalCategoryIndex = selectedCategoryIndex;
         categoryTextView.setText(this.categories.get(selectedCategoryIndex).getName());
      }
      else categoryTextView.setText(null);
   }

   /**
    * Linear scan that returns the first position whose category id equals categoryId, or -1 for an
    * empty list or no match. equals is called on each element's id, so a null categoryId simply
    * matches nothing.
    */
   private int findCategoryIndex(List<TagCategory> categories, String categoryId)
   {
      int i = 0;
      for (; i < categories.size(); i++)
      {
         if (categories.get(i).getCatId().equals(categoryId))
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Ends the timed Edit Tag event with Result Update if one is running, then returns RESULT_OK.
    * The result Intent's extras hold the tag under the key tag; with a null tag the bundle is
    * empty.
    */
   public void finishWithResult(Tag tag)
   {
      TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent("Edit Tag");
      if (timedEvent != null)
      {
         timedEvent.setStringProperty("Result", "Update");
         AnalyticsTracker.endTimedEvent(timedEvent.getEventName());
      }

      Bundle bundle = new Bundle();
      if (tag != null) bundle.putSerializable("tag", tag);
      Intent intent = new Intent();
      intent.putExtras(bundle);
      setResult(RESULT_OK, intent);
      finish();
   }

   @Override
   public void onBackPressed()
   {
      // Records the back-button exit before the default handling closes the screen.
      TrackedEvent trackedEvent = AnalyticsTracker.getTimedEvent("Edit Tag");
      if (trackedEvent != null)
      {
         trackedEvent.setStringProperty("Result", "Back Button (Cancel)");
         AnalyticsTracker.endTimedEvent(trackedEvent.getEventName());
      }

      super.onBackPressed();
   }

   /**
    * Create the screen
    */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(LayoutIds2.activityEditTag);
      ViewGroup layout = findViewById(ResourceIds.rootLayout);
      handleEdgeToEdgeContent(layout);

      // Obtained before the extras check, so it is set even when the activity finishes
      // immediately.
      tagRepository = EventQueries.getInstance(this);

      /*
       * Verify extras
       */
      Bundle extras = getIntent().getExtras();
      // Without extras the activity closes right away, and none of the views or listeners below
      // are set up.
      if (extras == null)
      {
         finish();
         return;
      }

      // Lock orientation if requested
      if (getIntent().hasExtra("lock orientation"))
      {
         // The extra holds an ActivityInfo orientation constant; the unspecified value is only the
         // fallback for getIntExtra.
         setRequestedOrientation(getIntent().getIntExtra("lock orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
      }

      /*
       * Set up actionbar
       */
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
         //noinspection ResourceType
         actionBar.setHomeAsUpIndicator(AppUtils.resolveAttribute(getTheme(), IntegerIds.integerIdA).resourceId);
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      /*
       * Get Tag from bundle
       */
      tag = (Tag) extras.getSerializable("tag");
      // A missing tag stops creation with an exception rather than showing an empty editor.
      if (tag == null)
      {
         throw new IllegalArgumentException("A Tag must be supplied with #BUNDLE_TAG as an Intent extra");
      }
      categoryId = tag.getCatId();

      nameEditText = findViewById(ResourceIds.tagNameEdit);
      // The name is filled in before the watcher is attached, so setting the starting text does
      // not trigger a name check.
      nameEditText.setText(tag.getName());
      nameEditText.addTextChangedListener(new TagNameWatcher());

      /*
       * Cancel button
       */
      findViewById(ResourceIds.cancelButton).setOnClickListener(new ClickListener()
      {
         @Override public void doClick(View v)
         {
            TrackedEvent trackedEvent = AnalyticsTracker.getTimedEvent("Edit Tag");
            if (trackedEvent != null)
            {
               trackedEvent.setStringProperty("Result", "Cancel");
               AnalyticsTracker.endTimedEvent(trackedEvent.getEventName());
            }

            finish();
         }
      });

      /*
       * Save button
       */
      saveButton = findViewById(ResourceIds.saveButton);
      // Stays disabled until either the category changes or the typed name passes the existence
      // check.
      saveButton.setEnabled(false);
      saveButton.setOnClickListener(new ClickListener()
      {
         @Override public void doClick(View v)
         {
            // Get the edited name
            String editedTagName = nameEditText.getText().toString().trim();
            // Whitespace-only input gets past the watcher, which tests the untrimmed text for
            // emptiness, so this trimmed check is what rejects it. For example, three spaces trim
            // to an empty string and show the empty-name alert.
            if (editedTagName.isEmpty())
            {
               new AlertDialog.Builder(EditTagActivity.this).setMessage(StringResources.emptyTagName)
                  .setNegativeButton(android.R.string.ok, null)
                  .show();
               return;
            }
            // The tag object received in onCreate is changed in place and marked dirty before it
            // is handed to saveTag.
            tag.setName(editedTagName);
            tag.setCatId(categoryId);
            // saveTag runs on an io thread and reports on the main thread. doFinally clears
            // saveDisposable whether the save succeeds or fails, but only success finishes the
            // activity, so after an error the screen stays open.
            tag.setDirty(true);

            // Update
            saveDisposable = tagRepository
               .saveTag(tag)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .doFinally(this::clearSaveSubscription)
               .subscribe(this::onSaveSuccess, throwable -> logSaveError(throwable));
         }

         private void clearSaveSubscription() throws Exception
         {
            saveDisposable = null;
         }

         // Finishes with the tag the repository emitted, not the field.
         private void onSaveSuccess(Tag tag) throws Exception
         {
            Logger2.debug("Wrote Tag %s", tag);
            finishWithResult(tag);
         }

         // Save errors are only logged; nothing is shown to the user.
         private static void logSaveError(Throwable throwable) throws Exception
         {
            Logger2.error(throwable, "Error Editing tag");
         }
      });

      /*
         Popup menu
      */
      categoryTextView = findViewById(ResourceIds.categoryText);
      // Taps on the category text open the popup, which does nothing until the load below delivers
      // the list.
      categoryTextView.setOnClickListener(this::onPopupButtonClick);

      // toList gathers the emitted categories into one list. doOnSuccess clears the disposable
      // before onCategoriesLoaded runs; on error, categories stays null and the popup never opens.
      loadCategoriesDisposable = tagRepository
         .getTagCategories()
         .toList()
         .subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .doOnSuccess(this::clearLoadDisposable)
         .subscribe(this::onCategoriesLoaded, EditTagActivity::logLoadCategoriesError);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      // Inflates the menu that holds the delete item handled below.
      getMenuInflater().inflate(MenuIds.editTag, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      int id = item.getItemId();
      // Delete is confirmed first; only the dialog's positive button calls deleteTag.
      boolean isDelete = id == ResourceIds.deleteTag;
      if (isDelete)
      {
         confirmDeleteTag(tag.getName(), this::deleteTag);
         return true;
      }
      // Up navigation goes through onBackPressed so it records the same back-button analytics, yet
      // the method still returns false for this case.
      boolean isHome = id == android.R.id.home;
      if (isHome)
      {
         onBackPressed();
      }
      return false;
   }

   /**
    * Each menu item's id and order are its index in categories, which lets
    * onCategoryMenuItemSelected look up the category by item id.
    */
   public void onPopupButtonClick(View  View)
   {
      if (categories == null) return;
      if(categoryPopupMenu == null)
      {
         categoryPopupMenu = new PopupMenu(this, View);
         //Populate PopupMenu
         for (int i = 0; i < categories.size(); i++)
         {
            TagCategory category = categories.get(i);
            categoryPopupMenu.getMenu().add(Menu.NONE, i, i, category.getName());
         }
         categoryPopupMenu.setOnMenuItemClickListener(this::onCategoryMenuItemSelected);
      }
      categoryPopupMenu.show();
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // A new timed event starts on every resume; back, Cancel and finishWithResult end it, each
      // with its own Result value.
      AnalyticsTracker.startTimedEvent("Edit Tag");
   }

   @Override
   protected void onStop()
   {
      // A save still pending when the screen stops is disposed here, so its success handler no
      // longer runs and the activity does not finish from it.
      disposeNameCheck();
      disposeSave();
      disposeLoadCategories();
      super.onStop();
   }

   private void disposeLoadCategories()
   {
      if (loadCategoriesDisposable != null)
      {
         loadCategoriesDisposable.dispose();
         loadCategoriesDisposable = null;
      }
   }

   private void disposeNameCheck()
   {
      if (nameCheckDisposable != null)
      {
         nameCheckDisposable.dispose();
         nameCheckDisposable = null;
      }
   }

   private void disposeSave()
   {
      if (saveDisposable != null)
      {
         saveDisposable.dispose();
         saveDisposable = null;
      }
   }

   /**
    * Used as doOnSuccess, so it runs only when the load succeeds; the list argument is ignored.
    */
   private void clearLoadDisposable(List categories) throws Exception
   {
      loadCategoriesDisposable = null;
   }

   /**
    * Used as doOnSuccess in deleteTag, so it clears the field only when the delete save succeeds.
    */
   private void clearSaveDisposable(Tag tag) throws Exception
   {
      saveDisposable = null;
   }

   private static void logLoadCategoriesError(Throwable throwable) throws Exception
   {
      Logger2.error(throwable, "Unexpected error loading Tag Categories");
   }

   private void onTagWritten(Tag updatedTag) throws Exception
   {
      Logger2.debug("Wrote Tag %s", updatedTag);
      finishWithResult(updatedTag);
   }

   private static void logTagUpdateError(Throwable throwable) throws Exception
   {
      Logger2.error(throwable, "Error updating tag record");
   }

   /**
    * The tag is flagged deleted, marked dirty and given sync status 0, then saved through the same
    * saveTag call as an edit. onTagWritten then finishes with the stored tag.
    */
   private void deleteTag(DialogInterface dialog, int which)
   {
      tag.setDeleted(true);
      tag.setDirty(true);
      tag.setSyncStatus(0);

      saveDisposable = tagRepository
         .saveTag(tag)
         .subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .doOnSuccess(this::clearSaveDisposable)
         .subscribe(this::onTagWritten, EditTagActivity::logTagUpdateError);
   }

   /**
    * Example: with an original index of 1, choosing item 3 sets categoryId to the fourth
    * category's id, enables Save and flags Edited Category true. Choosing item 1 again disables
    * Save and flags it false.
    */
   private boolean onCategoryMenuItemSelected(MenuItem item)
   {
      categoryId = categories.get(item.getItemId()).getCatId();
      categoryTextView.setText(categories.get(item.getItemId()).getName());
      selectedCategoryIndex = item.getItemId();
      if(originalCategoryIndex != selectedCategoryIndex)
      {
         saveButton.setEnabled(true);
         TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent("Edit Tag");
         if (timedEvent != null) timedEvent.setBooleanProperty("Edited Category", true);
      }
      else
      {
         saveButton.setEnabled(false);
         TrackedEvent timedEvent = AnalyticsTracker.getTimedEvent("Edit Tag");
         if (timedEvent != null) timedEvent.setBooleanProperty("Edited Category", false);
      }
      return true;
   }

   private static void dismissDialog(DialogInterface dialog, int which)
   {
      dialog.dismiss();
   }

   /**
    * Turns isEmpty's true for no match into false, meaning the name was not found; used by
    * checkNameExists.
    */
   private static Boolean negate(Boolean value) throws Exception
   {
      return !value;
   }

   /**
    * Shows nothing when title or message is null, and adds a negative button only when its text is
    * non-null.
    */
   private void showConfirmDialog(String title, String message, String positive, String negative,
         DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
   {
      if (title == null || message == null)
      {
         return;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positive, positiveListener);
      if (negative != null)
      {
         builder.setNegativeButton(negative, negativeListener);
      }
      builder.show();
   }

   /**
    * The message resource is formatted with the tag name, and the negative button only dismisses
    * the dialog.
    */
   private void confirmDeleteTag(String name, DialogInterface.OnClickListener okListener)
   {
      showConfirmDialog(getString(StringResources.deleteTagTitle),
         getString(StringResources.deleteTagMessage, name),
         getString(StringResources.deleteTagPositive),
         getString(StringResources.deleteTagNegative),
         okListener, EditTagActivity::dismissDialog);
   }

   /**
    * Emits true when findTagByName finds a tag with the trimmed name: isEmpty gives false for a
    * match and negate turns it into true. For example, typing Food while a Food tag exists yields
    * true and keeps Save disabled. The result arrives on the main thread, so the watcher can touch
    * the button directly.
    */
   private Single<Boolean> checkNameExists(String name)
   {
      return tagRepository
            .findTagByName(name.trim())
            .isEmpty()
            .map(EditTagActivity::negate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
   }
//endregion

//region Nested Classes
   private class TagNameWatcher implements TextWatcher
   {
      /**
       * On every edit, the pending check is disposed first so an older result cannot re-enable
       * Save for text that has since changed. Save then stays disabled until a new check
       * completes.
       */
      @Override
      public void afterTextChanged(Editable s)
      {
         Logger2.debug("afterTextChanged(): Input text %s", s);

         // Stop any pending check
         disposeNameCheck();

         // Disable saving
         saveButton.setEnabled(false);

         TrackedEvent trackedEvent = AnalyticsTracker.getTimedEvent("Edit Tag");
         String trimmedName = s.toString().trim();

         // Tests the untrimmed text, so only a truly empty field stops here.
         if (TextUtils.isEmpty(s))
         {
            Logger2.debug("afterTextChanged(): Empty Tag Name. Nothing to check");
            if(trackedEvent != null) trackedEvent.setBooleanProperty("Edited name", false);
            return;
         }

         // The comparison ignores case and surrounding spaces, so sleep with a trailing space
         // against a stored Sleep counts as unchanged and leaves Save disabled.
         if(trimmedName.equalsIgnoreCase(tag.getName().trim()))
         {
            Logger2.debug("afterTextChanged(): Input Tag Name %s is same as Old Name", trimmedName);
            if(trackedEvent != null) trackedEvent.setBooleanProperty("Edited name", false);
            return;
         }

         // Schedule check
         nameCheckDisposable = checkNameExists(trimmedName)
               .doOnSuccess(this::clearNameCheckDisposable)
               .subscribe(this::updateSaveEnabled, TagNameWatcher::logNameCheckError);
      }

      private void clearNameCheckDisposable(Boolean value) throws Exception
      {
         nameCheckDisposable = null;
      }

      private void updateSaveEnabled(Boolean nameExists) throws Exception
      {
         // Save is enabled only when no tag has the name. A failed check leaves Save disabled,
         // because the error handler only logs.
         saveButton.setEnabled(!nameExists);
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
         // Nothing to do
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count)
      {
         // Nothing to do
      }

      private static void logNameCheckError(Throwable throwable) throws Exception
      {
         Logger2.error(throwable, "Error checking for existing tag");
      }
   }
//endregion
}
