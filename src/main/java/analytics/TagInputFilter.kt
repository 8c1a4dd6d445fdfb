package analytics

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps commas out of tag names: tags are stored and shown joined by commas.
 */
class TagInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val text = source.subSequence(start, end)
        return if (text.contains(',')) text.toString().replace(",", "") else null
    }
}

/**
 * True for text that is empty or only whitespace.
 */
fun String.isBlankText(): Boolean = isBlank()
