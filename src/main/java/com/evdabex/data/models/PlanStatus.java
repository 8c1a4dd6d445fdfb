/*
 * Holds a user's plan and subscription state as Gson fills it from the JSON keys named in each
 * @SerializedName. Date values are kept as strings: getters parse them into DateTime on demand,
 * and setters format a DateTime back into a string. The pppStatus and kardiaCareStatus strings and
 * the kardiaPlusStatus and isHigherTier flags feed getAccountType. It checks the stored user
 * profile first, then tries the private status predicates in a fixed order, and the first match
 * wins. Other public predicates test the same status strings, or subscriptionSource, against fixed
 * values. An empty or null date string reads back as null.
 */
package com.evdabex.data.models;

import app.util2.DateTimeUtil;

import android.text.TextUtils;

import com.evdabex.aliveecg.UserProfile;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import logging.Logger2;

import java.text.ParseException;

import analytics.DateTimes;

import org.joda.time.DateTime;

public class PlanStatus
{
    @SerializedName(value = "logoURL")
    String logoUrl;

    @SerializedName(value = "trialExpiresAt")
    String trialExpiresAt;

    @SerializedName(value = "priceKardiaCare")
    PlanPrice priceKardiaCare;

    @SerializedName(value = "kardiaCareStatus")
    String kardiaCareStatus;

    /**
     * Bound to the JSON key "status", not "pppStatus". getAccountType and the predicates compare
     * it against fixed values such as "premium", "connected" and "unknown".
     */
    @SerializedName(value = "status")
    String pppStatus;

    @SerializedName(value = "pricePremium")
    PlanPrice pricePremium;

    @SerializedName(value = "nextBillingDate")
    String nextBillingDate;

    /**
     * A Boolean wrapper, so it stays null when the key is absent from the JSON. Callers of the
     * getter must handle null as well as true and false, and the same holds for overreadsEnabled
     * and connectionDisconnectAllowed.
     */
    @SerializedName(value = "bypassUnlockOverread")
    Boolean bypassUnlockOverread;

    @SerializedName(value = "overreadsEnabled")
    Boolean overreadsEnabled;

    /**
     * The int and boolean fields are primitives, so a key missing from the JSON leaves 0 or false
     * rather than null.
     */
    @SerializedName(value = "overreadCredits")
    int overreadCredits;

    @SerializedName(value = "welnoniaCredits")
    int welnoniaCredits;

    @SerializedName(value = "maxAnnualKCAwardedCredits")
    int maxAnnualKCAwardedCredits;

    @SerializedName(value = "maxAnnualTKAwardedCredits")
    int maxAnnualTKAwardedCredits;

    @SerializedName(value = "nextCreditDate")
    String nextCreditDate;

    /**
     * Read and written through the DateTimes helpers. The other date strings go through
     * DateTimeUtil instead.
     */
    @SerializedName(value = "connectionGracePeriodExpiresAt")
    String connectionGracePeriodExpiresAt;

    @SerializedName(value = "subscriptionGracePeriodExpiresAt")
    String subscriptionGracePeriodExpiresAt;

    @SerializedName(value = "connectionDisconnectAllowed")
    Boolean connectionDisconnectAllowed;

    @SerializedName(value = "isKardiaCareRenewalRequired")
    boolean isKardiaCareRenewalRequired;

    @SerializedName(value = "teamName")
    String teamName;

    @SerializedName(value = "kardiaPlusStatus")
    boolean kardiaPlusStatus;

    /**
     * Kept as a raw JsonObject. getStatusScreens hands it out as JSON text, and setStatusScreens
     * parses text back into it.
     */
    @SerializedName(value = "statusScreens")
    JsonObject statusScreens;

    @SerializedName(value = "subscriptionEndsAt")
    String subscriptionEndsAt;

    /**
     * The JSON key is "isAutoRedeemed", not the field name.
     */
    @SerializedName("isAutoRedeemed")
    boolean isAutomaticallyRedeemed;

    @SerializedName("subscriptionSource")
    String subscriptionSource;

    /**
     * The JSON key is "skuSwapCard".
     */
    @SerializedName("skuSwapCard")
    boolean isSkuSwapCardAvailable;

    @SerializedName(value = "subscription_promotion_eligible")
    boolean subscription_promotion_eligible;

    @SerializedName(value = "subscription_locked_devices_version")
    int subscription_locked_devices_version;

    @SerializedName("programEndsAt")
     String programEndsAt;

    @SerializedName("isHigherTier")
    boolean isHigherTier;

