/*
 * Builds DevicesViewModel from seven dependencies: storage, sync state, localisation, the device
 * list, delete and account use cases, and notifications. create captures one provider per
 * dependency. Each get call resolves all seven and passes them to newInstance, which calls the
 * constructor with the arguments in the same order. Resolution happens per call, so each view
 * model receives whatever the bindings yield at that moment.
 */
package su.torvilia.app.ui.connection;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.SnackbarNotifier;
import su.torvilia.app.core.SyncStatus;
import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.domain.usecase.DeleteDeviceUseCase;
import su.torvilia.app.domain.usecase.GetDevicesUseCase;
import su.torvilia.app.domain.usecase.RequireAccountUseCase;
import su.torvilia.app.i18n.LocaleService;

public final class DevicesViewModel_Factory implements Factory<DevicesViewModel> {
  /**
   * Each field keeps a provider rather than a value, which defers resolution until get runs.
   */
  private final Provider<ConnectionStore> storeProvider;

  private final Provider<SyncStatus> syncStatusProvider;

  private final Provider<LocaleService> localeProvider;

  private final Provider<GetDevicesUseCase> getDevicesUseCaseProvider;

  private final Provider<DeleteDeviceUseCase> deleteDeviceUseCaseProvider;

  private final Provider<RequireAccountUseCase> requireAccountUseCaseProvider;

  private final Provider<SnackbarNotifier> snackbarNotifierProvider;

  /**
   * Private; instances come from create, which forwards the providers unchanged.
   */
  private DevicesViewModel_Factory(Provider<ConnectionStore> storeProvider,
      Provider<SyncStatus> syncStatusProvider, Provider<LocaleService> localeProvider,
      Provider<GetDevicesUseCase> getDevicesUseCaseProvider,
      Provider<DeleteDeviceUseCase> deleteDeviceUseCaseProvider,
      Provider<RequireAccountUseCase> requireAccountUseCaseProvider,
      Provider<SnackbarNotifier> snackbarNotifierProvider) {
    this.storeProvider = storeProvider;
    this.syncStatusProvider = syncStatusProvider;
    this.localeProvider = localeProvider;
    this.getDevicesUseCaseProvider = getDevicesUseCaseProvider;
    this.deleteDeviceUseCaseProvider = deleteDeviceUseCaseProvider;
    this.requireAccountUseCaseProvider = requireAccountUseCaseProvider;
    this.snackbarNotifierProvider = snackbarNotifierProvider;
  }

  @Override
  public DevicesViewModel get() {
    // The seven provider calls run left to right in argument order, so an exception from, say, the
    // fourth means the last three are never resolved and no view model is built. Each successful
    // call returns a new DevicesViewModel.
    return newInstance(storeProvider.get(), syncStatusProvider.get(), localeProvider.get(), getDevicesUseCaseProvider.get(), deleteDeviceUseCaseProvider.get(), requireAccountUseCaseProvider.get(), snackbarNotifierProvider.get());
  }

  public static DevicesViewModel_Factory create(Provider<ConnectionStore> storeProvider,
      Provider<SyncStatus> syncStatusProvider, Provider<LocaleService> localeProvider,
      Provider<GetDevicesUseCase> getDevicesUseCaseProvider,
      Provider<DeleteDeviceUseCase> deleteDeviceUseCaseProvider,
      Provider<RequireAccountUseCase> requireAccountUseCaseProvider,
      Provider<SnackbarNotifier> snackbarNotifierProvider) {
    return new DevicesViewModel_Factory(storeProvider, syncStatusProvider, localeProvider, getDevicesUseCaseProvider, deleteDeviceUseCaseProvider, requireAccountUseCaseProvider, snackbarNotifierProvider);
  }

  /**
   * The seven parameter types are all different, so passing two arguments in the wrong order fails
   * to compile rather than silently swapping dependencies.
   */
  public static DevicesViewModel newInstance(ConnectionStore store, SyncStatus syncStatus,
      LocaleService locale, GetDevicesUseCase getDevicesUseCase,
      DeleteDeviceUseCase deleteDeviceUseCase, RequireAccountUseCase requireAccountUseCase,
      SnackbarNotifier snackbarNotifier) {
    return new DevicesViewModel(store, syncStatus, locale, getDevicesUseCase, deleteDeviceUseCase, requireAccountUseCase, snackbarNotifier);
  }
}
