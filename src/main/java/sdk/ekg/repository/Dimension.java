/*
 * Holds a count paired with a float scale, both package-private.
 */
package sdk.ekg.repository;

public class Dimension {
    int count;



    float scale;

    public Dimension(int count, float scale) {
        this.count = count;
        this.scale = scale;
    }
}
