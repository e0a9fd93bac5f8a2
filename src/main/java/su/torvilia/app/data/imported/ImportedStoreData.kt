/*
 * Serializable holder for imported providers; if the providers field is absent, it decodes to an
 * empty list.
 */
package su.torvilia.app.data.imported

import kotlinx.serialization.Serializable

@Serializable
data class ImportedStoreData(
    val providers: List<ImportedProviderEntry> = emptyList(),
)
