/*
 * Holds diaryPlanItemComparator as a function value for ordering plan activity items.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

private val sortedPlanComparator: (DiaryDateActivityItem, DiaryDateActivityItem) -> Int = ::diaryPlanItemComparator
