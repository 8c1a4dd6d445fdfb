/*
 * Declares exactly two care plan task states and gives them no string values of their own.
 */
package com.evdabex.data.models.careplan

/**
 * Enum representing the possible states of a care plan task
 * @param DONE Task has been completed
 * @param PENDING Task is waiting to be completed
 */
enum class CarePlanTaskStatus {
    DONE,
    PENDING
}
