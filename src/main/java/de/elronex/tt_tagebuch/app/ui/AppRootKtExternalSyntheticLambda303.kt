/*
 * Captures the dependencies, five MutableState references, an Int and a DiaryDate as a no-argument
 * action. Invoke takes no input of its own: everything the named handler receives was fixed when
 * create ran. The order is dependencies, first and second state, number, date, then the last three
 * states.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate

class AppRootKtExternalSyntheticLambda303(
    @JvmField val dependencies: AppDependencies,
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val number: Int,
    @JvmField val date: DiaryDate,
    @JvmField val thirdState: MutableState<*>,
    @JvmField val fourthState: MutableState<*>,
    @JvmField val fifthState: MutableState<*>
) : Function0<Unit> {
    override fun invoke() {
        // The Int and the date are stored in fields at creation, so a new instance is needed
        // whenever either one changes. The states are shared references, so writes made to them
        // after creation are still visible through them.
        return DiaryDetailScreenLambda1561Lambda1560Lambda1148Lambda1147(this.dependencies, this.firstState, this.secondState, this.number, this.date, this.thirdState, this.fourthState, this.fifthState)
    }

    companion object {
        @JvmStatic
        fun create(
            dependencies: AppDependencies,
            firstState: MutableState<*>,
            secondState: MutableState<*>,
            number: Int,
            date: DiaryDate,
            thirdState: MutableState<*>,
            fourthState: MutableState<*>,
            fifthState: MutableState<*>
        ): AppRootKtExternalSyntheticLambda303 =
            AppRootKtExternalSyntheticLambda303(dependencies, firstState, secondState, number, date, thirdState, fourthState, fifthState)
    }
}
