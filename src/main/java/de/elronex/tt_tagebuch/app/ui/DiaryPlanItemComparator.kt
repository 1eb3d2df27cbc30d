package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

/** Plan order: by orderId, then by id for items with the same orderId. */
internal fun diaryPlanItemComparator(a: DiaryDateActivityItem, b: DiaryDateActivityItem): Int =
    compareValuesBy(a, b, DiaryDateActivityItem::orderId, DiaryDateActivityItem::id)
