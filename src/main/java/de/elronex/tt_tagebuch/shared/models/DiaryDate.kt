/*
 * Holds one club diary date with optional training times, a billing exclusion flag, activities and
 * participants.
 */
package de.elronex.tt_tagebuch.shared.models

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input and then take those defaults.
 */
@Serializable
data class DiaryDate(
    val id: Int,
    val date: String,
    val clubId: Int,
    val trainingStart: String? = null,
    val trainingEnd: String? = null,
    val excludeFromBilling: Boolean = false,
    val activities: List<DiaryActivity> = emptyList(),
    val participants: List<Participant> = emptyList()
)
