package de.elronex.tt_tagebuch.shared.i18n

// No file holds these tables yet (issue "Translation tables"); until then these languages show
// the callers' German fallbacks (see MobileStrings.get).
internal fun de_CH_delegate(): Map<String, String> = emptyMap()
internal fun de_extended_delegate(): Map<String, String> = emptyMap()
internal fun de_delegate(): Map<String, String> = emptyMap()
internal fun es_delegate(): Map<String, String> = emptyMap()
internal fun fil_delegate(): Map<String, String> = emptyMap()
internal fun fr_delegate(): Map<String, String> = emptyMap()
internal fun ja_delegate(): Map<String, String> = emptyMap()
internal fun pl_delegate(): Map<String, String> = emptyMap()
internal fun th_delegate(): Map<String, String> = emptyMap()
internal fun tl_delegate(): Map<String, String> = emptyMap()
internal fun zh_delegate(): Map<String, String> = emptyMap()
