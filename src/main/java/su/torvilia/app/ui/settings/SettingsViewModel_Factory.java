/*
 * Builds SettingsViewModel instances for Dagger from eighteen Provider handles. These cover
 * settings reads and writes, get/save pairs for several rule lists and app packages, installed
 * apps, subscriptions, geo data updates, the connection store, a snackbar notifier, a locale
 * service and a logger. create stores the handles once. Each get() resolves all eighteen in
 * constructor order and hands them to newInstance, which calls the constructor. The factory keeps
 * no other state, so repeated get() calls each produce a new view model, and sharing of
 * dependencies is decided by the supplied providers.
 */
package su.torvilia.app.ui.settings;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.AppLogger;
import su.torvilia.app.core.SnackbarNotifier;
import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.domain.usecase.GetAppPackagesUseCase;
import su.torvilia.app.domain.usecase.GetBlockRulesUseCase;
import su.torvilia.app.domain.usecase.GetDirectRulesUseCase;
import su.torvilia.app.domain.usecase.GetInstalledAppsUseCase;
import su.torvilia.app.domain.usecase.GetProxyRulesUseCase;
import su.torvilia.app.domain.usecase.GetSettingsUseCase;
import su.torvilia.app.domain.usecase.GetSubscriptionsUseCase;
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase;
import su.torvilia.app.domain.usecase.SaveAppPackagesUseCase;
import su.torvilia.app.domain.usecase.SaveBlockRulesUseCase;
import su.torvilia.app.domain.usecase.SaveDirectRulesUseCase;
import su.torvilia.app.domain.usecase.SaveProxyRulesUseCase;
import su.torvilia.app.domain.usecase.UpdateGeoDataUseCase;
import su.torvilia.app.domain.usecase.UpdateSettingsUseCase;
import su.torvilia.app.i18n.LocaleService;

