/*
 * Lists the kinds of calendar entries, from trainings to holidays and cancellations.
 */
package de.elronex.tt_tagebuch.app.calendar

enum class CalendarEventType {
    Training,
    Tournament,
    OfficialTournament,
    Match,
    FriendlyMatch,
    Holiday,
    SchoolHoliday,
    TrainingCancellation,
}
