package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;
import com.google.android.material.chip.ChipGroup;

/**
 * Binding for the tags and notes screen: the record summary, the tag chips and the notes field.
 */
public final class TagsAndNotesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TagsAndNotesHeaderBinding headerSection;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView tagsDescription;

  @NonNull
  public final TextView noTagsView;

  @NonNull
  public final TextView tkNoTags;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ChipGroup chipGroupTags;

  @NonNull
  public final Button addTagButton;

  @NonNull
  public final EditText notesEditText;

  @NonNull
  public final TextView notesCounter;

  @NonNull
  public final Button actionButton;

  private TagsAndNotesBinding(@NonNull LinearLayout rootView,
      @NonNull TagsAndNotesHeaderBinding headerSection, @NonNull View divider,
      @NonNull TextView tagsDescription, @NonNull TextView noTagsView, @NonNull TextView tkNoTags,
      @NonNull ImageView closeButton, @NonNull ChipGroup chipGroupTags,
      @NonNull Button addTagButton, @NonNull EditText notesEditText, @NonNull TextView notesCounter,
      @NonNull Button actionButton) {
    this.rootView = rootView;
    this.headerSection = headerSection;
    this.divider = divider;
    this.tagsDescription = tagsDescription;
    this.noTagsView = noTagsView;
    this.tkNoTags = tkNoTags;
    this.closeButton = closeButton;
    this.chipGroupTags = chipGroupTags;
    this.addTagButton = addTagButton;
    this.notesEditText = notesEditText;
    this.notesCounter = notesCounter;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagsAndNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tags_and_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagsAndNotesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.headerSection;
      View headerSectionView = ViewBindings.findChildViewById(rootView, id);
      if (headerSectionView == null) {
        break missingId;
      }
      TagsAndNotesHeaderBinding headerSection = TagsAndNotesHeaderBinding.bind(headerSectionView);

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.tagsDescription;
      TextView tagsDescription = ViewBindings.findChildViewById(rootView, id);
      if (tagsDescription == null) {
        break missingId;
      }

      id = R.id.noTagsView;
      TextView noTagsView = ViewBindings.findChildViewById(rootView, id);
      if (noTagsView == null) {
        break missingId;
      }

      id = R.id.tkNoTags;
      TextView tkNoTags = ViewBindings.findChildViewById(rootView, id);
      if (tkNoTags == null) {
        break missingId;
      }

      id = R.id.tkNoTagsClose;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.chipGroupTags;
      ChipGroup chipGroupTags = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupTags == null) {
        break missingId;
      }

      id = R.id.addTagButton;
      Button addTagButton = ViewBindings.findChildViewById(rootView, id);
      if (addTagButton == null) {
        break missingId;
      }

      id = R.id.notesEditText;
      EditText notesEditText = ViewBindings.findChildViewById(rootView, id);
      if (notesEditText == null) {
        break missingId;
      }

      id = R.id.notesCounter;
      TextView notesCounter = ViewBindings.findChildViewById(rootView, id);
      if (notesCounter == null) {
        break missingId;
      }

      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      return new TagsAndNotesBinding((LinearLayout) rootView, headerSection, divider,
          tagsDescription, noTagsView, tkNoTags, closeButton, chipGroupTags, addTagButton,
          notesEditText, notesCounter, actionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
