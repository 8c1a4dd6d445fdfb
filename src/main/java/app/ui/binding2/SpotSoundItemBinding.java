package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

/**
 * Binds a heart sound diary row: recording time, tag chips, overread status, note and save status.
 */
public final class SpotSoundItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView recordingTimeText;

  @NonNull
  public final ChipGroup stethIOChipGroupTags;

  @NonNull
  public final View overreadLayout;

  @NonNull
  public final TextView overreadTitleText;

  @NonNull
  public final TextView overreadSubtitleText;

  @NonNull
  public final View overreadDetailView;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView saveStatusText;

  private SpotSoundItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView recordingTimeText, @NonNull ChipGroup stethIOChipGroupTags, @NonNull View overreadLayout, @NonNull TextView overreadTitleText, @NonNull TextView overreadSubtitleText, @NonNull View overreadDetailView, @NonNull TextView noteText, @NonNull TextView saveStatusText) {
    this.rootView = rootView;
    this.recordingTimeText = recordingTimeText;
    this.stethIOChipGroupTags = stethIOChipGroupTags;
    this.overreadLayout = overreadLayout;
    this.overreadTitleText = overreadTitleText;
    this.overreadSubtitleText = overreadSubtitleText;
    this.overreadDetailView = overreadDetailView;
    this.noteText = noteText;
    this.saveStatusText = saveStatusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpotSoundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.spotSoundItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpotSoundItemBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      id = ResourceIds.recordingTimeText;
      TextView recordingTimeText = ViewBindings.findChildViewById(rootView, id);
      if (recordingTimeText == null) {
        break missingId;
      }

      id = ResourceIds.stethIOChipGroupTags;
      ChipGroup stethIOChipGroupTags = ViewBindings.findChildViewById(rootView, id);
      if (stethIOChipGroupTags == null) {
        break missingId;
      }

      id = ResourceIds.overreadLayout;
      View overreadLayout = ViewBindings.findChildViewById(rootView, id);
      if (overreadLayout == null) {
        break missingId;
      }

      id = ResourceIds.overreadTitleText;
      TextView overreadTitleText = ViewBindings.findChildViewById(rootView, id);
      if (overreadTitleText == null) {
        break missingId;
      }

      id = ResourceIds.overreadSubtitleText;
      TextView overreadSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (overreadSubtitleText == null) {
        break missingId;
      }

      id = ResourceIds.overreadDetailView;
      View overreadDetailView = ViewBindings.findChildViewById(rootView, id);
      if (overreadDetailView == null) {
        break missingId;
      }

      id = ResourceIds.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ResourceIds.saveStatusText;
      TextView saveStatusText = ViewBindings.findChildViewById(rootView, id);
      if (saveStatusText == null) {
        break missingId;
      }

      return new SpotSoundItemBinding((ConstraintLayout) rootView, recordingTimeText, stethIOChipGroupTags, overreadLayout, overreadTitleText, overreadSubtitleText, overreadDetailView, noteText, saveStatusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
