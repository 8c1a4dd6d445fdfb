package com.evdabex.kardia_ai;

public enum Determination {
  NORMAL(0),
  ATRIAL_FIBRILLATION(1),
  UNCLASSIFIED(2),
  BRADYCARDIA(3),
  TACHYCARDIA(4),
  TOO_SHORT(5),
  TOO_LONG(6),
  UNREADABLE(7),
  SINUS_RHYTHM(8);

  public int code;

  Determination (int code) {
    this.code = code;
  }

  public static Determination fromInt (int value) {
    for (Determination determination : values()) {
      if (determination.code == value) {
        return determination;
      }
    }
    return null;
  }
}
