/*
 * Models one chat message received as JSON, and turns its string content into a typed card when
 * asked. Gson fills the envelope fields of ResponseMessage. The content string holds a second JSON
 * document whose shape is picked by contentType. Each computed property checks contentType against
 * one exact string and, on a match, parses content into its nested type. If that parse throws, the
 * property logs the error and returns null. The three popup getters also copy campaign fields from
 * the envelope onto the parsed object, and the popup types can be written to and read from a
 * Parcel.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import logging.Logger2

/**
 * Open so the nested card types can extend it. Every card therefore inherits the envelope fields
 * below, and Gson will fill them from the content JSON too if that JSON has the same keys.
 */
open class ResponseMessage {

    @SerializedName("isFeedbackAllowed")
    var isFeedbackAllowed: Boolean = false

    /**
     * Chooses which card getter returns a value. The match is exact and case-sensitive, so
     * "banner" does not select the banner getter.
     */
    @SerializedName("contentType")
    var contentType: String = ""

    /**
     * Raw JSON text for the card. It stays a string here and is parsed again on every card getter
     * access.
     */
    @SerializedName("content")
    var content: String = ""

    /**
     * Nullable so that a key missing from the JSON stays null, which differs from an explicit
     * false.
     */
    @SerializedName("readStatus")
    var readStatus: Boolean? = null

    /**
     * Copied onto popup objects by the popup getters. It is not read anywhere else in this class.
     */
    @SerializedName("notificationId")
    var notificationId: String? = null

    @SerializedName("campaignName")
    var campaignName: String? = null

    @SerializedName("campaignId")
    var campaignId: String? = null

    @SerializedName("segmentationId")
    var segmentationId: String? = null

    @SerializedName("typewriter")
    var typewriter: Boolean? = null

    /**
     * Filled directly by Gson as part of the envelope, not parsed from content.
     */
    @SerializedName("metadata")
    var metadata: MetaData? = null

    @SerializedName("module")
    var module: String? = null

    /**
     * The JSON key is "styledContent", but the property name differs, so code and JSON use
     * different names.
     */
    @SerializedName("styledContent")
    var styledContentList: ArrayList<StyledContent>? = null

    /**
     * Gives a card only when contentType is "DecoratedCard"; any other type gives null.
     */
    val decoratedCard: DecoratedCard?
        get() {
            // Starting at null means both a non-matching type and a failed parse end as null.
            var decoratedCard: DecoratedCard? = null
            if (contentType == "DecoratedCard") {
                try {
                    // A new Gson and a fresh parse run on each access, so every read returns a
                    // separate instance. Callers that need several fields should keep the result
                    // in a local.
                    decoratedCard = Gson().fromJson(content, DecoratedCard::class.java)
                } catch (ex: Exception) {
                    // Any exception is logged and swallowed, so a malformed content string looks
                    // the same to callers as a non-matching type.
                    Logger2.e(ex)
                }
            }
            return decoratedCard
        }

    /**
     * Matches "CarouselCard" but builds the same CarouselDecoratedCard type as
     * carouselDecoratedCard below. contentType holds a single value, so at most one of the two
     * getters is non-null for a message.
     */
    val carouselCard: CarouselDecoratedCard?
        get() {
            var carouselDecoratedCard: CarouselDecoratedCard? = null
            if (contentType == "CarouselCard") {
                try {
                    carouselDecoratedCard = Gson().fromJson(content, CarouselDecoratedCard::class.java)
                } catch (ex: Exception) {
                    Logger2.e(ex)
                }
            }
            return carouselDecoratedCard
        }

    /**
     * Same parse as carouselCard, selected by the string "CarouselDecoratedCard" instead.
     */
    val carouselDecoratedCard: CarouselDecoratedCard?
        get() {
            var carouselDecoratedCard: CarouselDecoratedCard? = null
            if (contentType == "CarouselDecoratedCard") {
                try {
                    carouselDecoratedCard = Gson().fromJson(content, CarouselDecoratedCard::class.java)
                } catch (ex: Exception) {
                    Logger2.e(ex)
                }
            }
            return carouselDecoratedCard
        }

    /**
     * Selected by "PopUp". Unlike the plain cards, the result also carries the envelope's campaign
     * fields.
     */
    val campaignPopUp: CampaignPopUp?
        get() {
            var campaignPopUp: CampaignPopUp? = null
            if (contentType == "PopUp") {
                try {
                    campaignPopUp = Gson().fromJson(content, CampaignPopUp::class.java)
                } catch (ex: Exception) {
                    Logger2.e(ex)
                }
                // These copies run after the try block even when parsing failed. The ?. makes them
                // no-ops in that case, and the getter still returns null. The envelope values
                // overwrite anything the content JSON set for these inherited keys, so the
                // envelope always wins.
                campaignPopUp?.notificationId = notificationId
                campaignPopUp?.campaignId = campaignId
                campaignPopUp?.campaignName = campaignName
                campaignPopUp?.contentType = contentType
                campaignPopUp?.module = module
                campaignPopUp?.segmentationId = segmentationId
            }
            return campaignPopUp
        }

