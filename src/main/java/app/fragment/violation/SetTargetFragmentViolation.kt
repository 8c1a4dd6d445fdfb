/*
 * Policy violation for setting a fragment's target; the message names the target, the request code
 * and the fragment, each fragment through its toString.
 */
package app.fragment.violation

import androidx.fragment.app.Fragment

class SetTargetFragmentViolation(
    fragment: Fragment,
    private val targetFragment: Fragment,
    private val requestCode: Int
) : FragmentPolicyViolation(
    fragment,
    "Attempting to set target fragment $targetFragment with request code $requestCode" +
        " for fragment $fragment"
)
