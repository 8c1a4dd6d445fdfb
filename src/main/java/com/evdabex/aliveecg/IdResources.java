package com.evdabex.aliveecg;

/**
 * Resource id constants.
 */
public final class IdResources {
  /**
   * These fields are not final, so they are not compile-time constants. Each read takes the
   * current value at runtime, any code can reassign them, and they cannot serve as switch case
   * labels. Within each case group the values rise with the letter, and every lower group value is
   * below every upper group value.
   */
  public static int idUpperA = 2131165589;
  public static int idUpperB = 2131165995;
  public static int idUpperC = 2131166002;
  public static int idUpperD = 2131166003;
  public static int idUpperE = 2131166005;
  public static int idUpperF = 2131166007;
  public static int idUpperG = 2131166010;
  public static int idUpperH = 2131166012;
  public static int idUpperI = 2131166022;
  public static int idUpperJ = 2131166028;
  public static int idUpperK = 2131166030;
  public static int idUpperL = 2131166034;
  public static int idUpperM = 2131166398;
  public static int idUpperN = 2131166404;
  public static int idUpperO = 2131166440;
  public static int idUpperP = 2131166460;
  public static int idUpperQ = 2131166474;
  public static int idUpperR = 2131166475;
  public static int idLowerA = 2131165280;
  public static int idLowerB = 2131165281;
  public static int idLowerC = 2131165282;
  public static int idLowerD = 2131165289;
  public static int idLowerE = 2131165293;
  public static int idLowerF = 2131165424;
  public static int idLowerG = 2131165426;
  public static int idLowerH = 2131165456;
  public static int idLowerI = 2131165464;
  public static int idLowerJ = 2131165465;
  public static int idLowerK = 2131165475;
  public static int idLowerL = 2131165477;
  public static int idLowerM = 2131165521;
  public static int idLowerN = 2131165544;
  public static int idLowerO = 2131165545;
  public static int idLowerP = 2131165546;
  public static int idLowerQ = 2131165547;
  public static int idLowerR = 2131165548;
  public static int idLowerS = 2131165549;
  public static int idLowerT = 2131165550;
  public static int idLowerU = 2131165552;
  public static int idLowerV = 2131165557;
  public static int idLowerW = 2131165558;
  public static int idLowerX = 2131165559;
  public static int idLowerY = 2131165566;
  public static int idLowerZ = 2131165568;
}
