/*
 * Declares an empty class whose constructor takes a fragment but keeps nothing.
 */
package com.evdabex.ecg.record

import androidx.fragment.app.Fragment

class FragmentContextChecker(context: Fragment)
