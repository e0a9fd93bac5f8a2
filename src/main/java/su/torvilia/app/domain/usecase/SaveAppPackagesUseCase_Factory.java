/*
 * Supplies SaveAppPackagesUseCase instances to Dagger. The factory holds a SettingsRepository
 * provider, and get() resolves it and forwards the repository to newInstance.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.SettingsRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link SaveAppPackagesUseCase} с внедрением необходимых зависимостей.
 */
public final class SaveAppPackagesUseCase_Factory implements Factory<SaveAppPackagesUseCase> {
  private final Provider<SettingsRepository> repositoryProvider;

  private SaveAppPackagesUseCase_Factory(Provider<SettingsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SaveAppPackagesUseCase get() {
    // A new use case is built on each call, with the repository fetched at that moment.
    return newInstance(repositoryProvider.get());
  }

  /**
   * Wraps the provider without invoking it, and the constructor is private, so this is the only
   * entry point.
   */
  public static SaveAppPackagesUseCase_Factory create(
      Provider<SettingsRepository> repositoryProvider) {
    return new SaveAppPackagesUseCase_Factory(repositoryProvider);
  }

  public static SaveAppPackagesUseCase newInstance(SettingsRepository repository) {
    return new SaveAppPackagesUseCase(repository);
  }
}
