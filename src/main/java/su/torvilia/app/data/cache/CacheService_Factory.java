/*
 * Supplies a CacheService built over an EncryptedStorage obtained from a provider; get resolves
 * the storage and calls newInstance, which does only the constructor call.
 */
package su.torvilia.app.data.cache;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.data.storage.EncryptedStorage;

public final class CacheService_Factory implements Factory<CacheService> {
  private final Provider<EncryptedStorage> storageProvider;

  private CacheService_Factory(Provider<EncryptedStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public CacheService get() {
    // Each call returns a new CacheService; whether two of them share one storage depends on what
    // the provider returns.
    return newInstance(storageProvider.get());
  }

  public static CacheService_Factory create(Provider<EncryptedStorage> storageProvider) {
    return new CacheService_Factory(storageProvider);
  }

  public static CacheService newInstance(EncryptedStorage storage) {
    return new CacheService(storage);
  }
}
