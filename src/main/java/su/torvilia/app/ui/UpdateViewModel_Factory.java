/*
 * Builds UpdateViewModel objects from five providers: an event bus, an update-check use case, an
 * update manager, a locale service and a snackbar notifier. create stores them through the private
 * constructor, get resolves each one and passes the results to newInstance, and newInstance calls
 * the constructor.
 */
package su.torvilia.app.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.AppEventBus;
import su.torvilia.app.core.SnackbarNotifier;
import su.torvilia.app.data.update.AppUpdateManager;
import su.torvilia.app.domain.usecase.CheckUpdateUseCase;
import su.torvilia.app.i18n.LocaleService;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<AppEventBus> eventBusProvider;

  private final Provider<CheckUpdateUseCase> checkUpdateUseCaseProvider;

  private final Provider<AppUpdateManager> appUpdateManagerProvider;

  private final Provider<LocaleService> localeProvider;

  private final Provider<SnackbarNotifier> snackbarNotifierProvider;

  private UpdateViewModel_Factory(Provider<AppEventBus> eventBusProvider,
      Provider<CheckUpdateUseCase> checkUpdateUseCaseProvider,
      Provider<AppUpdateManager> appUpdateManagerProvider, Provider<LocaleService> localeProvider,
      Provider<SnackbarNotifier> snackbarNotifierProvider) {
    this.eventBusProvider = eventBusProvider;
    this.checkUpdateUseCaseProvider = checkUpdateUseCaseProvider;
    this.appUpdateManagerProvider = appUpdateManagerProvider;
    this.localeProvider = localeProvider;
    this.snackbarNotifierProvider = snackbarNotifierProvider;
  }

  @Override
  public UpdateViewModel get() {
    // The arguments are resolved left to right in constructor order, event bus first. A provider
    // that throws aborts the call, and each successful call returns a new view model.
    return newInstance(eventBusProvider.get(), checkUpdateUseCaseProvider.get(), appUpdateManagerProvider.get(), localeProvider.get(), snackbarNotifierProvider.get());
  }

  // The provider order here tracks the order of newInstance's parameters, since get forwards the
  // resolved values by position.
  public static UpdateViewModel_Factory create(Provider<AppEventBus> eventBusProvider,
      Provider<CheckUpdateUseCase> checkUpdateUseCaseProvider,
      Provider<AppUpdateManager> appUpdateManagerProvider, Provider<LocaleService> localeProvider,
      Provider<SnackbarNotifier> snackbarNotifierProvider) {
    return new UpdateViewModel_Factory(eventBusProvider, checkUpdateUseCaseProvider, appUpdateManagerProvider, localeProvider, snackbarNotifierProvider);
  }

  // Builds the view model directly from objects already in hand, without providers.
  public static UpdateViewModel newInstance(AppEventBus eventBus,
      CheckUpdateUseCase checkUpdateUseCase, AppUpdateManager appUpdateManager,
      LocaleService locale, SnackbarNotifier snackbarNotifier) {
    return new UpdateViewModel(eventBus, checkUpdateUseCase, appUpdateManager, locale, snackbarNotifier);
  }
}