    /**
     * Selected by "FullScreenPopUp", with the same envelope copying as campaignPopUp.
     */
    val campaignPopUpFullScreen: CampaignPopUpFullScreen?
        get() {
            var campaignPopUpFullScreen: CampaignPopUpFullScreen? = null
            if (contentType == "FullScreenPopUp") {
                try {
                    campaignPopUpFullScreen = Gson().fromJson(content, CampaignPopUpFullScreen::class.java)
                } catch (ex: Exception) {
                    Logger2.e(ex)
                }
                // The six copied fields are the same set as in campaignPopUp. Keep the two lists
                // in step if a field is added.
                campaignPopUpFullScreen?.notificationId = notificationId
                campaignPopUpFullScreen?.campaignId = campaignId
                campaignPopUpFullScreen?.campaignName = campaignName
                campaignPopUpFullScreen?.contentType = contentType
                campaignPopUpFullScreen?.module = module
                campaignPopUpFullScreen?.segmentationId = segmentationId
            }
            return campaignPopUpFullScreen
        }

    /**
     * Selected by "PopUpImage", with the same envelope copying as the other popups.
     */
    val campaignPopUpImage: CampaignPopUpImage?
        get() {
            var campaignPopUpImage: CampaignPopUpImage? = null
            if (contentType == "PopUpImage") {
                try {
                    campaignPopUpImage = Gson().fromJson(content, CampaignPopUpImage::class.java)
                } catch (ex: Exception) {
                    Logger2.e(ex)
                }
                campaignPopUpImage?.notificationId = notificationId
                campaignPopUpImage?.campaignId = campaignId
                campaignPopUpImage?.campaignName = campaignName
                campaignPopUpImage?.contentType = contentType
                campaignPopUpImage?.module = module
                campaignPopUpImage?.segmentationId = segmentationId
            }
            return campaignPopUpImage
        }

    /**
     * Selected by "Tip". No envelope fields are copied, so the returned Tip's inherited fields
     * come only from the content JSON.
     */
    val tip: Tip?
        get() {
            var tip: Tip? = null
            if (contentType == "Tip") {
                try {
                    tip = Gson().fromJson(content, Tip::class.java)
                } catch (ex: Exception) {
                    Logger2.e(ex)
                }
            }
            return tip
        }

    /**
     * Selected by "Article"; a failed parse is logged and gives null.
     */
    val article: Article?
        get() {
            var article: Article? = null
            if (contentType == "Article") {
                try {
                    article = Gson().fromJson(content, Article::class.java)
                } catch (ex: Exception) {
                    Logger2.e(ex)
                }
            }
            return article
        }

    /**
     * Selected by the string "IntelligenceCard", which is shorter than the property name.
     */
    val kardiaIntelligenceCard: KardiaIntelligenceCard?
        get() {
            var kardiaIntelligenceCard: KardiaIntelligenceCard? = null
            if (contentType == "IntelligenceCard") {
                try {
                    kardiaIntelligenceCard = Gson().fromJson(content, KardiaIntelligenceCard::class.java)
                } catch (ex: Exception) {
                    Logger2.e(ex)
                }
            }
            return kardiaIntelligenceCard
        }

    /**
     * Both imageCard and banner build a PromotionImageCard. They differ only in the contentType
     * string they accept: "ImageCard" here, "Banner" below.
     */
    val imageCard: PromotionImageCard?
        get() {
            var imageCard: PromotionImageCard? = null
            if (contentType == "ImageCard") {
                try {
                    imageCard = Gson().fromJson(content, PromotionImageCard::class.java)
                } catch (ex: Exception) {
                    Logger2.e(ex)
                }
            }
            return imageCard
        }

    /**
     * For contentType "Banner" this returns the card and imageCard returns null, and the reverse
     * holds for "ImageCard".
     */
    val banner: PromotionImageCard?
        get() {
            var banner: PromotionImageCard? = null
            if (contentType == "Banner") {
                try {
                    banner = Gson().fromJson(content, PromotionImageCard::class.java)
                } catch (ex: Exception) {
                    Logger2.e(ex)
                }
            }
            return banner
        }

    /**
     * Parsed by Gson as a nested object of the envelope rather than from the content string.
     */
    @SerializedName("imageResponseCard")
    var imageResponseCard: ImageCard? = null

