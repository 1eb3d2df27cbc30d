/*
 * Re-exports the API Club type in the models package.
 */
package de.elronex.tt_tagebuch.shared.models

typealias Club = de.elronex.tt_tagebuch.shared.api.models.Club
