package de.elronex.tt_tagebuch.shared.i18n

// de-extended has no table of its own: nothing in the code says how it differs from de, so its
// delegate stays empty and MobileStrings.get falls back to the base language's table (de).
internal fun de_extended_delegate(): Map<String, String> = emptyMap()

// Filipino is the standard form of Tagalog, so "tl" reads the Filipino table.
internal fun tl_delegate(): Map<String, String> = fil_delegate()