/**
 * Implementing Factory lets the Dagger graph use this object wherever a Provider of
 * SettingsViewModel is expected.
 */
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Each handle is resolved only inside get(). Holding handles rather than instances keeps
   * building this factory cheap and defers building the use cases until a view model is requested.
   */
  private final Provider<ObserveSettingsUseCase> observeSettingsProvider;

  private final Provider<GetSettingsUseCase> getSettingsUseCaseProvider;

  private final Provider<UpdateSettingsUseCase> updateSettingsUseCaseProvider;

  /**
   * The rule-list fields come in get/save pairs for direct, proxy and block rules, followed by the
   * app-package pair. The pairs keep the same adjacent order in the constructor, create, get and
   * newInstance, so a new pair must be inserted at matching positions in all of them.
   */
  private final Provider<GetDirectRulesUseCase> getDirectRulesUseCaseProvider;

  private final Provider<SaveDirectRulesUseCase> saveDirectRulesUseCaseProvider;

  private final Provider<GetProxyRulesUseCase> getProxyRulesUseCaseProvider;

  private final Provider<SaveProxyRulesUseCase> saveProxyRulesUseCaseProvider;

  private final Provider<GetBlockRulesUseCase> getBlockRulesUseCaseProvider;

  private final Provider<SaveBlockRulesUseCase> saveBlockRulesUseCaseProvider;

  private final Provider<GetAppPackagesUseCase> getAppPackagesUseCaseProvider;

  private final Provider<SaveAppPackagesUseCase> saveAppPackagesUseCaseProvider;

  private final Provider<GetInstalledAppsUseCase> getInstalledAppsUseCaseProvider;

  private final Provider<GetSubscriptionsUseCase> getSubscriptionsUseCaseProvider;

  private final Provider<UpdateGeoDataUseCase> updateGeoDataUseCaseProvider;

  /**
   * The last four handles are not use cases: the connection store, snackbar notifier, locale
   * service and logger are passed through unchanged like the rest.
   */
  private final Provider<ConnectionStore> connectionStoreProvider;

  private final Provider<SnackbarNotifier> snackbarNotifierProvider;

  /**
   * The field is named localeProvider but supplies a LocaleService. newInstance receives it as
   * localeService, in the seventeenth position.
   */
  private final Provider<LocaleService> localeProvider;

  private final Provider<AppLogger> loggerProvider;

  /**
   * The constructor is private, so create is the only way to build the factory. It stores the
   * handles and calls none of them, so a failing provider goes unnoticed until get().
   */
  private SettingsViewModel_Factory(Provider<ObserveSettingsUseCase> observeSettingsProvider,
      Provider<GetSettingsUseCase> getSettingsUseCaseProvider,
      Provider<UpdateSettingsUseCase> updateSettingsUseCaseProvider,
      Provider<GetDirectRulesUseCase> getDirectRulesUseCaseProvider,
      Provider<SaveDirectRulesUseCase> saveDirectRulesUseCaseProvider,
      Provider<GetProxyRulesUseCase> getProxyRulesUseCaseProvider,
      Provider<SaveProxyRulesUseCase> saveProxyRulesUseCaseProvider,
      Provider<GetBlockRulesUseCase> getBlockRulesUseCaseProvider,
      Provider<SaveBlockRulesUseCase> saveBlockRulesUseCaseProvider,
      Provider<GetAppPackagesUseCase> getAppPackagesUseCaseProvider,
      Provider<SaveAppPackagesUseCase> saveAppPackagesUseCaseProvider,
      Provider<GetInstalledAppsUseCase> getInstalledAppsUseCaseProvider,
      Provider<GetSubscriptionsUseCase> getSubscriptionsUseCaseProvider,
      Provider<UpdateGeoDataUseCase> updateGeoDataUseCaseProvider,
      Provider<ConnectionStore> connectionStoreProvider,
      Provider<SnackbarNotifier> snackbarNotifierProvider, Provider<LocaleService> localeProvider,
      Provider<AppLogger> loggerProvider) {
    this.observeSettingsProvider = observeSettingsProvider;
    this.getSettingsUseCaseProvider = getSettingsUseCaseProvider;
    this.updateSettingsUseCaseProvider = updateSettingsUseCaseProvider;
    this.getDirectRulesUseCaseProvider = getDirectRulesUseCaseProvider;
    this.saveDirectRulesUseCaseProvider = saveDirectRulesUseCaseProvider;
    this.getProxyRulesUseCaseProvider = getProxyRulesUseCaseProvider;
    this.saveProxyRulesUseCaseProvider = saveProxyRulesUseCaseProvider;
    this.getBlockRulesUseCaseProvider = getBlockRulesUseCaseProvider;
    this.saveBlockRulesUseCaseProvider = saveBlockRulesUseCaseProvider;
    this.getAppPackagesUseCaseProvider = getAppPackagesUseCaseProvider;
    this.saveAppPackagesUseCaseProvider = saveAppPackagesUseCaseProvider;
    this.getInstalledAppsUseCaseProvider = getInstalledAppsUseCaseProvider;
    this.getSubscriptionsUseCaseProvider = getSubscriptionsUseCaseProvider;
    this.updateGeoDataUseCaseProvider = updateGeoDataUseCaseProvider;
    this.connectionStoreProvider = connectionStoreProvider;
    this.snackbarNotifierProvider = snackbarNotifierProvider;
    this.localeProvider = localeProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The providers are resolved left to right. For example, if the tenth
    // (getAppPackagesUseCaseProvider) throws, the first nine have already been resolved and no
    // view model is made. Nothing is cached, so the next get() starts over with all eighteen.
    return newInstance(observeSettingsProvider.get(), getSettingsUseCaseProvider.get(), updateSettingsUseCaseProvider.get(), getDirectRulesUseCaseProvider.get(), saveDirectRulesUseCaseProvider.get(), getProxyRulesUseCaseProvider.get(), saveProxyRulesUseCaseProvider.get(), getBlockRulesUseCaseProvider.get(), saveBlockRulesUseCaseProvider.get(), getAppPackagesUseCaseProvider.get(), saveAppPackagesUseCaseProvider.get(), getInstalledAppsUseCaseProvider.get(), getSubscriptionsUseCaseProvider.get(), updateGeoDataUseCaseProvider.get(), connectionStoreProvider.get(), snackbarNotifierProvider.get(), localeProvider.get(), loggerProvider.get());
  }

  /**
   * Static entry point mirroring the private constructor. All eighteen parameter types differ, so
   * passing the handles in the wrong order is a compile error rather than a miswired view model.
   */
  public static SettingsViewModel_Factory create(
      Provider<ObserveSettingsUseCase> observeSettingsProvider,
      Provider<GetSettingsUseCase> getSettingsUseCaseProvider,
      Provider<UpdateSettingsUseCase> updateSettingsUseCaseProvider,
      Provider<GetDirectRulesUseCase> getDirectRulesUseCaseProvider,
      Provider<SaveDirectRulesUseCase> saveDirectRulesUseCaseProvider,
      Provider<GetProxyRulesUseCase> getProxyRulesUseCaseProvider,
      Provider<SaveProxyRulesUseCase> saveProxyRulesUseCaseProvider,
      Provider<GetBlockRulesUseCase> getBlockRulesUseCaseProvider,
      Provider<SaveBlockRulesUseCase> saveBlockRulesUseCaseProvider,
      Provider<GetAppPackagesUseCase> getAppPackagesUseCaseProvider,
      Provider<SaveAppPackagesUseCase> saveAppPackagesUseCaseProvider,
      Provider<GetInstalledAppsUseCase> getInstalledAppsUseCaseProvider,
      Provider<GetSubscriptionsUseCase> getSubscriptionsUseCaseProvider,
      Provider<UpdateGeoDataUseCase> updateGeoDataUseCaseProvider,
      Provider<ConnectionStore> connectionStoreProvider,
      Provider<SnackbarNotifier> snackbarNotifierProvider, Provider<LocaleService> localeProvider,
      Provider<AppLogger> loggerProvider) {
    return new SettingsViewModel_Factory(observeSettingsProvider, getSettingsUseCaseProvider, updateSettingsUseCaseProvider, getDirectRulesUseCaseProvider, saveDirectRulesUseCaseProvider, getProxyRulesUseCaseProvider, saveProxyRulesUseCaseProvider, getBlockRulesUseCaseProvider, saveBlockRulesUseCaseProvider, getAppPackagesUseCaseProvider, saveAppPackagesUseCaseProvider, getInstalledAppsUseCaseProvider, getSubscriptionsUseCaseProvider, updateGeoDataUseCaseProvider, connectionStoreProvider, snackbarNotifierProvider, localeProvider, loggerProvider);
  }

  /**
   * Code that already holds the eighteen instances can use this to build the view model without
   * Provider wrappers. Any change to SettingsViewModel's constructor must be mirrored here, in
   * get(), and in the field list.
   */
  public static SettingsViewModel newInstance(ObserveSettingsUseCase observeSettingsUseCase,
      GetSettingsUseCase getSettingsUseCase, UpdateSettingsUseCase updateSettingsUseCase,
      GetDirectRulesUseCase getDirectRulesUseCase,
      SaveDirectRulesUseCase saveDirectRulesUseCase,
      GetProxyRulesUseCase getProxyRulesUseCase,
      SaveProxyRulesUseCase saveProxyRulesUseCase,
      GetBlockRulesUseCase getBlockRulesUseCase,
      SaveBlockRulesUseCase saveBlockRulesUseCase,
      GetAppPackagesUseCase getAppPackagesUseCase,
      SaveAppPackagesUseCase saveAppPackagesUseCase,
      GetInstalledAppsUseCase getInstalledAppsUseCase,
      GetSubscriptionsUseCase getSubscriptionsUseCase,
      UpdateGeoDataUseCase updateGeoDataUseCase, ConnectionStore connectionStore,
      SnackbarNotifier snackbarNotifier, LocaleService localeService, AppLogger logger) {
    return new SettingsViewModel(observeSettingsUseCase, getSettingsUseCase, updateSettingsUseCase, getDirectRulesUseCase, saveDirectRulesUseCase, getProxyRulesUseCase, saveProxyRulesUseCase, getBlockRulesUseCase, saveBlockRulesUseCase, getAppPackagesUseCase, saveAppPackagesUseCase, getInstalledAppsUseCase, getSubscriptionsUseCase, updateGeoDataUseCase, connectionStore, snackbarNotifier, localeService, logger);
  }
}
