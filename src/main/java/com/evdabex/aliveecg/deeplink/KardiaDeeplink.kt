package com.evdabex.aliveecg.deeplink

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.alrirex.BasicTourNavigation.LaunchLocation
import app.alrirex.BasicTourNavigation.Positive.BasicTourStep
import app.alrirex.BasicTourNavigation.Positive.KCTourStep
import app.alrirex.BasicTourNavigation.Positive.NiterraTourStep
import app.alrirex.BasicTourNavigation.Positive.ServicesTourStep

/**
 * It's recommended to keep this class immutable, with functional properties only (derived is ok, which do not change).
 */
open class KardiaDeeplink: Parcelable {
    /**
     * Returns 0 because no class here carries a file descriptor. Every subclass inherits this
     * value, including OpenAmazonApp, whose only nested Parcelable is a Uri.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The base type has no state, so it writes a single int as its whole payload.
     * KardiaDeeplinkCreator reads exactly that one int back, so the two must change together or
     * later values in the same parcel would be read from the wrong offset.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    /**
     * Rebuilds a bare KardiaDeeplink, not a subtype. The subtypes below each declare their own
     * creator and CREATOR field, so unparceling yields the exact class that was written rather
     * than this base type.
     */
    class KardiaDeeplinkCreator: Parcelable.Creator<KardiaDeeplink> {
        override fun createFromParcel(parcel: Parcel): KardiaDeeplink {
            // The value is discarded. The read only advances the parcel past the int that
            // writeToParcel wrote, keeping reads and writes the same length.
            parcel.readInt()
            return KardiaDeeplink()
        }

        /**
         * Parcelable arrays are allocated first and filled afterwards, so a null-filled array of
         * the requested size is all that is needed. Every newArray in this file works the same
         * way.
         */
        override fun newArray(size: Int): Array<KardiaDeeplink?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KardiaDeeplink> = KardiaDeeplinkCreator()
    }

    /**
     * A marker deeplink with no fields. Like the other parameterless subclasses, it does not
     * override equals, so two instances compare by identity, unlike the data-class tours further
     * down.
     */
    class KardiaHomeScreen(): KardiaDeeplink(), Parcelable {
        class KardiaHomeScreenCreator : Parcelable.Creator<KardiaHomeScreen> {
            override fun createFromParcel(parcel: Parcel): KardiaHomeScreen {
                // Consumes the placeholder int written by writeToParcel; its value is never
                // checked.
                parcel.readInt()
                return KardiaHomeScreen()
            }

            override fun newArray(size: Int): Array<KardiaHomeScreen?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Writes the same one-int placeholder as the base class, so the payload length matches
         * what KardiaHomeScreenCreator reads.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<KardiaHomeScreen> = KardiaHomeScreenCreator()
        }
    }

    /**
     * Another fieldless marker following the KardiaHomeScreen pattern: one placeholder int is
     * written and one int is read and ignored.
     */
    class KardiaHomeScreenKardiaPlusTutorials(): KardiaDeeplink(), Parcelable {
        class KardiaHomeScreenKardiaPlusTutorialsCreator : Parcelable.Creator<KardiaHomeScreenKardiaPlusTutorials> {
            override fun createFromParcel(parcel: Parcel): KardiaHomeScreenKardiaPlusTutorials {
                parcel.readInt()
                return KardiaHomeScreenKardiaPlusTutorials()
            }

            override fun newArray(size: Int): Array<KardiaHomeScreenKardiaPlusTutorials?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<KardiaHomeScreenKardiaPlusTutorials> = KardiaHomeScreenKardiaPlusTutorialsCreator()
        }
    }

    /**
     * Fieldless marker, so every instance parcels to the same single int and is rebuilt as a fresh
     * object.
     */
    class UpgradePremiumAccount(): KardiaDeeplink(), Parcelable {
        class UpgradePremiumAccountCreator : Parcelable.Creator<UpgradePremiumAccount> {
            override fun createFromParcel(parcel: Parcel): UpgradePremiumAccount {
                parcel.readInt()
                return UpgradePremiumAccount()
            }

            override fun newArray(size: Int): Array<UpgradePremiumAccount?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UpgradePremiumAccount> = UpgradePremiumAccountCreator()
        }
    }

    class UpgradeAccount(): KardiaDeeplink(), Parcelable {
        class UpgradeAccountCreator : Parcelable.Creator<UpgradeAccount> {
            override fun createFromParcel(parcel: Parcel): UpgradeAccount {
                parcel.readInt()
                return UpgradeAccount()
            }