    /**
     * Every parameter defaults to null, so Kotlin gives a no-arg constructor and JSON keys that
     * are absent leave properties null. As a data class, equals and hashCode use only these
     * constructor values and ignore the inherited envelope fields.
     */
    data class DecoratedCard(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("body")
        val body: String? = null,
        @SerializedName("buttonName")
        val buttonText: String? = null,
        @SerializedName("url")
        val buttonActionLink: String? = null,
        @SerializedName("backgroundColor")
        val backgroundColor: String? = null,
        @SerializedName("followUpAction")
        val followUpAction: String? = null,
        @SerializedName("followUpCampaign")
        val followUpCampaign: String? = null,
        @SerializedName("imageUrl")
        val imageUrl: String? = null,
        @SerializedName("buttonBackgroundColor")
        val buttonBackgroundColor: String? = null,
        @SerializedName("buttonTextColor")
        val buttonTextColor: String? = null,
        @SerializedName("dismissible")
        val dismissible: Boolean? = null, //can user dismiss this card
        @SerializedName("textCenterAligned")
        val textCenterAligned: Boolean? = null,
        @SerializedName("titleFontSize")
        val fontSize: Int? = null
    ): ResponseMessage()

    /**
     * Holds the same thirteen JSON keys as DecoratedCard. It is used by both carouselCard and
     * carouselDecoratedCard.
     */
    data class CarouselDecoratedCard(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("body")
        val body: String? = null,
        @SerializedName("buttonName")
        val buttonText: String? = null,
        @SerializedName("url")
        val buttonActionLink: String? = null,
        @SerializedName("backgroundColor")
        val backgroundColor: String? = null,
        @SerializedName("followUpAction")
        val followUpAction: String? = null,
        @SerializedName("followUpCampaign")
        val followUpCampaign: String? = null,
        @SerializedName("imageUrl")
        val imageUrl: String? = null,
        @SerializedName("buttonBackgroundColor")
        val buttonBackgroundColor: String? = null,
        @SerializedName("buttonTextColor")
        val buttonTextColor: String? = null,
        @SerializedName("dismissible")
        val dismissible: Boolean? = null, //can user dismiss this card
        @SerializedName("textCenterAligned")
        val textCenterAligned: Boolean? = null,
        @SerializedName("titleFontSize")
        val fontSize: Int? = null
    ): ResponseMessage()

    /**
     * Like DecoratedCard but without imageUrl and titleFontSize.
     */
    data class KardiaIntelligenceCard(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("body")
        val body: String? = null,
        @SerializedName("buttonName")
        val buttonText: String? = null,
        @SerializedName("url")
        val buttonActionLink: String? = null,
        @SerializedName("backgroundColor")
        val backgroundColor: String?= null,
        @SerializedName("followUpAction")
        val followUpAction: String? = null,
        @SerializedName("followUpCampaign")
        val followUpCampaign: String? = null,
        @SerializedName("buttonBackgroundColor")
        val buttonBackgroundColor: String? = null,
        @SerializedName("buttonTextColor")
        val buttonTextColor: String? = null,
        @SerializedName("dismissible")
        val dismissible: Boolean? = null,
        @SerializedName("textCenterAligned")
        val textCenterAligned: Boolean? = null
    ): ResponseMessage()

    /**
     * The smallest text card: no button, link or follow-up fields.
     */
    data class Tip(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("body")
        val body: String? = null,
        @SerializedName("backgroundColor")
        val backgroundColor: String? = null,
        @SerializedName("dismissible")
        val dismissible: Boolean? = null,
        @SerializedName("textCenterAligned")
        val textCenterAligned: Boolean? = null
    ): ResponseMessage()

    /**
     * Has button and follow-up fields but no text-alignment flag.
     */
    data class Article(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("body")
        val body: String? = null,
        @SerializedName("buttonName")
        val buttonText: String? = null,
        @SerializedName("url")
        val buttonActionLink: String? = null,
        @SerializedName("backgroundColor")
        val backgroundColor: String? = null,
        @SerializedName("followUpAction")
        val followUpAction: String? = null,
        @SerializedName("followUpCampaign")
        val followUpCampaign: String? = null,
        @SerializedName("buttonBackgroundColor")
        val buttonBackgroundColor: String? = null,
        @SerializedName("buttonTextColor")
        val buttonTextColor: String? = null,
        @SerializedName("dismissible")
        val dismissible: Boolean? = null
    ): ResponseMessage()

    /**
     * Image-only card shared by the imageCard and banner getters. Its link and follow-up values
     * are the only actions it carries.
     */
    data class PromotionImageCard(
        @SerializedName("imageUrl")
        val imageUrl: String? = null,
        @SerializedName("url")
        val buttonActionLink: String? = null,
        @SerializedName("followUpAction")
        val followUpAction: String? = null,
        @SerializedName("followUpCampaign")
        val followUpCampaign: String? = null
    ): ResponseMessage()

