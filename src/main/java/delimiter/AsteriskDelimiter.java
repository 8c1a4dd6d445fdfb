/*
 * Delimiter whose symbol is the asterisk character.
 */
package delimiter;

public class AsteriskDelimiter extends AbstractDelimiter {

    public AsteriskDelimiter() {
        super('*');
    }

}
