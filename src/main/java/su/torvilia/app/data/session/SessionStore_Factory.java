/*
 * Builds SessionStore for Dagger from an EncryptedStorage provider: get pulls the storage once per
 * call and newInstance wraps it in a new store, so the factory keeps no instance between calls.
 */
package su.torvilia.app.data.session;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.data.storage.EncryptedStorage;

public final class SessionStore_Factory implements Factory<SessionStore> {
  private final Provider<EncryptedStorage> storageProvider;

  private SessionStore_Factory(Provider<EncryptedStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public SessionStore get() {
    return newInstance(storageProvider.get());
  }

  public static SessionStore_Factory create(Provider<EncryptedStorage> storageProvider) {
    return new SessionStore_Factory(storageProvider);
  }

  public static SessionStore newInstance(EncryptedStorage storage) {
    return new SessionStore(storage);
  }
}
