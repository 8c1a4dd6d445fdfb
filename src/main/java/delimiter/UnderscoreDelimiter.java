/*
 * Delimiter whose symbol is the underscore character.
 */
package delimiter;

public class UnderscoreDelimiter extends AbstractDelimiter {

    public UnderscoreDelimiter() {
        super('_');
    }

}
