/*
 * Adapts a captured Function2 into a java.util.Comparator. compare passes that function and both
 * items to an AppRootKt method and returns its Int. Sorting stays consistent only if that method
 * keeps the Comparator sign and transitivity rules.
 */
package de.elronex.tt_tagebuch.app.ui

import java.util.Comparator
import kotlin.jvm.functions.Function2

class `AppRootKt$$ExternalSyntheticLambda164`(
    @JvmField val `f$0`: Function2<*, *, *>?
) : Comparator<Any?> {

    override fun compare(o: Any?, o1: Any?): Int {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1371$lambda$1370`(this.`f$0`, o, o1)
    }

    companion object {
        @JvmStatic
        fun create(function: Function2<*, *, *>?): `AppRootKt$$ExternalSyntheticLambda164` {
            return `AppRootKt$$ExternalSyntheticLambda164`(function)
        }
    }
}
