package su.torvilia.app.data.imported

import kotlinx.serialization.Serializable

/** Provider imported by hand — subscription(s) pasted by the user. */
@Serializable
data class ImportedProviderEntry(
    // provider_id is host-based (imported:<host>) so subsequent pastes from same host merge into one provider
    val provider_id: String = "",
    val name: String = "",
    val keys: List<ImportedKey> = emptyList(),
)
