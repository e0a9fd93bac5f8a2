/*
 * Declares the provider operations: listing, adding, importing and deleting providers, then
 * subscriptions, nodes, devices and payments for each one. Most calls take a providerId, and
 * subscription-level calls also take a subscription string. getImportedProviders is the only call
 * that does not suspend.
 */
package su.torvilia.app.domain.repository

import su.torvilia.app.domain.model.ApiResult
import su.torvilia.app.domain.model.DevicesResult
import su.torvilia.app.domain.model.GetSubscriptionsResult
import su.torvilia.app.domain.model.ImportKeyResult
import su.torvilia.app.domain.model.NodeLoadsResult
import su.torvilia.app.domain.model.PaymentResult
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.ProvidersResult

interface ProviderRepository {
    suspend fun getProviders(forceRefresh: Boolean): ProvidersResult
    fun getImportedProviders(): List<Provider>
    suspend fun addProviderById(id: String): ApiResult
    suspend fun deleteProvider(providerId: String): ApiResult
    suspend fun importKey(link: String): ImportKeyResult
    suspend fun getSubscriptions(
        providerId: String,
        forceRefresh: Boolean
    ): GetSubscriptionsResult
    suspend fun getNodes(providerId: String): NodeLoadsResult
    suspend fun getDevices(providerId: String, subscription: String): DevicesResult
    suspend fun deleteDevice(providerId: String, subscription: String, hwid: String): ApiResult
    /**
     * The three purchase calls return PaymentResult, while the delete calls return ApiResult.
     */
    suspend fun buySubscription(providerId: String, tariffId: String, months: Int): PaymentResult
    /**
     * traffic is a Double, so it can be fractional, while the other purchase calls count whole
     * months as an Int.
     */
    suspend fun buyTraffic(providerId: String, subscription: String, tariffId: String, traffic: Double): PaymentResult
    suspend fun extendSubscription(providerId: String, subscription: String, tariffId: String, months: Int): PaymentResult
    suspend fun deleteSubscription(providerId: String, subscription: String): ApiResult
}
