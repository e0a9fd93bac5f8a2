/*
 * Builds IsAuthenticatedUseCase objects for Dagger: the factory holds an AuthRepository provider,
 * and get() resolves it and forwards the repository to newInstance, which calls the constructor.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.AuthRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link IsAuthenticatedUseCase} с внедрением необходимых зависимостей.
 */
public final class IsAuthenticatedUseCase_Factory implements Factory<IsAuthenticatedUseCase> {
  private final Provider<AuthRepository> repositoryProvider;

  private IsAuthenticatedUseCase_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public IsAuthenticatedUseCase get() {
    // A new IsAuthenticatedUseCase is returned on every call, because newInstance always uses the
    // constructor.
    return newInstance(repositoryProvider.get());
  }

  /**
   * The private constructor leaves this as the only entry point for making a factory.
   */
  public static IsAuthenticatedUseCase_Factory create(Provider<AuthRepository> repositoryProvider) {
    return new IsAuthenticatedUseCase_Factory(repositoryProvider);
  }

  public static IsAuthenticatedUseCase newInstance(AuthRepository repository) {
    return new IsAuthenticatedUseCase(repository);
  }
}
