/*
 * Wraps a single AppLogger provider so Dagger can build LogRepositoryImpl; on every call, get
 * fetches the logger from the provider and newInstance constructs a new repository, with no
 * caching in this class.
 */
package su.torvilia.app.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.AppLogger;

public final class LogRepositoryImpl_Factory implements Factory<LogRepositoryImpl> {
  private final Provider<AppLogger> loggerProvider;

  private LogRepositoryImpl_Factory(Provider<AppLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  @Override
  public LogRepositoryImpl get() {
    return newInstance(loggerProvider.get());
  }

  public static LogRepositoryImpl_Factory create(Provider<AppLogger> loggerProvider) {
    return new LogRepositoryImpl_Factory(loggerProvider);
  }

  public static LogRepositoryImpl newInstance(AppLogger logger) {
    return new LogRepositoryImpl(logger);
  }
}
