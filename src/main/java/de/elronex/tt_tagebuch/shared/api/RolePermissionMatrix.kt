/*
 * Decides whether a role may by default perform an action on a resource: admin passes everything,
 * and three other roles look it up in a fixed resource-to-actions table.
 */
package de.elronex.tt_tagebuch.shared.api

/**
 * What each role may do when a member has no explicit override (the "Standard" shown in the
 * permissions dialog). Admins may do everything.
 */
object RolePermissionMatrix {
    /**
     * Inner keys are resource names and values the allowed actions; a missing resource or action
     * means not allowed.
     */
    private val defaults: Map<String, Map<String, Set<String>>> = mapOf(
        "trainer" to mapOf(
            "diary" to setOf("read", "write"),
            "members" to setOf("read", "write"),
            "teams" to setOf("read"),
            "schedule" to setOf("read"),
            "tournaments" to setOf("read", "write"),
            "statistics" to setOf("read"),
        ),
        "team_manager" to mapOf(
            "diary" to setOf("read"),
            "members" to setOf("read"),
            "teams" to setOf("read", "write"),
            "schedule" to setOf("read", "write"),
            "tournaments" to setOf("read"),
            "statistics" to setOf("read"),
        ),
        "member" to mapOf(
            "diary" to setOf("read"),
            "members" to setOf("read"),
            "teams" to setOf("read"),
            "schedule" to setOf("read"),
            "tournaments" to setOf("read"),
            "statistics" to setOf("read"),
        ),
    )

    /**
     * Role is compared without case, resource and action exactly: ("Trainer", "members", "write")
     * gives true, ("member", "diary", "write") gives false, an unknown role gives false, and
     * "ADMIN" gives true for anything.
     */
    fun defaultAction(role: String, resource: String, action: String): Boolean =
        role.equals("admin", ignoreCase = true) ||
            defaults[role.lowercase()]?.get(resource)?.contains(action) == true
}
