package su.torvilia.app.data.posts

/** Парсит номер поста ("12345", "12345.67", "") в Int; 0 на пустом/битом вводе. */
internal fun postNumber(id: String): Int {
	val t = id.trim()
	// "12345.67" parses as a double and truncates to 12345; a non-positive, non-finite or
	// too-large value yields 0.
	return t.toIntOrNull()
		?: t.toDoubleOrNull()?.takeIf { it.isFinite() && it > 0 && it <= Int.MAX_VALUE }?.toInt()
		?: 0
}
