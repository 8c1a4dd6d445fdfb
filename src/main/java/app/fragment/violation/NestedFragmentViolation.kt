/*
 * Raised when a fragment is nested in a parent fragment's view container without the parent's
 * childFragmentManager; the message names both fragments and the container ID.
 */
package app.fragment.violation

import androidx.fragment.app.Fragment

class NestedFragmentViolation(
    fragment: Fragment,
    private val expectedParentFragment: Fragment,
    private val containerId: Int
) : FragmentViolation(
    fragment,
    "Attempting to nest fragment $fragment within the view of parent fragment" +
        " $expectedParentFragment via container with ID $containerId" +
        " without using parent's childFragmentManager"
)
