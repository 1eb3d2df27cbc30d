/*
 * Offers a list helper that drops friendly matches from schedule data.
 */
@file:JvmName("ScheduleManagerKt")

package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

/**
 * Returns a new filtered list that keeps the original order.
 */
internal fun List<ScheduleMatchDto>.withoutFriendly(): List<ScheduleMatchDto> = filter { !it.isFriendly }
