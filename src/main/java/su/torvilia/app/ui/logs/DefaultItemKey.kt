package su.torvilia.app.ui.logs

/** Значение по умолчанию: null для любого элемента. */
internal object DefaultItemKey : (Any?) -> Any? {
    /**
     * Every item maps to null, so this key never tells items apart.
     */
    override fun invoke(item: Any?): Any? = null
}
