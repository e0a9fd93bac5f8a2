/*
 * Builds SnackbarViewModel objects from one SnackbarNotifier provider: create stores the provider,
 * and each get call resolves it and passes the notifier to newInstance, which calls the
 * constructor.
 */
package su.torvilia.app.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.SnackbarNotifier;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SnackbarViewModel_Factory implements Factory<SnackbarViewModel> {
  private final Provider<SnackbarNotifier> notifierProvider;

  private SnackbarViewModel_Factory(Provider<SnackbarNotifier> notifierProvider) {
    this.notifierProvider = notifierProvider;
  }

  @Override
  public SnackbarViewModel get() {
    // Returns a new view model on every call; whether the notifier is shared depends on its
    // binding.
    return newInstance(notifierProvider.get());
  }

  public static SnackbarViewModel_Factory create(Provider<SnackbarNotifier> notifierProvider) {
    return new SnackbarViewModel_Factory(notifierProvider);
  }

  public static SnackbarViewModel newInstance(SnackbarNotifier notifier) {
    return new SnackbarViewModel(notifier);
  }
}
