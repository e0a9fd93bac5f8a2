/*
 * Sends paid requests through one wrapper that checks the account, clears the store's last error,
 * and keeps a sync-status task open around the call. Subscription purchase takes the provider id
 * from the caller, while traffic purchase and extension read it from the current selection. Failed
 * results leave their message on the ConnectionStore.
 */
package su.torvilia.app.data.provider

import javax.inject.Inject

import su.torvilia.app.core.SyncStatus
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.domain.model.PaymentResult
import su.torvilia.app.domain.usecase.BuySubscriptionUseCase
import su.torvilia.app.domain.usecase.BuyTrafficUseCase
import su.torvilia.app.domain.usecase.ExtendSubscriptionUseCase
import su.torvilia.app.domain.usecase.RequireAccountUseCase
import su.torvilia.app.i18n.LocaleService

class CommerceCoordinator @Inject constructor(
    private val store: ConnectionStore,
    private val syncStatus: SyncStatus,
    private val locale: LocaleService,
    private val selection: ProviderSelection,
    private val buySubscriptionUseCase: BuySubscriptionUseCase,
    private val buyTrafficUseCase: BuyTrafficUseCase,
    private val extendSubscriptionUseCase: ExtendSubscriptionUseCase,
    private val requireAccountUseCase: RequireAccountUseCase,
) {

    suspend fun buySubscription(
        providerId: String,
        tariffId: String,
        months: Int,
    ): PaymentResult = runPayment("sync.buy_subscription") {
        buySubscriptionUseCase(providerId.trim(), tariffId.trim(), months)
    }

    suspend fun buyTraffic(
        source: String,
        tariffId: String,
        traffic: Double,
    ): PaymentResult {
        // With no selected provider the id becomes an empty string, which is passed to the use
        // case unchanged.
        val providerId = selection.selectedProvider()?.providerId.orEmpty()
        return runPayment("sync.buy_traffic") {
            buyTrafficUseCase(providerId, source.trim(), tariffId.trim(), traffic)
        }
    }

    suspend fun extendSubscription(
        source: String,
        tariffId: String,
        months: Int,
    ): PaymentResult {
        val providerId = selection.selectedProvider()?.providerId.orEmpty()
        return runPayment("sync.extend_subscription") {
            extendSubscriptionUseCase(
                providerId = providerId,
                subscription = source.trim(),
                tariffId = tariffId.trim(),
                months = months,
            )
        }
    }

    private suspend fun runPayment(
        syncKey: String,
        request: suspend () -> PaymentResult,
    ): PaymentResult {
        // When the account check fails, a default PaymentResult is returned without clearing the
        // error or starting a sync task.
        if (!requireAccountUseCase()) return PaymentResult()
        store.clearError()
        val task = syncStatus.start(syncKey)
        return try {
            request().also { result -> store.setErrorIfFailed(result, locale) }
        } finally {
            // Ending the task in finally keeps the sync status balanced even if the request
            // throws, while the error is set only for a returned result.
            syncStatus.end(task)
        }
    }
}
