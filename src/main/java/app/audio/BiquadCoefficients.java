/*
 * Builds one biquad filter description from a JSON object. It holds the filter type, design
 * parameters (gain, q, width, frequency) and five coefficients, and any field that fails to parse
 * stays null.
 */
package app.audio;

import org.json.JSONException;
import org.json.JSONObject;

public final class BiquadCoefficients {

    public String type = null;

    public Double gain = null;
    public Double q = null;
    public Double width = null;
    public Integer frequency = null;
    public Double a0Coeff = null;
    public Double a1Coeff = null;
    public Double a2Coeff = null;
    public Double b1Coeff = null;
    public Double b2Coeff = null;

    public BiquadCoefficients(JSONObject jobjRoot) {
        try {
            // If "type" is missing or unreadable, the stack trace is printed and type stays null.
            type = jobjRoot.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Within this block only getInt can raise JSONException, because readDouble is also called
        // below outside any handler. A bad "freq" leaves frequency null while gain, q and width
        // keep their values.
        try{
            gain = FilterLoader.readDouble(jobjRoot, "gain");
            q = FilterLoader.readDouble(jobjRoot, "q");
            width = FilterLoader.readDouble(jobjRoot, "width");
            frequency = jobjRoot.getInt("freq");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The coefficients are read regardless of whether the blocks above failed.
        a0Coeff = FilterLoader.readDouble(jobjRoot, "a0");
        a1Coeff = FilterLoader.readDouble(jobjRoot, "a1");
        a2Coeff = FilterLoader.readDouble(jobjRoot, "a2");
        b1Coeff = FilterLoader.readDouble(jobjRoot, "b1");
        b2Coeff = FilterLoader.readDouble(jobjRoot, "b2");
    }
}
