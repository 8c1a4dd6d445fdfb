package timer

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.evdabex.aliveecg.R

/** The recording-timer picture of the device tutorial's timer step: the 30-second count. */
object EkgTimerContent : (Context) -> View {
    override fun invoke(context: Context): View = TextView(context).apply {
        text = context.getString(R.string.tour_timer_text)
        textSize = 32f
        gravity = Gravity.CENTER
        setTextColor(Color.rgb(0x1E, 0x5A, 0x96))
    }
}
