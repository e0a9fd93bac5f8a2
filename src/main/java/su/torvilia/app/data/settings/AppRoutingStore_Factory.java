/*
 * Gives Dagger a way to build AppRoutingStore on top of EncryptedStorage. Each get fetches the
 * storage from its provider and passes it to newInstance, which constructs a new store; nothing is
 * cached here.
 */
package su.torvilia.app.data.settings;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.data.storage.EncryptedStorage;

public final class AppRoutingStore_Factory implements Factory<AppRoutingStore> {
  private final Provider<EncryptedStorage> storageProvider;

  private AppRoutingStore_Factory(Provider<EncryptedStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public AppRoutingStore get() {
    return newInstance(storageProvider.get());
  }

  public static AppRoutingStore_Factory create(Provider<EncryptedStorage> storageProvider) {
    return new AppRoutingStore_Factory(storageProvider);
  }

  public static AppRoutingStore newInstance(EncryptedStorage storage) {
    return new AppRoutingStore(storage);
  }
}
