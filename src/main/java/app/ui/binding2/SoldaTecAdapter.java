/*
 * Binds the ecg_filter screen, rooted at a ConstraintLayout, to a settings row and an avatar card
 * that are bound through their own bindings. It also binds a coordinator layout, a title text, an
 * EcgStripView and one optional LinearLayout. inflate loads the layout and passes the root to
 * bind, which checks the required ids in order and throws a NullPointerException naming the first
 * missing one. sectionLayout is the only field that may be null, because its lookup result is not
 * checked.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.evdabex.ecg.record.EcgStripView;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class SoldaTecAdapter implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SettingsRowBinding2 settingsRow;

  /**
   * Null when the layout has no ecg_filter_section view, so callers must check it before use.
   */
  @Nullable
  public final LinearLayout sectionLayout;

  @NonNull
  public final AvatarCardBinding2 avatarCard;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final EcgStripView ecgStrip;

  private SoldaTecAdapter(@NonNull ConstraintLayout rootView,
      @NonNull SettingsRowBinding2 settingsRow, @Nullable LinearLayout sectionLayout,
      @NonNull AvatarCardBinding2 avatarCard, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull TextView titleText, @NonNull EcgStripView ecgStrip) {
    this.rootView = rootView;
    this.settingsRow = settingsRow;
    this.sectionLayout = sectionLayout;
    this.avatarCard = avatarCard;
    this.coordinatorLayout = coordinatorLayout;
    this.titleText = titleText;
    this.ecgStrip = ecgStrip;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoldaTecAdapter bind(@NonNull View rootView) {
    // Tracks only required lookups; the optional section lookup does not assign it, so an error
    // message never names ecg_filter_section.
    int id;
    // Leaving the block early means the view with this id is missing.
    missingId: {
      id = ResourceIds.ecg_filter_settings_row;
      View settingsRow = ViewBindings.findChildViewById(rootView, id);
      if (settingsRow == null) {
        break missingId;
      }
      // The nested bind may throw its own NullPointerException for a child missing inside the
      // settings row, before the later lookups run.
      SettingsRowBinding2 binding_settingsRow = SettingsRowBinding2.bind(settingsRow);

      // Optional view: may be absent from the layout.
      LinearLayout sectionLayout = ViewBindings.findChildViewById(rootView, ResourceIds.ecg_filter_section);

      // include_content is also looked up by DummyEcgHistoryDetailBinding, which binds it as a
      // ListRowBinding; here it is bound as an AvatarCardBinding2.
      id = ResourceIds.include_content;
      View avatarCard = ViewBindings.findChildViewById(rootView, id);
      if (avatarCard == null) {
        break missingId;
      }
      AvatarCardBinding2 binding_avatarCard = AvatarCardBinding2.bind(avatarCard);

      id = ResourceIds.ecg_filter_coordinator;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = ResourceIds.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.ecg_filter_strip;
      EcgStripView ecgStrip = ViewBindings.findChildViewById(rootView, id);
      if (ecgStrip == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout, which throws ClassCastException for any other root
      // type.
      return new SoldaTecAdapter((ConstraintLayout) rootView, binding_settingsRow, sectionLayout,
          binding_avatarCard, coordinatorLayout, titleText, ecgStrip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SoldaTecAdapter inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoldaTecAdapter inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout's root. With attachToParent true the
    // root is added by hand, so parent must be non-null.
    View root = inflater.inflate(LayoutIds2.ecg_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
