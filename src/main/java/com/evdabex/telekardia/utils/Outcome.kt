/*
 * Models an operation's result as a closed set of cases, each fixing whether it is posted to the
 * server; only FailedOutcome lets the caller choose.
 */
package com.evdabex.telekardia.utils

sealed class Outcome private constructor(
    val isPostToServer: Boolean) {

    class EmptyOutcome protected constructor() : Outcome(false) {
        var label: String = ""
            private set
    }

    class PartialOutcome protected constructor() : Outcome(false) {
        var label: String = ""
            private set
    }

    class FailedOutcome(
        val message: String,
        val throwable: Exception?,
        postToServer: Boolean,
        ) : Outcome(postToServer) {

    }

}
