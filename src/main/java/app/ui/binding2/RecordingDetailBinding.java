/*
 * Wraps the recording detail layout, a FrameLayout root with twenty-one required children. They
 * are a header panel bound through WaveformHeaderBinding, images, cards, labels, buttons, a
 * barrier, an inner ConstraintLayout and a NestedScrollView. inflate builds the tree with optional
 * attachment, and bind resolves each child in declaration order before building the binding. All
 * references are final, so binding a new tree needs a new call to bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class RecordingDetailBinding implements ViewBinding {
  private final FrameLayout rootView;

  /**
   * A nested binding over the found header view, not a View itself; its own children are reached
   * through it.
   */
  public final WaveformHeaderBinding contentPanel;

  public final ImageView imageOne;

  public final ImageView imageTwo;

  public final ImageView imageThree;

  public final CardView cardOne;

  public final CardView cardTwo;

  public final CardView cardThree;

  public final ImageView iconImage;

  /**
   * A Barrier is a View in the ConstraintLayout library, so it is found by id like any other
   * child.
   */
  public final Barrier dividerBarrier;

  /**
   * An inner layout found by id beneath the root, separate from rootView.
   */
  public final ConstraintLayout contentLayout;

  public final TextView labelOne;

  public final TextView labelTwo;

  public final TextView labelThree;

  public final Button buttonOne;

  public final Button buttonTwo;

  public final Button buttonThree;

  public final ImageView imageFour;

  /**
   * Found by id as a child, unlike ProfileBinding2 and SettingsBinding, where the NestedScrollView
   * is the root itself.
   */
  public final NestedScrollView scrollView;

  public final ImageView imageFive;

  public final TextView textFour;

  public final TextView textFive;

  /**
   * Private, so instances come only from bind, after every view argument has been checked for
   * null.
   */
  private RecordingDetailBinding(FrameLayout rootView, WaveformHeaderBinding contentPanel,
      ImageView imageOne, ImageView imageTwo, ImageView imageThree, CardView cardOne,
      CardView cardTwo, CardView cardThree, ImageView iconImage, Barrier dividerBarrier,
      ConstraintLayout contentLayout, TextView labelOne, TextView labelTwo, TextView labelThree,
      Button buttonOne, Button buttonTwo, Button buttonThree, ImageView imageFour,
      NestedScrollView scrollView, ImageView imageFive, TextView textFour, TextView textFive) {
    this.rootView = rootView;
    this.contentPanel = contentPanel;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.imageThree = imageThree;
    this.cardOne = cardOne;
    this.cardTwo = cardTwo;
    this.cardThree = cardThree;
    this.iconImage = iconImage;
    this.dividerBarrier = dividerBarrier;
    this.contentLayout = contentLayout;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.buttonOne = buttonOne;
    this.buttonTwo = buttonTwo;
    this.buttonThree = buttonThree;
    this.imageFour = imageFour;
    this.scrollView = scrollView;
    this.imageFive = imageFive;
    this.textFour = textFour;
    this.textFive = textFive;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passing true with a null parent fails at parent.addView; with false, the parent, if any, only
   * shapes the root's LayoutParams.
   */
  public static RecordingDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflated root must be a FrameLayout, because bind casts it.
    View root = inflater.inflate(LayoutIds2.recording_detail2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecordingDetailBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = ResourceIds.detailContentPanel;
      // The header is looked up as a plain View because only the nested binding needs its concrete
      // type.
      View contentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentPanel == null) {
        break missingId;
      }
      // Binding the header before the remaining lookups means a failure inside
      // WaveformHeaderBinding.bind surfaces before any later missing child is reported.
      WaveformHeaderBinding binding_contentPanel = WaveformHeaderBinding.bind(contentPanel);

      id = ResourceIds.detailImageOne;
      // Each lookup from here on repeats one pattern: set id first, search, and break on null, so
      // id always names the child being sought when the break fires.
      ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
      if (imageOne == null) {
        break missingId;
      }

      id = ResourceIds.detailImageTwo;
      ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
      if (imageTwo == null) {
        break missingId;
      }

      id = ResourceIds.detailImageThree;
      ImageView imageThree = ViewBindings.findChildViewById(rootView, id);
      if (imageThree == null) {
        break missingId;
      }

      id = ResourceIds.detailCardOne;
      CardView cardOne = ViewBindings.findChildViewById(rootView, id);
      if (cardOne == null) {
        break missingId;
      }

      id = ResourceIds.detailCardTwo;
      CardView cardTwo = ViewBindings.findChildViewById(rootView, id);
      if (cardTwo == null) {
        break missingId;
      }

      id = ResourceIds.detailCardThree;
      CardView cardThree = ViewBindings.findChildViewById(rootView, id);
      if (cardThree == null) {
        break missingId;
      }

      id = ResourceIds.detailIconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // findChildViewById is generic, so the result is assigned to Barrier without a cast; a view
      // of another type under this id would throw ClassCastException here rather than return null.
      id = ResourceIds.detailDividerBarrier;
      Barrier dividerBarrier = ViewBindings.findChildViewById(rootView, id);
      if (dividerBarrier == null) {
        break missingId;
      }

      id = ResourceIds.detailContentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.detailLabelOne;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = ResourceIds.detailLabelTwo;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = ResourceIds.detailLabelThree;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = ResourceIds.detailButtonOne;
      Button buttonOne = ViewBindings.findChildViewById(rootView, id);
      if (buttonOne == null) {
        break missingId;
      }

      id = ResourceIds.detailButtonTwo;
      Button buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = ResourceIds.detailButtonThree;
      Button buttonThree = ViewBindings.findChildViewById(rootView, id);
      if (buttonThree == null) {
        break missingId;
      }

      id = ResourceIds.detailImageFour;
      ImageView imageFour = ViewBindings.findChildViewById(rootView, id);
      if (imageFour == null) {
        break missingId;
      }

      // The scroll view sits beneath the FrameLayout root, so it is searched like every other
      // child.
      id = ResourceIds.detailScrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.detailImageFive;
      ImageView imageFive = ViewBindings.findChildViewById(rootView, id);
      if (imageFive == null) {
        break missingId;
      }

      id = ResourceIds.detailTextFour;
      TextView textFour = ViewBindings.findChildViewById(rootView, id);
      if (textFour == null) {
        break missingId;
      }

      id = ResourceIds.detailTextFive;
      TextView textFive = ViewBindings.findChildViewById(rootView, id);
      if (textFive == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all twenty-one lookups succeed.
      return new RecordingDetailBinding((FrameLayout) rootView, binding_contentPanel, imageOne,
          imageTwo, imageThree, cardOne, cardTwo, cardThree, iconImage, dividerBarrier,
          contentLayout, labelOne, labelTwo, labelThree, buttonOne, buttonTwo, buttonThree,
          imageFour, scrollView, imageFive, textFour, textFive);
    }
    // For example, if every view through labelTwo exists but labelThree is absent, id is
    // detailLabelThree and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries only the message; the views found before the failure are discarded.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