    /**
     * Parcelable so it can be passed through a Bundle or Intent. Only the nine constructor values
     * travel through the parcel.
     */
    data class CampaignPopUp(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("imageUrl")
        val imageUrl: String? = null,
        @SerializedName("body")
        val body: String? = null,
        @SerializedName("buttonName")
        val buttonText: String? = null,
        @SerializedName("negativeButtonName")
        val negativeButtonName: String? = null,
        @SerializedName("url")
        val buttonActionLink: String? = null,
        @SerializedName("backgroundColor")
        val backgroundColor: String? = null,
        @SerializedName("followUpAction")
        val followUpAction: String? = null,
        @SerializedName("followUpCampaign")
        val followUpCampaign: String? = null
    ): ResponseMessage(), Parcelable {
        // Zero, since no file descriptors are written.
        override fun describeContents(): Int = 0

        // The write order here must match the read order in createFromParcel, because Parcel
        // values are positional. Inherited fields such as notificationId or campaignId set by the
        // campaignPopUp getter are not written. After unparceling they are back at their class
        // defaults.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(imageUrl)
            parcel.writeString(body)
            parcel.writeString(buttonText)
            parcel.writeString(negativeButtonName)
            parcel.writeString(buttonActionLink)
            parcel.writeString(backgroundColor)
            parcel.writeString(followUpAction)
            parcel.writeString(followUpCampaign)
        }

        // Naming the companion CREATOR gives the class a static CREATOR field, which is where
        // Android's Parcelable mechanism looks for the creator.
        companion object CREATOR : Parcelable.Creator<CampaignPopUp> {
            override fun createFromParcel(parcel: Parcel): CampaignPopUp {
                // The nine reads map by position to title, imageUrl, body, buttonText,
                // negativeButtonName, buttonActionLink, backgroundColor, followUpAction,
                // followUpCampaign.
                return CampaignPopUp(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            /**
             * Returns an array of nulls of the requested size; for example, size 3 gives three
             * null slots.
             */
            override fun newArray(size: Int): Array<CampaignPopUp?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Full-screen popup with seven parcelled values. It has no follow-up fields, unlike
     * CampaignPopUp.
     */
    data class CampaignPopUpFullScreen(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("body")
        val body: String? = null,
        @SerializedName("imageUrl")
        val imageUrl: String? = null,
        @SerializedName("buttonName")
        val buttonText: String? = null,
        @SerializedName("negativeButtonName")
        val negativeButtonName: String? = null,
        @SerializedName("url")
        val buttonActionLink: String? = null,
        @SerializedName("backgroundColor")
        val backgroundColor: String? = null
    ): ResponseMessage(), Parcelable {
        override fun describeContents(): Int = 0

        /**
         * The order is title, body, imageUrl here. This differs from CampaignPopUp's title,
         * imageUrl, body, so the two write methods cannot be copied between classes without
         * reordering.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(body)
            parcel.writeString(imageUrl)
            parcel.writeString(buttonText)
            parcel.writeString(negativeButtonName)
            parcel.writeString(buttonActionLink)
            parcel.writeString(backgroundColor)

        }

        companion object CREATOR : Parcelable.Creator<CampaignPopUpFullScreen> {
            override fun createFromParcel(parcel: Parcel): CampaignPopUpFullScreen {
                // Seven positional reads matching the constructor order and the write order above.
                return CampaignPopUpFullScreen(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<CampaignPopUpFullScreen?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Image popup with four parcelled values. As with the other popups, the copied envelope fields
     * are not parcelled.
     */
    data class CampaignPopUpImage(
        @SerializedName("imageUrl")
        val imageUrl: String? = null,
        @SerializedName("url")
        val buttonActionLink: String? = null,
        @SerializedName("followUpAction")
        val followUpAction: String? = null,
        @SerializedName("followUpCampaign")
        val followUpCampaign: String? = null
    ): ResponseMessage(), Parcelable {
        override fun describeContents(): Int = 0


        /**
         * Writes imageUrl, buttonActionLink, followUpAction, followUpCampaign, the same order that
         * createFromParcel reads back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
            parcel.writeString(buttonActionLink)
            parcel.writeString(followUpAction)
            parcel.writeString(followUpCampaign)
        }

        companion object CREATOR : Parcelable.Creator<CampaignPopUpImage> {
            override fun createFromParcel(parcel: Parcel): CampaignPopUpImage {
                // Four reads that map by position onto the constructor parameters.
                return CampaignPopUpImage(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            /**
             * Same null-filled array pattern as the other creators.
             */
            override fun newArray(size: Int): Array<CampaignPopUpImage?> {
                return arrayOfNulls(size)
            }
        }
    }

}
