/*
 * Holds integer constants for view attributes in three groups. The first group is small int fields
 * that count up in short runs. The second is int arrays of large ids. The third is aliases that
 * copy the generated R.styleable arrays and indices for the app's custom views. None of the fields
 * is final, so each is a plain static field read at runtime rather than a constant folded into
 * calling code, and the R-backed aliases take their values when the class initializes. The class
 * has no methods; it only exposes fields.
 */
package com.evdabex.aliveecg;

/**
 * Final and holding only static fields; it declares no constructor, so Java supplies the default
 * one.
 */
public final class AttrResourceIds {
  /**
   * Has no initializer, so it holds the int default 0; with attrValueB through attrValueE it forms
   * the run 0, 1, 2, 3, 4.
   */
  public static int attrValueA;

  /**
   * Starts the run attrValueA0 through attrValueI0, which counts up by one from 14 to 22 and is
   * interleaved with the run above.
   */
  public static int attrValueA0 = 14;

  public static int attrValueB = 1;

  public static int attrValueB0 = 15;

  public static int attrValueC = 2;

  public static int attrValueC0 = 16;

  public static int attrValueD = 3;

  public static int attrValueD0 = 17;

  public static int attrValueE = 4;

  public static int attrValueE0 = 18;

  public static int attrValueF0 = 19;

  /**
   * Holds 0 by default and opens the run attrValueG through attrValueN, counting 0 to 7.
   * attrValueH and attrValueI repeat the values 1 and 2 of attrValueB and attrValueC, so a value
   * alone does not identify its field.
   */
  public static int attrValueG;

  public static int attrValueG0 = 20;

  public static int attrValueH = 1;

  public static int attrValueH0 = 21;

  public static int attrValueI = 2;

  public static int attrValueI0 = 22;

  public static int attrValueJ = 3;

  public static int attrValueK = 4;

  public static int attrValueL = 5;

  /**
   * Also 0 by default, like attrValueN0 and every other field here written without an initializer.
   */
  public static int attrValueL0;

  public static int attrValueM = 6;

  public static int attrValueN = 7;

  public static int attrValueN0;

  /**
   * Defaults to 0 and opens the run attrValueP, attrValueQ through attrValueZ, counting 0 to 10.
   */
  public static int attrValueP;

  public static int attrValueQ = 1;

  public static int attrValueR = 2;

  public static int attrValueS = 3;

  public static int attrValueT = 4;

  public static int attrValueU = 5;

  public static int attrValueV = 6;

  public static int attrValueW = 7;

  public static int attrValueX = 8;

  public static int attrValueY = 9;

  public static int attrValueZ = 10;

  /**
   * Opens a run counting 0 to 3 over attrValueLcB0 to attrValueLcE0, with attrValueD2 also left at
   * 0 between them.
   */
  public static int attrValueLcB0;

  public static int attrValueLcC0 = 1;

  public static int attrValueD2;

  public static int attrValueLcD0 = 2;

  public static int attrValueLcE0 = 3;

  /**
   * Holds 0; attrValueG2 through attrValueN2 then take the values 1, 2, 4, 5, 6, 7, 8, 9, with no
   * field in that run set to 3.
   */
  public static int attrValueF;

  public static int attrValueG2 = 1;

  /**
   * Defaults to 0; with attrValueLcH0 to attrValueLcK0 it runs 0 to 4.
   */
  public static int attrValueLcG0;

  public static int attrValueH2 = 2;

  public static int attrValueLcH0 = 1;

  public static int attrValueI2 = 4;

  public static int attrValueLcI0 = 2;

  public static int attrValueJ2 = 5;

  public static int attrValueLcJ0 = 3;

  public static int attrValueK2 = 6;

  public static int attrValueLcK0 = 4;

  public static int attrValueL2 = 7;

  public static int attrValueM2 = 8;

  /**
   * Defaults to 0 and opens the longest run, attrValueLcM0 to attrValueLcZ0, which counts 0 to 13
   * while the fields ending in 2 are interleaved with it.
   */
  public static int attrValueLcM0;

