/*
 * Lets Dagger construct SettingsRepositoryImpl from a settings store, a routing store and an app
 * routing store. get asks each provider for its store and passes the three to newInstance, which
 * calls the constructor directly. Every get therefore yields a new repository, while the stores
 * are shared only as far as their providers make them.
 */
package su.torvilia.app.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.data.settings.AppRoutingStore;
import su.torvilia.app.data.settings.RoutingStore;
import su.torvilia.app.data.settings.SettingsStore;

public final class SettingsRepositoryImpl_Factory implements Factory<SettingsRepositoryImpl> {
  private final Provider<SettingsStore> storeProvider;

  private final Provider<RoutingStore> routingStoreProvider;

  private final Provider<AppRoutingStore> appRoutingStoreProvider;

  private SettingsRepositoryImpl_Factory(Provider<SettingsStore> storeProvider,
      Provider<RoutingStore> routingStoreProvider,
      Provider<AppRoutingStore> appRoutingStoreProvider) {
    this.storeProvider = storeProvider;
    this.routingStoreProvider = routingStoreProvider;
    this.appRoutingStoreProvider = appRoutingStoreProvider;
  }

  @Override
  public SettingsRepositoryImpl get() {
    // The providers are queried in the order settings, routing, app routing, which matches the
    // constructor's parameter order.
    return newInstance(storeProvider.get(), routingStoreProvider.get(), appRoutingStoreProvider.get());
  }

  public static SettingsRepositoryImpl_Factory create(Provider<SettingsStore> storeProvider,
      Provider<RoutingStore> routingStoreProvider,
      Provider<AppRoutingStore> appRoutingStoreProvider) {
    return new SettingsRepositoryImpl_Factory(storeProvider, routingStoreProvider, appRoutingStoreProvider);
  }

  public static SettingsRepositoryImpl newInstance(SettingsStore store, RoutingStore routingStore,
      AppRoutingStore appRoutingStore) {
    return new SettingsRepositoryImpl(store, routingStore, appRoutingStore);
  }
}
