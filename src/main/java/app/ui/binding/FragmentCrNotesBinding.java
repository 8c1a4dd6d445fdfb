package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binds the notes step of a clinician review booking: the chosen report and the notes typed for it.
 */
public final class FragmentCrNotesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView statementText;

  @NonNull
  public final EditText notesInput;

  @NonNull
  public final TextView charCountText;

  private FragmentCrNotesBinding(@NonNull LinearLayout rootView, View[] views) {
    this.rootView = rootView;
    this.titleText = (TextView) views[0];
    this.dateText = (TextView) views[1];
    this.statementText = (TextView) views[2];
    this.notesInput = (EditText) views[3];
    this.charCountText = (TextView) views[4];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCrNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_cr_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCrNotesBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.titleText, R.id.dateText, R.id.statementText, R.id.notesInput, R.id.charCountText};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new FragmentCrNotesBinding((LinearLayout) rootView, views);
  }
}
