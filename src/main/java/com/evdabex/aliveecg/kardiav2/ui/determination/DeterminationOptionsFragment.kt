/*
 * Picks one of three determination layouts (basic, locked or KAIv2) from the stored user profile
 * and the current algorithm setting, inflates it, and wires every tappable view the chosen layout
 * contains. Control runs from onCreateView to resolveLayoutId, then to bindClickListeners, and
 * then adjusts the visibility of the alternative-result panel using the same profile flags. Each
 * result row, as a bullet and as its text, opens the details activity for one DetailsScreen value
 * and finishes the host activity. The learn-more button prefers a fixed browser package and falls
 * back to the in-app web view.
 */
package com.evdabex.aliveecg.kardiav2.ui.determination

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evdabex.telekardia.utils.AppUtils
import app.util2.ClickListener
import browser.BrowserLauncher
import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.LayoutIds
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity.DetailsScreen
import com.evdabex.aliveecg.presenter.WebViewActivity

/**
 * Hosts the option list; the start-EKG handler casts the host activity to DeterminationActivity,
 * so the fragment must be attached to that activity type for that button to work.
 */
class DeterminationOptionsFragment : Fragment() {

    /**
     * Returns a layout resource id by reading the profile flags and the algorithm setting, with no
     * caching, so each call reflects the current stored settings.
     */
    private fun resolveLayoutId(): Int {
        // Basic is the fallback: a user without aiv2, a basic user, and a lock status that matches
        // no branch all end here.
        var layoutResId = LayoutIds.fragment_determination_basic
        val userProfile: UserProfile = UserProfile().load2()
        // The setting value may be null; a null value simply fails both string comparisons below
        // and falls through to the "2 or 0" branch.
        val currentAlgorithm: String? = UserProfile.getAlgorithmSettings().value
        // Only aiv2 users can get a layout other than basic; for all others the method returns the
        // basic layout without looking at any other flag.
        if (userProfile.aiv2) {
            if (userProfile.isBasic) {
                layoutResId = LayoutIds.fragment_determination_basic
            } else {
                // Order matters. The KAIv2 and KAIv1 tests must come before the broader "2 or 0"
                // test, or a status of 2 with either would also get the locked layout. A status
                // outside 0, 1 and 2 keeps the basic layout.
                if (userProfile.lockStatusV2 == 1) {
                    layoutResId = LayoutIds.fragment_determination_locked
                } else if (userProfile.lockStatusV2 == 2 && currentAlgorithm == "KAIv2") {
                    layoutResId = LayoutIds.fragment_determination_kai_v2
                } else if (userProfile.lockStatusV2 == 2 && currentAlgorithm == "KAIv1") {
                    layoutResId = LayoutIds.fragment_determination_basic
                } else if ((userProfile.lockStatusV2 == 2 || userProfile.lockStatusV2 == 0)) {
                    layoutResId = LayoutIds.fragment_determination_locked
                }
                // For Pro users this block runs after the lock-status chain and replaces its
                // result. The lock-status result still decides the layout only for users who are
                // not Pro.
                if (userProfile.isKardiaPro) {
                    // Example: a Pro user with isKaiV1 false gets the KAIv2 layout even with
                    // lockStatusV2 == 1. The same user with isKaiV1 true and status 1 gets the
                    // locked layout, and with any other status the basic one. The string read from
                    // the algorithm setting plays no part in this override.
                    layoutResId = if (UserProfile.isKaiV1()) {
                        if (userProfile.lockStatusV2 == 1) {
                            LayoutIds.fragment_determination_locked
                        } else {
                            LayoutIds.fragment_determination_basic
                        }
                    } else {
                        LayoutIds.fragment_determination_kai_v2
                    }
                }
            }
        }
        // Trace: aiv2 true, not basic, not Pro, status 2 and setting "KAIv2" returns the KAIv2
        // layout. Status 0 with any setting returns the locked layout.
        return layoutResId
    }

    /**
     * Passes the screen as its enum ordinal, so reordering the DetailsScreen constants changes
     * which screen an index opens unless the receiver changes with it.
     */
    private fun startDetailsActivity(detailsScreen: DetailsScreen) {
        val detailsIntent: Intent = Intent(requireContext(), DeterminationDetailsActivity::class.java)
        // The receiving activity must read the same "details_screen_index" key and map the int
        // back to a DetailsScreen.
        detailsIntent.putExtra("details_screen_index", detailsScreen.ordinal)
        startActivity(detailsIntent)
        // Finishing the host after the start means the back button from the details screen does
        // not return to this list.
        requireActivity().finish()
    }

