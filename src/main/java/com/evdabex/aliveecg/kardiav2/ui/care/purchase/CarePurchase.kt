/*
 * Turns Kardia Care subscription products into the titles, prices and texts the purchase screens
 * show. Most helpers first resolve a product ID to a PaymentType through findPaymentType, then
 * pick a string resource for that type and format it with the application context from
 * AliveECGApp. Prices are a currency symbol from getCurrencySymbol followed by a number, mostly
 * shaped by a "#.##" DecimalFormat. The helpers live in the companion object and keep no state of
 * their own, but getSubscriptionSavings and the discount labels read values held by
 * AppPreferencesActivity.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.content.Context
import android.text.TextUtils
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.models.Product
import java.text.DecimalFormat
import java.util.Currency

class CarePurchase {

    companion object Pricing {
        /**
         * Exposes the companion itself as a static field on CarePurchase, so Java callers can
         * reach the helpers through CarePurchase.pricing.
         */
        @JvmField
        val pricing: Pricing = this

        /**
         * Gives the matched type's ID, or an empty string for a null product or an ID that matches
         * no type. A non-null product must carry a non-null productID. The when blocks below
         * compare against this string, so an unmatched product falls to their else branch.
         */
        private fun getPaymentTypeId(product: Product?) : String {
            if (product == null) return ""
            val payment = findPaymentType(product.productID!!)
            return payment?.id ?: ""
        }

        fun getPlanTitle(product: Product?) : String {
            val context = AliveECGApp.getAppContext().applicationContext
            val paymentId = getPaymentTypeId(product)
            return when (paymentId) {
                PaymentType.PAYMENT_ANNUAL_PLUS_DEVICE.id -> context.getString(StringResources.plan_title_annual_plus_device)
                PaymentType.PAYMENT_ANNUAL.id -> context.getString(StringResources.plan_title_annual)
                PaymentType.PAYMENT_MONTHLY.id -> context.getString(StringResources.plan_title_monthly)
                PaymentType.PAYMENT_KCHT.id -> context.getString(StringResources.plan_title_higher_tier)
                else -> ""
            }
        }

        /**
         * Walks the enum in declaration order and returns the first type whose ID occurs anywhere
         * in productId, ignoring case. Order settles overlaps:
         * "kardia-care-annual-with-kcard-device" also contains the annual and monthly IDs, yet
         * resolves to PAYMENT_ANNUAL_PLUS_DEVICE because that constant is checked first. A null or
         * unmatched ID gives null.
         */
        fun findPaymentType(productId: String?): PaymentType? {
            if (productId != null) {
                enumValues<PaymentType>().forEach {
                    if (productId.contains(it.id, true)) {
                        return it
                    }
                }
            }
            return null
        }

        /**
         * Annual and annual-plus-device plans share one credits string, filled with the profile's
         * maxAnnualKCAwardedCredits, or 4 when the plan status or that value is null. Monthly
         * takes a fixed string, and the higher-tier type and unmatched products give an empty
         * string.
         */
        fun getCreditsText(product: Product, profile: UserProfile) : String {
            val context = AliveECGApp.getAppContext().applicationContext
            val paymentId = getPaymentTypeId(product)
            val awardCard = paymentId == PaymentType.PAYMENT_ANNUAL_PLUS_DEVICE.id
            if (awardCard)
                return context.getString(
                    StringResources.annual_credits_format,
                    profile.planStatus?.maxAnnualKCAwardedCredits ?: 4
                )
            if (paymentId == PaymentType.PAYMENT_ANNUAL.id)
                return context.getString(
                    StringResources.annual_credits_format,
                    profile.planStatus?.maxAnnualKCAwardedCredits ?: 4
                )
            if (paymentId == PaymentType.PAYMENT_MONTHLY.id)
                return context.getString(StringResources.monthly_credits)
            return ""
        }

        /**
         * Skips null entries, IDs without a value and "higher-tier" IDs. An ID containing
         * "kardia-care-annual" counts as annual, and that includes the annual-plus-device ID.
         * Every other ID counts as monthly. The last matching entry of each kind wins, and the
         * currency comes from the last non-null entry. A counted entry must have a non-null
         * amount. Example: monthly 9.99 and annual 99 give 9.99*12 - 99 = 20.88. A missing kind
         * stays 0, and the currency is a code, USD when no entry names one.
         */
        fun getSubscriptionSavings() : Pair<Float, String> {

            var annualAmount = 0.0f
            var monthlyAmount = 0.0f
            var currency = "USD"

            // Null until the products have been fetched once.
            AppPreferencesActivity.getKardiaCareSubscriptionTypes()?.forEach {

                if (it != null) {
                    // Each non-null entry overwrites the currency, so a later entry without one
                    // resets it to USD even when an earlier entry had a code.
                    currency = it.currency?.toString() ?: "USD"
                    if (it.productID?.contains("higher-tier") == false) {
                        // Unlike findPaymentType, this substring test is case-sensitive, so an
                        // annual ID written in upper case counts as monthly.
                        if (it.productID?.contains(PaymentType.PAYMENT_ANNUAL.id) == true) {
                            annualAmount = it.amount!!
                        } else {
                            monthlyAmount = it.amount!!
                        }
                    }
                }
            }

            // Calculate savings
            return Pair(monthlyAmount*12 - annualAmount, currency)
        }

        /**
         * The when has no else branch, so a new PaymentType constant will not compile until it is
         * handled here and in getPaymentIndex.
         */
        fun getPaymentTitleRes (paymentType: PaymentType) : Int {
            return when (paymentType) {
                PaymentType.PAYMENT_ANNUAL -> StringResources.plan_title_annual
                PaymentType.PAYMENT_ANNUAL_PLUS_DEVICE -> StringResources.plan_title_annual_plus_device
                PaymentType.PAYMENT_MONTHLY -> StringResources.plan_title_monthly
                PaymentType.PAYMENT_KCHT -> StringResources.plan_title_higher_tier
            }
        }

        fun getResourceText (res: Int) : String {
            val context = AliveECGApp.getAppContext().applicationContext
            return context.getString(res)
        }

        /**
         * formatSavingsNote, format and formatSavings differ only in the resource they use. Each
         * passes the symbol as the first format argument and the raw float as the second, so any
         * rounding comes from the resource's placeholder.
         */
        fun formatSavingsNote(currency: String, price: Float) : String {
            val context = AliveECGApp.getAppContext().applicationContext
            return context.getString(
                StringResources.savings_note_format,
                getCurrencySymbol(currency),
                price
            )
        }

        fun format(currency: String, price: Float) : String {
            val context = AliveECGApp.getAppContext().applicationContext
            return context.getString(StringResources.priceFormat, getCurrencySymbol(currency), price)
        }

        fun formatSavings(currency: String, price: Float) : String {
            val context = AliveECGApp.getAppContext().applicationContext
            return context.getString(
                StringResources.savings_format,
                getCurrencySymbol(currency),
                price
            )
        }

        /**
         * Gives twelve monthly payments minus the annual amount, after the symbol, or an empty
         * string when either amount is null. "#.##" keeps at most two decimals and drops trailing
         * zeros, so monthly 9.99 with annual 99 gives "$20.88", and monthly 10 with annual 100
         * gives "$20". A dearer annual plan gives "$-5" style output.
         */
        fun formatSavedAmount(amountAnnual: Float?, amountMonthly: Float?, currencyCode: String?) : String {
            val currency = getCurrencySymbol(currencyCode)
            val df2 = DecimalFormat("#.##")
            val yearlyCost = amountMonthly?.times(12)
            val savedAmount = if (amountAnnual != null && yearlyCost != null) {
                yearlyCost - amountAnnual
            } else {
                null
            }

            return if (savedAmount != null) {
                "$currency${df2.format(savedAmount)}"
            } else {
                ""
            }
        }

        /**
         * For annual, an active discount promotion with a discountPrice takes precedence over
         * isBest and shows the discounted price, an asterisk, then the regular price. Otherwise
         * isBest adds a per-month figure of amount/12, so 99 shows 8.25. Monthly and higher-tier
         * go to formatPrice.
         */
        fun formatPriceLabel(paymentType: PaymentType, product: Product, isBest: Boolean) : String {

            val context = AliveECGApp.getAppContext().applicationContext
            val currency = getCurrencySymbol(product.currency)
            val df2 = DecimalFormat("#.##")

            return when (paymentType) {
                PaymentType.PAYMENT_ANNUAL_PLUS_DEVICE -> {
                    "$currency${df2.format(product.amount)} ${context.resources.getString(StringResources.device_price_suffix)}"
                }
                PaymentType.PAYMENT_ANNUAL -> {
                    if (AppPreferencesActivity.discountPromotionEligible && product.discountPrice != null) {
                        "${currency}${context.resources.getString(
                            StringResources.annual_price_format,
                            df2.format(product.discountPrice)
                        )}" +
                                "* ${currency}${context.resources.getString(
                                    StringResources.annual_price_format,
                                    df2.format(product.amount)
                                )}"
                    } else if (isBest) {
                        val monthly = product.amount?.div(12)
                        "${currency}${context.resources.getString(
                            StringResources.annual_price_format,
                            df2.format(product.amount)
                        )} " +
                                "($currency${df2.format(monthly)}${context.resources.getString(
                                    StringResources.per_month_suffix
                                )})"
                    } else {
                        "${currency}${context.resources.getString(
                            StringResources.annual_price_format,
                            df2.format(product.amount)
                        )}"
                    }
                }
                else -> formatPrice(product, currency, context, df2)
            }
        }

        /**
         * Builds the plain monthly label first, then replaces it whole when the promotion applies
         * and a discountPrice exists.
         */
        private fun formatPrice(product: Product, currency: String, context: Context, df2: DecimalFormat) : String {
            var price = currency + df2.format(product.amount)
            price += context.resources.getString(StringResources.per_month_suffix)
            if (AppPreferencesActivity.discountPromotionEligible && product.discountPrice != null) {
                price = "${currency}${context.resources.getString(
                    StringResources.monthly_price_format,
                    df2.format(product.discountPrice)
                )}" + "* $currency${
                    context.resources.getString(
                        StringResources.monthly_price_format,
                        df2.format(product.amount)
                    )
                }"
            }
            return price
        }

        /**
         * Null and "USD" skip the lookup and give "$". Any other code goes through
         * java.util.Currency, which throws IllegalArgumentException for an unknown code and gives
         * the default locale's symbol, or the code itself where that locale has none.
         */
        fun getCurrencySymbol(currencyCode: String?): String {
            var strCurrency = "$"
            if (currencyCode != null && "USD" != currencyCode) {
                val cu = Currency.getInstance(currencyCode)
                strCurrency = cu.symbol
            }
            return strCurrency
        }

        /**
         * A null product gives an empty string through getPaymentTypeId. Only the monthly text
         * depends on isRedeemSelected, and only annual-plus-device uses annualAmount, which
         * arrives already formatted. The higher-tier type reuses the annual description string.
         */
        fun getActionText(product: Product?, isRedeemSelected: Boolean, annualAmount: String) : String {

            val context = AliveECGApp.getAppContext().applicationContext
            val paymentId = getPaymentTypeId(product)

            return when (paymentId) {
                PaymentType.PAYMENT_ANNUAL.id -> context.getString(StringResources.annual_action)
                PaymentType.PAYMENT_ANNUAL_PLUS_DEVICE.id -> context.getString(
                    StringResources.annual_plus_device_description,
                    getCurrencySymbol(product?.currency),
                    annualAmount
                )
                PaymentType.PAYMENT_MONTHLY.id -> {
                    return if (isRedeemSelected) {
                        context.getString(StringResources.monthly_redeem_action)
                    } else {
                        context.getString(StringResources.monthly_action)
                    }
                }
                PaymentType.PAYMENT_KCHT.id -> context.getString(StringResources.annual_description)
                else -> ""
            }
        }

        /**
         * The higher-tier type and unmatched products give an empty string here, unlike in
         * getActionText.
         */
        fun getAnnualDescription(product: Product, annualAmount: String) : String {
            val context = AliveECGApp.getAppContext().applicationContext
            val paymentId = getPaymentTypeId(product)
            return when (paymentId) {
                PaymentType.PAYMENT_ANNUAL_PLUS_DEVICE.id -> context.getString(
                    StringResources.annual_plus_device_description,
                    getCurrencySymbol(product.currency),
                    annualAmount
                )
                PaymentType.PAYMENT_ANNUAL.id -> context.getString(StringResources.annual_description)
                PaymentType.PAYMENT_MONTHLY.id -> {
                    return context.getString(StringResources.monthly_description)
                }
                else -> ""
            }
        }

        /**
         * Only the annual text uses saveMoney, and it is inserted as given.
         */
        fun getSaveMoneyText(product: Product, saveMoney: String) : String {

            val context = AliveECGApp.getAppContext().applicationContext
            val paymentId = getPaymentTypeId(product)

            return when (paymentId) {
                PaymentType.PAYMENT_ANNUAL_PLUS_DEVICE.id -> context.getString(StringResources.annual_plus_device_save_money)
                PaymentType.PAYMENT_ANNUAL.id -> context.getString(StringResources.annual_save_money_format, saveMoney)
                PaymentType.PAYMENT_MONTHLY.id -> context.getString(StringResources.monthly_save_money)
                else -> ""
            }
        }

        /**
         * These indexes differ from the declaration order that findPaymentType relies on, so the
         * two orders can change independently.
         */
        fun getPaymentIndex(paymentType: PaymentType) : Int {
            return when (paymentType) {
                PaymentType.PAYMENT_ANNUAL_PLUS_DEVICE -> 2
                PaymentType.PAYMENT_ANNUAL -> 0
                PaymentType.PAYMENT_MONTHLY -> 1
                PaymentType.PAYMENT_KCHT -> 3
            }
        }

        // Returns the secondary line between two separators, or just one separator when it is empty
        private fun formatSecondaryLine(secondaryLine: String) : String {
            return if (!TextUtils.isEmpty(secondaryLine)) ", $secondaryLine, " else ", "
        }

        /**
         * With secondary "S" the result is "P, S, C, ST Z", and with an empty secondary it is "P,
         * C, ST Z". trim removes only leading and trailing whitespace.
         */
        fun formatAddress(address: UserProfile.MailingAddress) : String {
            val addressData = "${address.primaryLine}${formatSecondaryLine(address.secondaryLine)}" +
                    "${address.city}, ${address.state} ${address.zipCode}"
            return addressData.trim()
        }

    }

    /**
     * The monthly ID "kardia-care" is contained in every other ID, and the annual ID in both
     * longer ones. The constants must therefore stay ordered from most to least specific for
     * findPaymentType.
     */
    enum class PaymentType(val id: String) {
        PAYMENT_ANNUAL_PLUS_DEVICE("kardia-care-annual-with-kcard-device"),
        PAYMENT_KCHT("kardia-care-annual-higher-tier"),
        PAYMENT_ANNUAL("kardia-care-annual"),
        PAYMENT_MONTHLY("kardia-care"),
    }
}
