/*
 * Holds onboarding screen state and turns the current user profile and an A/B test campaign into a
 * ViewState that the screen observes through stateLiveData. fetchAbTestCampaign reads the campaign
 * from AbTestRepository, and updateWebViewAvailability reduces it to the canOpenWebView flag. That
 * update must run before resolveNextState or showWebViewOrHome, because both read the flag and it
 * starts false. The remaining properties are plain values behind synchronized accessors.
 */
package com.evdabex.aliveecg.presenter.onboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import abtest.AbTestRepository
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.models.abtest.AbTestCampaigns
import com.evdabex.data.models.onboard.Country

class OnboardViewModel constructor(private val abTestRepository: AbTestRepository) :
    ViewModel() {

    /**
     * Each synchronized accessor locks on the view model itself, so single reads and writes are
     * serialized across threads, but a read followed by a write is not atomic.
     */
    @get:Synchronized
    @set:Synchronized
    var pendingAction: String? = null

    @get:Synchronized
    @set:Synchronized
    var dataSynced: Boolean = false

    @get:Synchronized
    @set:Synchronized
    var loading: Boolean = false

    @get:Synchronized
    @set:Synchronized
    var ecgAuthorized = false

    @get:Synchronized
    @set:Synchronized
    var countryCode: String? = null

    @get:Synchronized
    @set:Synchronized
    var profile: UserProfile? = null

    @get:Synchronized
    @set:Synchronized
    var headline: String? = null

    private var _abTestCampaigns: AbTestCampaigns? = null

    @get:Synchronized
    val abTestCampaigns: AbTestCampaigns?
        get() = _abTestCampaigns

    @get:Synchronized
    @set:Synchronized
    var skipped: Boolean = false

    private val countries = MutableLiveData<List<Country>>()

    private val abTestFlag = MutableLiveData<Boolean>()

    private var canOpenWebView = false

    private val mutableState = MutableLiveData<ViewState>()

    val stateLiveData: LiveData<ViewState> = mutableState

    /**
     * A missing campaign and a campaign that may not open a web view both leave canOpenWebView
     * false, since fetchAbTestCampaign returns null in both cases.
     */
    fun updateWebViewAvailability(abTestName: String) {
        canOpenWebView = fetchAbTestCampaign(abTestName)?.canOpenWebView() ?: false
    }

    fun clearAbTest() {
        abTestRepository.clear()
    }

    // Remembers the fetched campaign; returns it only when it may open a web view.
    fun fetchAbTestCampaign(abTestName: String): AbTestCampaigns? {
        val campaigns = abTestRepository.fetchCampaigns(abTestName) ?: return null
        _abTestCampaigns = campaigns
        return if (campaigns.canOpenWebView()) _abTestCampaigns else null
    }

    fun observeAbTestFlag() = abTestRepository.observeFlag()


    /**
     * Skipped always yields Completed. Otherwise the profile decides. For example, a registered
     * but unverified user with deviceOnboarded true gets DeviceOnboarding when canOpenWebView is
     * false and WebViewAvailable when it is true. The same user with deviceOnboarded false gets
     * Default.
     */
    fun resolveNextState() {
        if (!skipped) {
            mutableState.setValue(UserProfile.load().run {
                when {
                    (registered && verified) -> {
                        if (canOpenWebView) {
                            ViewState.WebViewAvailable
                        } else {
                            ViewState.WebViewUnavailable
                        }
                    }
                    !registered -> {
                        if (canOpenWebView) {
                            ViewState.WebViewAvailable
                        } else {
                            ViewState.WebViewUnavailable
                        }
                    }
                    deviceOnboarded -> if (canOpenWebView) ViewState.WebViewAvailable else ViewState.DeviceOnboarding
                    else -> ViewState.Default
                }
            })
        } else
            mutableState.setValue(ViewState.Completed)
    }

    fun showWebViewOrHome() {
        mutableState.setValue(
            if (canOpenWebView) ViewState.WebViewAvailable else ViewState.WebViewUnavailable
        )
    }

    fun markCompleted() {
        mutableState.setValue(ViewState.Completed)
    }

    /**
     * A closed set of states, so a when over ViewState can cover every case without an else
     * branch.
     */
    sealed class ViewState {
        object Initial : ViewState()
        object Default : ViewState()
        object DeviceOnboarding : ViewState()
        object Completed : ViewState()
        object WebViewAvailable : ViewState()
        object WebViewUnavailable : ViewState()
    }


}
