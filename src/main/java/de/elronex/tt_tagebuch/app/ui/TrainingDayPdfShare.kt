/*
 * Builds a PDF summary of one training day and hands it to the Android share flow. It first asks
 * the diary manager for the member links of every plan item and every group activity that has an
 * id. It then turns those links into a map from activity id to participant ids. That map and the
 * other day data go to writeTrainingDaySummaryPdf, which writes a file in the cache directory.
 * sharePdfFile then shares that file. Any exception along the way is passed to onError instead of
 * propagating.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.app.pdf.sharePdfFile
import de.elronex.tt_tagebuch.app.pdf.writeTrainingDaySummaryPdf
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryFreeformActivity
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.Member
import java.io.File

/**
 * Erstellt und teilt den Trainingstag-Export. Vorher werden pro Aktivität und
 * Gruppenaktivität die verlinkten Teilnehmer-IDs gesammelt.
 */
suspend fun shareTrainingDayPdf(
  entry: DiaryDate,
  planItems: List<DiaryDateActivityItem>,
  activeMembers: List<Member>,
  participants: List<DiaryTrainingParticipant>,
  freeformActivities: List<DiaryFreeformActivity>,
  planGroups: List<DiaryPlanGroup>,
  clubId: Int,
  clubName: String,
  dateStr: String,
  timeStr: String,
  timeblockLabel: String,
  shareDayTitle: String,
  dependencies: AppDependencies,
  androidContext: Context,
  onError: (String?) -> Unit,
) {
  try {
    // LinkedHashMap keeps insertion order, so each plan item comes before its group activities.
    // Item ids and group ids share one key space, so an equal id replaces the earlier entry.
    val attendance = LinkedHashMap<Int, List<Int>>()
    for (item in planItems) {
      val links = dependencies.diaryManager.listMemberActivityLinks(clubId, item.id)
      attendance[item.id] = links.map { it.participantId }
      for (gEntry in item.groupActivities) {
        // Group activities with a null id are skipped and get no row.
        val gid = gEntry.id ?: continue
        attendance[gid] = dependencies.diaryManager.listMemberActivityLinks(clubId, gid).map { it.participantId }
      }
    }
    // The name depends only on the entry id, so entry 42 always yields trainingstag-42.pdf.
    val file = File(androidContext.cacheDir, "trainingstag-${entry.id}.pdf")
    writeTrainingDaySummaryPdf(
      outFile = file,
      clubName = clubName,
      dateLabel = dateStr,
      timeLabel = timeStr,
      activeMembers = activeMembers,
      participants = participants,
      freeform = freeformActivities,
      planItems = planItems,
      planGroups = planGroups,
      activityParticipantRows = attendance,
      timeblockFallback = timeblockLabel,
    )
    // Sharing only runs after the PDF has been written without an exception.
    sharePdfFile(androidContext, file, shareDayTitle)
  } catch (e: Throwable) {
    // The message may be null, and it is passed on unchanged.
    onError(e.message)
  }
}