    @SerializedName(value = "kproProgramStartedAt")
    String kproProgramStartedAt;

    @SerializedName(value = "lastProductType")
    String lastProductType;

    @SerializedName(value = "currentProductID")
    String currentProductID;

    @SerializedName(value = "upgradedToPlanID")
    String upgradedToPlanID;

    @SerializedName(value = "upgradableToPlanID")
    String upgradableToPlanID;

    @SerializedName(value = "isVAUser")
    boolean isVAUser;

    public Boolean getBypassUnlockOverread()
    {
        return bypassUnlockOverread;
    }

    public Boolean getConnectionDisconnectAllowed()
    {
        return connectionDisconnectAllowed;
    }

    /**
     * Returns null both when the string is empty or null and when parsing throws ParseException.
     * The exception is only logged, so callers cannot tell the two cases apart.
     */
    public DateTime getConnectionGracePeriodExpiresAt() {
        try
        {
            if (!TextUtils.isEmpty(this.connectionGracePeriodExpiresAt)) {
                return DateTimes.parseIsoDateTime(this.connectionGracePeriodExpiresAt);
            }
        }
        catch (ParseException e)
        {
            Logger2.i(e, "Couldn't parse grace period expiration");
        }

        return null;
    }

    public String getLastProductType()
    {
        return lastProductType;
    }

    public String getCurrentProductID()
    {
        return currentProductID;
    }

    public String getUpgradedToPlanID()
    {
        return upgradedToPlanID;
    }

    public String getUpgradableToPlanID()
    {
        return upgradableToPlanID;
    }

    /**
     * Every predicate below calls equals on a literal, so a null status gives false instead of
     * throwing.
     */
    private boolean isGrandfatheredPpp(String pppStatus)
    {
        return "premium_grandfather".equals(pppStatus);
    }

    private boolean isKardiaCare(String kardiaCareStatus)
    {
        return "kardia_care_active".equals(kardiaCareStatus) ||
                "kardia_care_needs_payment".equals(kardiaCareStatus);
    }

    /**
     * Matches a connected state in either status field. getAccountType checks this before
     * isKardiaCare, so pppStatus "connected" yields KARDIA_PRO even when kardiaCareStatus is
     * "kardia_care_active".
     */
    private boolean isKardiaPro(String pppStatus, String kardiaCareStatus)
    {
        return "kardia_care_connected".equals(kardiaCareStatus) ||
                "kardia_care_connected_needs_payment".equals(kardiaCareStatus) ||
                "connected".equals(pppStatus) ||
                "connected_needs_payment".equals(pppStatus);
    }

    /**
     * Requires kardiaCareStatus to be exactly "kardia_care_inactive", so a null or any other value
     * makes this false even for pppStatus "premium". "premium_grandfather" also matches here, but
     * getAccountType reaches isGrandfatheredPpp first.
     */
    private boolean isPpp(String pppStatus, String kardiaCareStatus)
    {
        return
                "kardia_care_inactive".equals(kardiaCareStatus) &&
                        ("premium".equals(pppStatus) ||
                        "premium_grandfather".equals(pppStatus) ||
                        "premium_needs_payment".equals(pppStatus));
    }

    /**
     * Each call re-evaluates the current fields; nothing is cached. The order of the checks is the
     * rule, and moving one changes the result for states that match more than one check.
     */
    public AccountType getAccountType() {

        // Checked before any status field, so a profile on that plan maps to NITERRA whatever the
        // server statuses say.
        if (UserProfile.load().isNiterraPlan()) {
            return AccountType.NITERRA;
        }

        String pppStatus = getPppStatus();
        String kardiaCareStatus = getKardiaCareStatus();

        // An "unknown" pppStatus returns BASIC before either boolean flag is consulted, so
        // kardiaPlusStatus true with "unknown" still gives BASIC.
        if ("unknown".equals(pppStatus)) {
            return AccountType.BASIC;
        }

        // The flag checks come before the string checks. For example, kardiaPlusStatus true with
        // pppStatus "connected" gives KARDIA_CARE_PLUS, not KARDIA_PRO.
        if (isKardiaPlusStatus()) return AccountType.KARDIA_CARE_PLUS;

        if (isHigherTier()) return AccountType.KARDIA_CARE_PLUS_HIGHER_TIER;

        if (isKardiaPro(pppStatus, kardiaCareStatus)) return AccountType.KARDIA_PRO;

        if (isKardiaCare(kardiaCareStatus))return AccountType.KARDIA_CARE;

        if (isGrandfatheredPpp(pppStatus))return AccountType.GRANDFATHER_PPP;

        if (isPpp(pppStatus, kardiaCareStatus))return AccountType.PPP;

        // Reached when no check matched, for example when both status strings are null and both
        // flags are false.
        return AccountType.BASIC;
    }

