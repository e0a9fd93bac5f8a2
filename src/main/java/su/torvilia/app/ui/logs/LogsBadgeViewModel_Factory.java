/*
 * Builds LogsBadgeViewModel from a LogRepository drawn from an injected provider. create wraps the
 * provider in a factory, get resolves it, and newInstance calls the constructor.
 */
package su.torvilia.app.ui.logs;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.LogRepository;

public final class LogsBadgeViewModel_Factory implements Factory<LogsBadgeViewModel> {
  private final Provider<LogRepository> logRepositoryProvider;

  private LogsBadgeViewModel_Factory(Provider<LogRepository> logRepositoryProvider) {
    this.logRepositoryProvider = logRepositoryProvider;
  }

  @Override
  public LogsBadgeViewModel get() {
    // The provider is queried again on every call, and each call constructs a new view model.
    return newInstance(logRepositoryProvider.get());
  }

  public static LogsBadgeViewModel_Factory create(Provider<LogRepository> logRepositoryProvider) {
    return new LogsBadgeViewModel_Factory(logRepositoryProvider);
  }

  /**
   * Takes an already resolved repository, so it can build the view model without a provider.
   */
  public static LogsBadgeViewModel newInstance(LogRepository logRepository) {
    return new LogsBadgeViewModel(logRepository);
  }
}
