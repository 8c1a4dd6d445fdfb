/*
 * Lets the user search existing tags by text and either pick one or create a new one in a chosen
 * category, handing the tag back to the caller as the activity result. Typing is debounced through
 * a Handler, and each pause of 500 ms runs searchTags, which fills the list adapter. Categories
 * load asynchronously, sorted by descending display index, and feed both the category popup and
 * the "tag exists" message. Three Disposables track in-flight category, search and create work;
 * each is disposed in onPause. A timed analytics event, "Tag Search or Create", starts in onResume
 * and is ended by selecting a tag, creating one, or going back.
 */
package com.evdabex.aliveecg;

import app.util.Pair2;
import app.util2.ClickListener;

import analytics.AnalyticsTracker;
import analytics.ViewUtils2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.data.EventQueries;

import com.evdabex.data.models.Tag;
import com.evdabex.data.models.TagCategory;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

public class TagSearchCreateActivity extends BaseActivity
{

    /**
     * Message code that TagSearchHandler turns into a call to searchTags, with the search text in
     * msg.obj.
     */
    private static final int START_SEARCH_MESSAGE = 1;

    private TagListAdapter tagResultsAdapter;

    private PopupMenu categoryMenu;

    private EditText searchInput;

    private List<TagCategory> tagCategories;

    private TextView categoryButtonLabel;
    private View categoryPanel;
    private View resultsContainer;
    private View searchHintView;
    private TextView searchHintText;
    private View createTagButton;

    private ListView resultsList;

    /**
     * A null value means no category is chosen, which hides the create button and blocks creation.
     * It is set from the "intent_cat_id" extra or from the category popup.
     */
    private String selectedCatId = null;
    /**
     * True only when the caller passed a category. In that case the category panel appears with
     * the hint and is not collapsed when the search is cleared.
     */
    private boolean hasIntentCategory;

    /**
     * Handler's no-argument constructor binds to the looper of the thread building the activity,
     * so debounced searches run on that thread.
     */
    private final TagSearchHandler searchHandler = new TagSearchHandler(this);

    private EventQueries tagRepository;
    /**
     * Each Disposable is non-null only while its work runs. searchSubscription also serves as the
     * "search in progress" guard in searchTags.
     */
    private Disposable categoriesSubscription;
    private Disposable searchSubscription;
    private Disposable createSubscription;

    /**
     * Name of the caller's analytics event that gets a "tag created" counter; it defaults to "Save
     * Recording".
     */
    private String mixpanelName;

    /**
     * Holds the activity weakly so a delayed message does not keep a finished activity alive. If
     * the activity is gone, the message is dropped.
     */
    private static class TagSearchHandler extends Handler
    {
        private final WeakReference<FragmentActivity> activityRef;

