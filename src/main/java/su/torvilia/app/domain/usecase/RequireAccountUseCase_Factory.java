/*
 * Builds RequireAccountUseCase objects that need both an AuthRepository and an AppEventBus. The
 * factory stores one provider for each, and get() resolves both and hands them to newInstance,
 * which passes them to the constructor in the same order.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.AppEventBus;
import su.torvilia.app.domain.repository.AuthRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link RequireAccountUseCase} с внедрением необходимых зависимостей.
 */
public final class RequireAccountUseCase_Factory implements Factory<RequireAccountUseCase> {
  /**
   * Resolved first in get(), before the event bus provider.
   */
  private final Provider<AuthRepository> repositoryProvider;

  /**
   * Kept alongside the repository provider, and both are read only when get() runs.
   */
  private final Provider<AppEventBus> eventBusProvider;

  private RequireAccountUseCase_Factory(Provider<AuthRepository> repositoryProvider,
      Provider<AppEventBus> eventBusProvider) {
    this.repositoryProvider = repositoryProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public RequireAccountUseCase get() {
    // Java evaluates arguments left to right, so the repository provider is always called before
    // the event bus provider, and every call builds a new use case.
    return newInstance(repositoryProvider.get(), eventBusProvider.get());
  }

  public static RequireAccountUseCase_Factory create(Provider<AuthRepository> repositoryProvider,
      Provider<AppEventBus> eventBusProvider) {
    return new RequireAccountUseCase_Factory(repositoryProvider, eventBusProvider);
  }

  /**
   * Parameter order, repository then event bus, matches the constructor call below and the order
   * of the providers in create.
   */
  public static RequireAccountUseCase newInstance(AuthRepository repository,
      AppEventBus eventBus) {
    return new RequireAccountUseCase(repository, eventBus);
  }
}
