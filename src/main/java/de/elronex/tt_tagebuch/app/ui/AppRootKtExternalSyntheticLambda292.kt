/*
 * Bundles the dependencies, a diary date, a member and four MutableState references into a
 * column-content function for Compose. Nothing runs at construction. Each invoke forwards the
 * seven captured values in declaration order, followed by the ColumnScope, Composer and changed
 * bitmask, to the named DiaryDetailScreen builder.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.Member

class AppRootKtExternalSyntheticLambda292(
    @JvmField val dependencies: AppDependencies,
    @JvmField val date: DiaryDate,
    @JvmField val member: Member,
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val thirdState: MutableState<*>,
    @JvmField val fourthState: MutableState<*>
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * The argument order must match the target's parameter list. All four states share the type
     * MutableState<*>, so swapping any two still compiles but puts the wrong state in each slot.
     */
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        return DiaryDetailScreenLambda1561Lambda1560Lambda1122Lambda1121Lambda1120Lambda1119Lambda1118(this.dependencies, this.date, this.member, this.firstState, this.secondState, this.thirdState, this.fourthState, scope, composer, changed)
    }

    companion object {
        @JvmStatic
        fun create(
            dependencies: AppDependencies,
            date: DiaryDate,
            member: Member,
            firstState: MutableState<*>,
            secondState: MutableState<*>,
            thirdState: MutableState<*>,
            fourthState: MutableState<*>
        ): AppRootKtExternalSyntheticLambda292 =
            AppRootKtExternalSyntheticLambda292(dependencies, date, member, firstState, secondState, thirdState, fourthState)
    }
}
