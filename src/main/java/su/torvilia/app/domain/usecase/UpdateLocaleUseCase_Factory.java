/*
 * Builds UpdateLocaleUseCase objects for Dagger, and get() resolves the stored SettingsRepository
 * provider and hands the repository to newInstance, which calls the constructor.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.SettingsRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link UpdateLocaleUseCase} с внедрением необходимых зависимостей.
 */
public final class UpdateLocaleUseCase_Factory implements Factory<UpdateLocaleUseCase> {
  private final Provider<SettingsRepository> repositoryProvider;

  private UpdateLocaleUseCase_Factory(Provider<SettingsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public UpdateLocaleUseCase get() {
    // Returns a new UpdateLocaleUseCase on every call, using whatever repository the provider
    // yields at that time.
    return newInstance(repositoryProvider.get());
  }

  /**
   * The constructor is private, so this is the only way to obtain the factory, and the provider is
   * not invoked here.
   */
  public static UpdateLocaleUseCase_Factory create(
      Provider<SettingsRepository> repositoryProvider) {
    return new UpdateLocaleUseCase_Factory(repositoryProvider);
  }

  public static UpdateLocaleUseCase newInstance(SettingsRepository repository) {
    return new UpdateLocaleUseCase(repository);
  }
}
