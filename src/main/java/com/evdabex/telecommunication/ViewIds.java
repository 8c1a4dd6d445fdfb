/*
 * View identifiers held as mutable static integer literals, grouped by the names of their uses:
 * call controls, status, dialog, chat and header views.
 */
package com.evdabex.telecommunication;

public final class ViewIds {
    /**
     * As plain literals, no build step ties these values to a layout. findViewById returns null
     * when a value matches no view in the current hierarchy, so a wrong number fails only at first
     * use.
     */
    public static int idEndCallButton = 2131362647;
    public static int idMuteButton = 2131362662;
    public static int idCameraButton = 2131362670;
    public static int idFlipCameraButton = 2131363130;
    public static int idSpeakerButton = 2131363838;
    public static int idChatButton = 2131364333;
    public static int idLoadingView = 2131364575;
    public static int idPreviewContainer = 2131364895;
    public static int idSubscriberContainer = 2131365016;
    public static int idTimerText = 2131365358;
    public static int idBottomSheet = 2131365359;

    public static int idStatusText = 2131365361;
    public static int idProgressBar = 2131365363;
    public static int idNetworkBanner = 2131365762;
    public static int idWaitingRoomLayout = 2131365946;

    /**
     * The dialog group covers the title, the message and the two action buttons of one dialog
     * layout.
     */
    public static int idDialogTitle = 2131366283;
    public static int idDialogMessage = 2131366813;
    public static int idPositiveButton = 2131366814;
    public static int idNegativeButton = 2131366827;

    public static int idImageView = 2131366838;
    public static int idNameText = 2131366854;

    public static int idControlBar = 2131366855;
    public static int idOverlay = 2131366924;

    public static int idRecyclerView = 2131366929;
    public static int idMessageInput = 2131366960;
    public static int idSendButton = 2131366961;

    public static int idToolbar = 2131366966;
    public static int idHeaderText = 2131366983;
    public static int idFooterText = 2131366984;
    public static int idCloseButton = 2131367002;
    public static int idAvatarView = 2131367003;
    public static int idRoleText = 2131367011;

    public static int idEmptyView = 2131367044;
}
