package su.torvilia.app.ui.settings

/** Server entry (index + name) for direct routing. */
data class DirectRoutingServer(val index: Int, val name: String)