    public boolean getIsVAUser()
    {
        return isVAUser;
    }

    /**
     * Returns null for an empty or null string, otherwise the result of DateTimeUtil.parseDate. No
     * exception is caught here, unlike in getConnectionGracePeriodExpiresAt, and the other
     * DateTimeUtil-based date getters follow the same pattern.
     */
    public DateTime getKProProgramStartDate()
    {
        if(!TextUtils.isEmpty(kproProgramStartedAt))
        {
            return DateTimeUtil.parseDate(kproProgramStartedAt);
        }
        return null;
    }
    public String getKardiaCareStatus()
    {
        return kardiaCareStatus;
    }

    public String getLogoUrl()
    {
        return logoUrl;
    }

    public int getMaxAnnualKCAwardedCredits()
    {
        return maxAnnualKCAwardedCredits;
    }

    public int getMaxAnnualTKAwardedCredits() {
        return maxAnnualTKAwardedCredits;
    }

    public DateTime getNextBillingDate()
    {
        if(!TextUtils.isEmpty(nextBillingDate))
        {
            return DateTimeUtil.parseDate(nextBillingDate);
        }
        return null;
    }

    public DateTime getNextCreditDate() {
        if(!TextUtils.isEmpty(nextCreditDate))
        {
            return DateTimeUtil.parseDate(nextCreditDate);
        }
        return null;
    }

    public int getOverreadCredits()
    {
        return overreadCredits;
    }

    public Boolean getOverreadsEnabled()
    {
        return overreadsEnabled;
    }

    public String getPppStatus()
    {
        return pppStatus;
    }

    public PlanPrice getPriceKardiaCare()
    {
        return priceKardiaCare;
    }

    public PlanPrice getPricePremium()
    {
        return pricePremium;
    }

    public DateTime getProgramEndsAt()
    {
        if(!TextUtils.isEmpty(programEndsAt))
        {
            return DateTimeUtil.parseDate(programEndsAt);
        }
        return null;
    }

    /**
     * Throws NullPointerException when statusScreens is null, that is, when the key was absent or
     * null in the JSON and setStatusScreens was never called.
     */
    public String getStatusScreens()
    {
        return statusScreens.toString();
    }

    public DateTime getSubscriptionEndsAt()
    {
        if(!TextUtils.isEmpty(subscriptionEndsAt))
        {
            return DateTimeUtil.parseDate(subscriptionEndsAt);
        }
        return null;
    }

    public DateTime getSubscriptionGracePeriodExpiresAt()
    {
        if(!TextUtils.isEmpty(subscriptionGracePeriodExpiresAt))
        {
            return DateTimeUtil.parseDate(subscriptionGracePeriodExpiresAt);
        }
        return null;
    }

    public String getSubscriptionSource() {
        return subscriptionSource;
    }

    public String getTeamName()
    {
        return teamName;
    }

    public int getSubscriptionLockedDevicesVersion()
    {
        return subscription_locked_devices_version;
    }

    public int getWelnoniaCredits()
    {
        return welnoniaCredits;
    }

    public DateTime getTrialExpiresAt()
    {
        if(!TextUtils.isEmpty(trialExpiresAt))
        {
            return DateTimeUtil.parseDate(trialExpiresAt);
        }
        return null;
    }

    /**
     * Return whether automatic renewal for a Kardia Care/PPP subscription has failed.
     */
    public boolean isAutomaticSubscriptionRenewFailed() {
        // kardiaCareStatus "kardia_care_connected_needs_payment" is not one of the three values
        // tested here, although isKardiaPro counts it as a connected state.
        String kardiaCareStatus = getKardiaCareStatus();
        String pppStatus = getPppStatus();
        return "kardia_care_needs_payment".equals(kardiaCareStatus)
                || "connected_needs_payment".equals(pppStatus)
                || "premium_needs_payment".equals(pppStatus);
    }

    public boolean isAutomaticallyRedeemed() {
        return isAutomaticallyRedeemed;
    }

    public boolean isHigherTier()
    {
        return isHigherTier;
    }

    public boolean isKardiaCareRenewalRequired()
    {
        return isKardiaCareRenewalRequired;
    }

