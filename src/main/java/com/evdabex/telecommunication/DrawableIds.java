/*
 * Drawable identifiers held as mutable static integer literals. ConsultationActivity uses the two
 * button backgrounds for toggle styling, and ConsultationBaseActivity uses the notification icon.
 */
package com.evdabex.telecommunication;

public final class DrawableIds {
    public static int drawableEndCallIcon = 2131232430;
    public static int drawableMuteIcon = 2131232432;
    public static int drawableCameraIcon = 2131232435;
    public static int drawableSpeakerIcon = 2131232437;
    public static int drawableCallIcon = 2131232438;
    public static int drawableVideoIcon = 2131232439;
    public static int drawableButtonInactive = 2131231302;
    public static int drawableButtonActive = 2131231305;
    public static int drawableHangupIcon = 2131232442;
    public static int drawableChatIcon = 2131232443;
    public static int drawableNotificationIcon = 2131232444;
}
