/*
 * Base unchecked exception that keeps the offending fragment alongside its message.
 */
package app.fragment.violation

import androidx.fragment.app.Fragment

abstract class FragmentViolation(val fragment: Fragment, violationMessage: String) : RuntimeException(violationMessage)
