/*
 * Five constants with no fields, differing only in name and ordinal.
 */
package app.pattern;

public enum IdGroup {

    COMMON(),

    ID1(),

    ID2(),

    ID3(),

    ID4();

}
