/*
 * Lists the kinds of visit the models distinguish.
 */
package com.evdabex.telekardia.models

enum class VisitType {
	EKG,
	CLINICIAN,
	BLOOD,
	MEDICAL,
	LIFESTYLE,
	OTHER
}
