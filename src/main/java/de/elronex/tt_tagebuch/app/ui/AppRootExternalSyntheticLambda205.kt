/*
 * Holds five MutableState references and acts as a one-argument callback that receives a List.
 * Invoke passes all five states, in constructor order, followed by the list to a DiaryDetailScreen
 * helper and returns its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda205` : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*>
    @JvmField
    val `f$1`: MutableState<*>
    @JvmField
    val `f$2`: MutableState<*>
    @JvmField
    val `f$3`: MutableState<*>
    @JvmField
    val `f$4`: MutableState<*>

    /**
     * Parameter order fixes field order, and invoke passes the fields by position, so swapping two
     * arguments here would wire the wrong state into the helper without any type error.
     */
    constructor(mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>, mutableState5: MutableState<*>) {
        this.`f$0` = mutableState
        this.`f$1` = mutableState2
        this.`f$2` = mutableState3
        this.`f$3` = mutableState4
        this.`f$4` = mutableState5
    }

    /**
     * The cast checks only that the argument is a List; its element types are not checked here.
     */
    override fun invoke(obj: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1528$lambda$1527`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, obj as List<*>)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>, mutableState5: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda205` {
            return `AppRootKt$$ExternalSyntheticLambda205`(mutableState, mutableState2, mutableState3, mutableState4, mutableState5)
        }
    }
}
