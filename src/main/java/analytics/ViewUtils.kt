/*
 * Gathers stateless helpers used across screens: string formatting, asset copying, view visibility
 * and layout tweaks, back-press handling and resource lookup. Resource and asset helpers get their
 * context from AliveECGApp.getAppContext(), so they can be called without a view or activity. The
 * layout helpers change a view only when AppUtils.getScreenWidthDp() is below 380 and otherwise
 * leave it as it is.
 */
package analytics

import com.evdabex.telekardia.utils.AppUtils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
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
     * Replaces only the first occurrence: "a-b-c" with "-" and "+" gives "a+b-c". If the delimiter
     * is absent, missingDelimiterValue is returned, which defaults to the string itself.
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
        return try {
            // The copy goes into FileStorage.getFilesDir(), not the cache directory, and
            // overwrites any file of that name. Only IOException is turned into false.
            val cacheFile = File(FileStorage.getFilesDir(), outputFileName)
            open(assetPath).use { assets ->
                cacheFile.writeBytes(assets.readBytes())
            }
            true
        } catch (ex: IOException) {
            false
        }
    }

    // ==================== 字符串工具 ====================

    @JvmStatic
    fun toLowerCaseLocale(string: String): String {
        return string.lowercase(Locale.getDefault())
    }

    /**
     * Locale.US keeps '.' as the decimal separator whatever the device locale, so 3.14159 gives
     * "3.14".
     */
    fun formatTwoDecimals(number: Float): String = String.format(Locale.US, "%.2f", number)

    fun formatOneDecimal(number: Float): String = String.format(Locale.US, "%.1f", number)

    /** Only the last occurrence is replaced: "a, b, c" with ", " and " and " gives "a, b and c". */
    fun replaceLast(text: String, delimiter: String, replacement: String): String {
        val startIndex = text.lastIndexOf(delimiter)
        return if (startIndex < 0) text
        else text.replaceRange(startIndex, startIndex + delimiter.length, replacement)
    }

    // ==================== View 扩展 ====================

    fun setViewVisible(view: View, show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        // Skips the write when the visibility already matches. Hiding uses GONE, so the view also
        // gives up its layout space.
        if (view.visibility != visibility) {
            view.visibility = visibility
        }
    }

    fun setViewHidden(view: View, hidden: Boolean) {
        view.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    @JvmStatic
    fun setVisible(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun setGone(view: View) {
        view.visibility = View.GONE
    }

    @JvmStatic
    fun setInvisible(view: View) {
        view.visibility = View.INVISIBLE
    }

    /** Hides the soft keyboard shown for the view's window. */
    fun hideKeyboard(view: View) {
        // If the service is absent or not an InputMethodManager, as? gives null and nothing
        // happens.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Makes the links in the text clickable and underlined. */
    fun applyLinkStyle(textView: TextView) {
        textView.movementMethod = LinkMovementMethod.getInstance()
        // The paint flag underlines all text the view draws, not only the link spans.
        textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    @JvmStatic
    fun onNextLayout(view: View?, action: () -> Unit) {
        if (view != null) {
            // Fires at most once, because the listener removes itself before running the action. A
            // null view, or a view that is never laid out again, means the action never runs.
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    action()
                }
            })
        }
    }

    fun TextView.underline() {
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    // ==================== Fragment 扩展 ====================

    fun registerBackIgnore(fragment: Fragment) {
        // The callback is enabled and registered without a lifecycle owner, so it stays on the
        // activity's dispatcher until removed, and back presses that reach it are only logged.
        fragment.requireActivity().onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Logger2.info("Ignored back pressed")
            }
        })
    }

    fun getAppSettingsIntent(activity: Activity): Intent {
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package URI makes the settings screen open this app's details page.
            data = Uri.fromParts("package", activity.packageName, null)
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
        val file = File(context.cacheDir, this)
        // The asset is copied only if no file of that name exists yet, so later calls return the
        // existing file even if the asset has changed. An IOException is logged and gives null.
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

    fun setImageHeightPercent(imageView: ImageView?, heightPercent: Float) {
        if (imageView == null) return
        if (AppUtils.getScreenWidthDp() < 380f) {
            // Requires ConstraintLayout params. Reassigning layoutParams is what makes the new
            // percentage take effect.
            val params = imageView.layoutParams as ConstraintLayout.LayoutParams
            params.matchConstraintPercentHeight = heightPercent
            imageView.layoutParams = params
        }
    }

    fun limitLinesForLongText(textView: TextView?) {
        if (textView == null) return
        if (AppUtils.getScreenWidthDp() < 380f &&
            textView.text.length > 150
        ) {
            // Texts of 150 characters or fewer, and all texts on wider screens, keep their current
            // minLines.
            textView.minLines = 5
        }
    }

    fun setMinLinesByLength(textView: TextView?) {
        if (textView == null) return
        if (AppUtils.getScreenWidthDp() < 380f) {
            // The longer rule is checked first: 80 characters give 5 lines, 60 give 3, and 50 or
            // fewer leave minLines unchanged.
            when {
                textView.text.length > 70 -> textView.minLines = 5
                textView.text.length > 50 -> textView.minLines = 3
            }
        }
    }

    // ==================== Group 透明度 ====================

    @JvmStatic
    fun Group.setReferencedViewsAlpha(alpha: Float) {
        // Each referenced id is looked up from the root view, and !! throws if one is not found
        // there.
        referencedIds.forEach { id ->
            rootView.findViewById<View>(id)!!.alpha = alpha
        }
    }

    // ==================== Drawable 透明度 ====================

    fun setDrawableAlpha(drawable: Drawable, determinate: Boolean, opacity: Float = 0.4f) {
        // With the default opacity of 0.4, a determinate drawable gets alpha (255 * 0.4).toInt() =
        // 102; otherwise it is fully opaque at 255.
        drawable.alpha = if (determinate) {
            (255 * opacity).toInt()
        } else {
            255
        }
    }
}
