/*
 * Accepts an edit only while the field's current text, as it was before the edit (dest), matches a
 * decimal pattern.
 */
package analytics;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {
    Pattern pattern;

    public DecimalInputFilter(int digitsAfterZero) {
        // For 3, the fraction may have 0 to 2 digits; the empty branch between the two bars also
        // lets empty text match.
        pattern = Pattern.compile("[0-9]+((\\.[0-9]{0," + (digitsAfterZero-1) + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Matcher matcher = pattern.matcher(dest);
        // An empty result drops the inserted text, while null keeps it as typed.
        if (!matcher.matches())
            return "";
        return null;
    }
}
