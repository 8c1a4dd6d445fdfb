/*
 * String identifiers, all fixed integer literals, which the consultation activities pass to
 * getString for dialog titles, messages, button labels and permission rationales.
 */
package com.evdabex.telecommunication;

public final class StringIds {

    /**
     * These fields are mutable statics with no build-time link to a resource; getString throws
     * Resources.NotFoundException for a value that matches no string.
     */
    public static int strEndConnectMessage = 2132021176;
    public static int strEndConnectPositive = 2132021208;
    public static int strEndConnectNegative = 2132021196;
    public static int strTechIssueTitle = 2132021195;
    public static int strTechIssueMessage = 2132021178;
    public static int strConnectingMessage = 2132021352;
    public static int strCallEndedMessage = 2132021174;
    public static int strOfflineTitle = 2132021209;
    public static int strOfflineMessage = 2132021171;
    public static int strOfflineRetry = 2132021192;
    public static int strOk = 2132021197;
    public static int strSettingsTitle = 2132021392;
    public static int strSettingsRationale = 2132020627;
    public static int strSettingsPositive = 2132020864;
    public static int strSettingsCancel = 2132017881;
    public static int strCallWaitingNote = 2132021179;
    public static int strPartnerTechIssueTitle = 2132021183;
    public static int strPartnerTechIssue = 2132021170;

    public static int strPermissionRationale = 2132020628;
}
