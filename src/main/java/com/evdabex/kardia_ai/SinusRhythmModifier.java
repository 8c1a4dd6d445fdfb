package com.evdabex.kardia_ai;

public enum SinusRhythmModifier {
  NONE(0),
  MULTIPLE_PACS(1),
  WIDE_QRS(2),
  MULTIPLE_VEBS(3);

  public int code;

  SinusRhythmModifier (int code) {
    this.code = code;
  }

  public static SinusRhythmModifier fromInt (int value) {
    for (SinusRhythmModifier modifier : values()) {
      if (modifier.code == value) {
        return modifier;
      }
    }
    return null;
  }
}
