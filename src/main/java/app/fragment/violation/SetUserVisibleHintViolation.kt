/*
 * Signals that a fragment's user visible hint is being set; the message names the hint value and
 * the fragment.
 */
package app.fragment.violation

import androidx.fragment.app.Fragment

class SetUserVisibleHintViolation(
    fragment: Fragment,
    private val userVisibleHint: Boolean
) : FragmentViolation(
    fragment,
    "Attempting to set user visible hint to $userVisibleHint for fragment $fragment"
)
