/*
 * Holds resource ids as public static fields: three as raw integer literals and three taken from
 * the generated style ids.
 */
package app.attrs;

import com.evdabex.aliveecg.R;

/**
 * Other resource IDs.
 */
public final class OtherResIds {

  public static int otherIdA = 2132082697;
  public static int otherIdB = 2132083111;
  public static int otherIdC = 2132083274;
  public static int appTheme = R.style.appTheme;
  public static int cardsTheme = R.style.cardsTheme;
  public static int fragmentTheme = R.style.fragmentTheme;
}
