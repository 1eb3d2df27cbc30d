/*
 * Lists the destinations of the members screen stack: browsing, a member's detail or edit view,
 * the group photo, its portrait crop, and the transfer run.
 */
package de.elronex.tt_tagebuch.app.ui

internal sealed class MembersStackRoute {
    object Browse : MembersStackRoute()

    data class Detail(
        val memberId: Int
    ) : MembersStackRoute()

    data class Edit(
        val memberId: Int?
    ) : MembersStackRoute()

    object GroupPhoto : MembersStackRoute()

    data class GroupPhotoPortraitCrop(
        val returnToGroupPhotoManage: Boolean = false
    ) : MembersStackRoute()

    object TransferRun : MembersStackRoute()
}
