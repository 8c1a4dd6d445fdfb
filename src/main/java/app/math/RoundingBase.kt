@file:JvmName("RoundingUtils")
@file:JvmMultifileClass

package app.math

// Part of the RoundingUtils facade; declares nothing of its own.
