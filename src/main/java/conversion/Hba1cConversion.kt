package conversion

/*
 * HbA1c is stored as a percent (NGSP). Users on metric units see and enter it in mmol/mol (IFCC),
 * related by mmol/mol = (percent - 2.15) x 10.929: 6.5 % is about 48 mmol/mol.
 */

fun Float.percentToMmol(): Float = (this - 2.15f) * 10.929f

fun Float.mmolToPercent(): Float = this / 10.929f + 2.15f
