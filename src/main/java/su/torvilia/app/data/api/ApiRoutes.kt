/*
 * Holds the client API as constants: endpoint paths, the action identifiers sent through the
 * single provider gateway path, and the list of base URLs. baseUrls is built once, on first access
 * to the object, so the system property must be set before then; when set, the list holds only
 * that one value.
 */
package su.torvilia.app.data.api

/** Пути клиентского API. */
object ApiRoutes {
    // Маршруты
    const val ping = "/ping"
    const val getVersion = "/version/android"
    const val sendCode = "/login/send-code"
    const val checkCode = "/login/check-code"
    const val providersGet = "/providers/get-by-user"

    /** Единый шлюз действий провайдера. */
    const val providerApi = "/provider/api"

    // Action-идентификаторы шлюза /provider/api
    const val PROVIDER_API_ADD_PROVIDER = "api_add_provider"
    /**
     * Action values carry no leading slash, unlike the paths above.
     */
    const val PROVIDER_API_DELETE_PROVIDER = "api_delete_provider"
    const val PROVIDER_API_GET_NODES = "api_get_nodes"
    const val PROVIDER_API_GET_SUBSCRIPTIONS = "api_get_subscriptions"
    const val PROVIDER_API_DELETE_SUBSCRIPTION = "api_delete_subscription"
    const val PROVIDER_API_GET_DEVICES = "api_get_devices"
    const val PROVIDER_API_DELETE_DEVICE = "api_delete_device"
    const val PROVIDER_API_BUY_SUBSCRIPTION = "api_buy_subscription"
    const val PROVIDER_API_EXTEND_SUBSCRIPTION = "api_extend_subscription"
    const val PROVIDER_API_BUY_TRAFFIC = "api_buy_traffic"

    /** Базовые адреса API: сначала домен, затем прямой IP. The setting xbit.api.base replaces them. */
    val baseUrls = System.getProperty("xbit.api.base")?.let { listOf(it) } ?: listOf(
        "https://api.example/api/client/v1",
        "https://203.0.113.10/api/client/v1",
    )
}
