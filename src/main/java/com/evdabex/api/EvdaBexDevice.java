package com.evdabex.api;

import com.google.gson.annotations.SerializedName;

/**
 * Gson reads and writes the SerializedName strings, so renaming a constant leaves the JSON form
 * unchanged.
 */
public enum EvdaBexDevice
{
  /** Kardia Card device */
  @SerializedName(value = "kardia_card")
  KARDIA_CARD,

  /** Kardia Mobile device */
  @SerializedName(value = "kardia_mobile")
  KARDIA_MOBILE,

  /** Kardia Band device */
  @SerializedName("kardia_band")
  KARDIA_BAND,

  /** Triangle device */
  @SerializedName(value = "triangle")
  TRIANGLE,

  /** Sakura One (Ixdadex Complete) device */
  @SerializedName(value = "ixdadex_complete")
  IXDADEX_COMPLETE,

  /** Unspecified */
  @SerializedName(value = "unspecified")
  UNSPECIFIED
}
