/*
 * Creates HasSessionUseCase objects for Dagger from an AuthRepository that get() obtains from the
 * stored provider and passes to newInstance.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.AuthRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link HasSessionUseCase} с внедрением необходимых зависимостей.
 */
public final class HasSessionUseCase_Factory implements Factory<HasSessionUseCase> {
  private final Provider<AuthRepository> repositoryProvider;

  private HasSessionUseCase_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public HasSessionUseCase get() {
    // The provider is called here, not when the factory is built, so each returned use case gets
    // whatever repository the provider yields at that moment.
    return newInstance(repositoryProvider.get());
  }

  public static HasSessionUseCase_Factory create(Provider<AuthRepository> repositoryProvider) {
    return new HasSessionUseCase_Factory(repositoryProvider);
  }

  public static HasSessionUseCase newInstance(AuthRepository repository) {
    return new HasSessionUseCase(repository);
  }
}