    /**
     * Tries to open the learn-more URL in one specific browser package. If no activity in that
     * package can handle the intent, it opens the same URL in the in-app web view.
     */
    private fun openInChrome() {
        val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringResources.learn_more_url)))
        // NEW_TASK lets the browser open as its own task instead of in this app's task stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Restricting the intent to one package is why ActivityNotFoundException is expected
        // whenever that app is missing or disabled.
        intent.setPackage("com.android.chrome")
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The fallback parses the same string resource again and passes null as the third
            // argument.
            WebViewActivity.launch(requireActivity(), Uri.parse(getString(StringResources.learn_more_url)), null)
        }
    }

    /**
     * Called from onCreateView with the freshly inflated root. The first three lookups use !!, so
     * every layout resolveLayoutId can return must contain the close, clean-signal and learn-more
     * ids, or inflation ends in a NullPointerException. All later views are optional and get a
     * listener only when the current layout includes them.
     */
    private fun bindClickListeners(rootView: View?) {
        // Guards a null root, which onCreateView never passes because inflate returns a non-null
        // View there.
        if (rootView == null) {
            return
        }
        // Closing finishes the whole host activity, not just this fragment.
        rootView.findViewById<View>(ResourceIds.close_button)!!.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                requireActivity().finish()
            }
        })
        // Goes through BrowserLauncher with the parent fragment manager, which suggests that
        // helper shows its own fragment rather than firing a plain intent.
        rootView.findViewById<View>(ResourceIds.clean_signal_link)!!.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                BrowserLauncher.openUrl(parentFragmentManager, Uri.parse("https://www.vendor.example/app-redirect/clean_ekg_signal"))
            }
        })
        rootView.findViewById<View>(ResourceIds.learn_more_button)!!.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                openInChrome()
            }
        })
        // Only some layouts include a start-EKG button; when present it hands control to the host
        // activity's startEkgFlow.
        val imageDescriptionOption: View? = rootView.findViewById(ResourceIds.start_ekg_button)
        if (imageDescriptionOption != null) {
            imageDescriptionOption.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    (requireActivity() as DeterminationActivity).startEkgFlow()
                }
            })
        }
        // From here on, each result type has a bullet view and a text view, and both open the same
        // DetailsScreen, so tapping either part of a row behaves the same. The null checks let one
        // method serve all three layouts, each of which shows only its own subset of results.
        val normalBulletOption: View? = rootView.findViewById(ResourceIds.normal_bullet)
        if (normalBulletOption != null) {
            normalBulletOption.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    startDetailsActivity(DetailsScreen.NORMAL)
                }
            })
        }
        val normalTextOption: View? = rootView.findViewById(ResourceIds.normal_text)
        normalTextOption?.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                startDetailsActivity(DetailsScreen.NORMAL)
            }
        })
        // Normal sinus rhythm is a separate screen from plain normal; its ids exist only in
        // layouts that list it.
        val normalSinusBulletOption: View? = rootView.findViewById(ResourceIds.normal_sinus_bullet)
        if (normalSinusBulletOption != null) {
            normalSinusBulletOption.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    startDetailsActivity(DetailsScreen.NORMAL_SINUS_RHYTHM)
                }
            })
        }
        val normalSinusTextOption: View? = rootView.findViewById(ResourceIds.normal_sinus_text)
        normalSinusTextOption?.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                startDetailsActivity(DetailsScreen.NORMAL_SINUS_RHYTHM)
            }
        })
        val brachycardiaBulletOption: View? = rootView.findViewById(ResourceIds.bradycardia_bullet)
        if (brachycardiaBulletOption != null) {
            brachycardiaBulletOption.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    startDetailsActivity(DetailsScreen.BRADYCARDIA)
                }
            })
        }
        val brachycardiaTextOption: View? = rootView.findViewById(ResourceIds.bradycardia_text)
        brachycardiaTextOption?.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                startDetailsActivity(DetailsScreen.BRADYCARDIA)
            }
        })
        val tachycardiaBulletOption: View? = rootView.findViewById(ResourceIds.tachycardia_bullet)
        if (tachycardiaBulletOption != null) {
            tachycardiaBulletOption.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    startDetailsActivity(DetailsScreen.TACHYCARDIA)
                }
            })
        }
        val tachycardiaTextOption: View? = rootView.findViewById(ResourceIds.tachycardia_text)
        tachycardiaTextOption?.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                startDetailsActivity(DetailsScreen.TACHYCARDIA)
            }
        })
        val unclassifiedBulletOption: View? = rootView.findViewById(ResourceIds.unclassified_bullet)
        if (unclassifiedBulletOption != null) {
            unclassifiedBulletOption.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    startDetailsActivity(DetailsScreen.UNCLASSIFIED)
                }
            })
        }
        val unClassifiedTextOption: View? = rootView.findViewById(ResourceIds.unclassified_text)
        unClassifiedTextOption?.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                startDetailsActivity(DetailsScreen.UNCLASSIFIED)
            }
        })
        // Confirmed and possible atrial fibrillation map to two distinct DetailsScreen values.
        val aFibBulletOption: View? = rootView.findViewById(ResourceIds.afib_bullet)
        if (aFibBulletOption != null) {
            aFibBulletOption.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    startDetailsActivity(DetailsScreen.ATRIAL_FIBRILLATION)
                }
            })
        }
        val aFibTextOption: View? = rootView.findViewById(ResourceIds.afib_text)
        aFibTextOption?.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                startDetailsActivity(DetailsScreen.ATRIAL_FIBRILLATION)
            }
        })
        val possibleAFibBulletOption: View? = rootView.findViewById(ResourceIds.possible_afib_bullet)
        if (possibleAFibBulletOption != null) {
            possibleAFibBulletOption.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    startDetailsActivity(DetailsScreen.POSSIBLE_ATRIAL_FIBRILLATION)
                }
            })
        }
        val possibleAFibTextOption: View? = rootView.findViewById(ResourceIds.possible_afib_text)
        possibleAFibTextOption?.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                startDetailsActivity(DetailsScreen.POSSIBLE_ATRIAL_FIBRILLATION)
            }
        })
        // The three sinus-rhythm variants below each map to their own details screen, with the
        // same bullet and text pairing.
        val sinusWithSupraBulletOption: View? = rootView.findViewById(ResourceIds.sinus_supraventricular_ectopy_bullet)
        if (sinusWithSupraBulletOption != null) {
            sinusWithSupraBulletOption.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    startDetailsActivity(DetailsScreen.SINUS_RHYTHM_WITH_SUPRAVENTRICULAR_ECTOPY)
                }
            })
        }
        val sinusWithSupraTextOption: View? = rootView.findViewById(ResourceIds.sinus_supraventricular_ectopy_text)
        sinusWithSupraTextOption?.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                startDetailsActivity(DetailsScreen.SINUS_RHYTHM_WITH_SUPRAVENTRICULAR_ECTOPY)
            }
        })
        val sinusPvcBulletOption: View? = rootView.findViewById(ResourceIds.sinus_pvc_bullet)
        if (sinusPvcBulletOption != null) {
            sinusPvcBulletOption.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    startDetailsActivity(DetailsScreen.SINUS_RHYTHM_WITH_PREMATURE_VENTRICULAR_CONTRACTIONS)
                }
            })
        }
        val sinusPvcTextOption: View? = rootView.findViewById(ResourceIds.sinus_pvc_text)
        sinusPvcTextOption?.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                startDetailsActivity(DetailsScreen.SINUS_RHYTHM_WITH_PREMATURE_VENTRICULAR_CONTRACTIONS)
            }
        })
        val sinusWideQrsBulletOption: View? = rootView.findViewById(ResourceIds.sinus_wide_qrs_bullet)
        if (sinusWideQrsBulletOption != null) {
            sinusWideQrsBulletOption.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    startDetailsActivity(DetailsScreen.SINUS_RHYTHM_WITH_WIDE_QRS)
                }
            })
        }
        val sinusWideQrsTextOption: View? = rootView.findViewById(ResourceIds.sinus_wide_qrs_text)
        sinusWideQrsTextOption?.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                startDetailsActivity(DetailsScreen.SINUS_RHYTHM_WITH_WIDE_QRS)
            }
        })
        // Unreadable recordings open the UNREADABLE screen from either the bullet or the text.
        val unreadableBulletOption: View? = rootView.findViewById(ResourceIds.unreadable_bullet)
        if (unreadableBulletOption != null) {
            unreadableBulletOption.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    startDetailsActivity(DetailsScreen.UNREADABLE)
                }
            })
        }
        val unreadableTextOption: View? = rootView.findViewById(ResourceIds.unreadable_text)
        unreadableTextOption?.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                startDetailsActivity(DetailsScreen.UNREADABLE)
            }
        })
        val unreadableBulletOptionAlt: View? = rootView.findViewById(ResourceIds.unreadable_bullet)
        if (unreadableBulletOptionAlt != null) {
            unreadableBulletOptionAlt.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    startDetailsActivity(DetailsScreen.UNREADABLE)
                }
            })
        }
        val unreadableTextOptionAlt: View? = rootView.findViewById(ResourceIds.unreadable_text)
        unreadableTextOptionAlt?.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                startDetailsActivity(DetailsScreen.UNREADABLE)
            }
        })
        // Opens an external arrhythmia information page through AppUtils.openUrl with the
        // fragment's context; the view is optional like the result rows.
        val afibInfo: View? = rootView.findViewById(ResourceIds.arrhythmia_info_link)
        if (afibInfo != null) {
            afibInfo.setOnClickListener(object : ClickListener() {
                public override fun doClick(v: View) {
                    AppUtils.openUrl(requireContext(), "https://www.mayoclinic.org/diseases-conditions/heart-arrhythmia/symptoms-causes/syc-20350668")
                }
            })
        }
        // An optional link that also opens an external support page through AppUtils.openUrl.
        val appleWatchLink: View? = rootView.findViewById(ResourceIds.apple_watch_link)
        appleWatchLink?.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                AppUtils.openUrl(requireContext(), "https://support.apple.com/en-us/HT208955")
            }
        })
    }

    /**
     * Calls resolveLayoutId and bindClickListeners first, then shows or hides
     * alternative_result_info. When none of the three checks below applies, the panel keeps the
     * visibility set in the layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView: View = inflater.inflate(resolveLayoutId(), container, false)
        bindClickListeners(rootView)
        // The profile is loaded again here rather than shared with resolveLayoutId, so both reads
        // must agree for the visibility rules to match the chosen layout.
        val userProfile: UserProfile = UserProfile().load2()
        // A user with neither aiv2 nor Pro always has the basic layout, and the panel is hidden
        // there.
        if (!userProfile.aiv2 && !userProfile.isKardiaPro) {
            val alternativeResultInfo: View? = rootView.findViewById(ResourceIds.alternative_result_info)
            alternativeResultInfo?.setVisibility(View.GONE)
        }
        val currentAlgorithm: String? = UserProfile.getAlgorithmSettings().value
        // This is the aiv2, status 2, "KAIv1" case that resolveLayoutId maps to the basic layout;
        // the panel is hidden for it. For a user who is not basic and not Pro, that layout is the
        // basic one.
        if (userProfile.aiv2 && userProfile.lockStatusV2 == 2 && currentAlgorithm == "KAIv1") {
            val kaiV1AlternativeResultInfo: View? = rootView.findViewById(ResourceIds.alternative_result_info)
            kaiV1AlternativeResultInfo?.setVisibility(View.GONE)
        }
        // For Pro users this block decides the final visibility. Example: a Pro user with isKaiV1
        // false and status 1 gets the KAIv2 layout with the panel shown. With status 0 or 2 the
        // same user gets the same layout with the panel hidden.
        if (userProfile.isKardiaPro) {
            if (UserProfile.isKaiV1()) {
                val kaiV1AlternativeResultInfo: View? = rootView.findViewById(ResourceIds.alternative_result_info)
                kaiV1AlternativeResultInfo?.setVisibility(View.GONE)
            } else if (userProfile.lockStatusV2 == 1) {
                val alternativeResultInfo: View? = rootView.findViewById(ResourceIds.alternative_result_info)
                alternativeResultInfo?.setVisibility(View.VISIBLE)
            } else {
                val alternativeResultInfo: View? = rootView.findViewById(ResourceIds.alternative_result_info)
                alternativeResultInfo?.setVisibility(View.GONE)
            }
        }
        // The returned view already has its listeners and panel visibility set before the fragment
        // manager attaches it.
        return rootView
    }
}
