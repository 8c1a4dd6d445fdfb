/*
 * A ConstraintLayout wrapping a checkbox row. bindRedeem sets the checkbox text for the redeem
 * option according to the offer's payment type, and leaves the text unchanged for any other type.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding2.CheckItemBinding
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.aliveecg.StringResources
import com.evdabex.data.models.purchase.KCSubscriptionInnerItemUIO

class RedeemItemView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val binding: CheckItemBinding

    init {
        val inflater = LayoutInflater.from(context)
        binding = CheckItemBinding.inflate(inflater, this)
    }

    /**
     * Payment types are compared by enum identity here, not by ID string as in LimitedOfferView.
     */
    fun bindRedeem(uio: KCSubscriptionInnerItemUIO.SubscriptionInnerItemRedeemUIO) {

        // Annual text is bold over its whole length. Monthly text goes through AppUtils.fromHtml.
        // Any other payment type leaves the checkbox text unchanged.
        if (uio.paymentType == CarePurchase.PaymentType.PAYMENT_ANNUAL) {
            val plainText = context.getString(StringResources.redeem_annual)
            val spannable = SpannableStringBuilder(plainText)
            // The span covers the whole string as built. EXCLUSIVE_EXCLUSIVE means text inserted
            // later at either edge would not be bold.
            spannable.setSpan(StyleSpan(Typeface.BOLD), 0, plainText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.checkBox.text = spannable
        } else if (uio.paymentType == CarePurchase.PaymentType.PAYMENT_MONTHLY) {
            binding.checkBox.text = AppUtils.fromHtml(context.getString(StringResources.redeem_monthly))
        }
    }
}
