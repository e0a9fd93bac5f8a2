/*
 * Creates UpdateGeoDataUseCase objects for Dagger from three dependencies: an Android Context, an
 * OkHttp client and an AppLogger. The factory holds a provider for each, and get() resolves all
 * three and passes them, in constructor order, through newInstance.
 */
package su.torvilia.app.domain.usecase;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import su.torvilia.app.core.AppLogger;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link UpdateGeoDataUseCase} с внедрением необходимых зависимостей.
 */
public final class UpdateGeoDataUseCase_Factory implements Factory<UpdateGeoDataUseCase> {
  /**
   * Each of the three providers is read only inside get(), so creating the factory triggers none
   * of them.
   */
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<AppLogger> loggerProvider;

  private UpdateGeoDataUseCase_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider, Provider<AppLogger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public UpdateGeoDataUseCase get() {
    // The providers are called left to right, context then client then logger, and a new use case
    // is built on every call.
    return newInstance(contextProvider.get(), clientProvider.get(), loggerProvider.get());
  }

  /**
   * Argument order must match the private constructor, which assigns each provider to its field by
   * position.
   */
  public static UpdateGeoDataUseCase_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider, Provider<AppLogger> loggerProvider) {
    return new UpdateGeoDataUseCase_Factory(contextProvider, clientProvider, loggerProvider);
  }

  /**
   * Parameter order mirrors the constructor call below: context, client, logger.
   */
  public static UpdateGeoDataUseCase newInstance(Context context, OkHttpClient client,
      AppLogger logger) {
    return new UpdateGeoDataUseCase(context, client, logger);
  }
}
