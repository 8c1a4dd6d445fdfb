package styles;

/**
 * Looks of the alert dialog's buttons and icons, as resource ids: AlertDialogFragment takes each
 * as a button background, or as a text colour where it is passed as one. They are the
 * framework's plain colours: blue for the usual action, grey for the secondary one, orange for a
 * warning, red for an error or a destructive action, black or dark blue for text.
 */
public final class AlertIconStyle {
    public static int defaultStyle = android.R.color.holo_blue_light;
    public static int DEFAULT = android.R.color.holo_blue_light;
    public static int dialog_icon = android.R.color.holo_blue_light;
    public static int standardDrawable = android.R.color.holo_blue_light;
    public static int warning = android.R.color.holo_orange_light;
    public static int primaryButton = android.R.color.holo_blue_light;
    public static int iconColor = android.R.color.holo_blue_dark;
    public static int secondaryButton = android.R.color.darker_gray;
    public static int alertIcon = android.R.color.holo_blue_light;
    public static int iconStyleId = android.R.color.holo_blue_light;
    public static int errorIcon = android.R.color.holo_red_light;
    public static int error = android.R.color.holo_red_light;
    public static int dialog_icon_secondary = android.R.color.darker_gray;
    public static int WARNING = android.R.color.holo_orange_light;
    public static int STANDARD = android.R.color.holo_blue_light;
    public static int BLACK = android.R.color.black;
    public static int warningDialogStyle = android.R.color.holo_orange_light;
    public static int style = android.R.color.holo_blue_light;
    public static int storageDialogStyle = android.R.color.holo_orange_light;
    public static int standard = android.R.color.holo_blue_light;
    public static int secondary = android.R.color.darker_gray;
    public static int primary = android.R.color.holo_blue_light;
    public static int positiveButton = android.R.color.holo_blue_light;
    public static int negativeButton = android.R.color.darker_gray;
    public static int icon_warning = android.R.color.holo_orange_light;
    public static int icon_default = android.R.color.holo_blue_light;
    public static int icon_dark = android.R.color.black;
    public static int iconStyle = android.R.color.holo_blue_light;
    public static int highlightDrawable = android.R.color.holo_blue_light;
    public static int errorStyle = android.R.color.holo_red_light;
    public static int dialogPositiveTextColor = android.R.color.holo_blue_dark;
    public static int dialogNegativeTextColor = android.R.color.black;
    public static int deleteStyle = android.R.color.holo_red_light;
    public static int deleteIcon = android.R.color.holo_red_light;
    public static int deleteConfirm = android.R.color.holo_red_light;
    public static int defaultIconColor = android.R.color.holo_blue_dark;
    public static int danger = android.R.color.holo_red_light;
    public static int confirmStyle = android.R.color.holo_blue_light;
    public static int confirm = android.R.color.holo_blue_light;
    public static int alertDrawable = android.R.color.holo_blue_light;
    public static int PROGRESS = android.R.color.holo_blue_light;
    public static int NETWORK = android.R.color.holo_blue_light;
    public static int INFO_ELEMENT_SIZING = android.R.color.holo_blue_light;
    public static int ERROR = android.R.color.holo_red_light;
    public static int DESTRUCTIVE = android.R.color.holo_red_light;
    public static int CONFIRM = android.R.color.holo_blue_light;
    public static int ALTERNATE = android.R.color.darker_gray;

    private AlertIconStyle() {
    }
}
