/*
 * Names the API diary activity item DiaryActivity here.
 */
package de.elronex.tt_tagebuch.shared.models

typealias DiaryActivity = de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
