/*
 * Captures one Member and acts as a composable slot of the Composer-and-changed shape. Invoke
 * forwards the member, composer and bitmask to the named builder, so the member is the one fixed
 * at create time.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import de.elronex.tt_tagebuch.shared.api.models.Member

class AppRootKtExternalSyntheticLambda308(
    @JvmField val member: Member
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1195Lambda1155(this.member, composer, changed)
    }

    companion object {
        @JvmStatic
        fun create(member: Member): AppRootKtExternalSyntheticLambda308 = AppRootKtExternalSyntheticLambda308(member)
    }
}
