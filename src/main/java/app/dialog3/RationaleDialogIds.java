/*
 * Holds three mutable static resource ids for a title, a message and a button.
 */
package app.dialog3;

public final class RationaleDialogIds {
  public static int titleRes = 2132020626;
  public static int messageRes = 2132020627;
  public static int buttonRes = 2132021392;
}
