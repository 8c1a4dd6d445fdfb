package ui

import android.content.Context
import android.content.Intent
import com.evdabex.aliveecg.kardiav2.MainActivity

object ScreenNavigator {
    /** Opens the home screen as the only activity of a fresh task. */
    fun openHome(context: Context) {
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }
}
