/*
 * Fragment that only inflates the first instruction layout and has no behaviour of its own.
 */
package com.evdabex.aliveecg.stethio.ui

import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.LayoutIds

class FirstInstructionFragment : Fragment(LayoutIds.fragment_first_instruction)
