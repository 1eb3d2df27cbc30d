package de.elronex.tt_tagebuch.app.calendar

/**
 * What tapping a calendar entry opens.
 */
enum class CalendarEventAction {
    None,
    OpenDiaryDate,
    OpenDiaryTab,
    OpenSchedule,
    OpenTournaments,
    OpenOfficialParticipations,
}
