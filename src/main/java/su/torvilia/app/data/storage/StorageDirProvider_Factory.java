/*
 * Dagger factory that builds a StorageDirProvider from an Android Context. StorageDirProvider is
 * an input to both MasterKeyProvider_Factory and EncryptedStorage_Factory, which puts this type at
 * the base of the storage chain.
 */
package su.torvilia.app.data.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StorageDirProvider_Factory implements Factory<StorageDirProvider> {
  private final Provider<Context> contextProvider;

  private StorageDirProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public StorageDirProvider get() {
    // This factory keeps no instance, so every call builds a new StorageDirProvider from the
    // Context the provider returns.
    return newInstance(contextProvider.get());
  }

  public static StorageDirProvider_Factory create(Provider<Context> contextProvider) {
    return new StorageDirProvider_Factory(contextProvider);
  }

  public static StorageDirProvider newInstance(Context context) {
    return new StorageDirProvider(context);
  }
}
