/*
 * View ids for the balloon's parts, read from the app's generated R class when this class loads,
 * not written as literal numbers like the other id holders.
 */
package app.ui.balloon;

import com.evdabex.aliveecg.R;

public final class BalloonViewIds {

    public static int balloonContainer = R.id.balloonContainer;

    public static int balloonIcon = R.id.balloonIcon;
    public static int balloonTitleView =  R.id.balloonTitleView;


    public static int balloonCloseButton =  R.id.balloonCloseButton;

    public static int balloonTextView =  R.id.balloonTextView;



}