            override fun newArray(size: Int): Array<UpgradeAccount?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UpgradeAccount> = UpgradeAccountCreator()
        }
    }

    /**
     * Declared without parentheses after the class name, but it still has only the implicit
     * no-argument constructor, which its creator calls.
     */
    class KCProfileTab: KardiaDeeplink(), Parcelable {
        class KCProfileTabCreator : Parcelable.Creator<KCProfileTab> {
            override fun createFromParcel(parcel: Parcel): KCProfileTab {
                parcel.readInt()
                return KCProfileTab()
            }

            override fun newArray(size: Int): Array<KCProfileTab?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<KCProfileTab> = KCProfileTabCreator()
        }
    }

    /**
     * Carries one non-null userId, and that string is the entire payload. Unlike the marker types,
     * it writes no placeholder int.
     */
    class WelnoNia: KardiaDeeplink, Parcelable {
        class WelnoNiaCreator : Parcelable.Creator<WelnoNia> {
            override fun createFromParcel(parcel: Parcel): WelnoNia {
                // The !! holds for parcels produced by writeToParcel, which always writes the
                // non-null userId. A null in this string slot would throw NullPointerException
                // here.
                val userId = parcel.readString()!!
                return WelnoNia(userId)
            }

            override fun newArray(size: Int): Array<WelnoNia?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Private, so within this file it is read only when writing the parcel.
         */
        private val userId: String
        constructor(userId: String): super() {
            this.userId = userId
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(userId)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<WelnoNia> = WelnoNiaCreator()
        }
    }

    /**
     * The payload is two strings in a fixed order: userId first, then userStatus. The creator
     * reads them in that same order.
     */
    class KcRenewSubscription: KardiaDeeplink, Parcelable {
        class KcRenewSubscriptionCreator : Parcelable.Creator<KcRenewSubscription> {
            override fun createFromParcel(parcel: Parcel): KcRenewSubscription {
                val userId = parcel.readString()!!
                // No !! here because userStatus is nullable. A null written by writeString comes
                // back as null from readString, so an absent status survives the round trip.
                val userStatus = parcel.readString()
                return KcRenewSubscription(userId, userStatus)
            }

            override fun newArray(size: Int): Array<KcRenewSubscription?> {
                return arrayOfNulls(size)
            }
        }

        val userId: String
        val userStatus: String?
        constructor(userId: String, userStatus: String?): super() {
            this.userId = userId
            this.userStatus = userStatus
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The write order must match KcRenewSubscriptionCreator, or userId and userStatus
            // would swap on read.
            dest.writeString(userId)
            dest.writeString(userStatus)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<KcRenewSubscription> = KcRenewSubscriptionCreator()
        }
    }

    /**
     * Fieldless marker: one placeholder int is written and then skipped on read.
     */
    class ShopifyTab: KardiaDeeplink(), Parcelable {
        class ShopifyTabCreator : Parcelable.Creator<ShopifyTab> {
            override fun createFromParcel(parcel: Parcel): ShopifyTab {
                parcel.readInt()
                return ShopifyTab()
            }

            override fun newArray(size: Int): Array<ShopifyTab?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ShopifyTab> = ShopifyTabCreator()
        }
    }

    class KCCareTeam: KardiaDeeplink(), Parcelable {
        class KCCareTeamCreator : Parcelable.Creator<KCCareTeam> {
            override fun createFromParcel(parcel: Parcel): KCCareTeam {
                parcel.readInt()
                return KCCareTeam()
            }

            override fun newArray(size: Int): Array<KCCareTeam?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<KCCareTeam> = KCCareTeamCreator()
        }
    }

    /**
     * Fieldless marker with the same one-int payload as the other parameterless types.
     */
    class EkgHistoryTab: KardiaDeeplink(), Parcelable {
        class EkgHistoryTabCreator : Parcelable.Creator<EkgHistoryTab> {
            override fun createFromParcel(parcel: Parcel): EkgHistoryTab {
                parcel.readInt()
                return EkgHistoryTab()
            }

            override fun newArray(size: Int): Array<EkgHistoryTab?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<EkgHistoryTab> = EkgHistoryTabCreator()
        }
    }

    class EkgHistoryScreen: KardiaDeeplink(), Parcelable {
        class EkgHistoryScreenCreator : Parcelable.Creator<EkgHistoryScreen> {
            override fun createFromParcel(parcel: Parcel): EkgHistoryScreen {
                parcel.readInt()
                return EkgHistoryScreen()
            }

            override fun newArray(size: Int): Array<EkgHistoryScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<EkgHistoryScreen> = EkgHistoryScreenCreator()
        }
    }

