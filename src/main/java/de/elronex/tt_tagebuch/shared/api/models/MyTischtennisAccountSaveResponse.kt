package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/** The app never reads its fields. */
@Serializable
class MyTischtennisAccountSaveResponse
