/*
 * Function object that logs a fixed success message, ignoring its argument.
 */
package app.util2

import logging.Logger2

object WeightInsertLogger : (Void?) -> Unit {

    override fun invoke(v: Void?) {
        Logger2.shared.log("GoogleFit: Data insert was successful!")
    }
}
