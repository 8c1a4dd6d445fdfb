package intake

import com.evdabex.telekardia.models.network.intake.WelnoNiaStateInfo

/**
 * The location screen's answers to restore: the chosen state, whether the terms were accepted,
 * and whether the loading view is hidden.
 */
data class IntakeState(val item: WelnoNiaStateInfo?, val checked: Boolean, val hide: Boolean)
