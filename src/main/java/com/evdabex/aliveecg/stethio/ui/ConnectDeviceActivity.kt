/*
 * Gates the spot recording flow on two checks, record-audio permission and a connected audio
 * device, before moving on to the instruction screen. The primary button runs the checks in order:
 * missing permission starts the permission request, a missing device shows an error dialog,
 * otherwise InstructionActivity starts and this screen finishes. When the permission can no longer
 * be requested through the system prompt, a dialog offers the app settings screen. On return from
 * settings, the permission is checked again and requested if still absent.
 */
package com.evdabex.aliveecg.stethio.ui

import com.evdabex.telekardia.utils.AppUtils
import analytics.RecordAudioPermission
import analytics.ViewUtils
import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import app.activityresult.PassThroughIntentContract
import app.attrs.DrawableIds
import app.ui.binding2.ScrollPanelBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.stethio.util.StethIoUtil
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel
import logging.Logger2

class ConnectDeviceActivity : BaseActivity() {
    lateinit var binding: ScrollPanelBinding
    private val recordSoundViewModel: RecordSoundViewModel by viewModels()
    private val stethIoUtil by lazy {
        StethIoUtil()
    }

    /**
     * On a grant, only the device check follows here, and a missing device shows the error dialog.
     */
    private val recordAudioPermissionLauncher =
        RecordAudioPermission(this) { isGranted ->
            if(isGranted) {
                if(recordSoundViewModel.isAudioDeviceConnected()) {

                } else {
                    showErrorForAudioDeviceNotConnected()
                }
            } else {
                // shouldShowRequestPermissionRationale returns false once the user has chosen not
                // to be asked again, so the inverted value marks the case where only the settings
                // screen can still grant the permission.
                val shouldShowSystemPermissionLauncher = !shouldShowRequestPermissionRationale(
                    Manifest.permission.RECORD_AUDIO)
                if(shouldShowSystemPermissionLauncher) {
                    showSystemPermissionLauncherDialog()
                }
            }
        }

    /**
     * Runs on return from the app settings screen, because the user may have changed the
     * permission there and it must be requested again if still missing.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(PassThroughIntentContract()) {
            if (recordSoundViewModel.isAudioPermissionGranted()) {

            } else {
                launchRecordPermissionLauncher()
            }
        }

    private fun initUi() {
        binding.headerBinding.headerImage.setImageResource(DrawableIds.connect_device_icon)
        binding.headerBinding.headerTitle.text = getString(StringResources.connect_device_title)

        binding.headerBinding.backButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                finish()
            }
        })

        binding.primaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // The checks run in this order, so a user without permission is never shown the
                // device error.
                if (!recordSoundViewModel.isAudioPermissionGranted()) {
                    launchRecordPermissionLauncher()
                }else if(!recordSoundViewModel.isAudioDeviceConnected()) {
                    showErrorForAudioDeviceNotConnected()
                }else{
                    val intent = Intent(this@ConnectDeviceActivity, InstructionActivity::class.java)
                    startActivity(intent)
                    // Finishing removes this screen from the back stack, so pressing back from the
                    // instructions does not return here.
                    finish()
                }
            }
        })

        binding.secondaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // Any exception from opening the page is only logged, so the tap then has no
                // visible effect.
                try {
                    val stethIOLearnMore = "https://shop.example/products/spot-device"
                    AppUtils.openUrl(this@ConnectDeviceActivity, stethIOLearnMore)
                }catch (e: Exception) {
                    Logger2.d("Exception in URL " + "https://shop.example/products/spot-device" + " " + e)
                }
            }
        })
    }

    private fun launchRecordPermissionLauncher() {
        recordAudioPermissionLauncher.requestPermission()
    }

    private fun showErrorForAudioDeviceNotConnected() {
        stethIoUtil.showErrorForAudioDeviceNotConnected(this)
    }

    private fun showSystemPermissionLauncherDialog() {
        stethIoUtil.showSystemPermissionLauncherDialog(this) {
            try{
                // A failure to build or launch the settings intent is only logged, and the
                // permission stays unrequested.
                val appSettingsIntent = ViewUtils.getAppSettingsIntent(this)
                activityResultLauncher.launch(appSettingsIntent)
            }catch (e: Exception) {
                Logger2.d("Exception in launching the settings " + e)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be assigned before initUi runs, since reading an unassigned lateinit
        // property throws.
        binding = ScrollPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        initUi()
    }
}
