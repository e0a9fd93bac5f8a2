/*
 * Assembles SubscriptionCoordinator objects for Dagger from ten providers: shared services, the
 * provider selection, three use cases and a NodeLoadCoordinator. create only stores the providers.
 * get() resolves all ten in constructor-parameter order and forwards them through newInstance.
 * NodeLoadCoordinator needs its own scope, store, session manager and use case, so building a
 * subscription coordinator can pull in that whole chain if the node-load provider constructs one.
 */
package su.torvilia.app.data.provider;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.SyncStatus;
import su.torvilia.app.data.cache.CacheService;
import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.data.vpn.VpnController;
import su.torvilia.app.domain.usecase.DeleteSubscriptionUseCase;
import su.torvilia.app.domain.usecase.GetImportedProvidersUseCase;
import su.torvilia.app.domain.usecase.GetSubscriptionsUseCase;
import su.torvilia.app.i18n.LocaleService;

public final class SubscriptionCoordinator_Factory implements Factory<SubscriptionCoordinator> {
  /**
   * The ConnectionStore type is required by every coordinator built by these factories and by
   * ProviderSelection; whether they all see one store depends on the providers passed in.
   */
  private final Provider<ConnectionStore> storeProvider;

  private final Provider<SyncStatus> syncStatusProvider;

  private final Provider<LocaleService> localeProvider;

  private final Provider<ProviderSelection> selectionProvider;

  private final Provider<VpnController> vpnControllerProvider;

  /**
   * Among these factories, CacheService is a dependency only of this coordinator.
   */
  private final Provider<CacheService> cacheProvider;

  private final Provider<GetImportedProvidersUseCase> getImportedProvidersUseCaseProvider;

  private final Provider<GetSubscriptionsUseCase> getSubscriptionsUseCaseProvider;

  private final Provider<DeleteSubscriptionUseCase> deleteSubscriptionUseCaseProvider;

  /**
   * NodeLoadCoordinator goes last in the parameter list; if NodeLoadCoordinator_Factory sits
   * behind this provider, each get() here also builds a new node-load coordinator.
   */
  private final Provider<NodeLoadCoordinator> nodeLoadsProvider;

  /**
   * Private constructor; create is the public entry point and takes the same ten providers in the
   * same order.
   */
  private SubscriptionCoordinator_Factory(Provider<ConnectionStore> storeProvider,
      Provider<SyncStatus> syncStatusProvider, Provider<LocaleService> localeProvider,
      Provider<ProviderSelection> selectionProvider, Provider<VpnController> vpnControllerProvider,
      Provider<CacheService> cacheProvider,
      Provider<GetImportedProvidersUseCase> getImportedProvidersUseCaseProvider,
      Provider<GetSubscriptionsUseCase> getSubscriptionsUseCaseProvider,
      Provider<DeleteSubscriptionUseCase> deleteSubscriptionUseCaseProvider,
      Provider<NodeLoadCoordinator> nodeLoadsProvider) {
    this.storeProvider = storeProvider;
    this.syncStatusProvider = syncStatusProvider;
    this.localeProvider = localeProvider;
    this.selectionProvider = selectionProvider;
    this.vpnControllerProvider = vpnControllerProvider;
    this.cacheProvider = cacheProvider;
    this.getImportedProvidersUseCaseProvider = getImportedProvidersUseCaseProvider;
    this.getSubscriptionsUseCaseProvider = getSubscriptionsUseCaseProvider;
    this.deleteSubscriptionUseCaseProvider = deleteSubscriptionUseCaseProvider;
    this.nodeLoadsProvider = nodeLoadsProvider;
  }

  @Override
  public SubscriptionCoordinator get() {
    // Resolution order is store, sync status, locale, selection, VPN controller, cache, the three
    // use cases, then node loads. A provider that throws stops the ones after it, and no
    // coordinator is created.
    return newInstance(storeProvider.get(), syncStatusProvider.get(), localeProvider.get(), selectionProvider.get(), vpnControllerProvider.get(), cacheProvider.get(), getImportedProvidersUseCaseProvider.get(), getSubscriptionsUseCaseProvider.get(), deleteSubscriptionUseCaseProvider.get(), nodeLoadsProvider.get());
  }

  public static SubscriptionCoordinator_Factory create(Provider<ConnectionStore> storeProvider,
      Provider<SyncStatus> syncStatusProvider, Provider<LocaleService> localeProvider,
      Provider<ProviderSelection> selectionProvider, Provider<VpnController> vpnControllerProvider,
      Provider<CacheService> cacheProvider,
      Provider<GetImportedProvidersUseCase> getImportedProvidersUseCaseProvider,
      Provider<GetSubscriptionsUseCase> getSubscriptionsUseCaseProvider,
      Provider<DeleteSubscriptionUseCase> deleteSubscriptionUseCaseProvider,
      Provider<NodeLoadCoordinator> nodeLoadsProvider) {
    return new SubscriptionCoordinator_Factory(storeProvider, syncStatusProvider, localeProvider, selectionProvider, vpnControllerProvider, cacheProvider, getImportedProvidersUseCaseProvider, getSubscriptionsUseCaseProvider, deleteSubscriptionUseCaseProvider, nodeLoadsProvider);
  }

  /**
   * Lets callers build a coordinator from ready objects; all ten parameters have distinct types,
   * so the compiler rejects a misordered call.
   */
  public static SubscriptionCoordinator newInstance(ConnectionStore store, SyncStatus syncStatus,
      LocaleService localeService, ProviderSelection selection, VpnController vpnController,
      CacheService cache, GetImportedProvidersUseCase getImportedProvidersUseCase,
      GetSubscriptionsUseCase getSubscriptionsUseCase,
      DeleteSubscriptionUseCase deleteSubscriptionUseCase, NodeLoadCoordinator nodeLoads) {
    return new SubscriptionCoordinator(store, syncStatus, localeService, selection, vpnController, cache, getImportedProvidersUseCase, getSubscriptionsUseCase, deleteSubscriptionUseCase, nodeLoads);
  }
}
