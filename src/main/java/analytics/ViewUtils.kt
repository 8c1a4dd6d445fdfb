package analytics

import android.app.Activity
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.AliveECGApp
import logging.Logger2
import storage.FileStorage
import java.io.File
import java.io.IOException
import java.util.Locale

object ViewUtils {

    fun String.toBoldHtml(): String = String.format("<b>%s</b>", this)

    /**
     * Only the first occurrence is replaced. For example, "a-b-c" with "-" and "+" gives "a+b-c".
     * With no delimiter, missingDelimiterValue is returned, which defaults to the unchanged
     * string.
     */
    fun String.replaceDelimiterOrDefault(
        delimiter: String,
        replacement: String,
        missingDelimiterValue: String = this
    ): String {
        val startIndex = indexOf(delimiter)
        return when (startIndex) {
            -1 -> missingDelimiterValue
            else -> replaceRange(startIndex, startIndex + delimiter.length, replacement).toString()
        }
    }

    // ==================== 文件操作 ====================

    @JvmStatic
    fun AssetManager.copyAssetToCache(assetPath: String, outputFileName: String): Boolean {
        // Writes into FileStorage's files directory and overwrites any existing file of that name.
        // It returns false on IOException.
        return try {
            val cacheFile = File(FileStorage.getFilesDirectory(), outputFileName)
            val assets = open(assetPath)
            cacheFile.writeBytes(assets.readBytes())
            true
        } catch (ex: IOException) {
            false
        }
    }

    // ==================== 字符串工具 ====================

    @JvmStatic
    fun toLowerCaseLocale(string: String): String {
        return lc.l_2.n(string, Locale.getDefault())
    }

    /**
     * Locale.US keeps '.' as the decimal separator whatever the device locale, so 3.14159f gives
     * "3.14".
     */
    fun Float.formatTwoDecimals(): String = String.format(Locale.US, "%.2f", this)

    fun Float.formatOneDecimal(): String = String.format(Locale.US, "%.1f", this)

    // ==================== View 扩展 ====================

    fun View.setViewVisible(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        // Assigns only on change. false means GONE, so the view also gives up its layout space.
        if (this.visibility != visibility) {
            this.visibility = visibility
        }
    }

    fun View.setViewHidden(hide: Boolean) {
        this.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * The listener removes itself before running action, so action runs once, on the next layout
     * change. A null receiver registers nothing.
     */
    fun View?.onNextLayout(action: () -> Unit) {
        if (this != null) {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    this@onNextLayout.removeOnLayoutChangeListener(this)
                    action()
                }
            })
        }
    }

    fun TextView.underline() {
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    // ==================== Fragment 扩展 ====================

    fun Fragment.registerBackIgnore() {
        // Enabled from the start and added without a lifecycle owner, so back presses are
        // swallowed and only logged until the callback is removed.
        requireActivity().onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Logger2.info("Ignored back pressed")
            }
        })
    }

    fun Activity.getAppSettingsIntent(): Intent {
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The "package" scheme URI targets this app's own details screen in system settings.
            data = Uri.fromParts("package", packageName, null)
        }
    }

    // ==================== 颜色/字符串工具 ====================

    fun getColorCompat(colorResId: Int): Int {
        return ContextCompat.getColor(AliveECGApp.getAppContext(), colorResId)
    }

    fun getAppString(resId: Int): String {
        return AliveECGApp.getAppContext().getString(resId)
    }

    // ==================== 缓存资源文件 ====================

    @JvmStatic
    fun String.getCachedAssetFile(): File? {
        val context = AliveECGApp.getAppContext().applicationContext
        // A file already in cacheDir is reused as-is without being re-read from assets. It returns
        // null only when copying fails.
        val file = File(context.cacheDir, this)
        if (!file.exists()) {
            try {
                context.assets.open(this).use { stream ->
                    file.writeBytes(stream.readBytes())
                }
            } catch (ex: IOException) {
                Logger2.error("openFileFromAssets: $ex")
                return null
            }
        }
        return file
    }

    // ==================== 布局约束调整 ====================

    fun ImageView?.setImageHeightPercent(heightPercent: Float) {
        if (this == null) return
        // This only acts below 380 dp screen width; wider screens keep the layout's values. The
        // cast requires the view to sit in a ConstraintLayout, or it throws ClassCastException.
        if (AppUtils.getScreenWidthDp() < 380f) {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.matchConstraintPercentHeight = heightPercent
            layoutParams = params
        }
    }

    fun TextView?.limitLinesForLongText() {
        if (this == null) return
        // Both conditions are needed: a narrow screen and more than 150 characters.
        if (AppUtils.getScreenWidthDp() < 380f &&
            text.length > 150
        ) {
            minLines = 5
        }
    }

    fun TextView?.setMinLinesByLength() {
        if (this == null) return
        if (AppUtils.getScreenWidthDp() < 380f) {
            // The longer threshold is checked first. 60 characters gives 3 lines and 80 gives 5.
            // At 50 or fewer, minLines is left unchanged.
            when {
                text.length > 70 -> minLines = 5
                text.length > 50 -> minLines = 3
            }
        }
    }

    // ==================== Group 透明度 ====================

    @JvmStatic
    fun Group.setReferencedViewsAlpha(alpha: Float) {
        // Each referenced id must resolve under rootView. A missing view makes the alpha
        // assignment throw.
        referencedIds.forEach { id ->
            rootView.findViewById<View>(id).alpha = alpha
        }
    }

    // ==================== Drawable 透明度 ====================

    fun Drawable.setDrawableAlpha(determinate: Boolean, opacity: Float = 0.4f) {
        // With the default opacity 0.4, a determinate state gives (255 * 0.4).toInt() = 102.
        // Otherwise the drawable is fully opaque at 255.
        alpha = if (determinate) {
            (255 * opacity).toInt()
        } else {
            255
        }
    }
}
