/*
 * Dagger factory that builds an EncryptedStorage from a StorageDirProvider and a
 * MasterKeyProvider. The private constructor only stores the two providers, so neither is read
 * until get() runs, and create() is the way callers obtain a factory.
 */
package su.torvilia.app.data.storage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EncryptedStorage_Factory implements Factory<EncryptedStorage> {
  private final Provider<StorageDirProvider> storageDirProvider;

  private final Provider<MasterKeyProvider> masterKeyProvider;

  private EncryptedStorage_Factory(Provider<StorageDirProvider> storageDirProvider,
      Provider<MasterKeyProvider> masterKeyProvider) {
    this.storageDirProvider = storageDirProvider;
    this.masterKeyProvider = masterKeyProvider;
  }

  @Override
  public EncryptedStorage get() {
    // Reads the directory provider first and the key provider second, in constructor order, and
    // returns a new EncryptedStorage on every call.
    return newInstance(storageDirProvider.get(), masterKeyProvider.get());
  }

  public static EncryptedStorage_Factory create(
      Provider<StorageDirProvider> storageDirProvider,
      Provider<MasterKeyProvider> masterKeyProvider) {
    return new EncryptedStorage_Factory(storageDirProvider, masterKeyProvider);
  }

  public static EncryptedStorage newInstance(StorageDirProvider storageDirProvider,
      MasterKeyProvider masterKeyProvider) {
    return new EncryptedStorage(storageDirProvider, masterKeyProvider);
  }
}
