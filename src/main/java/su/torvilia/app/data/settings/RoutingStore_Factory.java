/*
 * Produces RoutingStore instances for Dagger: on every get it takes the EncryptedStorage from the
 * stored provider and hands it to newInstance, which calls the constructor directly and keeps no
 * reference to the result.
 */
package su.torvilia.app.data.settings;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.data.storage.EncryptedStorage;

public final class RoutingStore_Factory implements Factory<RoutingStore> {
  private final Provider<EncryptedStorage> storageProvider;

  private RoutingStore_Factory(Provider<EncryptedStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public RoutingStore get() {
    return newInstance(storageProvider.get());
  }

  public static RoutingStore_Factory create(Provider<EncryptedStorage> storageProvider) {
    return new RoutingStore_Factory(storageProvider);
  }

  public static RoutingStore newInstance(EncryptedStorage storage) {
    return new RoutingStore(storage);
  }
}