  public static int attrValueN2 = 9;

  public static int attrValueLcN0 = 1;

  public static int attrValueLcO0 = 2;

  /**
   * Holds 0; attrValueQ2 to attrValueT2 continue it as 1 to 4.
   */
  public static int attrValueP2;

  public static int attrValueLcP0 = 3;

  public static int attrValueQ2 = 1;

  public static int attrValueLcQ0 = 4;

  public static int attrValueR2 = 2;

  public static int attrValueLcR0 = 5;

  public static int attrValueS2 = 3;

  public static int attrValueLcS0 = 6;

  public static int attrValueT2 = 4;

  public static int attrValueLcT0 = 7;

  public static int attrValueLcU0 = 8;

  /**
   * Holds 0; attrValueW2, attrValueX2 and attrValueY2 follow with 1, 3 and 4.
   */
  public static int attrValueV2;

  public static int attrValueLcV0 = 9;

  public static int attrValueW2 = 1;

  public static int attrValueLcW0 = 10;

  public static int attrValueX2 = 3;

  public static int attrValueLcX0 = 11;

  public static int attrValueY2 = 4;

  public static int attrValueLcY0 = 12;

  public static int attrValueLcZ0 = 13;

  /**
   * The id arrays start here. Each array lists its ids in ascending numeric order, and the same id
   * can appear in more than one array.
   */
  public static int[] attrSetIdsA = new int[] {
    2130968656, 2130969165, 2130969786
  };

  public static int[] attrSetIdsB = new int[] {
    2130969088, 2130969104
  };

  public static int[] attrSetIdsC = new int[] {
    2130969008
  };

  /**
   * Its ninth id, 2130970088, is also the single entry of attrSetIdsK0.
   */
  public static int[] attrSetIdsE = new int[] {
    2130969056, 2130969060, 2130969220, 2130969245, 2130969246, 2130969653, 2130969782,
    2130969783, 2130970088, 2130970091
  };

  public static int[] attrSetIdsO = new int[] {
    2130968682, 2130968685, 2130968692, 2130968693, 2130968694
  };

  /**
   * Shares its last four ids with attrSetIdsZ; the two arrays differ only in their first entry.
   */
  public static int[] attrSetIdsU = new int[] {
    2130969214, 2130969483, 2130969577, 2130970120, 2130970123
  };

  public static int[] attrSetIdsZ = new int[] {
    2130969080, 2130969483, 2130969577, 2130970120, 2130970123
  };

  public static int[] attrSetIdsF = new int[] {
    2130968731, 2130969086, 2130969087, 2130969293, 2130969332, 2130969655, 2130969656,
    2130969813
  };

  public static int[] attrSetIdsUpperO = new int[] {
    2130969746, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752,
    2130969753, 2130969754, 2130969755, 2130969756
  };

  public static int[] attrSetIdsA0 = new int[] {
    2130968712, 2130968997, 2130969549, 2130970053
  };

  public static int[] attrSetIdsF0 = new int[] {
    2130969757, 2130969758, 2130969759, 2130969760, 2130969761
  };

  /**
   * The longest array, with 23 ids. Its first 21 come from a lower numeric range, followed by two
   * from the higher range used by the other arrays, keeping the ascending order.
   */
  public static int[] attrSetIdsL0 = new int[] {
    16842879, 16842965, 16842966, 16842967, 16842968, 16842969, 16842974,
    16842976, 16842987, 16843003, 16843004, 16843006, 16843008, 16843009,
    16843049, 16843050, 16843051, 16843302, 16843457, 16843573, 16843685,
    2130969231, 2130969294
  };

  /**
   * Like attrSetIdsO0, holds a single id from the lower range.
   */
  public static int[] attrSetIdsJ0 = new int[] {
    16843088
  };

  public static int[] attrSetIdsK0 = new int[] {
    2130970088
  };

  public static int[] attrSetIdsM0 = new int[] {
    2130970214
  };

