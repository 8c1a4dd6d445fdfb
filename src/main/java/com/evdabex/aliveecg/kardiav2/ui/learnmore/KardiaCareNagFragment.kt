/*
 * Inflates a nag layout chosen by card type, records that it was viewed, and wires its buttons to
 * upsell screens, code redemption or closing. Then it tells the server that the stored nag was
 * shown. The card type comes from CardTypeResolver, or in debug builds from an ordinal extra when
 * the host is KardiaCareNagActivity. Buttons are found by id, so a layout without a given id just
 * leaves that action unwired. The server call runs on the io scheduler, and its single Disposable
 * is disposed before a new fetch and in onDestroy.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.evdabex.telekardia.utils.AppUtils
import analytics.AnalyticsTracker
import analytics.CardTypeResolver
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.KardiaConnectCodeActivity
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.data.models.NagStatus
import app.util2.ClickListener
import app.util2.UpSellNavigator
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import retrofit2.adapter.rxjava2.Result
import app.webapp.WebAppService

class KardiaCareNagFragment : Fragment() {

  private var subscription: Disposable? = null

  /**
   * Registered as a field initializer, because registerForActivityResult must be called before the
   * fragment reaches STARTED.
   */
  private val connectCodeLauncher: ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onConnectCodeResult(it) }

  private fun launchConnectCodeActivity() {
    val intent = Intent(requireActivity(), KardiaConnectCodeActivity::class.java)
    connectCodeLauncher.launch(intent)
  }

  /**
   * Acts only on RESULT_OK with the redeemed extra true. It then passes the same extra back with
   * RESULT_OK and finishes the host. Any other result leaves the nag on screen.
   */
  private fun onConnectCodeResult(result: ActivityResult?) {
    if (result != null && result.resultCode == Activity.RESULT_OK) {
      val data: Intent? = result.data
      if (data != null && data.getBooleanExtra(
          "KC_CODE_REDEEMED_SUCCESS",
          false,
        )
      ) {
        val returnIntent = Intent()
        returnIntent.putExtra("KC_CODE_REDEEMED_SUCCESS", true)
        requireActivity().setResult(Activity.RESULT_OK, returnIntent)
        requireActivity().finish()
      }
    }
  }

  private object NagStatusResponseLogger {
    /**
     * response() is null when the Result holds an error, so the logged code may be null.
     */
    fun logResponseCode(response: Result<List<NagStatus>>?) {
      val responseCode = response?.response()?.code()
      Logger2.tree.log("Nag Update Status response code - $responseCode")
    }
  }

  private fun fetchNagStatus() {
    // The first-record flag is cleared before the status check, so it is cleared even when no
    // request is sent.
    if (AppPreferencesActivity.isFirstEkgRecordShowNag()) {
      AppPreferencesActivity.setFirstEkgRecordShowNag(false)
    }

    val nagStatus = AppPreferencesActivity.getKardiaCareNagStatus()
    // With no stored nag status, or a null status field, no request is made.
    if (nagStatus == null || nagStatus.status == null) {
      return
    }

    // Disposes any earlier request so that only one update is in flight.
    if (subscription != null && !subscription!!.isDisposed) {
      subscription!!.dispose()
    }

    // Nothing switches back to the main thread, so the logging callback runs on an io thread.
    subscription = WebAppService.getInstance()
      .updateNagStatus(nagStatus.publicId)
      .subscribeOn(Schedulers.io())
      .subscribe(
        NagStatusResponseLogger::logResponseCode,
      )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    var cardType = CardTypeResolver.getCardType()
    val activity = activity
    // The launching intent may pick the card type by its ordinal
    if (AppUtils.isDebugBuild() && activity is KardiaCareNagActivity) {
      if (activity.intent.hasExtra("nag_selected_ordinal")) {
        cardType = CardTypeResolver.getCardTypeAt(activity.intent.getIntExtra("nag_selected_ordinal", 0))
      }
    }

    // BASIC and CLINICIAN_REVIEW share one layout, and KARDIA_CARD and AIV2 share the other. Any
    // other type gives a null view, so no listeners are attached, but the view tracking and status
    // fetch below still run.
    val view: View? = when (cardType) {
      CardTypeResolver.CardType.BASIC -> {
        inflater.inflate(LayoutIds2.kc_nag_1v2, container, false)
      }

      CardTypeResolver.CardType.KARDIA_CARD -> {
        inflater.inflate(LayoutIds2.kc_nag_1_aiv2v2, container, false)
      }

      CardTypeResolver.CardType.AIV2 -> {
        inflater.inflate(LayoutIds2.kc_nag_1_aiv2v2, container, false)
      }

      CardTypeResolver.CardType.CLINICIAN_REVIEW -> {
        inflater.inflate(LayoutIds2.kc_nag_1v2, container, false)
      }

      else -> null
    }

    AnalyticsTracker.trackNag1Viewed()
    // Stores the current time in milliseconds under this key each time the view is created.
    AppPreferencesActivity.setAppLongSetting("save nag 1 view time", System.currentTimeMillis())

    view?.findViewById<View?>(ResourceIds.nag_primary_button)?.setOnClickListener(object : ClickListener() {
      override fun doClick(view: View) {
        AnalyticsTracker.trackNag1ButtonTapped(AnalyticsTracker.getFreeMonthLabel)
        UpSellNavigator.openUpSellFromSource(requireContext(), "Nag 1")
        requireActivity().finish()
      }
    })

    view?.findViewById<View?>(ResourceIds.nag_secondary_button)?.setOnClickListener(object : ClickListener() {
      override fun doClick(view: View) {
        AnalyticsTracker.trackNag1ButtonTapped(AnalyticsTracker.learnMoreLabel)
        UpSellNavigator.openUpSell(
          requireContext(),
          screenName = AnalyticsTracker.nag1Label,
          sourceScreen = "Nag 1",
        )
        requireActivity().finish()
      }
    })

    // Unlike the other buttons, this does not finish the host. The nag stays open until
    // onConnectCodeResult decides.
    view?.findViewById<Button?>(ResourceIds.redeem_code_button)?.setOnClickListener(object : ClickListener() {
      override fun doClick(view: View) {
        launchConnectCodeActivity()
      }
    })

    view?.findViewById<View?>(ResourceIds.nag_close_button)?.setOnClickListener(object : ClickListener() {
      override fun doClick(view: View) {
        AnalyticsTracker.trackNag1Closed()
        requireActivity().finish()
      }
    })

    view?.findViewById<View?>(ResourceIds.nag_dismiss_button)?.setOnClickListener(object : ClickListener() {
      override fun doClick(view: View) {
        AnalyticsTracker.trackNag1Closed()
        requireActivity().finish()
      }
    })

    // Runs on every view creation, after the listeners are set.
    fetchNagStatus()

    return view
  }

  override fun onDestroy() {
    super.onDestroy()
    if (subscription != null && !subscription!!.isDisposed) {
      subscription!!.dispose()
    }
  }
}
