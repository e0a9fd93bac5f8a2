/*
 * Maps imported provider entries one-to-one, in their original order, into domain Provider objects
 * flagged as imported.
 */
package su.torvilia.app.data.imported

import kotlinx.serialization.json.JsonPrimitive
import su.torvilia.app.data.api.jsonObjectOf
import su.torvilia.app.domain.model.Provider

object ImportedProviderMapper {
    fun list(entries: List<ImportedProviderEntry>): List<Provider> = entries.map(::fromEntry)

    /**
     * The raw JSON holds only the provider_id and name keys, rebuilt from the entry's own fields.
     */
    fun fromEntry(entry: ImportedProviderEntry): Provider = Provider(
        providerId = entry.provider_id,
        name = entry.name,
        imported = true,
        raw = jsonObjectOf(
            "provider_id" to JsonPrimitive(entry.provider_id),
            "name" to JsonPrimitive(entry.name),
        ),
    )
}
