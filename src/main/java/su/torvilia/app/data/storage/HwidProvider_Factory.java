/*
 * Dagger factory that builds a HwidProvider around an EncryptedStorage taken from its provider.
 * Each get() asks that provider again, so whether two HwidProviders share one storage depends on
 * how the provider is bound, not on this class.
 */
package su.torvilia.app.data.storage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HwidProvider_Factory implements Factory<HwidProvider> {
  private final Provider<EncryptedStorage> storageProvider;

  private HwidProvider_Factory(Provider<EncryptedStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public HwidProvider get() {
    return newInstance(storageProvider.get());
  }

  public static HwidProvider_Factory create(Provider<EncryptedStorage> storageProvider) {
    return new HwidProvider_Factory(storageProvider);
  }

  public static HwidProvider newInstance(EncryptedStorage storage) {
    return new HwidProvider(storage);
  }
}
