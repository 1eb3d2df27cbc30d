package de.elronex.tt_tagebuch.shared.state

/** Which club tournaments the list shows: internal, open to externals, or mini championships. */
enum class ClubTournamentDisplayFilter { Internal, External, Mini }
