package app.attrs;

/**
 * Other resource IDs.
 */
public final class OtherResIds {

  /**
   * These are mutable statics like StringResIds, not compile-time constants.
   */
  public static int otherIdA = 2132082697;
  public static int otherIdB = 2132083111;
  public static int otherIdC = 2132083274;
}