  public static int[] attrSetIdsO0 = new int[] {
    16843278
  };
  /**
   * From here, each array field aliases an R.styleable array. Each int field copies the matching
   * R.styleable index, which by Android convention is that attribute's position inside the array,
   * for use with TypedArray lookups.
   */
  public static int[] PurchaseOptionItemView = R.styleable.PurchaseOptionItemView;
  public static int PurchaseOptionItemView_buttonText = R.styleable.PurchaseOptionItemView_buttonText;
  public static int PurchaseOptionItemView_description = R.styleable.PurchaseOptionItemView_description;
  public static int PurchaseOptionItemView_note = R.styleable.PurchaseOptionItemView_note;
  public static int PurchaseOptionItemView_showShieldIcon = R.styleable.PurchaseOptionItemView_showShieldIcon;
  public static int PurchaseOptionItemView_title = R.styleable.PurchaseOptionItemView_title;
  /**
   * From here on, the Java field names drop the underscore of the R names, so
   * customFontTextViewFont reads R.styleable.customFontTextView_font.
   */
  public static int[] customFontTextView = R.styleable.customFontTextView;
  public static int customFontTextViewFont = R.styleable.customFontTextView_font;
  public static int[] ecgBadge = R.styleable.ecgBadge;
  public static int ecgBadgeIcon = R.styleable.ecgBadge_icon;
  public static int ecgBadgeIconRightMargin = R.styleable.ecgBadge_iconRightMargin;
  public static int ecgBadgeTextColor = R.styleable.ecgBadge_textColor;
  public static int ecgBadgeTitle = R.styleable.ecgBadge_title;
  public static int ecgBadgeValue = R.styleable.ecgBadge_value;
  public static int[] ecgStrip = R.styleable.ecgStrip;
  public static int ecgStripBackgroundColor = R.styleable.ecgStrip_backgroundColor;
  public static int ecgStripMajorGridColor = R.styleable.ecgStrip_majorGridColor;
  public static int ecgStripMinorGridColor = R.styleable.ecgStrip_minorGridColor;
  public static int ecgStripTraceColor = R.styleable.ecgStrip_traceColor;
  public static int ecgStripTraceThickness = R.styleable.ecgStrip_traceThickness;
  /**
   * Eight indices follow for kardiaSubscriptionView, each named after its R counterpart with the
   * underscore removed.
   */
  public static int[] kardiaSubscriptionView = R.styleable.kardiaSubscriptionView;
  public static int kardiaSubscriptionViewBestValue = R.styleable.kardiaSubscriptionView_bestValue;
  public static int kardiaSubscriptionViewBillingCycleInfo = R.styleable.kardiaSubscriptionView_billingCycleInfo;
  public static int kardiaSubscriptionViewEkgReviewCredits = R.styleable.kardiaSubscriptionView_ekgReviewCredits;
  public static int kardiaSubscriptionViewFreeKcmText = R.styleable.kardiaSubscriptionView_freeKcmText;
  public static int kardiaSubscriptionViewLabel = R.styleable.kardiaSubscriptionView_label;
  public static int kardiaSubscriptionViewSelectLabel = R.styleable.kardiaSubscriptionView_selectLabel;
  public static int kardiaSubscriptionViewTitle = R.styleable.kardiaSubscriptionView_title;
  public static int kardiaSubscriptionViewUnselectLabel = R.styleable.kardiaSubscriptionView_unselectLabel;
  public static int[] percentageBarView = R.styleable.percentageBarView;
  public static int percentageBarViewCurrent = R.styleable.percentageBarView_current;
  public static int percentageBarViewFillColor = R.styleable.percentageBarView_fillColor;
  public static int percentageBarViewLabelGap = R.styleable.percentageBarView_labelGap;
  public static int percentageBarViewMax = R.styleable.percentageBarView_max;
  /**
   * The index keeps only the attribute's own name, tickDiagramTitle, rather than joining it to the
   * array name as the other fields do.
   */
  public static int[] tickDiagramAttrs = R.styleable.tickDiagramAttrs;
  public static int tickDiagramTitle = R.styleable.tickDiagramAttrs_tickDiagramTitle;
}
