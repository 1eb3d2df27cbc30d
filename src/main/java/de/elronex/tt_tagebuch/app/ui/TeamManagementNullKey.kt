/*
 * Defines a key function that ignores its argument and always returns null.
 */
package de.elronex.tt_tagebuch.app.ui

private val TeamManagementNullKey: (Any?) -> Nothing? = { null }