    /**
     * Same single-string layout as WelnoNia: userId alone is written and then read back with !!.
     */
    class EkgRecording: KardiaDeeplink, Parcelable {
        class EkgRecordingCreator : Parcelable.Creator<EkgRecording> {
            override fun createFromParcel(parcel: Parcel): EkgRecording {
                // Throws NullPointerException if the string slot holds null, which writeToParcel
                // never writes because userId is non-null.
                val userId = parcel.readString()!!
                return EkgRecording(userId)
            }

            override fun newArray(size: Int): Array<EkgRecording?> {
                return arrayOfNulls(size)
            }
        }

        private val userId: String
        constructor(userId: String): super() {
            this.userId = userId
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(userId)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<EkgRecording> = EkgRecordingCreator()
        }
    }

    class KCBPRecording: KardiaDeeplink(), Parcelable {
        class KCBPRecordingCreator : Parcelable.Creator<KCBPRecording> {
            override fun createFromParcel(parcel: Parcel): KCBPRecording {
                parcel.readInt()
                return KCBPRecording()
            }

            override fun newArray(size: Int): Array<KCBPRecording?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<KCBPRecording> = KCBPRecordingCreator()
        }
    }

    /**
     * Same single-string layout as WelnoNia; the private userId is the only data that is
     * parcelled.
     */
    class InnerCircle: KardiaDeeplink, Parcelable {
        class InnerCircleCreator : Parcelable.Creator<InnerCircle> {
            override fun createFromParcel(parcel: Parcel): InnerCircle {
                val userId = parcel.readString()!!
                return InnerCircle(userId)
            }

            override fun newArray(size: Int): Array<InnerCircle?> {
                return arrayOfNulls(size)
            }
        }

        private val userId: String
        constructor(userId: String): super() {
            this.userId = userId
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(userId)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InnerCircle> = InnerCircleCreator()
        }
    }

    /**
     * Same single-string layout: the non-null userId is written and then read back with !!.
     */
    class OnDemandSummary : KardiaDeeplink, Parcelable {
        class OnDemandSummaryCreator : Parcelable.Creator<OnDemandSummary> {
            override fun createFromParcel(parcel: Parcel): OnDemandSummary {
                val userId = parcel.readString()!!
                return OnDemandSummary(userId)
            }

            override fun newArray(size: Int): Array<OnDemandSummary?> {
                return arrayOfNulls(size)
            }
        }

        private val userId: String
        constructor(userId: String) : super() {
            this.userId = userId
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(userId)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OnDemandSummary> = OnDemandSummaryCreator()
        }
    }

    /**
     * Same single-string layout: the private userId is the whole payload.
     */
    class KCPurchase: KardiaDeeplink, Parcelable {
        class KCPurchaseCreator : Parcelable.Creator<KCPurchase> {
            override fun createFromParcel(parcel: Parcel): KCPurchase {
                val userId = parcel.readString()!!
                return KCPurchase(userId)
            }

            override fun newArray(size: Int): Array<KCPurchase?> {
                return arrayOfNulls(size)
            }
        }

        private val userId: String
        constructor(userId: String): super() {
            this.userId = userId
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(userId)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<KCPurchase> = KCPurchaseCreator()
        }
    }

    /**
     * The one flag is parcelled as an int, since the creator reads it with readInt.
     */
    class Teleconsultation: KardiaDeeplink, Parcelable {
        class TeleconsultationCreator : Parcelable.Creator<Teleconsultation> {
            override fun createFromParcel(parcel: Parcel): Teleconsultation {
                // Any nonzero int reads as true. For example, a parcel holding 1 rebuilds
                // shouldBeginBooking = true, and one holding 0 rebuilds false.
                val shouldBeginBooking = (parcel.readInt() != 0)
                return Teleconsultation(shouldBeginBooking)
            }

            override fun newArray(size: Int): Array<Teleconsultation?> {
                return arrayOfNulls(size)
            }
        }

        val shouldBeginBooking: Boolean
        /**
         * Defaults to false when no argument is given, which also makes Teleconsultation() a valid
         * call.
         */
        constructor(shouldBeginBooking: Boolean = false): super() {
            this.shouldBeginBooking = shouldBeginBooking
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Encodes true as 1 and false as 0, matching the != 0 test in TeleconsultationCreator.
            dest.writeInt(if (shouldBeginBooking) { 1 } else { 0})
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Teleconsultation> = TeleconsultationCreator()
        }
    }

