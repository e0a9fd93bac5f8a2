package su.torvilia.app.ui.logs

/** Значение по умолчанию: null для любого элемента. */
internal object DefaultContentType : (Any?) -> Any? {
    /**
     * Every item maps to null, so this content type never tells items apart.
     */
    override fun invoke(item: Any?): Any? = null
}
