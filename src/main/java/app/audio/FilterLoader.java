package app.audio;

import android.content.Context;

import com.tallania.stethio.NativeBridge;
import com.tallania.stethio.enums.ExamType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Loads the biquad chain of an exam type from assets/stethio/filter_&lt;type&gt;.json into a native
 * filter. Each biquad gives either its coefficients (a0, a1, a2, b1, b2) or a type ("highpass",
 * "lowpass", "bandpass"), a frequency and a q (or an octave width) that the native code turns into
 * coefficients.
 */
public final class FilterLoader {
    private static final double SAMPLE_RATE = 44100;

    private FilterLoader() { }

    public static void loadFilter(Context context, ExamType examType, long filterHandle) throws IOException, JSONException {
        String name = "stethio/filter_" + examType.name().toLowerCase(Locale.US) + ".json";
        JSONArray biquads = new JSONObject(readAsset(context, name)).getJSONArray("biquads");
        for (int i = 0; i < biquads.length(); i++) {
            double[] h = coefficients(new BiquadCoefficients(biquads.getJSONObject(i)));
            NativeBridge.glsteth_filter_addBiquad(filterHandle, h[0], h[1], h[2], h[3], h[4]);
        }
    }

    /**
     * The number under key, or null when it is missing or not a number.
     */
    public static Double readDouble(JSONObject object, String key) {
        return object.has(key) && !object.isNull(key) ? object.optDouble(key) : null;
    }

    private static double[] coefficients(BiquadCoefficients biquad) {
        if (biquad.a0Coeff != null) {
            return new double[]{biquad.a0Coeff, biquad.a1Coeff, biquad.a2Coeff, biquad.b1Coeff, biquad.b2Coeff};
        }
        double[] h = new double[5];
        double q = biquad.q != null ? biquad.q : NativeBridge.calculateQFromOctaveWidth(biquad.width);
        switch (biquad.type) {
            case "highpass":
                NativeBridge.calculateHP2(SAMPLE_RATE, biquad.frequency, q, h);
                break;
            case "lowpass":
                NativeBridge.calculateLP2(SAMPLE_RATE, biquad.frequency, q, h);
                break;
            case "bandpass":
                NativeBridge.calculateBP2(SAMPLE_RATE, biquad.frequency, q, h);
                break;
            default:
                throw new IllegalArgumentException("Unknown biquad type " + biquad.type);
        }
        return h;
    }

    private static String readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
