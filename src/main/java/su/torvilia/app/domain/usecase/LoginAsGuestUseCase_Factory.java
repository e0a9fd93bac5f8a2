/*
 * Creates LoginAsGuestUseCase objects for Dagger, and get() takes an AuthRepository from the
 * stored provider and builds the use case through newInstance.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.AuthRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link LoginAsGuestUseCase} с внедрением необходимых зависимостей.
 */
public final class LoginAsGuestUseCase_Factory implements Factory<LoginAsGuestUseCase> {
  private final Provider<AuthRepository> repositoryProvider;

  private LoginAsGuestUseCase_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LoginAsGuestUseCase get() {
    // The repository is fetched at call time, so the provider is never invoked if get() is never
    // called.
    return newInstance(repositoryProvider.get());
  }

  public static LoginAsGuestUseCase_Factory create(Provider<AuthRepository> repositoryProvider) {
    return new LoginAsGuestUseCase_Factory(repositoryProvider);
  }

  /**
   * Static helper that lets code holding an AuthRepository construct the use case without going
   * through a provider.
   */
  public static LoginAsGuestUseCase newInstance(AuthRepository repository) {
    return new LoginAsGuestUseCase(repository);
  }
}
