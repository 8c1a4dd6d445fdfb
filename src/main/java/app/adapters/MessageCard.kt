/*
 * Models message cards as one open base class that carries a header, description, image id, button
 * text, two click callbacks and a background color. Subclasses add card-specific payloads. The
 * simple, intelligence and article cards pass 0 as the image id. The decorated card passes null
 * for every text field and the color, so its content lives only in the wrapped
 * ResponseMessage.DecoratedCard. isShown and responseMessage are mutable and are meant to be set
 * after construction.
 */
package app.adapters

import app.util2.ClickListener
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage

open class MessageCard(
    val header: String?,
    val description: String?,
    val imageId: Int,
    val buttonText: String?,
    val closeCallback: ClickListener?,
    val buttonCallback: ClickListener?,
    val backgroundColor: String?,
) {
    /**
     * Starts false and nothing here changes it, so whatever shows the card must set it.
     */
    var isShown = false
    var responseMessage: ResponseMessage? = null

    class SimpleCard(
        header: String?,
        descr: String?,
        buttonText: String?,
        closeCallback: ClickListener?,
        buttonCallback: ClickListener?,
        backgroundColor: String?,
    ) : MessageCard(
        header,
        descr,
        0,
        buttonText,
        closeCallback,
        buttonCallback,
        backgroundColor
    )

    /**
     * The only subclass here that takes an imageId from the caller, next to an optional imageUrl.
     */
    class ImageCard2(
        header: String?,
        descr: String?,
        imageId: Int,
        buttonText: String?,
        closeCallback: ClickListener?,
        buttonCallback: ClickListener?,
        backgroundColor: String?,
        val imageUrl: String?,
    ) : MessageCard(header, descr, imageId, buttonText, closeCallback, buttonCallback, backgroundColor)

    class DecoratedCard(
        val decoratedCard: ResponseMessage.DecoratedCard?,
        closeCallback: ClickListener?,
        buttonCallback: ClickListener?,
    ) : MessageCard(null, null, 0, null, closeCallback, buttonCallback, null)

    /**
     * Adds a deeplink and a required, non-null KardiaIntelligenceCard response to the base text
     * fields.
     */
    class IntelligenceCard(
        header: String?,
        descr: String?,
        buttonText: String?,
        closeCallback: ClickListener?,
        buttonCallback: ClickListener?,
        backgroundColor: String?,
        private val closeButtonVisibility: Boolean?,
        val actionDeeplink: String?,
        val intelligenceCard: ResponseMessage.KardiaIntelligenceCard,
    ) : MessageCard(
        header,
        descr,
        0,
        buttonText,
        closeCallback,
        buttonCallback,
        backgroundColor
    )

    class ArticleCard(
        header: String?,
        descr: String?,
        buttonText: String?,
        closeCallback: ClickListener?,
        buttonCallback: ClickListener?,
        backgroundColor: String?,
        val article: ResponseMessage.Article,
    ) : MessageCard(header, descr, 0, buttonText, closeCallback, buttonCallback, backgroundColor)
}
