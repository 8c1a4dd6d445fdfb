/*
 * Binds the detail-screen layout, rooted in a FrameLayout, to 27 typed fields: panels, images, a
 * Group, two recycler lists, many text views and four nested bindings. inflate creates the layout
 * and passes its root to bind. bind searches the tree for each id in a fixed sequence and
 * constructs the object only after every lookup succeeds. The nested bindings for the action card,
 * both star rows and the cast section are built partway through that sequence, so their own checks
 * run between the outer ones. The first missing view stops the search and is reported by resource
 * name in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import app.attrs.StringIds2;
import app.attrs.ViewIds;

/**
 * Instances come only from bind because the constructor is private, so no field is ever null. The
 * object only holds references to views that already exist.
 */
public final class DetailScreenBinding implements ViewBinding {
  /**
   * Exposed through getRoot with the narrower FrameLayout type.
   */
  private final FrameLayout rootView;

  public final ConstraintLayout topPanel;

  /**
   * Filled from the view with id ViewIds.bookConsultationCard, not from an id named after the
   * field, so search for that id when changing the layout.
   */
  public final ConstraintLayout bottomPanel;

  public final ActionCardBinding actionCard;

  public final ImageView coverImage;

  public final ImageView posterImage;

  public final ImageView badgeImage;

  /**
   * A ConstraintLayout Group is a helper that refers to other views by id. findViewById finds it
   * like any other view, but its visibility applies to the views it lists.
   */
  public final Group ratingGroup;

  /**
   * firstStar and secondStar are two separate CardRowBinding instances, each built from its own
   * subtree and its own id.
   */
  public final CardRowBinding firstStar;

  public final CardRowBinding secondStar;

  /**
   * Filled from the view with id ViewIds.bookConsultationButton.
   */
  public final ConstraintLayout infoPanel;

  public final ConstraintLayout detailPanel;

  public final TextView nameText;

  public final TextView genreText;

  public final ImageView actionIcon;

  public final TextView yearText;

  public final TextView durationText;

  public final ButtonPanelBinding castSection;

  public final RecyclerView castList;

  public final RecyclerView reviewList;

  public final TextView reviewCountText;

  public final TextView ratingText;

  public final TextView priceText;

  public final TextView shareText;

  public final TextView directorText;

  /**
   * Filled from ViewIds.message_text. DialogButtonsBinding looks up the same id for its
   * messageText, which works because each search covers only the subtree of the root it is given.
   */
  public final TextView writerText;

  public final TextView languageText;

  public final TextView countryText;