        TagSearchHandler(FragmentActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            FragmentActivity activity = activityRef.get();
            if (activity != null)
            {
                switch (msg.what)
                {
                    case START_SEARCH_MESSAGE:
                        // trigger search here
                        String searchTerm = (String) msg.obj;
                        ((TagSearchCreateActivity) activity).searchTags(searchTerm);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private class SearchTextWatcher implements TextWatcher
    {
        private boolean isEmptyText(CharSequence s)
        {
            return (s == null) || (s.length() == 0);
        }

        private boolean isNotEmptyText(CharSequence sCharSequence)
        {
            return !isEmptyText(sCharSequence);
        }

        /**
         * A non-empty field shows the create hint with the typed text formatted in, and shows the
         * category panel only when the caller supplied a category. Clearing the field hides both.
         * Both branches record the character count on the timed event.
         */
        @Override
        public void afterTextChanged(Editable s)
        {
            if (isNotEmptyText(s))
            {
                ViewUtils2.setVisible(searchHintView);
                searchHintText.setText(

                        getString(StringResources.createTagHint, s));

                if (hasIntentCategory)
                {
                    ViewUtils2.setVisible(categoryPanel);
                }

                // Analytics event tracking
                AnalyticsTracker.TrackedEvent trackedEvent = AnalyticsTracker.getTimedEvent(
                        "Tag Search or Create");
                if (trackedEvent != null)
                {
                    trackedEvent.setIntProperty(
                            "Characters",
                            s.length());
                    trackedEvent.setBooleanProperty(
                            "Searched", true);
                }
            }
            else
            {
                ViewUtils2.setGone(searchHintView);
                ViewUtils2.setGone(categoryPanel);

                // Analytics event tracking
                AnalyticsTracker.TrackedEvent trackedEvent = AnalyticsTracker.getTimedEvent(
                        "Tag Search or Create");
                if (trackedEvent != null)
                {
                    trackedEvent.setIntProperty(
                            "Characters", 0);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Reads the whole field rather than the changed range, so the search always uses the
            // complete current text.
            String searchTerm = searchInput.getText().toString();

            // Debounce: only search once typing pauses for 500 ms
            searchHandler.removeMessages(START_SEARCH_MESSAGE);
            // Example: typing "a" queues a search for t+500. Typing "b" 100 ms later removes that
            // message and queues "ab" for t+600, so only one search runs.
            Message msg = Message.obtain(searchHandler, START_SEARCH_MESSAGE, searchTerm);
            searchHandler.sendMessageDelayed(msg, 500);
        }
    }

    /**
     * Nulling after dispose keeps the field's "nothing running" meaning, and calling again does
     * nothing. The other two cancel helpers follow the same pattern.
     */
    private void cancelCreateSubscription()
    {
        if (createSubscription != null)
        {
            createSubscription.dispose();
            createSubscription = null;
        }
    }

    private void cancelSearchSubscription()
    {
        if (searchSubscription != null)
        {
            searchSubscription.dispose();
            searchSubscription = null;
        }
    }

    private void cancelCategoriesSubscription()
    {
        if (categoriesSubscription != null)
        {
            categoriesSubscription.dispose();
            categoriesSubscription = null;
        }
    }

    /**
     * Linear scan that returns the position of the first category whose id equals catId, or -1 for
     * a null or empty list or no match. For example, ids [a, b, c] with catId "b" give 1.
     */
    private int findCategoryIndex(List<TagCategory> categories, String catId)
    {
        int catIndex = -1;
        if ((categories == null) || categories.isEmpty())
        {
            logging.Logger2.warn("findCatIndex: Empty Categories: %s", categories);
        }
        else
        {
            for (int i = 0; i < categories.size(); i++)
            {
                TagCategory category = categories.get(i);
                if (category.getCatId().equals(catId))
                {
                    catIndex = i;
                    break;
                }
            }
        }
        return catIndex;
    }

    private void hideResults()
    {
        ViewUtils2.setGone(resultsContainer);
        ViewUtils2.setGone(resultsList);
    }

    /**
     * Runs in doOnSuccess when a tag with this name already exists. A live tag throws
     * TagWriteException, which turns the stream into an error and skips the save. A deleted tag is
     * revived in place, moved to the new category and marked dirty, then flows on into saveTag.
     */
    private static void restoreDeletedTag(String tagName, String catId, Tag tag) throws Exception
    {
        logging.Logger2.d("Found Tag with Name %s", tagName);
        if (!tag.isDeleted())
        {
            throw new TagWriteException(tag);
        }
        // if it was deleted, remove the deleted mark
        tag.setDeleted(false);
        tag.setCatId(catId);
        tag.setDirty(true);
    }

    /**
     * Success path of createTagEntry: updates analytics, then returns the tag with action 2 and
     * finishes the activity.
     */
    private void onTagWritten(Tag tag) throws Exception
    {
        logging.Logger2.d("Tag %s written", tag);
        trackTagCreated();
        returnResult(tag, false);
    }

    /**
     * Only a TagWriteException leads to a dialog, naming the existing tag's category when known;
     * any other failure is only logged.
     */
    private void onTagWriteFailed(String tagName, Throwable throwable) throws Exception
    {
        logging.Logger2.i(throwable, "Failed to write Tag");
        if (throwable instanceof TagWriteException)
        {
            TagWriteException tagWriteException = (TagWriteException) throwable;
            // Needs the loaded categories. If tagCategories is still null or lacks the id, the
            // index is -1 and the generic dialog is shown instead.
            int catIndex = findCategoryIndex(tagCategories, tagWriteException.tag.getCatId());

            if (catIndex >= 0)
            {
                TagCategory tagCategory = tagCategories.get(catIndex);
                showTagExistsDialog(tagName, tagCategory.getName());
            }
            else
            {
                // Title only, with no message. showDialog still shows it because the title is
                // non-null.
                showDialog(getString(StringResources.tagExistsTitle), null,
                        getString(StringResources.okButton), null, null, null);
            }
        }
    }

    public void createTagEntry(final String tagName, final String catId)
    {
        logging.Logger2.d("createTagEntry: Creating %s/%s", tagName, catId);
        // The stream finds the name, revives it or rejects it, falls back to a new upload tag when
        // none is found, then saves. The fallback Tag is built when the chain is assembled, even
        // when an existing tag is used.
        createSubscription = tagRepository.findTagByName(tagName)
                .doOnSuccess(tag -> restoreDeletedTag(tagName, catId, tag))
                .switchIfEmpty(Maybe.just(Tag.createTagForUpload(tagName, catId)))
                .flatMapSingle(tagRepository::saveTag)
                .subscribe(this::onTagWritten, throwable -> onTagWriteFailed(tagName, throwable));
    }


    /**
     * Packs the tag as a Serializable under "tag" and the action code under "action", sets
     * RESULT_OK and finishes the activity.
     */
    public void returnResult(Tag tag, boolean wasDefined)
    {
        Bundle result = new Bundle();
        // 3: an existing tag was selected, 2: a new tag was created
        int action = wasDefined ? 3 : 2;
        result.putInt("action", action);
        result.putSerializable("tag", tag);

        Intent intent = new Intent();
        intent.putExtras(result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private static void onSearchError(Throwable error) throws Exception
    {
        logging.Logger2.i(error, "Tag Search failed with an error");
    }

    /**
     * Ends the timed search event with the result "Search Result"; it does nothing if that event
     * is not running.
     */
    public void trackSearchResult()
    {
        AnalyticsTracker.TrackedEvent trackedEvent = AnalyticsTracker.getTimedEvent(
                "Tag Search or Create");
        if (trackedEvent != null)
        {
            trackedEvent.setStringProperty("Result",
                    "Search Result");
            AnalyticsTracker.endTimedEvent(trackedEvent.getEventName());
        }
    }

    /**
     * Increments the counter on the caller's named event, records the global tag-created event,
     * then closes the search event with "Created Tag".
     */
    private void trackTagCreated()
    {
        AnalyticsTracker.TrackedEvent trackedEvent = AnalyticsTracker.getTimedEvent(mixpanelName);
        if (trackedEvent != null)
        {
            trackedEvent.incrementProperty("tag created", 1);
        }
        AnalyticsTracker.trackTagCreated();

        AnalyticsTracker.TrackedEvent searchEvent = AnalyticsTracker.getTimedEvent(
                "Tag Search or Create");
        if (searchEvent != null)
        {
            searchEvent.setStringProperty("Result",
                    "Created Tag");
            AnalyticsTracker.endTimedEvent(searchEvent.getEventName());
        }
    }

    /**
     * Callback given to TagListAdapter; picking an existing tag returns it with action 3.
     */
    public void onTagSelected(Tag tag)
    {
        trackSearchResult();
        returnResult(tag, true);
    }

    private void showCategoryRequiredDialogNoArgs()
    {
        showDialog(getString(StringResources.categoryRequiredTitle),
                getString(StringResources.categoryRequiredMessage),
                getString(StringResources.okButton),
                null, null, null);
    }

    private void showTagExistsDialog(String tagName, String currentCatName)
    {
        showDialog(getString(StringResources.tagExistsTitle),
                getString(StringResources.tagExistsMessage, tagName, currentCatName),
                getString(StringResources.okButton),
                null, null, null);
    }

    /**
     * Shows nothing when both title and message are null. The title and negative button are added
     * only when given, while the positive button is always set, even with a null label or
     * listener.
     */
    private void showDialog(String title, String message, String positiveButton, String negativeButton,
            DialogInterface.OnClickListener yesClickListener,
            DialogInterface.OnClickListener negativeClickListener)
    {
        if ((title == null) && (message == null))
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positiveButton, yesClickListener);
        if (title != null)
        {
            builder.setTitle(title);
        }
        if (negativeButton != null)
        {
            builder.setNegativeButton(negativeButton, negativeClickListener);
        }
        builder.show();
    }

    private void showResults()
    {
        ViewUtils2.setVisible(resultsContainer);
        ViewUtils2.setVisible(resultsList);
    }

    private void onSearchResults(List<Pair2<TagCategory, Tag>> results)
    {
        // Cleared first so the next debounced search is not skipped by the in-progress guard.
        searchSubscription = null;
        tagResultsAdapter.setItems(results);
        if (results.isEmpty())
        {
            hideResults();
        }
        else
        {
            showResults();
        }
    }

    /**
     * Trims first, so "  " counts as empty. An empty term hides the results, clears the adapter
     * and collapses the category panel unless the caller supplied a category.
     */
    private void searchTags(String searchTerm)
    {
        searchTerm = searchTerm.trim();
        if (TextUtils.isEmpty(searchTerm))
        {
            ViewUtils2.setGone(resultsContainer);
            tagResultsAdapter.setItems(null);
            if (categoryPanel.getVisibility() != View.GONE)
            {
                if (!hasIntentCategory)
                {
                    ViewUtils2.collapse(categoryPanel);
                }
            }
            return;
        }

        // Terms that arrive while a search runs are dropped, not queued. If "ab" is still running
        // when "abc" comes in, the list shows the "ab" results until the next edit triggers
        // another search.
        if (searchSubscription != null)
        {
            logging.Logger2.d("makeSearch(): Searching already in progress. Skipping");
            return;
        }
        // toList gathers the whole result stream into one list, delivered on the main thread so
        // the adapter and views are touched on the UI thread.
        searchSubscription = tagRepository.searchTags(searchTerm)
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .subscribe(this::onSearchResults, error ->
                {
                    searchSubscription = null;
                    onSearchError(error);
                });
    }

    private void showCategoryPanel()
    {
        ViewUtils2.expand(categoryPanel);
    }

    /**
     * Cancels any earlier load so only the newest result is stored. The query runs on the io
     * scheduler and the result arrives on the main thread. onLoaded may be null.
     */
    private void loadCategories(Runnable onLoaded)
    {
        cancelCategoriesSubscription();
        categoriesSubscription = tagRepository.getTagCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // highest display index first
                .sorted((lhs, rhs) ->
                        (rhs.getDisplayIndex() - lhs.getDisplayIndex()))
                .toList()
                .subscribe(
                        categories -> onCategoriesLoaded(onLoaded, categories),
                        TagSearchCreateActivity::onCategoriesError);
    }

    /**
     * Used by the hint tap, so the category panel opens only after a fresh load completes.
     */
    private void loadCategoriesThenShowPanel()
    {
        loadCategories(this::showCategoryPanel);
    }

    private void onCategoriesLoaded(Runnable onLoaded, List<TagCategory> categories)
            throws Exception
    {
        // Cleared so onResume can tell that nothing is loading.
        categoriesSubscription = null;
        logging.Logger2.d("Got TagCategories %s", categories);
        setTagCategories(categories);

        if (onLoaded != null)
        {
            onLoaded.run();
        }
    }

    private static void onCategoriesError(Throwable error) throws Exception
    {
        logging.Logger2.i(error, "Could not load Tag Categories");
    }

    /**
     * The popup menu is built once, on the first click. Later lists replace this field, but the
     * menu items keep their old labels and index into whatever list is current when clicked.
     */
    public void setTagCategories(List<TagCategory> tagCategories)
    {
        this.tagCategories = tagCategories;
    }

    private void updateCreateButtonVisibility()
    {
        // Create Tag button is hidden if no category chosen
        if (selectedCatId == null)
        {
            createTagButton.setVisibility(View.GONE);
        }
        else
        {
            createTagButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the timed search event with the result "Cancel" before the default back handling
     * finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        // Analytics event tracking
        AnalyticsTracker.TrackedEvent trackedEvent = AnalyticsTracker.getTimedEvent(
                "Tag Search or Create");
        if (trackedEvent != null)
        {
            trackedEvent.setStringProperty("Result",
                    "Cancel");
            AnalyticsTracker.endTimedEvent(trackedEvent.getEventName());
        }

        super.onBackPressed();
    }

    /**
     * Sets up the optional orientation lock, the repository, the event name, the layout, the
     * caller's category, and all listeners, then starts loading categories with no callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this extra, the orientation set in the manifest stays in force.
        if (getIntent().hasExtra("lock orientation"))
        {
            int orientation = getIntent().getIntExtra("lock orientation",
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            setRequestedOrientation(orientation);
        }

        tagRepository = EventQueries.getInstance(this);

        mixpanelName = getIntent().getStringExtra("mixpanel_name");
        if (mixpanelName == null)
        {
            mixpanelName = "Save Recording"; // Default when no event name was passed
        }

        setContentView(LayoutIds.tagSearchCreate);
        ViewGroup containerLayout = (ViewGroup) findViewById(ResourceIds.contentRoot);
        handleEdgeToEdgeContent(containerLayout);

        Bundle bundle = getIntent().getExtras();
        // With no extras bundle, both fields keep their defaults: null and false.
        if (bundle != null)
        {
            selectedCatId = bundle.getString("intent_cat_id");
            hasIntentCategory = selectedCatId != null;
        }

        findViewById(ResourceIds.backButton).setOnClickListener(
                new ClickListener() {
                    @Override
                    public void doClick(View v)
                    {
                        onBackPressed();
                    }
                }
        );

        searchInput = findViewById(ResourceIds.searchInput);
        searchInput.addTextChangedListener(new SearchTextWatcher());

        searchHintView = findViewById(ResourceIds.searchHint);
        searchHintText = findViewById(ResourceIds.searchHintText);
        // Tapping the hint toggles the category panel, and reloads categories each time the panel
        // is opened.
        searchHintText.setOnClickListener(
                new ClickListener() {
                    @Override
                    public void doClick(View v)
                    {
                        if (categoryPanel.getVisibility() == View.GONE)
                        {
                            loadCategoriesThenShowPanel();
                        }
                        else
                        {
                            ViewUtils2.collapse(categoryPanel);
                        }
                    }
                }
        );

        categoryPanel = findViewById(ResourceIds.categoryPanel);
        resultsContainer = findViewById(ResourceIds.resultsContainer);
        categoryButtonLabel = findViewById(ResourceIds.categoryButton);
        categoryButtonLabel.setOnClickListener(this::onPopupButtonClick);

        createTagButton = findViewById(ResourceIds.createTagButton);
        // Create Tag button is hidden if no category chosen
        updateCreateButtonVisibility();

        // Counts the tap, then requires a chosen category and a non-empty trimmed name before
        // creating the tag.
        createTagButton.setOnClickListener(
                new ClickListener() {
                    @Override
                    public void doClick(View view)
                    {
                        // Analytics event tracking
                        AnalyticsTracker.TrackedEvent trackedEvent = AnalyticsTracker.getTimedEvent(
                                "Tag Search or Create");
                        if (trackedEvent != null)
                        {
                            trackedEvent.incrementProperty(
                                    "Create Tag Button",
                                    1);
                        }

                        if (selectedCatId == null)
                        {
                            showCategoryRequiredDialogNoArgs();
                            return;
                        }
                        final String tagName = searchInput.getText().toString().trim();
                        if (!tagName.isEmpty())
                        {
                            createTagEntry(tagName, selectedCatId);
                        }
                        else
                        {
                            // Message-only dialog, with no title.
                            showDialog(null,
                                    getString(StringResources.tagNameRequiredMessage),
                                    getString(android.R.string.ok),
                                    null, null, null);
                        }
                    }
                }
        );

        resultsList = findViewById(ResourceIds.resultsList);

        // The adapter reports taps through onTagSelected.
        tagResultsAdapter = new TagListAdapter(this, this::onTagSelected);

        resultsList.setAdapter(tagResultsAdapter);

        loadCategories(null);
    }

    /**
     * Disposing stops any pending callbacks, so a create or search in progress delivers no result.
     * onResume reloads categories if they never arrived.
     */
    @Override
    protected void onPause()
    {
        cancelSearchSubscription();
        cancelCategoriesSubscription();
        cancelCreateSubscription();

        super.onPause();
    }

    /**
     * Ignores clicks until categories are loaded. Each menu item's id and order are its index in
     * tagCategories, which the click listener uses to look the category back up.
     */
    public void onPopupButtonClick(View v)
    {
        if (tagCategories == null)
        {
            logging.Logger2.warn("Tag Categories not ready yet.  Ignoring popup click");
            return;
        }

        if (categoryMenu == null)
        {
            categoryMenu = new PopupMenu(this, v);

            for (int i = 0; i < tagCategories.size(); i++)
            {
                TagCategory category = tagCategories.get(i);
                categoryMenu.getMenu().add(0, i, i, category.getName());
            }
            categoryMenu.setOnMenuItemClickListener(
                    new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            // The item id is the list index set when the menu was built.
                            TagSearchCreateActivity.this.selectedCatId =
                                    tagCategories.get(item.getItemId()).getCatId();
                            categoryButtonLabel.setText(
                                    tagCategories.get(item.getItemId()).getName());
                            updateCreateButtonVisibility();

                            // Analytics event tracking
                            AnalyticsTracker.TrackedEvent trackedEvent = AnalyticsTracker.getTimedEvent(
                                    "Tag Search or Create");
                            if (trackedEvent != null)
                            {
                                trackedEvent.setStringProperty(
                                        "Selected Category",
                                        tagCategories.get(item.getItemId()).getName());
                            }

                            return true;
                        }
                    }
            );
        }
        categoryMenu.show();
    }

    /**
     * Restarts the timed event on every resume. Categories reload only when none are stored and
     * none are loading, for example when onPause disposed a load before it finished.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsTracker.startTimedEvent("Tag Search or Create");
        if ((tagCategories == null) && (categoriesSubscription == null))
        {
            loadCategories(null);
        }
    }

    /**
     * Carries the already-existing tag so onTagWriteFailed can name that tag's current category.
     */
    public static class TagWriteException extends Exception
    {
        public final Tag tag;

        public TagWriteException(Tag tag)
        {
            this.tag = tag;
        }
    }
}
