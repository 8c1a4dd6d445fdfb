package app.model

import org.joda.time.DateTime

/**
 * A symptom the user can pick for a recording, as the server lists it and the `symptom` table
 * stores it.
 */
data class Symptom2(val createdAt: DateTime?, val id: String, val name: String)
