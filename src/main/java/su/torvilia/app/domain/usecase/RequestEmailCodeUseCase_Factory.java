/*
 * Gives Dagger RequestEmailCodeUseCase objects: the factory keeps an AuthRepository provider, and
 * get() resolves it and hands the repository to newInstance, which calls the constructor.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.AuthRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link RequestEmailCodeUseCase} с внедрением необходимых зависимостей.
 */
public final class RequestEmailCodeUseCase_Factory implements Factory<RequestEmailCodeUseCase> {
  private final Provider<AuthRepository> repositoryProvider;

  private RequestEmailCodeUseCase_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public RequestEmailCodeUseCase get() {
    // If create received a null provider, the failure appears here as a NullPointerException
    // rather than when the factory was made.
    return newInstance(repositoryProvider.get());
  }

  /**
   * The only way to obtain a factory, since the constructor is private.
   */
  public static RequestEmailCodeUseCase_Factory create(
      Provider<AuthRepository> repositoryProvider) {
    return new RequestEmailCodeUseCase_Factory(repositoryProvider);
  }

  public static RequestEmailCodeUseCase newInstance(AuthRepository repository) {
    return new RequestEmailCodeUseCase(repository);
  }
}
