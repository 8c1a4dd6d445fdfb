package app.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.util.Pair2;
import app.webapp.WebAppService;

import com.evdabex.data.models.EventTag;
import com.evdabex.data.models.Tag;
import com.evdabex.data.models.TagCategory;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * The tags, tag categories and event tags, read and written through EcgCursorFactory. Every
 * stream reads the database when it is subscribed, not when it is created.
 */
public class EventQueries {
    private static final int RECENT_TAG_COUNT = 5;

    private static EventQueries instance;

    private final EcgCursorFactory store = new EcgCursorFactory();

    private EventQueries() {
    }

    public static synchronized EventQueries getInstance(Context context) {
        if (instance == null) {
            instance = new EventQueries();
        }
        return instance;
    }

    public static EventQueries queryTags(Context context) {
        return getInstance(context);
    }

    public Flowable<TagCategory> getTagCategories() {
        return Flowable.defer(() -> Flowable.fromIterable(store.readAllTagCategories()));
    }

    public Flowable<TagCategory> getAllTagCategories() {
        return getTagCategories();
    }

    public Single<TagCategory> saveTagCategory(TagCategory category) {
        return Single.fromCallable(() -> {
            store.saveTagCategory(category);
            return category;
        });
    }

    public Single<TagCategory> insertTagCategory(TagCategory category) {
        return saveTagCategory(category);
    }

    /**
     * Emits the tag as stored, with its row id, so that it can be attached to events.
     */
    public Single<Tag> saveTag(Tag tag) {
        return Single.fromCallable(() -> writeTag(tag));
    }

    public Single<Tag> saveTagAsSingle(Tag tag) {
        return saveTag(tag);
    }

    public Single<Tag> insertTag(Tag tag) {
        return saveTag(tag);
    }

    public Single<Tag> updateTag(Tag tag) {
        return saveTag(tag);
    }

    private Tag writeTag(Tag tag) {
        store.saveTag(tag);
        // The lookup matches the display name, which identifies a tag locally.
        Tag saved = store.readTagByPublicId(tag.getName());
        return saved != null ? saved : tag;
    }

    /**
     * Completes empty when no tag has this name.
     */
    public Maybe<Tag> findTagByName(String name) {
        return Maybe.fromCallable(() -> store.readTagByPublicId(name));
    }

    /** Each tag whose name is like the term, paired with its category. */
    public Flowable<Pair2<TagCategory, Tag>> searchTags(String searchTerm) {
        return Flowable.defer(() -> Flowable.fromIterable(store.readTagsLikeName(searchTerm)))
                .map(tag -> new Pair2<>(store.readTagCategoryByServerId(tag.getCatId()), tag));
    }

    public Flowable<Tag> getRecentTags() {
        return Flowable.defer(() -> Flowable.fromIterable(store.readRecentTags(RECENT_TAG_COUNT)));
    }

    public Flowable<Tag> getTagsForCategory(String categoryId) {
        return Flowable.defer(() -> Flowable.fromIterable(store.readTagsInCategory(categoryId)));
    }

    public Flowable<Tag> getTagsByEventLocalId(String eventLocalId) {
        return Flowable.defer(() -> Flowable.fromIterable(readEventTags(eventLocalId)));
    }

    public Flowable<Tag> getEventTags(String eventLocalId) {
        return getTagsByEventLocalId(eventLocalId);
    }

    public Observable<Tag> forEventId(String eventLocalId) {
        return Observable.defer(() -> Observable.fromIterable(readEventTags(eventLocalId)));
    }

    public Observable<Tag> observeEventTags(String eventLocalId) {
        return forEventId(eventLocalId);
    }

    private List<Tag> readEventTags(String eventLocalId) {
        List<Long> tagIds = new ArrayList<>();
        for (EventTag eventTag : store.getEventTagsByEventId(eventLocalId)) {
            tagIds.add(eventTag.getTagId());
        }
        return tagIds.isEmpty() ? new ArrayList<>() : store.readTagsByRowIds(tagIds);
    }

    /**
     * Replaces the tags of the event with exactly tagIds and emits the new event tags, each with
     * its tag.
     */
    public Flowable<EventTag> replaceEventTags(String eventLocalId, List<Long> tagIds) {
        return Flowable.defer(() -> {
            store.deleteEventTagsForEventId(eventLocalId);
            List<EventTag> eventTags = new ArrayList<>();
            if (!tagIds.isEmpty()) {
                for (Tag tag : store.readTagsByRowIds(tagIds)) {
                    EventTag eventTag = new EventTag(tag.getId(), eventLocalId);
                    eventTag.setTag(tag);
                    store.writeEventTag(eventTag);
                    eventTags.add(eventTag);
                }
            }
            return Flowable.fromIterable(eventTags);
        });
    }

    /**
     * A tag that no event uses is marked deleted and dirty, so the deletion reaches the server on
     * the next tag upload. Returns whether it was deleted.
     */
    public boolean deleteTagIfNotInUse(Tag tag) {
        try (Cursor c = store.getAllEventTagsWithTags()) {
            int column = c.getColumnIndexOrThrow("et_tag_row_id");
            while (c.moveToNext()) {
                if (c.getLong(column) == tag.getId()) {
                    return false;
                }
            }
        }
        tag.setDeleted(true);
        tag.setDirty(true);
        store.saveTag(tag);
        return true;
    }

    /**
     * Sends the dirty tags in the background; failures are only logged.
     */
    public void updateDirtyTagEntries() {
        uploadTags()
                .subscribeOn(Schedulers.io())
                .subscribe(tag -> Logger2.debug("Uploaded Tag %s", tag),
                        throwable -> Logger2.error(throwable, "Tag upload failed"));
    }

    /**
     * Creates each dirty tag without a public id on the server, updates the others, and stores the
     * server's copy as clean.
     */
    public Flowable<Tag> uploadTags() {
        return Flowable.defer(() -> Flowable.fromIterable(store.readDirtyTags()))
                .concatMapSingle(EventQueries::sendTag)
                .map(this::storeUploadedTag);
    }

    private static Single<Tag> sendTag(Tag tag) {
        WebAppService service = WebAppService.getInstance();
        if (TextUtils.isEmpty(tag.getPublicId())) {
            return service.humanService().createTag("RestController.autoAuthtoken",
                    tag.getName(), tag.isDeleted(), tag.getCatId());
        }
        return service.humanService().updateTag("RestController.autoAuthtoken", tag.getPublicId(), tag);
    }

    private Tag storeUploadedTag(Tag tag) {
        tag.setDirty(false);
        return writeTag(tag);
    }
}
