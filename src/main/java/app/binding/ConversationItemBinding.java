/*
 * Wraps one inflated conversation item layout and holds direct references to its views. inflate
 * builds the view tree from LayoutIds.conversationItem and passes its root to bind. bind looks up
 * fifteen children by ID in a fixed order and casts the root itself to expose it as rootLayout.
 * Only when every lookup succeeds does it call the private constructor, so each non-null field of
 * a finished binding refers to a real view. The first missing child stops the chain, and bind
 * throws a NullPointerException that names that child's resource.
 */
package app.binding;

import com.evdabex.aliveecg.LayoutIds;
import app.attrs.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ConversationItemBinding implements androidx.viewbinding.ViewBinding {

	/**
	 * This is the same object as rootLayout, because bind passes the cast root for both
	 * parameters; getRoot returns it.
	 */
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final Barrier topBarrier;

	@NonNull
	public final Barrier middleBarrier;

	@NonNull
	public final Barrier bottomBarrier;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final ImageView iconImage;

	@NonNull
	public final Button primaryButton;

	@NonNull
	public final Button secondaryButton;

	@NonNull
	public final Button tertiaryButton;

	@NonNull
	public final TextView subtitleText;

	@NonNull
	public final ProgressBar progressBar;

	@NonNull
	public final ConstraintLayout contentLayout;

	/**
	 * Unlike the other views, this is not found by ID: bind casts the root view itself, so it is
	 * identical to getRoot().
	 */
	@NonNull
	public final ConstraintLayout rootLayout;

	@NonNull
	public final LinearLayout optionsLayoutA;

	@NonNull
	public final LinearLayout optionsLayoutB;

	@NonNull
	public final LinearLayout optionsLayoutC;

	@NonNull
	public final LinearLayout optionsLayoutD;

	/**
	 * Only bind calls this constructor, and only after all fifteen lookups have returned non-null
	 * views.
	 */
	private ConversationItemBinding(
			@NonNull ConstraintLayout rootView,
			@NonNull Barrier topBarrier,
			@NonNull Barrier middleBarrier,
			@NonNull Barrier bottomBarrier,
			@NonNull TextView titleText,
			@NonNull ImageView iconImage,
			@NonNull Button primaryButton,
			@NonNull Button secondaryButton,
			@NonNull Button tertiaryButton,
			@NonNull TextView subtitleText,
			@NonNull ProgressBar progressBar,
			@NonNull ConstraintLayout contentLayout,
			@NonNull ConstraintLayout rootLayout,
			@NonNull LinearLayout optionsLayoutA,
			@NonNull LinearLayout optionsLayoutB,
			@NonNull LinearLayout optionsLayoutC,
			@NonNull LinearLayout optionsLayoutD) {
		this.rootView = rootView;
		this.topBarrier = topBarrier;
		this.middleBarrier = middleBarrier;
		this.bottomBarrier = bottomBarrier;
		this.titleText = titleText;
		this.iconImage = iconImage;
		this.primaryButton = primaryButton;
		this.secondaryButton = secondaryButton;
		this.tertiaryButton = tertiaryButton;
		this.subtitleText = subtitleText;
		this.progressBar = progressBar;
		this.contentLayout = contentLayout;
		this.rootLayout = rootLayout;
		this.optionsLayoutA = optionsLayoutA;
		this.optionsLayoutB = optionsLayoutB;
		this.optionsLayoutC = optionsLayoutC;
		this.optionsLayoutD = optionsLayoutD;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ConversationItemBinding inflate(@NonNull LayoutInflater inflater) {
		// Passes no parent and no attach, so the returned root is not placed in any view
		// hierarchy.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ConversationItemBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent) {
		// The inflater is always called with attach set to false, so it returns the layout's own
		// root rather than the parent; attaching is done by hand just below.
		final View root = inflater.inflate(LayoutIds.conversationItem, parent, false);
		// If attachToParent is true, parent must be non-null despite @Nullable, or addView throws
		// a NullPointerException.
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ConversationItemBinding bind(@NonNull View rootView) {
		// id is overwritten before each lookup, so when a lookup returns null it still holds the
		// ID of the first missing view, and the error message after the nested ifs reads it from
		// there.
		int id = ViewIds.topBarrier;
		// findChildViewById searches rootView's descendants. Each cast assumes the layout declares
		// that ID on a view of the matching class, otherwise a ClassCastException is thrown.
		final Barrier topBarrier = (Barrier) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
		if (topBarrier != null) {
			id = ViewIds.middleBarrier;
			final Barrier middleBarrier = (Barrier) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
			if (middleBarrier != null) {
				id = ViewIds.bottomBarrier;
				final Barrier bottomBarrier = (Barrier) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
				if (bottomBarrier != null) {
					id = ViewIds.titleText;
					final TextView titleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
					if (titleText != null) {
						id = ViewIds.iconImage;
						final ImageView iconImage = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
						if (iconImage != null) {
							id = ViewIds.primaryButton;
							final Button primaryButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
							if (primaryButton != null) {
								id = ViewIds.secondaryButton;
								final Button secondaryButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
								if (secondaryButton != null) {
									id = ViewIds.tertiaryButton;
									final Button tertiaryButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
									if (tertiaryButton != null) {
										id = ViewIds.subtitleText;
										final TextView subtitleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
										if (subtitleText != null) {
											id = ViewIds.progressBar;
											final ProgressBar progressBar = (ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
											if (progressBar != null) {
												id = ViewIds.contentLayout;
												final ConstraintLayout contentLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
												if (contentLayout != null) {
													// The root has no lookup and no null check; it only
													// has to be a ConstraintLayout for this cast to
													// succeed.
													final ConstraintLayout rootLayout = (ConstraintLayout) rootView;

													id = ViewIds.optionsLayoutA;
													final LinearLayout optionsLayoutA = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
													if (optionsLayoutA != null) {
														id = ViewIds.optionsLayoutB;
														final LinearLayout optionsLayoutB = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
														if (optionsLayoutB != null) {
															id = ViewIds.optionsLayoutC;
															final LinearLayout optionsLayoutC = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
															if (optionsLayoutC != null) {
																id = ViewIds.optionsLayoutD;
																final LinearLayout optionsLayoutD = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
																if (optionsLayoutD != null) {
																	// rootLayout is passed twice, once for the private
																	// rootView and once for the public rootLayout field.
																	return new ConversationItemBinding(
																			rootLayout,
																			topBarrier,
																			middleBarrier,
																			bottomBarrier,
																			titleText,
																			iconImage,
																			primaryButton,
																			secondaryButton,
																			tertiaryButton,
																			subtitleText,
																			progressBar,
																			contentLayout,
																			rootLayout,
																			optionsLayoutA,
																			optionsLayoutB,
																			optionsLayoutC,
																			optionsLayoutD
																	);
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Reached only when a lookup returned null. getResourceName turns the integer ID into its
		// full package:type/name form, and it throws Resources.NotFoundException if the ID is
		// unknown.
		final String missingId;
		missingId = rootView.getResources().getResourceName(id);
		// For example, a missing progress bar gives "Missing required view with ID: " followed by
		// that ID's full resource name.
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
