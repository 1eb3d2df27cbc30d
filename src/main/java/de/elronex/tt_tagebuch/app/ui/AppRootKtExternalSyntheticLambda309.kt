/*
 * Packs fourteen values into a Composer-and-changed function: a ScrollState, eight MutableState
 * references, a flag, the dependencies, an Int, a DiaryDate and a Member. Invoke adds the composer
 * and bitmask after them and forwards all sixteen arguments to the named DiaryDetailScreen
 * builder; nothing is computed here.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.Member

/**
 * The flag, dependencies, number, date and member sit between the third and fourth states, so the
 * field order does not follow the state numbering. Create takes its parameters in this same
 * interleaved order.
 */
class AppRootKtExternalSyntheticLambda309(
    @JvmField val scrollState: ScrollState,
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val thirdState: MutableState<*>,
    @JvmField val flag: Boolean,
    @JvmField val dependencies: AppDependencies,
    @JvmField val number: Int,
    @JvmField val date: DiaryDate,
    @JvmField val member: Member,
    @JvmField val fourthState: MutableState<*>,
    @JvmField val fifthState: MutableState<*>,
    @JvmField val sixthState: MutableState<*>,
    @JvmField val seventhState: MutableState<*>,
    @JvmField val eighthState: MutableState<*>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Every argument is positional. The eight states all have the type MutableState<*>, so
        // they can be swapped without a compile error, and the constructor, create and this call
        // must keep the same order.
        return DiaryDetailScreenLambda1561Lambda1560Lambda1195Lambda1191(this.scrollState, this.firstState, this.secondState, this.thirdState, this.flag, this.dependencies, this.number, this.date, this.member, this.fourthState, this.fifthState, this.sixthState, this.seventhState, this.eighthState, composer, changed)
    }

    companion object {
        @JvmStatic
        fun create(
            scrollState: ScrollState,
            firstState: MutableState<*>,
            secondState: MutableState<*>,
            thirdState: MutableState<*>,
            flag: Boolean,
            dependencies: AppDependencies,
            number: Int,
            date: DiaryDate,
            member: Member,
            fourthState: MutableState<*>,
            fifthState: MutableState<*>,
            sixthState: MutableState<*>,
            seventhState: MutableState<*>,
            eighthState: MutableState<*>
        ): AppRootKtExternalSyntheticLambda309 =
            AppRootKtExternalSyntheticLambda309(
                scrollState, firstState, secondState, thirdState, flag, dependencies, number, date,
                member, fourthState, fifthState, sixthState, seventhState, eighthState
            )
    }
}
