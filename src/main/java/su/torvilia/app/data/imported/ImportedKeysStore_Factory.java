/*
 * Builds ImportedKeysStore objects for Dagger: create wraps a provider of EncryptedStorage, and
 * each get() takes a storage from it and passes it to newInstance, which calls the constructor
 * directly.
 */
package su.torvilia.app.data.imported;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.data.storage.EncryptedStorage;

public final class ImportedKeysStore_Factory implements Factory<ImportedKeysStore> {
  private final Provider<EncryptedStorage> storageProvider;

  private ImportedKeysStore_Factory(Provider<EncryptedStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public ImportedKeysStore get() {
    // The storage is requested only here, when get() runs, and not when the factory is created.
    return newInstance(storageProvider.get());
  }

  public static ImportedKeysStore_Factory create(Provider<EncryptedStorage> storageProvider) {
    return new ImportedKeysStore_Factory(storageProvider);
  }

  public static ImportedKeysStore newInstance(EncryptedStorage storage) {
    return new ImportedKeysStore(storage);
  }
}
