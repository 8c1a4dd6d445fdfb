/*
 * Collects style resource ids as static int fields: eighteen fixed numeric values, followed by
 * aliases of generated R.style entries for dialog, picker and text styles. No field is final, so
 * callers read them at runtime, and the aliases are copied from R when the class initializes.
 */
package com.evdabex.aliveecg;

public final class ThemeStyleIds {
  /**
   * The values from here down are literal numbers written in this class rather than read from R
   * like the aliases below; they are not in ascending order across the fields, as themeStyleF is
   * larger than themeStyleG.
   */
  public static int themeStyleA = 2132082701;

  public static int themeStyleB = 2132082705;

  public static int themeStyleC = 2132082734;

  public static int themeStyleD = 2132083048;

  public static int themeStyleE = 2132083053;

  public static int themeStyleF = 2132083116;

  public static int themeStyleG = 2132083112;

  public static int themeStyleH = 2132083113;

  public static int themeStyleI = 2132083114;

  public static int themeStyleJ = 2132083217;

  public static int themeStyleK = 2132083218;

  public static int themeStyleL = 2132083158;

  public static int themeStyleM = 2132083164;

  public static int themeStyleN = 2132083168;

  public static int themeStyleO = 2132083169;

  public static int themeStyleP = 2132083242;

  public static int themeStyleQ = 2132083278;

  public static int themeStyleR = 2132083831;
  /**
   * DatePickerDialogTheme and datePickerDialogTheme, further down, differ only in letter case;
   * they are separate fields reading separate R.style entries.
   */
  public static int DatePickerDialogTheme = R.style.DatePickerDialogTheme;
  public static int TimePickerDialogTheme = R.style.TimePickerDialogTheme;
  public static int aboutDialogTheme = R.style.aboutDialogTheme;
  public static int actionDialogTheme = R.style.actionDialogTheme;
  public static int addressDialogTheme = R.style.addressDialogTheme;
  public static int bottomSheetTheme = R.style.bottomSheetTheme;
  public static int datePickerDialogTheme = R.style.datePickerDialogTheme;
  public static int datePickerTheme = R.style.datePickerTheme;
  /**
   * Like every alias here, keeps its R name exactly, underscores included.
   */
  public static int date_picker_theme = R.style.date_picker_theme;
  public static int deviceNameTextStyle = R.style.deviceNameTextStyle;
  public static int deviceText = R.style.deviceText;
  public static int dialogStyle = R.style.dialogStyle;
  public static int dialogTheme = R.style.dialogTheme;
  public static int fullScreenDialog = R.style.fullScreenDialog;
  public static int messageDialogTheme = R.style.messageDialogTheme;
  public static int nagDialogTheme = R.style.nagDialogTheme;
  public static int pairingDialogTheme = R.style.pairingDialogTheme;
  public static int progressDialogTheme = R.style.progressDialogTheme;
  public static int selectedDeviceText = R.style.selectedDeviceText;
  /**
   * timePickerDialog, TimePickerDialogTheme and timePickerTheme are three distinct fields, each
   * copying its own R.style value.
   */
  public static int timePickerDialog = R.style.timePickerDialog;
  public static int timePickerTheme = R.style.timePickerTheme;
}
