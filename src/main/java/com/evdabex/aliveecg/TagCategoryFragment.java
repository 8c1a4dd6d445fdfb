/*
 * Lists the tags of one category, given as a serialized TagCategory argument. loadTags queries
 * tags on an IO thread, either recent tags or those of the category, and delivers them on the main
 * thread to onTagsLoaded. onTagsLoaded stores them in the category and fills the adapter. A
 * pending tag set through setPendingTag is selected and scrolled to once, after the next load. A
 * local "update_message" broadcast reloads the list while the fragment is attached. Categories
 * other than recent get a header row that opens tag search for that category.
 */
package com.evdabex.aliveecg;

import app.util2.ClickListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.EventQueries;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdabex.commonresources.view.TagsLayout;
import com.evdabex.data.models.Tag;
import com.evdabex.data.models.TagCategory;

import logging.Logger2;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TagCategoryFragment extends Fragment {
    /**
     * Created in onCreateView; onTagsLoaded skips the adapter update while it is still null.
     */
    private TagListAdapter2 tagAdapter;
    private String categoryName;
    private TagCategory category;
    private String categoryId;
    /**
     * The latest tag query; disposed in onPause so that results do not arrive while paused.
     */
    private Disposable loadSubscription;
    /**
     * Set directly by newInstance rather than through arguments, so a recreated fragment gets it
     * from TagsAndNoteActivity instead.
     */
    private TagsLayout tagsLayout;

    /**
     * Tag to select and scroll to once the tags of this category have been loaded.
     */
    private Tag tagWaitingForCategory;

    private ListView tagListView;

    /**
     * Relies on categoryName and categoryId, which loadTags sets before onCreateView adds this
     * header.
     */
    private View createSearchHeader() {

        final View header = getActivity().getLayoutInflater().inflate(LayoutIds2.tagSearchHeader,
                tagListView, false);

        TextView textView = (TextView) header.findViewById(ResourceIds.tagSearchHeaderText);
        textView.setText(getString(StringResources.searchTagsInCategory, categoryName.toLowerCase()));

        header.setOnClickListener(new ClickListener() {

            @Override
            public void doClick(View view) {
                Intent intent = new Intent(getActivity(), TagSearchCreateActivity.class);
                intent.putExtra("intent_cat_id", categoryId);
                // Started through the activity with request code 1, so the result goes to the
                // activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, 1);
            }
        });

        return header;
    }

    /** Instantiate a new fragment with category parameters */
    public static TagCategoryFragment newInstance(int position, TagCategory category,
                                                  TagsLayout tagsLayout) {
        TagCategoryFragment f = new TagCategoryFragment();
        // Supply the category and position as arguments.
        Bundle args = new Bundle();
        // The category travels in the arguments so loadTags can rebuild it after recreation.
        args.putSerializable("cat_serializable", category);
        args.putInt("position", position);
        f.tagsLayout = tagsLayout;
        f.setArguments(args);

        return f;
    }

    /**
     * The category always keeps the latest list; the adapter is only updated while the view exists
     * and the fragment is attached.
     */
    private void onTagsLoaded(List<Tag> tagList) throws Exception {
        Logger2.debug("Tag list %s", tagList);

        category.setTags(tagList);

        if (tagAdapter != null && isAdded()) {
            if (tagWaitingForCategory != null) {
                tagAdapter.setTagsWithSelection(category.getTags(), tagWaitingForCategory);
                scrollToTag(tagWaitingForCategory);

                // Cleared after use, so the selection and scroll happen only for the first load
                // after setPendingTag.
                tagWaitingForCategory = null;
            } else {
                tagAdapter.setTags(category.getTags());
            }
        }
    }

    private void loadTags() {
        // Each load re-reads the category from the arguments, replacing the object that earlier
        // loads filled.
        category = (TagCategory) getArguments().getSerializable("cat_serializable");
        categoryId = category.getCatId();
        categoryName = category.getName();

        // The id "recent_cat_id" selects recently used tags; any other id queries that category's
        // tags.
        Single<List<Tag>> tagsListObservable = "recent_cat_id".equals(categoryId) ?
                EventQueries.getInstance(requireActivity()).getRecentTags().toList() :
                EventQueries.getInstance(requireActivity()).getTagsForCategory(categoryId).toList();

        // The query runs on the IO scheduler and its result is handled on the main thread, where
        // list views may be touched.
        loadSubscription = tagsListObservable
                .subscribeOn(
                        Schedulers.io()
                )
                .observeOn(
                        AndroidSchedulers.mainThread()
                )
                .subscribe(this::onTagsLoaded);
    }

    private final BroadcastReceiver tagsChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Broadcasts that arrive while the fragment is detached are ignored rather than
                // starting a load.
                if(!isAdded()) {
                    return;
                }

                reloadTags();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered for the whole fragment lifetime and paired with the
        // unregister in onDestroy.
        super.onCreate(savedInstanceState);

        // Registers receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tagsChangedReceiver,
                new IntentFilter("update_message"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        View v = inflater.inflate(LayoutIds2.tagCategoryFragment, parent, false);
        // The fallback cast requires the host to be TagsAndNoteActivity when newInstance did not
        // supply a layout.
        if (tagsLayout == null) {
            tagsLayout = ((TagsAndNoteActivity) getActivity()).getTagsView();
        }

        tagListView = (ListView) v.findViewById(ResourceIds.tagList);
        tagAdapter = new TagListAdapter2(getActivity(), tagsLayout);
        tagListView.setAdapter(tagAdapter);

        // Must run before the header check, because it sets categoryId and categoryName.
        loadTags();

        // The recent-tags list has no search header.
        if (!categoryId.equals("recent_cat_id") &&
                tagListView.getHeaderViewsCount() == 0) {
            tagListView.addHeaderView(createSearchHeader());
        }

        return v;
    }

    private void reloadTags() {
        loadTags();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tagsChangedReceiver);
        super.onDestroy();

    }

    @Override
    public void onPause() {
        // Only this field's subscription is disposed; the list is refreshed by the next
        // onCreateView or broadcast.
        if(loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
        super.onPause();
    }

    /**
     * This is called when the fragment becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Redraws the rows each time the page becomes visible, using the adapter's current tags.
        if (isVisibleToUser && tagAdapter != null) {
            // Ensure the List is refreshed any time the fragment is displayed.
            tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Consumed by the next onTagsLoaded call; scrollToTag is not invoked here.
     */
    public void setPendingTag(Tag tag) {
        tagWaitingForCategory = tag;
    }

    public void scrollToTag(Tag tag) {
        // Header rows count as positions, so with a search header at position 0 a tag third in the
        // adapter is found at position 3, which setSelection uses directly.
        for (int i = 0; i < tagListView.getCount(); i++) {
            long itemId = tagListView.getItemIdAtPosition(i);
            if (tag.getId() == itemId) {
                final int position = i;
                // The selection is posted 200 ms later instead of being set at once, after the
                // list has handled the adapter change.
                tagListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getTagListView().setSelection(position);
                    }
                }, 200);
                // Stops at the first row whose id matches.
                break;
            }
        }
    }

    /**
     * Gives the posted Runnable access to the list view.
     */
    private ListView getTagListView() {
        return tagListView;
    }
}
