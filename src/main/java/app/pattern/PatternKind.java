/*
 * Four constants with no fields, differing only in name and ordinal.
 */
package app.pattern;

public enum PatternKind {

    PATTERN_0(),

    PATTERN_1(),

    PATTERN_2(),

    PATTERN_3();

}
