/*
 * A diary item that holds only a diary type and its time.
 */
package com.evdabex.aliveecg.kardiav2.model.diary

import org.joda.time.DateTime

class AskKardiaChipsDiaryItem(val dairyItemType: DiaryType, val dateTime: DateTime) :
    DiaryItem(dairyItemType, dateTime)
