/*
 * Builds a typed view of a panel layout whose root is a ConstraintLayout, mixing plain views
 * (text, image, guidelines, a card) with four nested include bindings. bind walks the ids in a
 * fixed order. For an include, it finds the included root view and passes it to that binding's own
 * bind. Both inflate overloads funnel into bind, and any id missing at this level raises
 * NullPointerException naming it. Several fields are named differently from their ids:
 * headerPanel, footerPanel, summaryPanel, detailPanel, cardView and actionPanel come from the
 * pecKbnModel, pecKbnSec, pecKbnSecImage, pecKbnUser, pecNoUser and pecMail ids.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class DetailPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView pecKbnCode;

  @NonNull
  public final ImageView pecKbnImage;

  /**
   * Nested binding built by GuidelineBinding.bind from the view with id pecKbnModel.
   */
  @NonNull
  public final GuidelineBinding headerPanel;

  /**
   * Nested binding built by TextGridBinding.bind from the view with id pecKbnSec.
   */
  @NonNull
  public final TextGridBinding footerPanel;

  /**
   * Nested binding built by TwoButtonBinding.bind from the view with id pecKbnSecImage.
   */
  @NonNull
  public final TwoButtonBinding summaryPanel;

  @NonNull
  public final Guideline pecKbnSec2;

  /**
   * Nested binding built by DetailsPanel.bind from the view with id pecKbnUser.
   */
  @NonNull
  public final DetailsPanel detailPanel;

  @NonNull
  public final TextView pecKbnUserImage;

  @NonNull
  public final Guideline pecKbnUserImage2;

  /**
   * The CardView found under the pecNoUser id.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView pecNoUserImage;

  @NonNull
  public final TextView pecKbn3User;

  @NonNull
  public final Guideline pecKbn3UserImage2;

  /**
   * Nested binding built by ActionPanel.bind from the view with id pecMail.
   */
  @NonNull
  public final ActionPanel actionPanel;

  /**
   * Parameters keep the id names while the fields use the panel names. The assignments below are
   * the only place that maps one to the other, so any reordering of parameters here must be
   * matched in the constructor call in bind.
   */
  private DetailPanelBinding(@NonNull ConstraintLayout rootView, @NonNull TextView pecKbnCode,
      @NonNull ImageView pecKbnImage, @NonNull GuidelineBinding pecKbnModel,
      @NonNull TextGridBinding pecKbnSec, @NonNull TwoButtonBinding pecKbnSecImage,
      @NonNull Guideline pecKbnSec2, @NonNull DetailsPanel pecKbnUser,
      @NonNull TextView pecKbnUserImage, @NonNull Guideline pecKbnUserImage2,
      @NonNull CardView pecNoUser, @NonNull TextView pecNoUserImage,
      @NonNull TextView pecKbn3User, @NonNull Guideline pecKbn3UserImage2,
      @NonNull ActionPanel pecMail) {
    this.rootView = rootView;
    this.pecKbnCode = pecKbnCode;
    this.pecKbnImage = pecKbnImage;
    this.headerPanel = pecKbnModel;
    this.footerPanel = pecKbnSec;
    this.summaryPanel = pecKbnSecImage;
    this.pecKbnSec2 = pecKbnSec2;
    this.detailPanel = pecKbnUser;
    this.pecKbnUserImage = pecKbnUserImage;
    this.pecKbnUserImage2 = pecKbnUserImage2;
    this.cardView = pecNoUser;
    this.pecNoUserImage = pecNoUserImage;
    this.pecKbn3User = pecKbn3User;
    this.pecKbn3UserImage2 = pecKbn3UserImage2;
    this.actionPanel = pecMail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached even when attaching; the parent only supplies layout parameters, and
    // addView does the attach.
    View root = inflater.inflate(LayoutIds2.detail_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.pecKbnCode;
      TextView pecKbnCode = ViewBindings.findChildViewById(rootView, id);
      if (pecKbnCode == null) {
        break missingId;
      }

      id = ResourceIds.pecKbnImage;
      ImageView pecKbnImage = ViewBindings.findChildViewById(rootView, id);
      if (pecKbnImage == null) {
        break missingId;
      }

      id = ResourceIds.pecKbnModel;
      // Found as a plain View because only its children are typed; the nested bind below resolves
      // them.
      View pecKbnModel = ViewBindings.findChildViewById(rootView, id);
      if (pecKbnModel == null) {
        break missingId;
      }
      // Whatever GuidelineBinding.bind does with this view happens here, before any later outer
      // lookup runs.
      GuidelineBinding pecKbnModelBinding = GuidelineBinding.bind(pecKbnModel);

      id = ResourceIds.pecKbnSec;
      View pecKbnSec = ViewBindings.findChildViewById(rootView, id);
      if (pecKbnSec == null) {
        break missingId;
      }
      TextGridBinding pecKbnSecBinding = TextGridBinding.bind(pecKbnSec);

      id = ResourceIds.pecKbnSecImage;
      View pecKbnSecImage = ViewBindings.findChildViewById(rootView, id);
      if (pecKbnSecImage == null) {
        break missingId;
      }
      TwoButtonBinding pecKbnSecImageBinding = TwoButtonBinding.bind(pecKbnSecImage);

      id = ResourceIds.pecKbnSec2;
      Guideline pecKbnSec2 = ViewBindings.findChildViewById(rootView, id);
      if (pecKbnSec2 == null) {
        break missingId;
      }

      id = ResourceIds.pecKbnUser;
      View pecKbnUser = ViewBindings.findChildViewById(rootView, id);
      if (pecKbnUser == null) {
        break missingId;
      }
      DetailsPanel pecKbnUserBinding = DetailsPanel.bind(pecKbnUser);

      id = ResourceIds.pecKbnUserImage;
      TextView pecKbnUserImage = ViewBindings.findChildViewById(rootView, id);
      if (pecKbnUserImage == null) {
        break missingId;
      }

      id = ResourceIds.pecKbnUserImage2;
      Guideline pecKbnUserImage2 = ViewBindings.findChildViewById(rootView, id);
      if (pecKbnUserImage2 == null) {
        break missingId;
      }

      id = ResourceIds.pecNoUser;
      CardView pecNoUser = ViewBindings.findChildViewById(rootView, id);
      if (pecNoUser == null) {
        break missingId;
      }

      id = ResourceIds.pecNoUserImage;
      TextView pecNoUserImage = ViewBindings.findChildViewById(rootView, id);
      if (pecNoUserImage == null) {
        break missingId;
      }

      id = ResourceIds.pecKbn3User;
      TextView pecKbn3User = ViewBindings.findChildViewById(rootView, id);
      if (pecKbn3User == null) {
        break missingId;
      }

      id = ResourceIds.pecKbn3UserImage2;
      Guideline pecKbn3UserImage2 = ViewBindings.findChildViewById(rootView, id);
      if (pecKbn3UserImage2 == null) {
        break missingId;
      }

      id = ResourceIds.pecMail;
      View pecMail = ViewBindings.findChildViewById(rootView, id);
      if (pecMail == null) {
        break missingId;
      }
      ActionPanel pecMailBinding = ActionPanel.bind(pecMail);

      // The cast throws ClassCastException if the root is not a ConstraintLayout. Argument order
      // must match the constructor's parameters one to one.
      return new DetailPanelBinding((ConstraintLayout) rootView, pecKbnCode, pecKbnImage,
          pecKbnModelBinding, pecKbnSecBinding, pecKbnSecImageBinding, pecKbnSec2,
          pecKbnUserBinding, pecKbnUserImage, pecKbnUserImage2, pecNoUser, pecNoUserImage,
          pecKbn3User, pecKbn3UserImage2, pecMailBinding);
    }
    // id still holds the value assigned just before the failed lookup, because each break directly
    // follows its own assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
