/*
 * Builds the clinician review purchase screen state for an ECG or Steth IO recording. It decides
 * which purchase, credit-redeem or already-redeemed options to offer, and picks the strings,
 * themes and icons that match the user's plan. Callers set the records and the purchase item, call
 * loadPurchaseOptions with an OverreadType, then observe getPurchaseOptions. Plan data comes from
 * UserProfile, and pending-order checks query the overread repositories on Dispatchers.Default,
 * posting results to LiveData. A compliance flag is read and written as user setting id 2 through
 * RxJava subscriptions on the io scheduler; each call replaces its Disposable, and onCleared
 * disposes both.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.OverreadRepository
import app.repository.UserSettingsRepository
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.ErrorReporter
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.model.clinicianreview.ClinicianReviewPurchaseItem
import com.evdabex.aliveecg.stethio.model.StethIORecordingEntity
import com.evdabex.aliveecg.stethio.model.StethIoOverReadOrderEntity
import com.evdabex.aliveecg.stethio.repository.StethConfigRepository
import com.evdabex.aliveecg.stethio.repository.StethIOOverReadRepositoryImpl
import com.evdabex.commonresources.view.PurchaseOptionItemView
import com.evdabex.data.models.AccountType
import com.evdabex.data.models.OverreadOrder
import com.evdabex.data.models.OverreadState
import com.evdabex.data.models.OverreadType
import com.evdabex.data.models.UserSettings
import logging.Logger2
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import format.DateFormatter
import java.util.Locale

class ClinicianReviewViewModel (private val stethConfigRepository: StethConfigRepository): ViewModel() {

    /**
     * Both disposables are lateinit, so every dispose site first checks isInitialized; touching
     * them before the first save or load would throw.
     */
    private lateinit var saveDisposable: Disposable
    private lateinit var loadDisposable: Disposable
    private var ecgRecord: EcgRecord? = null
    private var stethRecording: StethIORecordingEntity? = null
    /**
     * The profile is loaded on first access and then reused, so the plan checks built on it do not
     * see later plan changes. getAvailableCredits and getNextCreditDate load a fresh profile
     * instead.
     */
    private val userProfile by lazy {
        UserProfile().load2()
    }

    /**
     * Values are posted from background coroutines with postValue, so observers receive them on
     * the main thread.
     */
    private val purchaseOptionsLive = MutableLiveData<List<PurchaseOptionViewType>>()

    private val overreadTypeLive = MutableLiveData<OverreadType>()


    private val noticeLive = MutableLiveData<Boolean>()

    private val overreadRepository = OverreadRepository()

    private val compliance = MutableLiveData<Boolean>()

    /**
     * Read-only view of compliance, handed out by getComplianceState so observers cannot post to
     * it.
     */
    private val complianceState : LiveData<Boolean> = compliance

    /**
     * Read once from UserProfile.load() and cached. This is separate from the compliance LiveData,
     * which reflects the stored user setting 2.
     */
    private val complianceEnabled: Boolean by lazy {
        UserProfile.load().clinicianReviewCompliance
    }

    /**
     * Starts as the ECG purchase. Its current value selects the branch in getResponseTimeString
     * and getPurchaseButtonText.
     */
    private val purchaseItem: MutableStateFlow<ClinicianReviewPurchaseItem> = MutableStateFlow(value = ClinicianReviewPurchaseItem.ECG_CR_PURCHASE)

    /**
     * Reads the Steth IO config off the main thread. If the config or its completion-time field is
     * missing, it falls back to 72 hours.
     */
    private suspend fun getStethIoCRReviewTime():Int{
        return withContext(Dispatchers.Default){
            val config = stethConfigRepository.getStethIOConfigEntity()
            config?.clinicianReviewCompletionTimeInHour?.toInt()?:72
        }
    }

    private fun isNiterraPlan() = userProfile?.isNiterraPlan?:false

    /**
     * Returns true only when a Steth recording with a publicRecordingId is set and its order state
     * is AWAITING_OVERREAD; with no recording or no id it returns false.
     */
    private suspend fun isPendingCRAvailableForSteth(): Boolean {
        var isPendingCRAvailable = false

        val stethRecordingId = stethRecording?.publicRecordingId
        if (stethRecordingId != null) {
            // Check if there's a pending CR order for steth
            val stethOverReadOrder = StethIOOverReadRepositoryImpl().getStethOverRead(stethRecordingId)

            if (stethOverReadOrder?.getOverReadState() == OverreadState.AWAITING_OVERREAD) {
                isPendingCRAvailable = true
            }
        }

        return isPendingCRAvailable
    }


    /**
     * Checks only the first order returned for the current ECG's serverId, comparing its state
     * string; a null ecgRecord passes a null id. It is not suspend, so it is only called from
     * coroutines on Dispatchers.Default.
     */
    private fun isAwaitingOverread(): Boolean {
        val overreadOrders = overreadRepository.getOrdersForEcg(ecgRecord?.serverId)
        return (overreadOrders.isNotEmpty() && "awaiting_overread" == overreadOrders[0]?.state)
    }

    private fun isKardiaCarePlusHigherTierUser(): Boolean {
        return userProfile?.isKardiaCarePlusHigherTier?:false
    }
    private fun isKardiaCarePlusUser(): Boolean {
        return userProfile?.isKardiaCarePlus?:false
    }

    /**
     * Missing plan status or credit count yields 0, which loadPurchaseOptions treats as all
     * credits used.
     */
    private fun getAvailableCredits(): Int {
        val userProfile = UserProfile().load2()
        return userProfile.planStatus?.overreadCredits?:0
    }

    private fun getNextCreditDate(): DateTime? {
        val userProfile = UserProfile().load2()
        return userProfile.planStatus?.nextCreditDate?:null
    }
    private fun getNextCreditDateString(): String {
        // Formats the next credit date as month/day/year, or returns an empty string when no date
        // is known.
        return getNextCreditDate()?.let { DateFormatter.ofPattern("MM/dd/yyyy").format(it) }?:""
    }

    fun getPurchaseTitleRes():Int{
        // Either KardiaCare Plus flag selects the Plus title; only users with neither flag get the
        // standard title.
        return if (!isKardiaCarePlusUser() && !isKardiaCarePlusHigherTierUser()) StringResources.purchaseTitle else StringResources.purchaseTitlePlus
    }

    fun getPurchaseTitleResTwo():Int{
        return if (!isKardiaCarePlusUser() && !isKardiaCarePlusHigherTierUser()) StringResources.purchaseTitleTwo else StringResources.purchaseTitleTwoPlus
    }

    /**
     * Only the isKardiaCarePlus flag picks the Plus theme; higher-tier users get the default theme
     * here.
     */
    fun getThemeResId():Int{
        return if(isKardiaCarePlusUser()) StringIds.kardiaCarePlusTheme else app.attrs.StringIds.defaultTheme
    }

    fun getPurchaseThemeResId():Int{
        return if(isKardiaCarePlusUser()) StringIds.kardiaCarePlusTheme else app.attrs.StringIds.defaultTheme
    }

    private var selectedViewType: PurchaseOptionViewType? = null

    /**
     * The ECG branch lowercases a fixed resource string with Locale.ROOT. The Steth branch
     * suspends for the configured hours, for example 72 followed by the hours string.
     */
    suspend fun getResponseTimeString(): String {
        return when (purchaseItem.value) {
            ClinicianReviewPurchaseItem.ECG_CR_PURCHASE -> AliveECGApp.getAppContext().getString(StringResources.ecgResponseTime).lowercase(Locale.ROOT)
            ClinicianReviewPurchaseItem.STETH_IO_CR_PURCHASE -> "${getStethIoCRReviewTime()} ${AliveECGApp.getAppContext().getString(StringResources.hours)}"
        }
    }

    fun getSelectedViewType(): PurchaseOptionViewType? = selectedViewType

    /**
     * The check order sets precedence: a profile with both Plus flags gets the Plus icon, and the
     * Niterra icon applies only when neither Plus flag is set.
     */
    fun getPurchaseIconRes():Int{
        return if(isKardiaCarePlusUser()){
            DrawableResources.kardiaCarePlusIcon
        } else if(isKardiaCarePlusHigherTierUser()) {
            DrawableResources.higherTierIcon
        } else if(isNiterraPlan()) {
            DrawableResources.niterraIcon
        } else {
            DrawableResources.kardiaCareIcon
        }
    }

    /**
     * Fetches the cardiologist overread type once per view model and posts it only when non-null,
     * so on a null result observers of getOverreadTypeData never receive a value.
     */
    init {
        viewModelScope.launch(Dispatchers.Default) {
            overreadRepository.findCardiologistType()?.let {
                overreadTypeLive.postValue(it)
            }
        }
    }

    /**
     * Returns null when the recording has no public id; otherwise it returns whatever order the
     * repository finds, which may also be null.
     */
    suspend fun getStethOverReadOrder(stethRecord: StethIORecordingEntity):StethIoOverReadOrderEntity? {
        return withContext(Dispatchers.Default) {
            if (stethRecord.publicRecordingId != null) {
                // Fetch the CR order for steth
                val stethOverReadOrder = StethIOOverReadRepositoryImpl().getStethOverRead(
                    stethRecord.publicRecordingId!!
                )
                return@withContext stethOverReadOrder
            } else
                return@withContext null
        }
    }

    fun getStethRecord() = stethRecording

    fun getComplianceState():LiveData<Boolean>{
        return complianceState
    }

    /**
     * Disposing a running load first means only the newest subscription can post. A stored value
     * equal to "true" in any letter case posts true; any other value, or a missing setting, posts
     * false. On error nothing is posted, and the error is logged and reported twice, once by
     * doOnError and once by the error consumer.
     */
    fun loadCompliance(){
        if (::loadDisposable.isInitialized && !loadDisposable.isDisposed) {
            loadDisposable.dispose()
        }
        loadDisposable = UserSettingsRepository.getInstance().getSettingById(2).subscribeOn(
            Schedulers.io())
            .doOnError { error ->
                Logger2.error(error)
                ErrorReporter.recordException(error)
            }
            .subscribe({ userSetting ->
                if (null != userSetting && userSetting.value != null) {
                    if (userSetting.value.equals("true", true)) {
                        compliance.postValue(true)
                    }else{
                        compliance.postValue(false)
                    }
                }else{
                    compliance.postValue(false)
                }
            }, { error ->
                Logger2.error(error)
                ErrorReporter.recordException(error)
            })
    }

    fun getPurchaseOptions(): LiveData<List<PurchaseOptionViewType>> = purchaseOptionsLive

    /**
     * Uses the same precedence as getPurchaseIconRes, so the icon and the user type stay
     * consistent.
     */
    fun getUserType():PurchaseOptionItemView.UserType{
        return if(isKardiaCarePlusUser()){
            PurchaseOptionItemView.UserType.KC_PLUS
        } else if(isKardiaCarePlusHigherTierUser()) {
            PurchaseOptionItemView.UserType.HIGHER_TIER_KC_PLUS
        } else if(isNiterraPlan()){
            PurchaseOptionItemView.UserType.NITERRA
        } else {
            PurchaseOptionItemView.UserType.KC
        }
    }

    // Fetch purchase button text from strings
    fun getPurchaseButtonText(): String {
        // For ECG purchases, a country of exactly "us" selects the US button text. Steth purchases
        // always use one string.
        val stringRes = when (purchaseItem.value) {
            ClinicianReviewPurchaseItem.ECG_CR_PURCHASE -> {
                if ("us" == UserProfile().load2().country) {
                    StringResources.purchaseButtonUs
                } else {
                    StringResources.purchaseButton
                }
            }

            ClinicianReviewPurchaseItem.STETH_IO_CR_PURCHASE -> StringResources.stethPurchaseButton
        }
        return AliveECGApp.getAppContext().getString(stringRes)
    }


    /**
     * An order of any state counts as done, not just a pending one. A null record for the chosen
     * item gives false.
     */
    suspend fun isOrderAlreadyDone(clinicianReviewPurchaseItem: ClinicianReviewPurchaseItem, ecgRecord: EcgRecord?, stethRecord: StethIORecordingEntity?): Boolean {
        return when(clinicianReviewPurchaseItem){
            ClinicianReviewPurchaseItem.ECG_CR_PURCHASE -> {
                val ecgOverReadOrder = ecgRecord?.let {
                    getEcgOverreadOrder(
                        it
                    )
                }
                (ecgOverReadOrder != null)
            }
            ClinicianReviewPurchaseItem.STETH_IO_CR_PURCHASE -> {
                val stethOverReadOrder = stethRecord?.let {
                    getStethOverReadOrder(
                        stethRecord
                    )
                }
                (stethOverReadOrder!=null)
            }
        }


    }

    /**
     * Uses setValue, so like hideNotice it must be called on the main thread.
     */
    fun showNotice() {
        noticeLive.value = true
    }

    fun hideNotice() {
        noticeLive.value = false
    }

    /**
     * Reads setting 2, overwrites its id, name, value and timestamp, and marks it dirty before
     * passing it to updateSettings. That inner subscription is not stored, so neither a later save
     * nor onCleared disposes it. If the setting is null, nothing is written.
     */
    fun saveCompliance(isComply: Boolean) {
        if (::saveDisposable.isInitialized && !saveDisposable.isDisposed) {
            saveDisposable.dispose()
        }
        saveDisposable = UserSettingsRepository.getInstance().getSettingById(2).subscribeOn(
            Schedulers.io())
            .doOnError { error ->
                Logger2.error(error)
                ErrorReporter.recordException(error)
            }
            .subscribe({ userSetting ->
                if (userSetting != null) {
                    val complianceValue = if (isComply) "true" else "false"
                    userSetting.settingId = 2
                    userSetting.setting = "clinician_review_compliance"
                    userSetting.value = complianceValue
                    userSetting.updatedAt = DateTime.now().toString()
                    userSetting.isDirty = true
                    val settingsList = ArrayList<UserSettings>()
                    settingsList.add(userSetting)
                    UserSettingsRepository.getInstance().updateSettings(settingsList).subscribe()
                }
            }, { error ->
                Logger2.error(error)
                ErrorReporter.recordException(error)
            })
    }

    /**
     * setEcgRecord and setStethRecord must be called before loadPurchaseOptions, because its
     * pending-order checks read these fields.
     */
    fun setEcgRecord(ecg: EcgRecord?){
        this.ecgRecord = ecg
    }

    fun setSelectedViewType(viewType: PurchaseOptionViewType?){
        this.selectedViewType = viewType
    }
    fun setStethRecord(stethRecord: StethIORecordingEntity?){
        this.stethRecording = stethRecord
    }

    /**
     * Emits the new item to collectors of getPurchaseItemFlow; an equal value produces no new
     * emission from the StateFlow.
     */
    fun setPurchaseItem(clinicianReviewPurchaseItem: ClinicianReviewPurchaseItem){
        purchaseItem.update { clinicianReviewPurchaseItem }
    }

    /**
     * Disposes any outstanding load or save subscriptions so their callbacks cannot post after the
     * view model is gone.
     */
    override fun onCleared() {
        super.onCleared()
        if (::saveDisposable.isInitialized && !saveDisposable.isDisposed) {
            saveDisposable.dispose()
        }
        if (::loadDisposable.isInitialized && !loadDisposable.isDisposed) {
            loadDisposable.dispose()
        }
    }


    fun getPurchaseItemFlow(): StateFlow<ClinicianReviewPurchaseItem> {
        return purchaseItem
    }

    fun isComplianceEnabled(): Boolean {
        return complianceEnabled
    }

    fun getEcgRecord(): EcgRecord? {
        return ecgRecord
    }

    fun getNoticeLive(): LiveData<Boolean> {
        return noticeLive
    }

    /**
     * Returns null when the ECG has no serverId; otherwise it returns the first order, or null if
     * there are none. It creates its own OverreadRepository instead of the shared field.
     */
    suspend fun getEcgOverreadOrder(ecg: EcgRecord): OverreadOrder? = withContext(Dispatchers.Default) {
        ecg.serverId?.let { serverId ->
            return@withContext OverreadRepository().getOrdersForEcg(serverId).firstOrNull()
        }
        null
    }

    fun getOverreadTypeData(): LiveData<OverreadType> {
        return overreadTypeLive
    }

    /**
     * Returns without posting anything when auto overread is not allowed. The list is partly built
     * on the calling thread and finished inside a coroutine, which posts it.
     */
    fun loadPurchaseOptions(overreadType: OverreadType) {
        val userProfile = UserProfile.load()
        if (!userProfile.isAutoOverreadAllowed()) return

        val viewTypes: MutableList<PurchaseOptionViewType> = mutableListOf()
        val accountType = UserProfile().load2().planStatus?.accountType
        when (accountType) {
            // Example: an eligible basic user with no pending ECG or Steth order gets [Included,
            // Purchase]. A pending ECG order gives [Included, Redeemed]. The ECG check runs first,
            // so the Steth check is skipped when the ECG is already awaiting review.
            AccountType.BASIC -> {
                if (userProfile.isClinicianReviewEligible) {
                    viewTypes.add(element = PurchaseOptionViewType.Included)
                }
                viewModelScope.launch(context = Dispatchers.Default) {
                    when {
                        isAwaitingOverread() -> {
                            viewTypes.add(element = PurchaseOptionViewType.Redeemed)
                            purchaseOptionsLive.postValue(viewTypes)
                        }

                        !isPendingCRAvailableForSteth() -> {
                            viewTypes.add(
                                element = PurchaseOptionViewType.Purchase(
                                    price = overreadType.price,
                                    currency = overreadType.currency
                                )
                            )
                            purchaseOptionsLive.postValue(viewTypes)
                        }

                        else -> {
                            viewTypes.add(element = PurchaseOptionViewType.Redeemed)
                            purchaseOptionsLive.postValue(viewTypes)
                        }
                    }
                }
            }

            AccountType.KARDIA_CARE, AccountType.KARDIA_PRO, AccountType.KARDIA_CARE_PLUS, AccountType.KARDIA_CARE_PLUS_HIGHER_TIER -> {
                // Credits and the next credit date come from a freshly loaded profile, not the
                // cached userProfile.
                val availableCredits = getAvailableCredits()
                Logger2.info("Available Credits: $availableCredits")
                val nextCreditAvailableDate = getNextCreditDateString()
                if (userProfile.isClinicianReviewEligible) {
                    // Examples for eligible users: 3 credits gives [RedeemMultipleReviewCredit(3),
                    // Purchase]; 1 credit gives [RedeemOneReviewCredit, Purchase]. With 0 credits,
                    // a KARDIA_CARE user gets [Purchase, AllCreditsRedeemed(date)], while
                    // KARDIA_PRO gets only [Purchase].
                    if (availableCredits > 0) {
                        if (availableCredits == 1) {
                            viewTypes.add(element = PurchaseOptionViewType.RedeemOneReviewCredit)
                        } else {
                            viewTypes.add(
                                element = PurchaseOptionViewType.RedeemMultipleReviewCredit(
                                    availableCredits
                                )
                            )
                        }
                        viewTypes.add(
                            element = PurchaseOptionViewType.Purchase(
                                price = overreadType.price,
                                currency = overreadType.currency
                            )
                        )
                    } else {
                        viewTypes.add(
                            element = PurchaseOptionViewType.Purchase(
                                price = overreadType.price,
                                currency = overreadType.currency
                            )
                        )
                        if (accountType != AccountType.KARDIA_PRO) {
                            viewTypes.add(
                                element = PurchaseOptionViewType.AllCreditsRedeemed(
                                    nextCreditAvailableDate
                                )
                            )
                        }
                    }
                } else {
                    viewTypes.add(
                        element = PurchaseOptionViewType.Purchase(
                            price = overreadType.price,
                            currency = overreadType.currency
                        )
                    )
                }
                // When an ECG or Steth order is pending, Purchase is removed by data-class
                // equality on price and currency, and Redeemed is put first. For example,
                // [RedeemOneReviewCredit, Purchase] becomes [Redeemed, RedeemOneReviewCredit].
                viewModelScope.launch(context = Dispatchers.Default) {
                    if (isAwaitingOverread() || isPendingCRAvailableForSteth()) {

                        viewTypes.remove(
                            element = PurchaseOptionViewType.Purchase(
                                price = overreadType.price,
                                currency = overreadType.currency
                            )
                        )
                        viewTypes.add(index = 0, element = PurchaseOptionViewType.Redeemed)
                        purchaseOptionsLive.postValue(viewTypes)
                    } else {
                        purchaseOptionsLive.postValue(viewTypes)
                    }
                }
            }

            // PPP plans always get a single-item list: Redeemed when an ECG or Steth order is
            // pending, otherwise Purchase at the overread type's price.
            AccountType.PPP, AccountType.GRANDFATHER_PPP -> {
                viewModelScope.launch(context = Dispatchers.Default) {
                    when {
                        isAwaitingOverread() -> {
                            purchaseOptionsLive.postValue(listOf(PurchaseOptionViewType.Redeemed))
                        }

                        !isPendingCRAvailableForSteth() -> {
                            purchaseOptionsLive.postValue(listOf(
                                PurchaseOptionViewType.Purchase(
                                    price = overreadType.price,
                                    currency = overreadType.currency
                                )
                            ))
                        }

                        else -> {
                            purchaseOptionsLive.postValue(listOf(PurchaseOptionViewType.Redeemed))
                        }
                    }
                }
            }

            else -> {
                // Any other account type, including a null one, only logs, so purchaseOptionsLive
                // keeps its previous value.
                Logger2.debug("Other cases are not handled here")
            }
        }
    }


    /**
     * Options shown on the purchase screen. The data classes compare by value, which is what lets
     * loadPurchaseOptions remove a Purchase built with the same price and currency. The objects
     * are singletons with no data.
     */
    sealed class PurchaseOptionViewType {
        data class Purchase(val price: Float, val currency: String) : PurchaseOptionViewType()
        object RedeemOneReviewCredit : PurchaseOptionViewType()
        data class AllCreditsRedeemed(val nextCreditAvailableDate: String) : PurchaseOptionViewType()
        data class RedeemMultipleReviewCredit(val credits: Int) : PurchaseOptionViewType()
        object Included : PurchaseOptionViewType()
        object Redeemed : PurchaseOptionViewType()
    }
}
