/*
 * Abstract data-binding base for a list item layout. It holds the same named views as
 * ConversationItemBinding, plus secondaryIcon, on top of the ViewDataBinding machinery. A concrete
 * subclass passes the views it found to the protected constructor, which stores each one in a
 * final field exactly once. The subclass must also implement setViewModel, which supplies the
 * ContentViewModel the layout binds against.
 */
package app.binding;

import app.viewmodel.ContentViewModel;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ItemBindingBase extends ViewDataBinding {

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

	/**
	 * This view exists only in this binding; ConversationItemBinding has no matching field.
	 */
	@NonNull
	public final ImageView secondaryIcon;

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

	protected ItemBindingBase(Object bindingComponent, View root, int localFieldCount,
			Barrier topBarrier,
			Barrier middleBarrier,
			Barrier bottomBarrier,
			TextView titleText,
			ImageView iconImage,
			ImageView secondaryIcon,
			Button primaryButton,
			Button secondaryButton,
			Button tertiaryButton,
			TextView subtitleText,
			ProgressBar progressBar,
			ConstraintLayout contentLayout,
			ConstraintLayout rootLayout,
			LinearLayout optionsLayoutA,
			LinearLayout optionsLayoutB,
			LinearLayout optionsLayoutC,
			LinearLayout optionsLayoutD) {
		super(bindingComponent, root, localFieldCount);
		this.topBarrier = topBarrier;
		this.middleBarrier = middleBarrier;
		this.bottomBarrier = bottomBarrier;
		this.titleText = titleText;
		this.iconImage = iconImage;
		this.secondaryIcon = secondaryIcon;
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

	/**
	 * The annotation allows null. Nothing in this class writes the viewModel field, so how the
	 * model reaches the views is left entirely to the subclass.
	 */
	public abstract void setViewModel(@Nullable ContentViewModel viewModel);

	/**
	 * Starts as null, and stays null until a subclass assigns it.
	 */
	protected ContentViewModel viewModel;
}
