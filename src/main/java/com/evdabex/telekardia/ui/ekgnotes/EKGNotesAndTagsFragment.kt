/*
 * Hosts a child notes fragment inside one step of the appointment booking flow and wires up the
 * step's navigation controls. When the view is created, it reuses a child already registered under
 * the notes tag. Otherwise it asks the appointment data source to load tags and notes for the
 * current ECG record's uuid. The source reports back through a FragmentHost: setLoading drives the
 * next-control state and showFragment attaches the child. Leaving forward or back first calls
 * onDone on the child, if the child implements OnDoneListener.
 */
package com.evdabex.telekardia.ui.ekgnotes

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.attrs.FragmentHost
import app.attrs.OnDoneListener
import app.attrs.StringIds
import app.attrs.StringResIds
import app.attrs.ViewIds
import app.booking.AppointmentFlowFragment
import app.ui.binding.FragmentEkgNotesAndTagsBinding
import com.evdabex.telekardia.AppointmentManager
import com.evdabex.telekardia.models.WelnoNiaAppointment
import com.evdabex.telekardia.utils.AppUtils

class EKGNotesAndTagsFragment : AppointmentFlowFragment() {
    private lateinit var binding: FragmentEkgNotesAndTagsBinding
    /**
     * Set only through attachFragmentFromCallback. It stays null if the child does not implement
     * OnDoneListener, and the onDone calls are then skipped.
     */
    private var notesFragment: OnDoneListener? = null

    /**
     * Replaces whatever sits in the notes container, using the same fixed tag that
     * loadNotesFragment looks up. It does nothing while the fragment has no context or is not
     * added, so a callback arriving then is dropped.
     */
    private fun attachChildFragment(fragment: Fragment) {
        if(context == null || !isAdded())
            return

        childFragmentManager.beginTransaction()
            .replace(ViewIds.notesContainer, fragment, "fragment_ekg_notes_and_tags")
            .commit()
    }

    private fun loadNotesFragment() {
        val existingFragment = childFragmentManager.findFragmentByTag(
            "fragment_ekg_notes_and_tags"
        )

        // A child found by tag is reused rather than loaded again, so the data source is asked
        // only when the container has no notes child.
        if (existingFragment != null) {
            attachFragmentFromCallback(existingFragment)
        } else {
            (AppointmentManager.getInstance().getDataSource()).loadTagsAndNotes(
                AppointmentManager.getInstance().getEcgRecordDetail().getUuid(),
                 object: FragmentHost {
                     // The flag passed to setLoading is treated here as whether notes are
                     // available, and it decides both the next control and the label.
                     override fun setLoading(available: Boolean) {
                         onNotesStateReceived(available)
                     }
                     override fun showFragment(fragment: Fragment) {
                         attachFragmentFromCallback(fragment)
                     }
                 }

            )
        }
    }

    private fun attachFragmentFromCallback(fragment: Fragment) {
        attachChildFragment(fragment)

        // Only a child that implements OnDoneListener is told when the user leaves this screen. A
        // child reattached by tag also passes through here, so notesFragment is set for it too.
        if (fragment is OnDoneListener) {
            setNotesFragment(fragment)
        }
    }

    private fun setNotesFragment(listener: OnDoneListener) {
        notesFragment = listener
    }

    private fun onNotesStateReceived(available: Boolean) {
        applyNotesState(available)
    }

    /**
     * The help text and the next image both lead forward along the same path.
     */
    private fun onFirstActionClick(view: View) {
        navigateToAction()
    }

    private fun onSecondActionClick(view: View) {
        navigateToAction()
    }

    /**
     * onDone runs before navigating, so the child is told before this screen is left; the same
     * order holds for the back path.
     */
    private fun navigateToAction() {
        notesFragment?.onDone()
        findNavController().navigate(ViewIds.actionNotesNext)
    }

    private fun onBackClick(view: View) {
        notesFragment?.onDone()
        findNavController().navigateUp()
    }

    /**
     * Despite the name, this handler opens the dialog for closing the booking; it is wired to the
     * back image.
     */
    private fun onTagsClick(view: View?) {
        AppUtils.showCloseBookingDialog(getChildFragmentManager())
    }

    override fun getSubtitleRes(): Int {
        return StringResIds.ekgNotesSubtitle
    }

    /**
     * The step number differs by flow: 4 for instant analysis, otherwise 5.
     */
    override fun getCurrentStep(): Int {
        return if (this.isInstantAnalysis) {
            4
        } else {
            5
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEkgNotesAndTagsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadNotesFragment()
        helpText.setOnClickListener(View.OnClickListener { view ->
            onFirstActionClick(view)
        })
        nextImage.setOnClickListener(View.OnClickListener { view -> onSecondActionClick(view) })
        backButton.setOnClickListener(View.OnClickListener { view -> onBackClick(view) })
        backImage.setOnClickListener(View.OnClickListener { view -> onTagsClick(view) })

        checkSymptomSelected()
    }

    private fun applyNotesState(available: Boolean) {
        // Same attachment guard as attachChildFragment, since requireContext in updateNotesLabel
        // throws when there is no context.
        if (context == null || !isAdded())
            return

        setNextEnabled(available)
        updateNotesLabel(available)
    }

    private fun checkSymptomSelected() {
        WelnoNiaAppointment.isIsSymptomSelected()
    }

    /**
     * The colour, text and drawable tint are set the same way on every call. Only visibility
     * depends on available: true shows the next image and hides the help text, and false does the
     * reverse.
     */
    private fun updateNotesLabel(available: Boolean) {
        val colorRes = StringIds.helpTextColor

        val tint = ColorStateList.valueOf(
            ContextCompat.getColor(requireContext(), colorRes)
        )

        helpText.setTextColor(tint)
        helpText.text = getString(StringResIds.addNotesHint)
        TextViewCompat.setCompoundDrawableTintList(
            helpText,
            tint
        )

        if (available) {
            nextImage.setVisibility(View.VISIBLE)
            helpText.setVisibility(View.GONE)
        } else {
            nextImage.setVisibility(View.GONE)
            helpText.setVisibility(View.VISIBLE)
        }
    }
}
