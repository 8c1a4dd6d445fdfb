package intake

import com.evdabex.telekardia.models.network.intake.WelnoNiaStateInfo

/**
 * Why the location screen cannot go on: a message to show, or a state choice that matched no
 * state the patient may book from.
 */
sealed class ErrorState {
    data class StringRes(val strId: Int) : ErrorState()

    data class NoMatch(val strId: WelnoNiaStateInfo?) : ErrorState()
}
