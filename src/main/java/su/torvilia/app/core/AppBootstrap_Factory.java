/*
 * Builds AppBootstrap objects for Dagger from sixteen providers, two of which supply the
 * AutoUpdater and DeepLinkCoordinator types that have their own factories in this package set.
 * create only stores the providers and reads none of them. Each get() resolves every provider once
 * and hands the sixteen values to newInstance, which calls the AppBootstrap constructor. The
 * stored providers are the only state kept between calls.
 */
package su.torvilia.app.core;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import su.torvilia.app.core.deeplink.DeepLinkCoordinator;
import su.torvilia.app.data.api.ProbeService;
import su.torvilia.app.data.cache.CacheService;
import su.torvilia.app.data.connection.ConnectionBootstrap;
import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.data.posts.PostsCoordinator;
import su.torvilia.app.data.provider.ProviderListCoordinator;
import su.torvilia.app.data.session.SessionManager;
import su.torvilia.app.data.update.AppUpdateManager;
import su.torvilia.app.data.vpn.VpnController;
import su.torvilia.app.domain.repository.AppInfoRepository;
import su.torvilia.app.domain.repository.SettingsRepository;

/**
 * Keeps no cached AppBootstrap, so each get() returns a newly constructed one. Any reuse of a
 * single instance would have to come from whoever holds this factory.
 */
public final class AppBootstrap_Factory implements Factory<AppBootstrap> {
  /**
   * Each field holds a provider rather than a value, and none is read before get(), so creating
   * the factory constructs none of the dependencies.
   */
  private final Provider<ProbeService> probeProvider;

  private final Provider<AppInfoRepository> appInfoRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<CacheService> cacheProvider;

  private final Provider<ConnectionStore> connectionStoreProvider;

  private final Provider<ConnectionBootstrap> connectionBootstrapProvider;

  private final Provider<ProviderListCoordinator> providerListProvider;

  private final Provider<PostsCoordinator> postsProvider;

  private final Provider<AutoUpdater> autoUpdaterProvider;

  private final Provider<DeepLinkCoordinator> deepLinkCoordinatorProvider;

  private final Provider<VpnController> vpnControllerProvider;

  private final Provider<AppEventBus> eventBusProvider;

  private final Provider<AppUpdateManager> appUpdateManagerProvider;

  private final Provider<AppLogger> loggerProvider;

  /**
   * The scope is passed straight through to AppBootstrap, and this factory never launches work on
   * it.
   */
  private final Provider<CoroutineScope> scopeProvider;

  /**
   * Private, so instances come only through create; it stores the sixteen providers in the order
   * received.
   */
  private AppBootstrap_Factory(Provider<ProbeService> probeProvider,
      Provider<AppInfoRepository> appInfoRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<CacheService> cacheProvider,
      Provider<ConnectionStore> connectionStoreProvider,
      Provider<ConnectionBootstrap> connectionBootstrapProvider,
      Provider<ProviderListCoordinator> providerListProvider,
      Provider<PostsCoordinator> postsProvider, Provider<AutoUpdater> autoUpdaterProvider,
      Provider<DeepLinkCoordinator> deepLinkCoordinatorProvider,
      Provider<VpnController> vpnControllerProvider, Provider<AppEventBus> eventBusProvider,
      Provider<AppUpdateManager> appUpdateManagerProvider, Provider<AppLogger> loggerProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.probeProvider = probeProvider;
    this.appInfoRepositoryProvider = appInfoRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.cacheProvider = cacheProvider;
    this.connectionStoreProvider = connectionStoreProvider;
    this.connectionBootstrapProvider = connectionBootstrapProvider;
    this.providerListProvider = providerListProvider;
    this.postsProvider = postsProvider;
    this.autoUpdaterProvider = autoUpdaterProvider;
    this.deepLinkCoordinatorProvider = deepLinkCoordinatorProvider;
    this.vpnControllerProvider = vpnControllerProvider;
    this.eventBusProvider = eventBusProvider;
    this.appUpdateManagerProvider = appUpdateManagerProvider;
    this.loggerProvider = loggerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public AppBootstrap get() {
    // Java evaluates arguments left to right, so providers resolve in the listed order,
    // probeProvider first and scopeProvider last. If one throws, the later ones are never asked
    // and no AppBootstrap is built. Whether each dependency is fresh or shared is decided by its
    // provider, not here.
    return newInstance(probeProvider.get(), appInfoRepositoryProvider.get(), settingsRepositoryProvider.get(), sessionManagerProvider.get(), cacheProvider.get(), connectionStoreProvider.get(), connectionBootstrapProvider.get(), providerListProvider.get(), postsProvider.get(), autoUpdaterProvider.get(), deepLinkCoordinatorProvider.get(), vpnControllerProvider.get(), eventBusProvider.get(), appUpdateManagerProvider.get(), loggerProvider.get(), scopeProvider.get());
  }

  /**
   * Adding or removing a dependency means changing the fields, constructor, create, get and
   * newInstance together, with the same parameter order in each.
   */
  public static AppBootstrap_Factory create(Provider<ProbeService> probeProvider,
      Provider<AppInfoRepository> appInfoRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<CacheService> cacheProvider,
      Provider<ConnectionStore> connectionStoreProvider,
      Provider<ConnectionBootstrap> connectionBootstrapProvider,
      Provider<ProviderListCoordinator> providerListProvider,
      Provider<PostsCoordinator> postsProvider, Provider<AutoUpdater> autoUpdaterProvider,
      Provider<DeepLinkCoordinator> deepLinkCoordinatorProvider,
      Provider<VpnController> vpnControllerProvider, Provider<AppEventBus> eventBusProvider,
      Provider<AppUpdateManager> appUpdateManagerProvider, Provider<AppLogger> loggerProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppBootstrap_Factory(probeProvider, appInfoRepositoryProvider, settingsRepositoryProvider, sessionManagerProvider, cacheProvider, connectionStoreProvider, connectionBootstrapProvider, providerListProvider, postsProvider, autoUpdaterProvider, deepLinkCoordinatorProvider, vpnControllerProvider, eventBusProvider, appUpdateManagerProvider, loggerProvider, scopeProvider);
  }

  /**
   * Builds from objects that are already resolved and skips the providers. get() routes through
   * here, so both paths construct AppBootstrap the same way.
   */
  public static AppBootstrap newInstance(ProbeService probe, AppInfoRepository appInfoRepository,
      SettingsRepository settingsRepository, SessionManager sessionManager, CacheService cache,
      ConnectionStore connectionStore, ConnectionBootstrap connectionBootstrap,
      ProviderListCoordinator providerList, PostsCoordinator posts, AutoUpdater autoUpdater,
      DeepLinkCoordinator deepLinkCoordinator, VpnController vpnController,
      AppEventBus eventBus, AppUpdateManager appUpdateManager, AppLogger logger,
      CoroutineScope scope) {
    return new AppBootstrap(probe, appInfoRepository, settingsRepository, sessionManager, cache, connectionStore, connectionBootstrap, providerList, posts, autoUpdater, deepLinkCoordinator, vpnController, eventBus, appUpdateManager, logger, scope);
  }
}
