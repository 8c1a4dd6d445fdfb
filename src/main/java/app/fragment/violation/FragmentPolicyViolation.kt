/*
 * Abstract FragmentViolation subtype that groups policy violations, such as
 * SetTargetFragmentViolation.
 */
package app.fragment.violation

import androidx.fragment.app.Fragment

abstract class FragmentPolicyViolation(fragment: Fragment, message: String) : FragmentViolation(fragment, message)