  private DetailScreenBinding(FrameLayout rootView, ConstraintLayout topPanel,
      ConstraintLayout bottomPanel, ActionCardBinding actionCard, ImageView coverImage,
      ImageView posterImage, ImageView badgeImage, Group ratingGroup, CardRowBinding firstStar,
      CardRowBinding secondStar, ConstraintLayout infoPanel, ConstraintLayout detailPanel,
      TextView nameText, TextView genreText, ImageView actionIcon, TextView yearText,
      TextView durationText, ButtonPanelBinding castSection, RecyclerView castList,
      RecyclerView reviewList, TextView reviewCountText, TextView ratingText, TextView priceText,
      TextView shareText, TextView directorText, TextView writerText, TextView languageText,
      TextView countryText) {
    this.rootView = rootView;
    this.topPanel = topPanel;
    this.bottomPanel = bottomPanel;
    this.actionCard = actionCard;
    this.coverImage = coverImage;
    this.posterImage = posterImage;
    this.badgeImage = badgeImage;
    this.ratingGroup = ratingGroup;
    this.firstStar = firstStar;
    this.secondStar = secondStar;
    this.infoPanel = infoPanel;
    this.detailPanel = detailPanel;
    this.nameText = nameText;
    this.genreText = genreText;
    this.actionIcon = actionIcon;
    this.yearText = yearText;
    this.durationText = durationText;
    this.castSection = castSection;
    this.castList = castList;
    this.reviewList = reviewList;
    this.reviewCountText = reviewCountText;
    this.ratingText = ratingText;
    this.priceText = priceText;
    this.shareText = shareText;
    this.directorText = directorText;
    this.writerText = writerText;
    this.languageText = languageText;
    this.countryText = countryText;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static DetailScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with parent but without attaching lets parent supply layout params. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(StringIds2.detail_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DetailScreenBinding bind(View rootView) {
    // Every required view must be present; otherwise the missing id is reported.
    int id;
    // Every break jumps past the constructor call to the throw, and id still holds the value set
    // just before the failed lookup. For example, if top_panel and bookConsultationCard exist but
    // action_card does not, the message names action_card.
    missingId: {
      id = ViewIds.top_panel;
      ConstraintLayout topPanel = rootView.findViewById(id);
      if (topPanel == null) {
        break missingId;
      }

      id = ViewIds.bookConsultationCard;
      ConstraintLayout bottomPanel = rootView.findViewById(id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = ViewIds.action_card;
      View actionCard = rootView.findViewById(id);
      if (actionCard == null) {
        break missingId;
      }
      // ActionCardBinding.bind can throw for one of its own children before any of the remaining
      // outer ids are checked.
      ActionCardBinding actionCardBinding = ActionCardBinding.bind(actionCard);

      id = ViewIds.cover_image;
      ImageView coverImage = rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = ViewIds.poster_image;
      ImageView posterImage = rootView.findViewById(id);
      if (posterImage == null) {
        break missingId;
      }

      id = ViewIds.badge_image;
      ImageView badgeImage = rootView.findViewById(id);
      if (badgeImage == null) {
        break missingId;
      }

      id = ViewIds.rating_group;
      Group ratingGroup = rootView.findViewById(id);
      if (ratingGroup == null) {
        break missingId;
      }

      id = ViewIds.first_star;
      View firstStar = rootView.findViewById(id);
      if (firstStar == null) {
        break missingId;
      }
      // The same binding class is used for both star rows. Each bind works only inside the subtree
      // it receives, so the two results stay independent.
      CardRowBinding firstStarBinding = CardRowBinding.bind(firstStar);

      id = ViewIds.second_star;
      View secondStar = rootView.findViewById(id);
      if (secondStar == null) {
        break missingId;
      }
      CardRowBinding secondStarBinding = CardRowBinding.bind(secondStar);

      id = ViewIds.bookConsultationButton;
      ConstraintLayout infoPanel = rootView.findViewById(id);
      if (infoPanel == null) {
        break missingId;
      }

      id = ViewIds.detail_panel;
      ConstraintLayout detailPanel = rootView.findViewById(id);
      if (detailPanel == null) {
        break missingId;
      }

      id = ViewIds.name_text;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = ViewIds.genre_text;
      TextView genreText = rootView.findViewById(id);
      if (genreText == null) {
        break missingId;
      }

      id = ViewIds.action_icon;
      ImageView actionIcon = rootView.findViewById(id);
      if (actionIcon == null) {
        break missingId;
      }

      id = ViewIds.year_text;
      TextView yearText = rootView.findViewById(id);
      if (yearText == null) {
        break missingId;
      }

      id = ViewIds.duration_text;
      TextView durationText = rootView.findViewById(id);
      if (durationText == null) {
        break missingId;
      }

      id = ViewIds.cast_section;
      View castSection = rootView.findViewById(id);
      if (castSection == null) {
        break missingId;
      }
      // Like the other nested binds, this runs before cast_list and the ids after it are checked.
      ButtonPanelBinding castSectionBinding = ButtonPanelBinding.bind(castSection);

      id = ViewIds.cast_list;
      RecyclerView castList = rootView.findViewById(id);
      if (castList == null) {
        break missingId;
      }

      id = ViewIds.review_list;
      RecyclerView reviewList = rootView.findViewById(id);
      if (reviewList == null) {
        break missingId;
      }

      id = ViewIds.review_count_text;
      TextView reviewCountText = rootView.findViewById(id);
      if (reviewCountText == null) {
        break missingId;
      }

      id = ViewIds.rating_text;
      TextView ratingText = rootView.findViewById(id);
      if (ratingText == null) {
        break missingId;
      }

      id = ViewIds.price_text;
      TextView priceText = rootView.findViewById(id);
      if (priceText == null) {
        break missingId;
      }

      id = ViewIds.share_text;
      TextView shareText = rootView.findViewById(id);
      if (shareText == null) {
        break missingId;
      }

      id = ViewIds.director_text;
      TextView directorText = rootView.findViewById(id);
      if (directorText == null) {
        break missingId;
      }

      id = ViewIds.message_text;
      TextView writerText = rootView.findViewById(id);
      if (writerText == null) {
        break missingId;
      }

      id = ViewIds.language_text;
      TextView languageText = rootView.findViewById(id);
      if (languageText == null) {
        break missingId;
      }

      id = ViewIds.country_text;
      TextView countryText = rootView.findViewById(id);
      if (countryText == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other type fails with ClassCastException after all 27
      // lookups have succeeded.
      return new DetailScreenBinding((FrameLayout) rootView, topPanel, bottomPanel,
          actionCardBinding, coverImage, posterImage, badgeImage, ratingGroup, firstStarBinding,
          secondStarBinding, infoPanel, detailPanel, nameText, genreText, actionIcon, yearText,
          durationText, castSectionBinding, castList, reviewList, reviewCountText, ratingText,
          priceText, shareText, directorText, writerText, languageText, countryText);
    }
    // Converts the id left by the failed step into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
