/*
 * Layout identifiers held as mutable statics: eight fixed integer literals, plus three fields
 * copied from R.layout when the class initializes.
 */
package com.evdabex.telecommunication;

import com.evdabex.aliveecg.R;

public final class LayoutIds {

    public static int layoutConsultation = 2131558509;
    public static int layoutPreview = 2131558518;
    public static int layoutControls = 2131558519;
    public static int layoutVideoView = 2131559004;
    public static int layoutWaitingRoom = 2131559376;
    public static int layoutPlaceholder = 2131559377;
    public static int layoutChatMessage = 2131559378;
    public static int layoutTechnicalIssueDialog = 2131559379;
    public static int layout_controls = R.layout.layout_controls;
    public static int layout_preview = R.layout.layout_preview;
    public static int layout_video_view = R.layout.layout_video_view;
}
