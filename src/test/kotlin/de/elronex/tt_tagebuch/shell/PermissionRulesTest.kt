/*
 * Tests the read and write helpers on UserClubPermissions by decoding small JSON fixtures with
 * kotlinx.serialization and checking what each helper grants. An owner gets every right even when
 * the map denies it. Anyone else gets a right only where the map holds a boolean true under that
 * resource and action.
 */
package de.elronex.tt_tagebuch.shell

import de.elronex.tt_tagebuch.shared.api.models.UserClubPermissions
import de.elronex.tt_tagebuch.shared.api.models.canReadDiary
import de.elronex.tt_tagebuch.shared.api.models.canReadMembers
import de.elronex.tt_tagebuch.shared.api.models.canReadTournaments
import de.elronex.tt_tagebuch.shared.api.models.canWriteApprovals
import de.elronex.tt_tagebuch.shared.api.models.canWriteDiary
import de.elronex.tt_tagebuch.shared.api.models.canWriteTournaments
import kotlinx.serialization.json.Json
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The canRead.../canWrite... rules on UserClubPermissions that gate every tab's loading. */
class PermissionRulesTest {
    /**
     * Decodes through the generated serializer, so a fixture that does not fit the model throws
     * instead of yielding a permissions object.
     */
    private fun perms(json: String) = Json.decodeFromString(UserClubPermissions.serializer(), json)

    @Test
    fun ownerMayDoEverythingWhateverTheMap() {
        // The map explicitly denies reading the diary, so a true result can only come from the
        // isOwner flag.
        val owner = perms("""{"role":"member","isOwner":true,"permissions":{"diary":{"read":false}}}""")
        // The approvals and tournaments write checks are called as top-level functions, while the
        // diary checks are called as extensions.
        assertTrue(owner.canReadDiary() && owner.canWriteDiary() && canWriteApprovals(owner) && canWriteTournaments(owner))
    }

    @Test
    fun othersGetOnlyWhatTheMapGrantsPerResourceAndAction() {
        // The fixture mixes three shapes: a proper action map for diary, a string value under
        // tournaments.read, and a bare boolean in place of the members object.
        val p = perms("""{"role":"trainer","isOwner":false,"permissions":{"diary":{"read":true,"write":false},"tournaments":{"read":"yes"},"members":true}}""")
        assertTrue(p.canReadDiary())
        assertFalse(p.canWriteDiary())
        // Only a JSON boolean true counts; a string or a non-object resource grants nothing.
        assertFalse(p.canReadTournaments())
        // Checks the same tournaments rule through the function form.
        assertFalse(canReadTournaments(p))
        assertFalse(p.canReadMembers())
        // There is no permissions key and the user is not the owner, so the admin role alone does
        // not grant writing approvals.
        assertFalse(canWriteApprovals(perms("""{"role":"admin","isOwner":false}""")))
    }
}
