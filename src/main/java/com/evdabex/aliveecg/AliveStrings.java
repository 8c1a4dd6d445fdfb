package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class AliveStrings {
    public static int missingAuthTokenMessage = R.string.missingAuthTokenMessage;
    public static int noAccountMessage = R.string.noAccountMessage;
    public static int otherUserWarningText = R.string.otherUserWarningText;
    public static int sendToEmrFailedMessage = R.string.sendToEmrFailedMessage;
    public static int sendingProgressFormat = R.string.sendingProgressFormat;
    public static int sendingToEmrMessage = R.string.sendingToEmrMessage;
    public static int uploadFailedMessage = R.string.uploadFailedMessage;
}
