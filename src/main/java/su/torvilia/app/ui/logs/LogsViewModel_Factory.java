/*
 * Builds LogsViewModel from three injected providers: a LogRepository, an ObserveSettingsUseCase
 * and an UpdateSettingsUseCase. create stores the providers, get resolves all three, and
 * newInstance passes them to the constructor in a fixed order.
 */
package su.torvilia.app.ui.logs;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.LogRepository;
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase;
import su.torvilia.app.domain.usecase.UpdateSettingsUseCase;

public final class LogsViewModel_Factory implements Factory<LogsViewModel> {
  private final Provider<LogRepository> logRepositoryProvider;

  private final Provider<ObserveSettingsUseCase> observeSettingsProvider;

  private final Provider<UpdateSettingsUseCase> updateSettingsProvider;

  /**
   * The constructor is private, so instances come only from create, which requires all three
   * providers.
   */
  private LogsViewModel_Factory(Provider<LogRepository> logRepositoryProvider,
      Provider<ObserveSettingsUseCase> observeSettingsProvider,
      Provider<UpdateSettingsUseCase> updateSettingsProvider) {
    this.logRepositoryProvider = logRepositoryProvider;
    this.observeSettingsProvider = observeSettingsProvider;
    this.updateSettingsProvider = updateSettingsProvider;
  }

  @Override
  public LogsViewModel get() {
    // Each call resolves every provider again in the order repository, observe, update, and
    // returns a new LogsViewModel.
    return newInstance(logRepositoryProvider.get(), observeSettingsProvider.get(), updateSettingsProvider.get());
  }

  public static LogsViewModel_Factory create(Provider<LogRepository> logRepositoryProvider,
      Provider<ObserveSettingsUseCase> observeSettingsProvider,
      Provider<UpdateSettingsUseCase> updateSettingsProvider) {
    return new LogsViewModel_Factory(logRepositoryProvider, observeSettingsProvider, updateSettingsProvider);
  }

  /**
   * The argument order matches LogsViewModel's constructor. Swapping the two use cases fails to
   * compile, because their types differ.
   */
  public static LogsViewModel newInstance(LogRepository logRepository,
      ObserveSettingsUseCase observeSettings, UpdateSettingsUseCase updateSettings) {
    return new LogsViewModel(logRepository, observeSettings, updateSettings);
  }
}