    /**
     * Fieldless marker: one placeholder int is written and one is read and discarded.
     */
    class KCBookCardiologyConsultation: KardiaDeeplink(), Parcelable {
        class KCBookCardiologyConsultationCreator : Parcelable.Creator<KCBookCardiologyConsultation> {
            override fun createFromParcel(parcel: Parcel): KCBookCardiologyConsultation {
                parcel.readInt()
                return KCBookCardiologyConsultation()
            }

            override fun newArray(size: Int): Array<KCBookCardiologyConsultation?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<KCBookCardiologyConsultation> = KCBookCardiologyConsultationCreator()
        }
    }

    /**
     * A data class, so equals, hashCode, toString and copy come from step and launchLocation. Two
     * tours with the same values are equal, unlike the identity-compared marker types.
     */
    data class NiterraTour(
        val step: NiterraTourStep,
        val launchLocation: LaunchLocation? = null
    ): KardiaDeeplink(), Parcelable {
        class NiterraTourCreator : Parcelable.Creator<NiterraTour> {
            override fun createFromParcel(parcel: Parcel): NiterraTour {
                // valueOf throws IllegalArgumentException when the written name matches no
                // NiterraTourStep constant. The enum's constant names therefore form part of the
                // parcel format.
                val niterraTourStep = NiterraTourStep.valueOf(parcel.readString()!!)
                // Reads the presence flag written by writeToParcel. A 0 means no launch location
                // follows, and any other value means its name string comes next.
                val launchLocation = if (parcel.readInt() == 0) {
                    null
                } else {
                    LaunchLocation.valueOf(parcel.readString()!!)
                }
                return NiterraTour(niterraTourStep, launchLocation)
            }

            override fun newArray(size: Int): Array<NiterraTour?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The step is stored by enum name, not ordinal, so it is decoded through valueOf on
            // the string.
            parcel.writeString(step.name)

            // The elvis branch runs only when launchLocation is null, because let returns the Unit
            // result of writeString, which is never null. For example, a null location writes
            // [step name, 0], while a set one writes [step name, 1, location name].
            launchLocation?.let {
                parcel.writeInt(1)
                parcel.writeString(it.name)
            }?: parcel.writeInt(0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NiterraTour> = NiterraTourCreator()
        }
    }

    /**
     * Uses the same layout as NiterraTour. launchLocation is private, but as a constructor
     * property it still takes part in equals, hashCode and toString and is still written to the
     * parcel.
     */
    data class BasicTour(
        val step: BasicTourStep,
        private val launchLocation: LaunchLocation? = null
    ): KardiaDeeplink(), Parcelable {
        class BasicTourCreator : Parcelable.Creator<BasicTour> {
            override fun createFromParcel(parcel: Parcel): BasicTour {
                // Throws IllegalArgumentException if the stored name is not a BasicTourStep
                // constant.
                val basicTourStep = BasicTourStep.valueOf(parcel.readString()!!)
                // The flag of 0 or 1 decides whether a LaunchLocation name must be read next.
                // Skipping this read would shift every later value in the parcel.
                val launchLocation = if (parcel.readInt() == 0) {
                    null
                } else {
                    LaunchLocation.valueOf(parcel.readString()!!)
                }
                return BasicTour(basicTourStep, launchLocation)
            }

            override fun newArray(size: Int): Array<BasicTour?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(step.name)

            // As in NiterraTour, the flag int precedes the optional name. A null location writes
            // only the 0 flag.
            launchLocation?.let {
                parcel.writeInt(1)
                parcel.writeString(it.name)
            }?: parcel.writeInt(0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BasicTour> = BasicTourCreator()
        }
    }

    /**
     * Uses the same layout as NiterraTour, with a KCTourStep name followed by the optional launch
     * location.
     */
    data class KCTour(
        val step: KCTourStep,
        val launchLocation: LaunchLocation? = null
    ): KardiaDeeplink(), Parcelable {
        class KCTourCreator : Parcelable.Creator<KCTour> {
            override fun createFromParcel(parcel: Parcel): KCTour {
                // valueOf throws on a name that is not a KCTourStep constant, so the written step
                // name must match an existing constant.
                val kcTourStep = KCTourStep.valueOf(parcel.readString()!!)
                val launchLocation = if (parcel.readInt() == 0) {
                    null
                } else {
                    LaunchLocation.valueOf(parcel.readString()!!)
                }
                return KCTour(kcTourStep, launchLocation)
            }

            override fun newArray(size: Int): Array<KCTour?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(step.name)

            // The elvis fallback runs only for a null launchLocation, since the let block's value
            // is the non-null Unit from writeString.
            launchLocation?.let {
                parcel.writeInt(1)
                parcel.writeString(it.name)
            }?: parcel.writeInt(0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<KCTour> = KCTourCreator()
        }
    }

    /**
     * Has no launch location, so the payload is only the step name. It is read back through
     * ServicesTourStep.valueOf, which throws on an unknown name.
     */
    data class KardiaCompleteTour(
        val step: ServicesTourStep
    ): KardiaDeeplink(), Parcelable {
        class KardiaCompleteTourCreator : Parcelable.Creator<KardiaCompleteTour> {
            override fun createFromParcel(parcel: Parcel): KardiaCompleteTour {
                return KardiaCompleteTour(ServicesTourStep.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<KardiaCompleteTour?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(step.name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<KardiaCompleteTour> = KardiaCompleteTourCreator()
        }
    }

    /**
     * Fieldless marker: one placeholder int is written and then skipped on read.
     */
    class OpenAskChatBoat: KardiaDeeplink(), Parcelable {
        class OpenAskChatBoatCreator : Parcelable.Creator<OpenAskChatBoat> {
            override fun createFromParcel(parcel: Parcel): OpenAskChatBoat {
                parcel.readInt()
                return OpenAskChatBoat()
            }

            override fun newArray(size: Int): Array<OpenAskChatBoat?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OpenAskChatBoat> = OpenAskChatBoatCreator()
        }
    }

    /**
     * Holds a Uri and a fallback string. The payload is the Uri as a nested parcelable followed by
     * the string, and the creator reads them in that order.
     */
    class OpenAmazonApp (
        val appDeepLinkUri: Uri,
        val fallBackWebUrl: String
    ): KardiaDeeplink(), Parcelable {
        class OpenAmazonAppCreator : Parcelable.Creator<OpenAmazonApp> {
            override fun createFromParcel(parcel: Parcel): OpenAmazonApp {
                // readParcelable needs a class loader to resolve the Uri class named in the
                // parcel. The !! makes a missing Uri throw instead of producing an object with a
                // null appDeepLinkUri.
                val appDeepLinkUri: Uri = parcel.readParcelable(OpenAmazonApp::class.java.classLoader)!!
                val fallBackWebUrl = parcel.readString()!!

                return OpenAmazonApp(appDeepLinkUri, fallBackWebUrl)
            }

            override fun newArray(size: Int): Array<OpenAmazonApp?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // writeParcelable records the Uri's class name before its contents, which is what lets
            // readParcelable rebuild it. The flags are passed through unchanged.
            dest.writeParcelable(appDeepLinkUri, flags)
            dest.writeString(fallBackWebUrl)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OpenAmazonApp> = OpenAmazonAppCreator()
        }
    }

    class OpenInAppWebView (
        val url: String
    ): KardiaDeeplink(), Parcelable {
        class OpenInAppWebViewCreator : Parcelable.Creator<OpenInAppWebView> {
            override fun createFromParcel(parcel: Parcel): OpenInAppWebView {
                // url is non-null when written, so the !! fails only on a parcel that
                // writeToParcel did not produce.
                return OpenInAppWebView(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<OpenInAppWebView?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(url)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OpenInAppWebView> = OpenInAppWebViewCreator()
        }
    }

    /**
     * All three fields are nullable with null defaults, so OpenHtmlContentSummaryScreen() is a
     * valid call and any field may round-trip as null.
     */
    data class OpenHtmlContentSummaryScreen(
        val htmlContentUrl: String? = null,
        val title: String? = null,
        val loadingMessage: String? = null,
    ): KardiaDeeplink(), Parcelable {
        class OpenHtmlContentSummaryScreenCreator : Parcelable.Creator<OpenHtmlContentSummaryScreen> {
            override fun createFromParcel(parcel: Parcel): OpenHtmlContentSummaryScreen {
                // Read without !! because any of the three may be null. The order htmlContentUrl,
                // title, loadingMessage must match writeToParcel.
                val htmlContentUrl = parcel.readString()
                val title = parcel.readString()
                val loadingMessage = parcel.readString()

                return OpenHtmlContentSummaryScreen(htmlContentUrl, title, loadingMessage)
            }

            override fun newArray(size: Int): Array<OpenHtmlContentSummaryScreen?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
            // Each string is written even when it is null, so all three slots are always present
            // and the reader stays aligned.
            dest.writeString(htmlContentUrl)
            dest.writeString(title)
            dest.writeString(loadingMessage)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OpenHtmlContentSummaryScreen> = OpenHtmlContentSummaryScreenCreator()
        }
    }
}
