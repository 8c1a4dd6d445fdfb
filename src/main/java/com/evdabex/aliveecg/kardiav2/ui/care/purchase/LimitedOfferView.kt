/*
 * A ConstraintLayout holding a two-line offer block. bindOffer builds the subtitle from the
 * offer's payment type and amount, then bolds the limited-offer label and italicises the optional
 * note where they appear. The title line is hidden for monthly offers and for annual offers with
 * the WelnoNia offer, and nothing here makes it visible again.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding2.TwoLineBinding
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.aliveecg.StringResources
import com.evdabex.data.models.purchase.KCSubscriptionInnerItemUIO

class LimitedOfferView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val binding: TwoLineBinding

    init {
        val inflater = LayoutInflater.from(context)
        binding = TwoLineBinding.inflate(inflater, this)
    }

    fun bindOffer(uio: KCSubscriptionInnerItemUIO.SubscriptionLimitedOfferUIO) {

        val xText = context.getString(StringResources.limited_offer_label)
        val optionalText = context.getString(StringResources.limited_offer_optional)
        val styledText: CharSequence
        // The type is matched by ID string. An annual offer fills one of two format strings with
        // the amount. Every other type builds the label, the amount, a line break and then the
        // optional note.
        if (uio.paymentType.id == CarePurchase.PaymentType.PAYMENT_ANNUAL.id) {
            if (uio.isWelnoNiaOfferAvailable) {
                binding.titleText.visibility = View.GONE
                // fromHtml renders the markup, so the label search below runs on the displayed
                // text and not on the raw tags.
                styledText = AppUtils.fromHtml(context.getString(StringResources.welnonia_offer_format, uio.amount))
            } else {
                styledText = context.getString(StringResources.limited_offer_annual_format, uio.amount)
            }

        } else {
            styledText = "$xText ${uio.amount}\n$optionalText"
        }

        val spannable = SpannableStringBuilder(styledText)

        // Only the first occurrence of each piece is styled, and the note is italicised only when
        // the label was found. A monthly offer with amount "A" gives "label A\noptional", with the
        // label bold and the note italic.
        val startSpan1 = styledText.indexOf(xText)
        val endSpan1 = startSpan1 + xText.length
        var startSpan2: Int
        var endSpan2: Int
        if (startSpan1 != -1 && endSpan1 != -1) {
            spannable.setSpan(StyleSpan(Typeface.BOLD), startSpan1, endSpan1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            if (styledText.contains(optionalText)) {
                startSpan2 = styledText.indexOf(optionalText)
                endSpan2 = startSpan2 + optionalText.length
                spannable.setSpan(StyleSpan(Typeface.ITALIC), startSpan2, endSpan2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }

        if (uio.paymentType.id == CarePurchase.PaymentType.PAYMENT_MONTHLY.id) {
            binding.titleText.visibility = View.GONE
        }
        binding.subtitleText.text = spannable
    }

}
