package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A decimal field takes digits while its text so far has at most digitsAfterZero - 1 decimals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of the app's start
public class DecimalInputFilterTest {

    private CharSequence type(DecimalInputFilter filter, String before) {
        return filter.filter("5", 0, 1, new SpannedString(before), before.length(), before.length());
    }

    @Test
    public void acceptsNumbersWithinTheDecimalsAndRejectsTheRest() {
        DecimalInputFilter filter = new DecimalInputFilter(3);
        assertNull(type(filter, ""));
        assertNull(type(filter, "."));
        assertNull(type(filter, "12"));
        assertNull(type(filter, "12.34"));
        assertEquals("", type(filter, "12.345"));
        assertEquals("", type(filter, "1a"));
    }
}