    public boolean isKardiaPlusStatus()
    {
        return kardiaPlusStatus;
    }

    public boolean isSkuSwapCardAvailable() {
        return isSkuSwapCardAvailable;
    }

    /*
    Check if the status of
    subscriptionSource is "app"
     */
    public boolean isSourceOfSubscriptionApp() {
        return subscriptionSource != null && subscriptionSource.equalsIgnoreCase("app");
    }

    /**
     * The test ignores case, and a null source gives false. "app" is one of the three accepted
     * values, so every source for which isSourceOfSubscriptionApp is true also passes here.
     */
    public boolean isSourceOfSubscriptionShopify() {
        return subscriptionSource != null && (subscriptionSource.equalsIgnoreCase("shopify_web")
            || subscriptionSource.equalsIgnoreCase("amazon_keycode") || subscriptionSource.equalsIgnoreCase("app"));
    }

    /**
     * Calls equalsIgnoreCase directly on kardiaCareStatus and pppStatus, so both must be non-null
     * or this throws NullPointerException. It returns true when pppStatus is "premium_trial" or
     * "basic" and kardiaCareStatus is "kardia_care_active" or "kardia_care_inactive", ignoring
     * case. For example, "BASIC" with "kardia_care_inactive" gives true.
     */
    public boolean isSubscriptionCancelled() {
        boolean isKardiaPlusActive = (kardiaCareStatus.equalsIgnoreCase("kardia_care_active") || kardiaCareStatus.equalsIgnoreCase("kardia_care_inactive"));

        boolean isPremiumTrial = pppStatus.equalsIgnoreCase("premium_trial");
        boolean isPremiumUser = pppStatus.equalsIgnoreCase("basic");

        return (isPremiumTrial || isPremiumUser) && isKardiaPlusActive;
    }

    public boolean isSubscriptionPromotionEligible()
    {
        return subscription_promotion_eligible;
    }

    public void setAutomaticallyRedeemed(boolean automaticallyRedeemed) {
        isAutomaticallyRedeemed = automaticallyRedeemed;
    }

    public void setBypassUnlockOverread(Boolean bypassUnlockOverread)
    {
        this.bypassUnlockOverread = bypassUnlockOverread;
    }

    public void setConnectionDisconnectAllowed(Boolean connectionDisconnectAllowed)
    {
        this.connectionDisconnectAllowed = connectionDisconnectAllowed;
    }

    /**
     * Stores the formatted string, so getConnectionGracePeriodExpiresAt parses it again on every
     * read.
     */
    public void setConnectionGracePeriodExpiresAt(DateTime connectionGracePeriodExpiresAt) {
        this.connectionGracePeriodExpiresAt = DateTimes.formatIsoDateTime(connectionGracePeriodExpiresAt);
    }

    public void setCurrentProductID(String currentProductID)
    {
        this.currentProductID = currentProductID;
    }

    public void setHigherTier(boolean higherTier)
    {
        isHigherTier = higherTier;
    }

    public void setIsVAUser(boolean isVAUser) {
        this.isVAUser = isVAUser;
    }

    public void setKardiaCareStatus(String kardiaCareStatus)
    {
        this.kardiaCareStatus = kardiaCareStatus;
    }

    public void setKardiaPlusStatus(boolean kardiaPlusStatus)
    {
        this.kardiaPlusStatus = kardiaPlusStatus;
    }

    public void setLastProductType(String lastProductType)
    {
        this.lastProductType = lastProductType;
    }

    public void setLogoUrl(String logoUrl)
    {
        this.logoUrl = logoUrl;
    }

    public void setMaxAnnualKCAwardedCredits(int maxAnnualKCAwardedCredits)
    {
        this.maxAnnualKCAwardedCredits = maxAnnualKCAwardedCredits;
    }

    public void setMaxAnnualTKAwardedCredits(int maxAnnualTKAwardedCredits) {
        this.maxAnnualTKAwardedCredits = maxAnnualTKAwardedCredits;
    }

    /**
     * Stores the DateTimeUtil.formatIsoDate string, which getNextBillingDate parses back with
     * DateTimeUtil.parseDate. The other DateTime setters pair with their getters the same way.
     */
    public void setNextBillingDate(DateTime nextBillingDate)
    {
        this.nextBillingDate = DateTimeUtil.formatIsoDate(nextBillingDate);
    }

    public void setNextCreditDate(DateTime nextCreditDate)
    {
        this.nextCreditDate = DateTimeUtil.formatIsoDate(nextCreditDate);
    }

