/*
 * Describes one reminder row: title, days and times text, a reminder type, and an optional care
 * plan task. Three constructors fill these fields: a copy constructor, one taking a task, and one
 * that sets the task to null. Each ReminderType gives an icon value through DisplayableIcon and
 * may map to a basic reminder type.
 */
package com.evdabex.aliveecg.kardiav2.model.profile

import app.attrs.DrawableIds
import com.evdabex.data.models.CarePlanTask
import app.reminder.ReminderType as BasicReminderType

class ReminderListItem {
    var title : String
    var days : String
    var times : String
    var reminderType : ReminderType?
    var carePlanTask: CarePlanTask?

    constructor(
        reminderListItem: ReminderListItem
    ) {
        this.title = reminderListItem.title
        this.days = reminderListItem.days
        this.times = reminderListItem.times
        this.reminderType = reminderListItem.reminderType
        this.carePlanTask = reminderListItem.carePlanTask
    }


    constructor(title: String, days: String, times: String, reminderType: ReminderType,carePlanTask : CarePlanTask) {
        this.title = title
        this.days = days
        this.times = times
        this.carePlanTask = carePlanTask
        this.reminderType = reminderType
    }

    /**
     * Sets carePlanTask to null, for reminders that have no care plan task.
     */
    constructor(title: String, days: String, times: String, reminderType: ReminderType) {
        this.title = title
        this.days = days
        this.times = times
        this.reminderType = reminderType
        this.carePlanTask = null
    }

    interface DisplayableIcon {
        val iconResource: Int
    }


    enum class ReminderType(override val iconResource: Int, val basicReminder: BasicReminderType?) : DisplayableIcon  {
        EKG(DrawableIds.ekgReminderIcon, BasicReminderType.EKG),
        BP(DrawableIds.bpReminderIcon, BasicReminderType.BP),
        WEIGHT(DrawableIds.weightReminderIcon, BasicReminderType.WEIGHT),
        /**
         * PILL is the only type with no basic reminder, so its basicReminder is null.
         */
        PILL(DrawableIds.pillReminderIcon, null)
    }

    override fun toString(): String {
        // Leaves out carePlanTask, so two items that differ only by task print the same.
        return "ReminderListItem(title='$title', days='$days', times='$times', reminderType=$reminderType)"
    }


}
