/*
 * Builds AppShellViewModel objects from eleven providers: locale, auth and guest state, settings,
 * locale updates, the current email, logout, a deep-link queue, a connection store, an event bus
 * and a snackbar notifier. create stores all eleven providers through the private constructor. get
 * resolves each one and forwards the results to newInstance, which calls the view model's
 * constructor. No provider is read until get runs, so building the factory creates none of the
 * dependencies.
 */
package su.torvilia.app.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.AppEventBus;
import su.torvilia.app.core.SnackbarNotifier;
import su.torvilia.app.core.deeplink.DeepLinkQueue;
import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.domain.usecase.GetCurrentEmailUseCase;
import su.torvilia.app.domain.usecase.LogoutUseCase;
import su.torvilia.app.domain.usecase.ObserveAuthenticatedUseCase;
import su.torvilia.app.domain.usecase.ObserveIsGuestUseCase;
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase;
import su.torvilia.app.domain.usecase.UpdateLocaleUseCase;
import su.torvilia.app.i18n.LocaleService;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppShellViewModel_Factory implements Factory<AppShellViewModel> {
  // Each field keeps a provider rather than a value, so the dependency is fetched when get is
  // called, not when the factory is made.
  private final Provider<LocaleService> localeProvider;

  private final Provider<ObserveAuthenticatedUseCase> observeAuthenticatedProvider;

  private final Provider<ObserveIsGuestUseCase> observeIsGuestProvider;

  private final Provider<ObserveSettingsUseCase> observeSettingsProvider;

  private final Provider<UpdateLocaleUseCase> updateLocaleUseCaseProvider;

  private final Provider<GetCurrentEmailUseCase> getCurrentEmailUseCaseProvider;

  private final Provider<LogoutUseCase> logoutUseCaseProvider;

  private final Provider<DeepLinkQueue> deepLinkQueueProvider;

  private final Provider<ConnectionStore> connectionStoreProvider;

  private final Provider<AppEventBus> eventBusProvider;

  private final Provider<SnackbarNotifier> snackbarNotifierProvider;

  // Private, so create is the only way in; each provider is stored unchanged in its field and none
  // is called yet.
  private AppShellViewModel_Factory(Provider<LocaleService> localeProvider,
      Provider<ObserveAuthenticatedUseCase> observeAuthenticatedProvider,
      Provider<ObserveIsGuestUseCase> observeIsGuestProvider,
      Provider<ObserveSettingsUseCase> observeSettingsProvider,
      Provider<UpdateLocaleUseCase> updateLocaleUseCaseProvider,
      Provider<GetCurrentEmailUseCase> getCurrentEmailUseCaseProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider, Provider<DeepLinkQueue> deepLinkQueueProvider,
      Provider<ConnectionStore> connectionStoreProvider, Provider<AppEventBus> eventBusProvider,
      Provider<SnackbarNotifier> snackbarNotifierProvider) {
    this.localeProvider = localeProvider;
    this.observeAuthenticatedProvider = observeAuthenticatedProvider;
    this.observeIsGuestProvider = observeIsGuestProvider;
    this.observeSettingsProvider = observeSettingsProvider;
    this.updateLocaleUseCaseProvider = updateLocaleUseCaseProvider;
    this.getCurrentEmailUseCaseProvider = getCurrentEmailUseCaseProvider;
    this.logoutUseCaseProvider = logoutUseCaseProvider;
    this.deepLinkQueueProvider = deepLinkQueueProvider;
    this.connectionStoreProvider = connectionStoreProvider;
    this.eventBusProvider = eventBusProvider;
    this.snackbarNotifierProvider = snackbarNotifierProvider;
  }

  @Override
  public AppShellViewModel get() {
    // The providers are resolved left to right in constructor order, locale first and snackbar
    // notifier last. A provider that throws stops the call before the view model is built, and
    // each successful call returns a new AppShellViewModel.
    return newInstance(localeProvider.get(), observeAuthenticatedProvider.get(), observeIsGuestProvider.get(), observeSettingsProvider.get(), updateLocaleUseCaseProvider.get(), getCurrentEmailUseCaseProvider.get(), logoutUseCaseProvider.get(), deepLinkQueueProvider.get(), connectionStoreProvider.get(), eventBusProvider.get(), snackbarNotifierProvider.get());
  }

  // Takes the providers in the same order that newInstance takes their values. A new dependency
  // therefore has to go in at the same position in the constructor, create, get and newInstance.
  public static AppShellViewModel_Factory create(Provider<LocaleService> localeProvider,
      Provider<ObserveAuthenticatedUseCase> observeAuthenticatedProvider,
      Provider<ObserveIsGuestUseCase> observeIsGuestProvider,
      Provider<ObserveSettingsUseCase> observeSettingsProvider,
      Provider<UpdateLocaleUseCase> updateLocaleUseCaseProvider,
      Provider<GetCurrentEmailUseCase> getCurrentEmailUseCaseProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider, Provider<DeepLinkQueue> deepLinkQueueProvider,
      Provider<ConnectionStore> connectionStoreProvider, Provider<AppEventBus> eventBusProvider,
      Provider<SnackbarNotifier> snackbarNotifierProvider) {
    return new AppShellViewModel_Factory(localeProvider, observeAuthenticatedProvider, observeIsGuestProvider, observeSettingsProvider, updateLocaleUseCaseProvider, getCurrentEmailUseCaseProvider, logoutUseCaseProvider, deepLinkQueueProvider, connectionStoreProvider, eventBusProvider, snackbarNotifierProvider);
  }

  // Calls the constructor directly with objects that are already resolved, so code that holds the
  // dependencies can build the view model without going through providers.
  public static AppShellViewModel newInstance(LocaleService locale,
      ObserveAuthenticatedUseCase observeAuthenticated, ObserveIsGuestUseCase observeIsGuest,
      ObserveSettingsUseCase observeSettings, UpdateLocaleUseCase updateLocale,
      GetCurrentEmailUseCase getCurrentEmail, LogoutUseCase logout,
      DeepLinkQueue deepLinkQueue, ConnectionStore connectionStore, AppEventBus eventBus,
      SnackbarNotifier snackbarNotifier) {
    return new AppShellViewModel(locale, observeAuthenticated, observeIsGuest, observeSettings, updateLocale, getCurrentEmail, logout, deepLinkQueue, connectionStore, eventBus, snackbarNotifier);
  }
}
