/*
 * Creates SyncViewModel objects from a single SyncStatus provider: create stores it, and each get
 * resolves the status and hands it to newInstance, which calls the constructor.
 */
package su.torvilia.app.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.SyncStatus;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SyncViewModel_Factory implements Factory<SyncViewModel> {
  private final Provider<SyncStatus> syncStatusProvider;

  private SyncViewModel_Factory(Provider<SyncStatus> syncStatusProvider) {
    this.syncStatusProvider = syncStatusProvider;
  }

  @Override
  public SyncViewModel get() {
    // Each call returns a new view model; the status object comes from the provider's own binding.
    return newInstance(syncStatusProvider.get());
  }

  public static SyncViewModel_Factory create(Provider<SyncStatus> syncStatusProvider) {
    return new SyncViewModel_Factory(syncStatusProvider);
  }

  public static SyncViewModel newInstance(SyncStatus syncStatus) {
    return new SyncViewModel(syncStatus);
  }
}
