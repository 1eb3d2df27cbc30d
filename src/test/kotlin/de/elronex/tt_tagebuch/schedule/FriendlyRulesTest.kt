/*
 * Unit-tests the pure friendly-result rules used by the UI, without starting an activity.
 * normalizeFriendlySet turns a long or short set entry into "home:guest", or null when it is not a
 * finished set. friendlyRowState and normalizeFriendlyRow apply this to a game with a given number
 * of sets to win, and friendlyScore sums only decided games. Locking by date or flag and the
 * lenient decoding of player-id lists are checked separately.
 */
package de.elronex.tt_tagebuch.schedule

import de.elronex.tt_tagebuch.app.ui.friendlyRowState
import de.elronex.tt_tagebuch.app.ui.friendlyScore
import de.elronex.tt_tagebuch.app.ui.isFriendlyMatchLocked
import de.elronex.tt_tagebuch.app.ui.normalizeFriendlyRow
import de.elronex.tt_tagebuch.app.ui.normalizeFriendlySet
import de.elronex.tt_tagebuch.shared.api.models.FriendlyResultRowDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import java.time.LocalDate
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Set parsing, game winners and match score of friendly results, locking, and the lenient player-id lists. */
class FriendlyRulesTest {
    /**
     * A game row with a fixed id and the given set entries.
     */
    private fun row(vararg sets: String) = FriendlyResultRowDto(id = "s-1", sets = sets.toList())

    @Test
    fun setsAreReadInLongAndShortForm() {
        assertEquals("11:7", normalizeFriendlySet(" 11:7 "))
        assertEquals("13:11", normalizeFriendlySet("13:11"))
        // Short form: a positive n is a home win, 11:n up to 9 and n+2:n from 10 on, so "12" gives
        // 14:12 and "-10" gives 10:12.
        assertEquals("11:7", normalizeFriendlySet("7"))
        assertEquals("7:11", normalizeFriendlySet("-7"))
        assertEquals("14:12", normalizeFriendlySet("12"))
        assertEquals("10:12", normalizeFriendlySet("-10"))
        // A blank entry is an unplayed set, not an error.
        assertEquals("", normalizeFriendlySet("  "))
        // Under 11 points or a lead of less than two is no finished set.
        assertNull(normalizeFriendlySet("11:10"))
        assertNull(normalizeFriendlySet("9:7"))
        assertNull(normalizeFriendlySet("11:7:3"))
        assertNull(normalizeFriendlySet("abc"))
    }

    @Test
    fun gameWinnerAndMatchScore() {
        // Three sets to win: the game is decided in the fourth set; later sets are cleared.
        assertEquals("home" to 3, friendlyRowState(row("5", "-9", "11:3", "8", "4"), 3))
        assertEquals("guest" to 2, friendlyRowState(row("-5", "-6", "-7"), 3))
        // At one set each the game is open, so both parts are null.
        assertEquals(null to null, friendlyRowState(row("5", "-5", ""), 3))
        assertEquals(listOf("11:5", "9:11", "11:3", "11:8", ""), normalizeFriendlyRow(row("5", "-9", "11:3", "8", "4"), 3)!!.sets)
        assertTrue(normalizeFriendlyRow(row("5", "5", "5"), 3)!!.completed)
        assertFalse(normalizeFriendlyRow(row("5", ""), 3)!!.completed)
        // A single invalid set makes the whole row null.
        assertNull(normalizeFriendlyRow(row("5", "11:10"), 3))
        // Only decided games count; an open game adds nothing.
        val rows = listOf(row("5", "5", "5"), row("-5", "-5", "-5"), row("3", "3", "3"), row("3", "3", ""))
        // With three to win, rows one to three are decided (home, guest, home) and the fourth is
        // open, giving 2:1; with two to win the fourth row's two sets decide it too, giving 3:1.
        assertEquals(2 to 1, friendlyScore(rows, 3))
        assertEquals(3 to 1, friendlyScore(rows, 2))
    }

    @Test
    fun friendliesLockAfterTheirDayOrWhenLocked() {
        // A friendly dated today is still open; one dated yesterday or flagged isLocked is locked,
        // and a non-friendly or null match is never locked.
        val friendly = ScheduleMatchDto(id = 1, isFriendly = true, date = LocalDate.now().toString())
        assertFalse(isFriendlyMatchLocked(friendly))
        assertTrue(isFriendlyMatchLocked(friendly.copy(date = LocalDate.now().minusDays(1).toString())))
        assertTrue(isFriendlyMatchLocked(friendly.copy(isLocked = true)))
        assertFalse(isFriendlyMatchLocked(friendly.copy(isFriendly = false, date = "2020-01-01")))
        assertFalse(isFriendlyMatchLocked(null))
    }

    @Test
    fun playerIdListsAreReadLeniently() {
        val json = Json { ignoreUnknownKeys = true }
        // Player ids are read from a number array, from numeric strings, from a string holding a
        // JSON array or comma-separated ids, and null becomes an empty list.
        fun ready(value: String) = json.decodeFromString(ScheduleMatchDto.serializer(), """{"id":1,"playersReady":$value}""").playersReady
        assertEquals(listOf(1, 2), ready("[1,2]"))
        assertEquals(listOf(3, 4), ready("""["3","4"]"""))
        assertEquals(listOf(5, 6), ready("\"[5,6]\""))
        assertEquals(listOf(7, 8), ready("\"7, 8\""))
        assertEquals(emptyList<Int>(), ready("null"))
    }
}
