/*
 * Dagger factory that builds a MasterKeyProvider from a StorageDirProvider; MasterKeyProvider is
 * also one of the two inputs EncryptedStorage_Factory expects.
 */
package su.torvilia.app.data.storage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MasterKeyProvider_Factory implements Factory<MasterKeyProvider> {
  private final Provider<StorageDirProvider> storageDirProvider;

  private MasterKeyProvider_Factory(Provider<StorageDirProvider> storageDirProvider) {
    this.storageDirProvider = storageDirProvider;
  }

  @Override
  public MasterKeyProvider get() {
    // The directory provider is consulted only here, at get() time, not when create() stores it,
    // and a new MasterKeyProvider is returned each call.
    return newInstance(storageDirProvider.get());
  }

  public static MasterKeyProvider_Factory create(Provider<StorageDirProvider> storageDirProvider) {
    return new MasterKeyProvider_Factory(storageDirProvider);
  }

  public static MasterKeyProvider newInstance(StorageDirProvider storageDirProvider) {
    return new MasterKeyProvider(storageDirProvider);
  }
}
