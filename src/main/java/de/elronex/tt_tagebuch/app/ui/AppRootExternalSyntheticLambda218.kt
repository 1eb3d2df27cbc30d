/*
 * Captures a String and a Map and exposes a (Composer, Int) function that passes both, followed by
 * its own two arguments, to a DiaryDetailScreen helper.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer

class `AppRootKt$$ExternalSyntheticLambda218` : Function2<Any?, Any?, Any?> {
    @JvmField
    val `f$0`: String
    @JvmField
    val `f$1`: Map<*, *>

    constructor(str: String, map: Map<*, *>) {
        this.`f$0` = str
        this.`f$1` = map
    }

    /**
     * A wrong argument type in either position makes a cast throw.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1559$lambda$1555`(this.`f$0`, this.`f$1`, obj as Composer, obj2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(str: String, map: Map<*, *>): `AppRootKt$$ExternalSyntheticLambda218` {
            return `AppRootKt$$ExternalSyntheticLambda218`(str, map)
        }
    }
}