    public void setOverreadCredits(int overreadCredits) {
        this.overreadCredits = overreadCredits;
    }

    public void setOverreadsEnabled(Boolean overreadsEnabled)
    {
        this.overreadsEnabled = overreadsEnabled;
    }

    /**
     * The new value takes effect in getAccountType and the status predicates on their next call,
     * since they read the field each time.
     */
    public void setPppStatus(String pppStatus)
    {
        this.pppStatus = pppStatus;
    }

    public void setPriceKardiaCare(PlanPrice priceKardiaCare)
    {
        this.priceKardiaCare = priceKardiaCare;
    }

    public void setPricePremium(PlanPrice pricePremium)
    {
        this.pricePremium = pricePremium;
    }

    public void setSkuSwapCardAvailable(boolean isSkuSwapCardAvailable)
    {
        this.isSkuSwapCardAvailable = isSkuSwapCardAvailable;
    }

    /**
     * JsonParser.parseString throws JsonSyntaxException on malformed text. getAsJsonObject throws
     * IllegalStateException when the text is valid JSON but not an object, such as "[]".
     */
    public void setStatusScreens(String status) { this.statusScreens = JsonParser.parseString(status).getAsJsonObject(); }
    public void setSubscriptionSource(String subscriptionSource) { this.subscriptionSource = subscriptionSource; }

    public void setTeamName(String teamName)
    {
        this.teamName = teamName;
    }

    public void setWelnoniaCredits(int welnoniaCredits) {
        this.welnoniaCredits = welnoniaCredits;
    }

    public void setTrialExpiresAt(DateTime trialExpiresAt)
    {
        this.trialExpiresAt = DateTimeUtil.formatIsoDate(trialExpiresAt);
    }

    public void setUpgradableToPlanID(String upgradableToPlanID)
    {
        this.upgradableToPlanID = upgradableToPlanID;
    }

    public void setUpgradedToPlanID(String upgradedToPlanID)
    {
        this.upgradedToPlanID = upgradedToPlanID;
    }

    @Override
    public String toString()
    {
        // Date values print as their stored strings. maxAnnualTKAwardedCredits,
        // isAutomaticallyRedeemed and isSkuSwapCardAvailable are not included.
        return "PlanStatus{" +
                "bypassUnlockOverread=" + bypassUnlockOverread +
                ", connectionDisconnectAllowed=" + connectionDisconnectAllowed +
                ", connectionGracePeriodExpiresAt='" + connectionGracePeriodExpiresAt + '\'' +
                ", subscriptionGracePeriodExpiresAt='" + subscriptionGracePeriodExpiresAt + '\'' +
                ", kardiaCareStatus='" + kardiaCareStatus + '\'' +
                ", kardiaPlusStatus=" + kardiaPlusStatus +
                ", logoUrl='" + logoUrl + '\'' +
                ", nextBillingDate='" + nextBillingDate + '\'' +
                ", overreadsEnabled=" + overreadsEnabled +
                ", priceKardiaCare=" + priceKardiaCare +
                ", pricePremium=" + pricePremium +
                ", pppStatus='" + pppStatus + '\'' +
                ", statusScreens=" + statusScreens +
                ", teamName='" + teamName + '\'' +
                ", trialExpiresAt='" + trialExpiresAt + '\'' +
                ", subscriptionEndsAt='" + subscriptionEndsAt + '\'' +
                ", overreadCredits=" + overreadCredits +
                ", welnoniaCredits=" + welnoniaCredits +
                ", maxAnnualKCAwardedCredits=" + maxAnnualKCAwardedCredits +
                ", nextCreditDate='" + nextCreditDate + '\'' +
                ", subscriptionSource='" + subscriptionSource + '\'' +
                ", subscription_promotion_eligible=" + subscription_promotion_eligible +
                ", subscription_locked_devices_version=" + subscription_locked_devices_version +
                ", isKardiaCareRenewalRequired=" + isKardiaCareRenewalRequired +
                ", programEndsAt='" + programEndsAt + '\'' +
                ", kproProgramStartedAt='" + kproProgramStartedAt + '\'' +
                ", isHigherTier=" + isHigherTier +
                ", lastProductType='" + lastProductType + '\'' +
                ", currentProductID='" + currentProductID + '\'' +
                ", upgradedToPlanID='" + upgradedToPlanID + '\'' +
                ", upgradableToPlanID='" + upgradableToPlanID + '\'' +
                ", isVAUser=" + isVAUser +
                '}';
    }
}
