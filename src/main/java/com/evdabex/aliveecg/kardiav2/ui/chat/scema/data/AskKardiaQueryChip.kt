/*
 * Holds one query chip's title; it carries no serialization annotations.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.data

data class AskKardiaQueryChip(
    val title: String
)
