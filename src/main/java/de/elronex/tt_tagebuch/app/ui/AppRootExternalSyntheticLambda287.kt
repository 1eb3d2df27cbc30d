/*
 * Pairs a Boolean with a Function0 and acts as a Boolean callback that forwards both, plus its
 * argument, to a DiaryDetailScreen helper.
 */
package de.elronex.tt_tagebuch.app.ui

class `AppRootKt$$ExternalSyntheticLambda287` : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: Boolean
    @JvmField
    val `f$1`: Function0<*>

    constructor(z: Boolean, function0: Function0<*>) {
        this.`f$0` = z
        this.`f$1` = function0
    }

    /**
     * A null or non-Boolean argument makes the cast throw; the captured Boolean is separate from
     * this one.
     */
    override fun invoke(obj: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1122$lambda$1121$lambda$1100$lambda$1099`(this.`f$0`, this.`f$1`, obj as Boolean)
    }

    companion object {
        @JvmStatic
        fun create(z: Boolean, function0: Function0<*>): `AppRootKt$$ExternalSyntheticLambda287` {
            return `AppRootKt$$ExternalSyntheticLambda287`(z, function0)
        }
    }
}
