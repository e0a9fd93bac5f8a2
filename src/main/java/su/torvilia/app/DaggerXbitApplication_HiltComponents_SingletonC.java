/*
 * Assembles the app's object graph with Dagger and Hilt as a tree of nested components. A
 * singleton root is built from the application context module and creates the activity-retained
 * and service components; these create the activity, fragment, view and ViewModel components. Each
 * child keeps references to its ancestors and reads their providers, so app-wide objects such as
 * the connection store, VPN controller and session manager are one shared instance for services,
 * activities and every ViewModel. Singleton bindings are lazy: each is built on its first get()
 * and cached by DoubleCheck. Use cases, some coordinators and every ViewModel are built anew on
 * each request.
 */
package su.torvilia.app;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import su.torvilia.app.core.AppBootstrap;
import su.torvilia.app.core.AppEventBus;
import su.torvilia.app.core.AppLogger;
import su.torvilia.app.core.AutoUpdater;
import su.torvilia.app.core.LocaleHolder;
import su.torvilia.app.core.SnackbarNotifier;
import su.torvilia.app.core.SyncStatus;
import su.torvilia.app.core.deeplink.DeepLinkCoordinator;
import su.torvilia.app.core.deeplink.DeepLinkQueue;
import su.torvilia.app.data.api.HttpApiClient;
import su.torvilia.app.data.api.PostsApiClient;
import su.torvilia.app.data.api.ProbeService;
import su.torvilia.app.data.api.ProvidersApiClient;
import su.torvilia.app.data.api.SubscriptionFetcher;
import su.torvilia.app.data.api.SubscriptionsLoader;
import su.torvilia.app.data.app.InstalledAppsRepositoryImpl;
import su.torvilia.app.data.cache.CacheService;
import su.torvilia.app.data.connection.ConnectionBootstrap;
import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.data.imported.ImportedKeysStore;
import su.torvilia.app.data.imported.ImportedSubscriptionsLoader;
import su.torvilia.app.data.posts.PostsCoordinator;
import su.torvilia.app.data.provider.CommerceCoordinator;
import su.torvilia.app.data.provider.NodeLoadCoordinator;
import su.torvilia.app.data.provider.ProviderListCoordinator;
import su.torvilia.app.data.provider.ProviderSelection;
import su.torvilia.app.data.provider.SubscriptionCoordinator;
import su.torvilia.app.data.repository.AppInfoRepositoryImpl;
import su.torvilia.app.data.repository.AuthRepositoryImpl;
import su.torvilia.app.data.repository.LogRepositoryImpl;
import su.torvilia.app.data.repository.ProviderRepositoryImpl;
import su.torvilia.app.data.repository.SettingsRepositoryImpl;
import su.torvilia.app.data.session.SessionManager;
import su.torvilia.app.data.session.SessionStore;
import su.torvilia.app.data.settings.AppRoutingStore;
import su.torvilia.app.data.settings.RoutingStore;
import su.torvilia.app.data.settings.SettingsStore;
import su.torvilia.app.data.storage.EncryptedStorage;
import su.torvilia.app.data.storage.HwidProvider;
import su.torvilia.app.data.storage.MasterKeyProvider;
import su.torvilia.app.data.storage.StorageDirProvider;
import su.torvilia.app.data.update.AppUpdateManager;
import su.torvilia.app.data.vpn.ServerPinger;
import su.torvilia.app.data.vpn.VpnController;
import su.torvilia.app.data.vpn.VpnDiagnoseRunner;
import su.torvilia.app.di.CoreModule_ProvideApplicationScopeFactory;
import su.torvilia.app.di.CoreModule_ProvideJsonFactory;
import su.torvilia.app.di.NetworkModule_ProvideOkHttpClientFactory;
import su.torvilia.app.domain.usecase.AddProviderByIdUseCase;
import su.torvilia.app.domain.usecase.BuySubscriptionUseCase;
import su.torvilia.app.domain.usecase.BuyTrafficUseCase;
import su.torvilia.app.domain.usecase.CheckUpdateUseCase;
import su.torvilia.app.domain.usecase.DeleteDeviceUseCase;
import su.torvilia.app.domain.usecase.DeleteProviderUseCase;
import su.torvilia.app.domain.usecase.DeleteSubscriptionUseCase;
import su.torvilia.app.domain.usecase.ExtendSubscriptionUseCase;
import su.torvilia.app.domain.usecase.GetAppPackagesUseCase;
import su.torvilia.app.domain.usecase.GetBlockRulesUseCase;
import su.torvilia.app.domain.usecase.GetCurrentEmailUseCase;
import su.torvilia.app.domain.usecase.GetDevicesUseCase;
import su.torvilia.app.domain.usecase.GetDirectRulesUseCase;
import su.torvilia.app.domain.usecase.GetImportedProvidersUseCase;
import su.torvilia.app.domain.usecase.GetInstalledAppsUseCase;
import su.torvilia.app.domain.usecase.GetNodesUseCase;
import su.torvilia.app.domain.usecase.GetProvidersUseCase;
import su.torvilia.app.domain.usecase.GetProxyRulesUseCase;
import su.torvilia.app.domain.usecase.GetSettingsUseCase;
import su.torvilia.app.domain.usecase.GetSubscriptionsUseCase;
import su.torvilia.app.domain.usecase.ImportKeyUseCase;
import su.torvilia.app.domain.usecase.LoginAsGuestUseCase;
import su.torvilia.app.domain.usecase.LogoutUseCase;
import su.torvilia.app.domain.usecase.ObserveAuthenticatedUseCase;
import su.torvilia.app.domain.usecase.ObserveIsGuestUseCase;
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase;
import su.torvilia.app.domain.usecase.RequestEmailCodeUseCase;
import su.torvilia.app.domain.usecase.RequireAccountUseCase;
import su.torvilia.app.domain.usecase.SaveAppPackagesUseCase;
import su.torvilia.app.domain.usecase.SaveBlockRulesUseCase;
import su.torvilia.app.domain.usecase.SaveDirectRulesUseCase;
import su.torvilia.app.domain.usecase.SaveProxyRulesUseCase;
import su.torvilia.app.domain.usecase.UpdateGeoDataUseCase;
import su.torvilia.app.domain.usecase.UpdateLocaleUseCase;
import su.torvilia.app.domain.usecase.UpdateSettingsUseCase;
import su.torvilia.app.domain.usecase.VerifyEmailCodeUseCase;
import su.torvilia.app.i18n.LocaleService;
import su.torvilia.app.ui.AccountViewModel;
import su.torvilia.app.ui.AccountViewModel_HiltModules;
import su.torvilia.app.ui.AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.AccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.AppShellViewModel;
import su.torvilia.app.ui.AppShellViewModel_HiltModules;
import su.torvilia.app.ui.AppShellViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.AppShellViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.LocaleViewModel;
import su.torvilia.app.ui.LocaleViewModel_HiltModules;
import su.torvilia.app.ui.LocaleViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.LocaleViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.SnackbarViewModel;
import su.torvilia.app.ui.SnackbarViewModel_HiltModules;
import su.torvilia.app.ui.SnackbarViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.SnackbarViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.SyncViewModel;
import su.torvilia.app.ui.SyncViewModel_HiltModules;
import su.torvilia.app.ui.SyncViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.SyncViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.UpdateViewModel;
import su.torvilia.app.ui.UpdateViewModel_HiltModules;
import su.torvilia.app.ui.UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.auth.AuthViewModel;
import su.torvilia.app.ui.auth.AuthViewModel_HiltModules;
import su.torvilia.app.ui.auth.AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.auth.AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.components.AppIconLoader;
import su.torvilia.app.ui.components.ProviderLogoLoader;
import su.torvilia.app.ui.connection.ConnectionViewModel;
import su.torvilia.app.ui.connection.ConnectionViewModel_HiltModules;
import su.torvilia.app.ui.connection.ConnectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.connection.ConnectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.connection.DevicesViewModel;
import su.torvilia.app.ui.connection.DevicesViewModel_HiltModules;
import su.torvilia.app.ui.connection.DevicesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.connection.DevicesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.connection.DiagnoseViewModel;
import su.torvilia.app.ui.connection.DiagnoseViewModel_HiltModules;
import su.torvilia.app.ui.connection.DiagnoseViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.connection.DiagnoseViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.connection.PingViewModel;
import su.torvilia.app.ui.connection.PingViewModel_HiltModules;
import su.torvilia.app.ui.connection.PingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.connection.PingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.connection.PostsViewModel;
import su.torvilia.app.ui.connection.PostsViewModel_HiltModules;
import su.torvilia.app.ui.connection.PostsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.connection.PostsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.logs.LogsBadgeViewModel;
import su.torvilia.app.ui.logs.LogsBadgeViewModel_HiltModules;
import su.torvilia.app.ui.logs.LogsBadgeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.logs.LogsBadgeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.logs.LogsViewModel;
import su.torvilia.app.ui.logs.LogsViewModel_HiltModules;
import su.torvilia.app.ui.logs.LogsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.logs.LogsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.navigation.PhoneTabActionViewModel;
import su.torvilia.app.ui.navigation.PhoneTabActionViewModel_HiltModules;
import su.torvilia.app.ui.navigation.PhoneTabActionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.navigation.PhoneTabActionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.provider.ProviderViewModel;
import su.torvilia.app.ui.provider.ProviderViewModel_HiltModules;
import su.torvilia.app.ui.provider.ProviderViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.provider.ProviderViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.ui.settings.SettingsViewModel;
import su.torvilia.app.ui.settings.SettingsViewModel_HiltModules;
import su.torvilia.app.ui.settings.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import su.torvilia.app.ui.settings.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import su.torvilia.app.vpn.XbitVpnService;
import su.torvilia.app.vpn.XbitVpnService_MembersInjector;
import su.torvilia.app.vpn.XbitVpnTileService;
import su.torvilia.app.vpn.XbitVpnTileService_MembersInjector;

/**
 * The unchecked and rawtypes suppressions cover the (T) casts in the switching providers and the
 * raw Map and Provider casts used when filling the ViewModel maps.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerXbitApplication_HiltComponents_SingletonC {
  // Never instantiated; the only entry is the static builder(), which yields the root singleton
  // component.
  private DaggerXbitApplication_HiltComponents_SingletonC() {
  }

  // Each call returns an independent Builder, and each Builder's build() creates a separate graph
  // with its own set of singletons.
  public static Builder builder() {
    return new Builder();
  }

  // Collects the one module the root component needs. The setter rejects null at once through
  // checkNotNull. build() throws if the setter was never called, so a missing Context fails at
  // startup rather than at the first binding that needs one.
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Every call constructs a new SingletonCImpl. Building twice would give two unrelated graphs,
     * each with its own ConnectionStore, VpnController and session objects, so the app must keep
     * exactly the component it built.
     */
    public XbitApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Builder for views hosted inside a fragment. It inherits all four ancestor components from the
  // fragment component that created it and needs only the view, which must be non-null and set
  // before build().
  private static final class ViewWithFragmentCBuilder implements XbitApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public XbitApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Holds its ancestor components but declares no bindings or injection methods of its own, so a
  // view built here can only receive objects reachable through those ancestors. The view is
  // required by the builder, but this constructor does not keep it.
  private static final class ViewWithFragmentCImpl extends XbitApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * A self-reference in the same form every component here uses, so child builders and providers
     * can be handed "this component" through one uniform field name.
     */
    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  // Created by an activity component and tied to it. The fragment component it builds shares that
  // activity's singleton and retained components, which is how fragment ViewModels end up on the
  // same graph as the activity.
  private static final class FragmentCBuilder implements XbitApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public XbitApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Builds components for views attached directly to an activity, with no fragment in the chain.
  // Unlike the view-with-fragment builder, it carries no fragment component.
  private static final class ViewCBuilder implements XbitApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public XbitApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Holds the three ancestors it was built from and adds no bindings, so injection into such a
  // view can only use objects from the activity, retained or singleton components.
  private static final class ViewCImpl extends XbitApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  // The activity component it builds is bound to the retained component that created this builder.
  // Every ViewModel component that activity later requests is built from that same singleton and
  // retained pair.
  private static final class ActivityCBuilder implements XbitApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public XbitApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Per-activity component. It hands out the ViewModel factory setup, the fragment and view
  // builders, and the MainActivity member injection. It stores no activity reference.
  private static final class ActivityCImpl extends XbitApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Hilt's ViewModel factory setup calls this. It pairs the set of Hilt ViewModel keys with a
     * fresh ViewModelCBuilder, so each ViewModel creation can build its own ViewModel component
     * from this activity's singleton and retained components. Each call makes a new key map and a
     * new builder.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfAndBooleanBuilder());
    }

    /**
     * Returns a new builder on every call. Callers must supply both a SavedStateHandle and a
     * ViewModelLifecycle before build().
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * A fragment component built here carries this activity component, so its fragment can reach
     * everything the activity can, plus anything the fragment component adds.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Same wiring as the fragment builder, minus the fragment: views attached straight to the
     * activity get this activity's ancestors only.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Public entry point Hilt calls for MainActivity. It forwards to the private method that sets
     * the fields.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Sized for exactly 17 entries, one per Hilt ViewModel. Each key is the class-name string held
     * by that ViewModel's LazyMapKey class, and each value comes from its KeyModule. Adding a
     * ViewModel means adding a matching key here, a matching key in ViewModelCImpl's provider map,
     * and a new switch case there, with the size hint raised to match.
     */
    private Map keySetMapOfClassOfAndBooleanBuilder() {
      return MapBuilder.<String, Boolean>newMapBuilder(17).put(AccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AccountViewModel_HiltModules.KeyModule.provide()).put(AppShellViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppShellViewModel_HiltModules.KeyModule.provide()).put(AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AuthViewModel_HiltModules.KeyModule.provide()).put(ConnectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ConnectionViewModel_HiltModules.KeyModule.provide()).put(DevicesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DevicesViewModel_HiltModules.KeyModule.provide()).put(DiagnoseViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DiagnoseViewModel_HiltModules.KeyModule.provide()).put(LocaleViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LocaleViewModel_HiltModules.KeyModule.provide()).put(LogsBadgeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LogsBadgeViewModel_HiltModules.KeyModule.provide()).put(LogsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LogsViewModel_HiltModules.KeyModule.provide()).put(PhoneTabActionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PhoneTabActionViewModel_HiltModules.KeyModule.provide()).put(PingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PingViewModel_HiltModules.KeyModule.provide()).put(PostsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PostsViewModel_HiltModules.KeyModule.provide()).put(ProviderViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProviderViewModel_HiltModules.KeyModule.provide()).put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide()).put(SnackbarViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SnackbarViewModel_HiltModules.KeyModule.provide()).put(SyncViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SyncViewModel_HiltModules.KeyModule.provide()).put(UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UpdateViewModel_HiltModules.KeyModule.provide()).build();
    }

    /**
     * Sets the activity's DeepLinkQueue field to the singleton queue. AppShellViewModel,
     * ProviderViewModel and DeepLinkCoordinator receive the same instance, so the activity and
     * those objects work on one queue.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectDeepLinkQueue(instance, singletonCImpl.deepLinkQueueProvider.get());
      return instance;
    }
  }

  // Per-fragment component. It has no injection methods of its own and mostly forwards to its
  // activity component.
  private static final class FragmentCImpl extends XbitApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Fragments reuse the activity's factory setup, so a fragment-owned ViewModel sees the same 17
     * keys and is built from the same singleton and retained components as an activity-owned one.
     * A new key map and builder are still created on each call.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Passes this fragment component along with the three higher ancestors, so a view inside this
     * fragment is tied to both the fragment and its activity.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  // Both the SavedStateHandle and the ViewModelLifecycle are mandatory. Passing null to either
  // setter throws at once, and calling build() before both are set throws from
  // checkBuilderRequirement.
  private static final class ViewModelCBuilder implements XbitApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public XbitApplication_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Component for ViewModel creation. It exposes a map from ViewModel class to provider; each
  // provider builds a new ViewModel. Use cases given to a ViewModel are new objects, while the
  // repositories, stores and coordinators behind them come from singleton providers and are shared
  // by all ViewModels.
  private static final class ViewModelCImpl extends XbitApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Assigned in initialize(). None is wrapped in DoubleCheck, so every get() creates a new
     * ViewModel, and keeping one instance per owner is left to the ViewModelStore that asks for
     * it.
     */
    private Provider<AccountViewModel> accountViewModelProvider;

    private Provider<AppShellViewModel> appShellViewModelProvider;

    private Provider<AuthViewModel> authViewModelProvider;

    private Provider<ConnectionViewModel> connectionViewModelProvider;

    private Provider<DevicesViewModel> devicesViewModelProvider;

    private Provider<DiagnoseViewModel> diagnoseViewModelProvider;

    private Provider<LocaleViewModel> localeViewModelProvider;

    private Provider<LogsBadgeViewModel> logsBadgeViewModelProvider;

    private Provider<LogsViewModel> logsViewModelProvider;

    private Provider<PhoneTabActionViewModel> phoneTabActionViewModelProvider;

    private Provider<PingViewModel> pingViewModelProvider;

    private Provider<PostsViewModel> postsViewModelProvider;

    private Provider<ProviderViewModel> providerViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<SnackbarViewModel> snackbarViewModelProvider;

    private Provider<SyncViewModel> syncViewModelProvider;

    private Provider<UpdateViewModel> updateViewModelProvider;

    /**
     * Ancestor fields are set before initialize(), because the switching providers created there
     * read them when a ViewModel is later requested.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * The use-case helpers below build a new use case on each call around a singleton repository.
     * AccountViewModel and AppShellViewModel therefore hold different GetCurrentEmailUseCase and
     * LogoutUseCase objects that reach the same AuthRepositoryImpl.
     */
    private GetCurrentEmailUseCase getCurrentEmailUseCase() {
      return new GetCurrentEmailUseCase(singletonCImpl.authRepositoryImplProvider.get());
    }

    private LogoutUseCase logoutUseCase() {
      return new LogoutUseCase(singletonCImpl.authRepositoryImplProvider.get());
    }

    private ObserveAuthenticatedUseCase observeAuthenticatedUseCase() {
      return new ObserveAuthenticatedUseCase(singletonCImpl.authRepositoryImplProvider.get());
    }

    private ObserveIsGuestUseCase observeIsGuestUseCase() {
      return new ObserveIsGuestUseCase(singletonCImpl.authRepositoryImplProvider.get());
    }

    /**
     * Used by five ViewModels (AppShell, Locale, Logs, Provider, Settings). Each gets its own use
     * case over the one shared SettingsRepositoryImpl, so a change written by one is seen by all
     * of them.
     */
    private ObserveSettingsUseCase observeSettingsUseCase() {
      return new ObserveSettingsUseCase(singletonCImpl.settingsRepositoryImplProvider.get());
    }

    private UpdateLocaleUseCase updateLocaleUseCase() {
      return new UpdateLocaleUseCase(singletonCImpl.settingsRepositoryImplProvider.get());
    }

    /**
     * The three auth-flow use cases here go only to AuthViewModel. They share the singleton
     * AuthRepositoryImpl with the observe, email and logout use cases above.
     */
    private RequestEmailCodeUseCase requestEmailCodeUseCase() {
      return new RequestEmailCodeUseCase(singletonCImpl.authRepositoryImplProvider.get());
    }

    private VerifyEmailCodeUseCase verifyEmailCodeUseCase() {
      return new VerifyEmailCodeUseCase(singletonCImpl.authRepositoryImplProvider.get());
    }

    private LoginAsGuestUseCase loginAsGuestUseCase() {
      return new LoginAsGuestUseCase(singletonCImpl.authRepositoryImplProvider.get());
    }

    /**
     * Device listing and deletion both wrap the shared ProviderRepositoryImpl. Only
     * DevicesViewModel receives them.
     */
    private GetDevicesUseCase getDevicesUseCase() {
      return new GetDevicesUseCase(singletonCImpl.providerRepositoryImplProvider.get());
    }

    private DeleteDeviceUseCase deleteDeviceUseCase() {
      return new DeleteDeviceUseCase(singletonCImpl.providerRepositoryImplProvider.get());
    }

    /**
     * The three purchase use cases feed only commerceCoordinator(), which calls each of them once,
     * so every CommerceCoordinator gets its own trio.
     */
    private BuySubscriptionUseCase buySubscriptionUseCase() {
      return new BuySubscriptionUseCase(singletonCImpl.providerRepositoryImplProvider.get());
    }

    private BuyTrafficUseCase buyTrafficUseCase() {
      return new BuyTrafficUseCase(singletonCImpl.providerRepositoryImplProvider.get());
    }

    private ExtendSubscriptionUseCase extendSubscriptionUseCase() {
      return new ExtendSubscriptionUseCase(singletonCImpl.providerRepositoryImplProvider.get());
    }

    /**
     * Not cached, unlike the coordinators held by the singleton component. Each call builds a new
     * CommerceCoordinator with a new ProviderSelection and a new RequireAccountUseCase, while its
     * connection store, sync status and locale service are the shared singletons.
     * ProviderViewModel is the only caller.
     */
    private CommerceCoordinator commerceCoordinator() {
      return new CommerceCoordinator(singletonCImpl.connectionStoreProvider.get(), singletonCImpl.syncStatusProvider.get(), singletonCImpl.localeServiceProvider.get(), singletonCImpl.providerSelection(), buySubscriptionUseCase(), buyTrafficUseCase(), extendSubscriptionUseCase(), singletonCImpl.requireAccountUseCase());
    }

    /**
     * The six rule use cases below (direct, proxy and block, each with a get and a save) plus the
     * app-package pair all wrap the one settings repository. Only SettingsViewModel receives them.
     */
    private GetDirectRulesUseCase getDirectRulesUseCase() {
      return new GetDirectRulesUseCase(singletonCImpl.settingsRepositoryImplProvider.get());
    }

    private SaveDirectRulesUseCase saveDirectRulesUseCase() {
      return new SaveDirectRulesUseCase(singletonCImpl.settingsRepositoryImplProvider.get());
    }

    private GetProxyRulesUseCase getProxyRulesUseCase() {
      return new GetProxyRulesUseCase(singletonCImpl.settingsRepositoryImplProvider.get());
    }

    private SaveProxyRulesUseCase saveProxyRulesUseCase() {
      return new SaveProxyRulesUseCase(singletonCImpl.settingsRepositoryImplProvider.get());
    }

    private GetBlockRulesUseCase getBlockRulesUseCase() {
      return new GetBlockRulesUseCase(singletonCImpl.settingsRepositoryImplProvider.get());
    }

    private SaveBlockRulesUseCase saveBlockRulesUseCase() {
      return new SaveBlockRulesUseCase(singletonCImpl.settingsRepositoryImplProvider.get());
    }

    private GetAppPackagesUseCase getAppPackagesUseCase() {
      return new GetAppPackagesUseCase(singletonCImpl.settingsRepositoryImplProvider.get());
    }

    private SaveAppPackagesUseCase saveAppPackagesUseCase() {
      return new SaveAppPackagesUseCase(singletonCImpl.settingsRepositoryImplProvider.get());
    }

    /**
     * Reads from the singleton InstalledAppsRepositoryImpl, which is built from the application
     * Context and no other dependency.
     */
    private GetInstalledAppsUseCase getInstalledAppsUseCase() {
      return new GetInstalledAppsUseCase(singletonCImpl.installedAppsRepositoryImplProvider.get());
    }

    /**
     * Takes the application Context straight from the module rather than through a provider,
     * together with the shared OkHttp client and logger. Only SettingsViewModel requests it.
     */
    private UpdateGeoDataUseCase updateGeoDataUseCase() {
      return new UpdateGeoDataUseCase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.appLoggerProvider.get());
    }

    /**
     * Only UpdateViewModel receives this. It wraps the singleton AppInfoRepositoryImpl, which also
     * sits behind AppBootstrap's startup work.
     */
    private CheckUpdateUseCase checkUpdateUseCase() {
      return new CheckUpdateUseCase(singletonCImpl.appInfoRepositoryImplProvider.get());
    }

    /**
     * Keys are the same class-name strings as getViewModelKeys in the activity component, in the
     * same order. The raw (Provider) casts let each typed provider go into one Provider<ViewModel>
     * map.
     */
    private Map hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder() {
      return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(17).put(AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) accountViewModelProvider).put(AppShellViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) appShellViewModelProvider).put(AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) authViewModelProvider).put(ConnectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) connectionViewModelProvider).put(DevicesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) devicesViewModelProvider).put(DiagnoseViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) diagnoseViewModelProvider).put(LocaleViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) localeViewModelProvider).put(LogsBadgeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) logsBadgeViewModelProvider).put(LogsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) logsViewModelProvider).put(PhoneTabActionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) phoneTabActionViewModelProvider).put(PingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) pingViewModelProvider).put(PostsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) postsViewModelProvider).put(ProviderViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) providerViewModelProvider).put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) settingsViewModelProvider).put(SnackbarViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) snackbarViewModelProvider).put(SyncViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) syncViewModelProvider).put(UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, (Provider) updateViewModelProvider).build();
    }

    /**
     * Ids 0 to 16 must match the case labels in SwitchingProvider.get. They follow the
     * alphabetical order of the ViewModel class names, as both maps do. Example: a request for
     * ConnectionViewModel finds its class-name key, reaches connectionViewModelProvider, and id 3
     * selects the case that passes in the singleton VpnController.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.accountViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.appShellViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.authViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.connectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.devicesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.diagnoseViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.localeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.logsBadgeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.logsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.phoneTabActionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.pingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.postsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.providerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.snackbarViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.syncViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.updateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
    }

    /**
     * Builds a fresh class-keyed view over a freshly built string map on each call. The providers
     * inside are the fields set in initialize, so repeated calls hand out the same provider
     * objects.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder());
    }

    /**
     * Empty because no ViewModel here is built through an assisted factory; every one in the
     * provider map is constructed from injected arguments only.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * One class serves all 17 ViewModel providers: the id fixed at construction decides which
     * ViewModel get() builds, and each call builds it anew. It calls the use-case helpers through
     * viewModelCImpl, so it must only run after that component's constructor has returned.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Chosen in initialize() and never changed. It is the sole input to the switch in get().
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case combines use cases built fresh through viewModelCImpl with singletons fetched
        // through singletonCImpl. The retained component is kept but no case reads it.
        switch (id) {
          case 0: // su.torvilia.app.ui.AccountViewModel 
          return (T) new AccountViewModel(viewModelCImpl.getCurrentEmailUseCase(), viewModelCImpl.logoutUseCase());

          case 1: // su.torvilia.app.ui.AppShellViewModel 
          // Gets new GetCurrentEmailUseCase and LogoutUseCase instances, separate from
          // AccountViewModel's, plus the singleton DeepLinkQueue that MainActivity also holds.
          return (T) new AppShellViewModel(singletonCImpl.localeServiceProvider.get(), viewModelCImpl.observeAuthenticatedUseCase(), viewModelCImpl.observeIsGuestUseCase(), viewModelCImpl.observeSettingsUseCase(), viewModelCImpl.updateLocaleUseCase(), viewModelCImpl.getCurrentEmailUseCase(), viewModelCImpl.logoutUseCase(), singletonCImpl.deepLinkQueueProvider.get(), singletonCImpl.connectionStoreProvider.get(), singletonCImpl.appEventBusProvider.get(), singletonCImpl.snackbarNotifierProvider.get());

          case 2: // su.torvilia.app.ui.auth.AuthViewModel 
          return (T) new AuthViewModel(viewModelCImpl.requestEmailCodeUseCase(), viewModelCImpl.verifyEmailCodeUseCase(), viewModelCImpl.loginAsGuestUseCase(), singletonCImpl.localeServiceProvider.get());

          case 3: // su.torvilia.app.ui.connection.ConnectionViewModel 
          // The VpnController here is the same instance injected into XbitVpnService and the tile
          // service, so connection state seen by this ViewModel is the state those services act
          // on.
          return (T) new ConnectionViewModel(singletonCImpl.vpnControllerProvider.get());

          case 4: // su.torvilia.app.ui.connection.DevicesViewModel 
          // requireAccountUseCase comes from the singleton component but is still built new per
          // call; it pairs the auth repository with the shared event bus.
          return (T) new DevicesViewModel(singletonCImpl.connectionStoreProvider.get(), singletonCImpl.syncStatusProvider.get(), singletonCImpl.localeServiceProvider.get(), viewModelCImpl.getDevicesUseCase(), viewModelCImpl.deleteDeviceUseCase(), singletonCImpl.requireAccountUseCase(), singletonCImpl.snackbarNotifierProvider.get());

          case 5: // su.torvilia.app.ui.connection.DiagnoseViewModel 
          return (T) new DiagnoseViewModel(singletonCImpl.vpnDiagnoseRunnerProvider.get());

          case 6: // su.torvilia.app.ui.LocaleViewModel 
          return (T) new LocaleViewModel(viewModelCImpl.observeSettingsUseCase(), viewModelCImpl.updateLocaleUseCase());

          case 7: // su.torvilia.app.ui.logs.LogsBadgeViewModel 
          return (T) new LogsBadgeViewModel(singletonCImpl.logRepositoryImplProvider.get());

          case 8: // su.torvilia.app.ui.logs.LogsViewModel 
          // observeSettingsUseCase comes from this component and updateSettingsUseCase from the
          // singleton component; both wrap the same SettingsRepositoryImpl, so writes made through
          // one show up through the other.
          return (T) new LogsViewModel(singletonCImpl.logRepositoryImplProvider.get(), viewModelCImpl.observeSettingsUseCase(), singletonCImpl.updateSettingsUseCase());

          case 9: // su.torvilia.app.ui.navigation.PhoneTabActionViewModel 
          // Takes no dependencies; it is in the graph only so it can be created through the same
          // Hilt factory as the rest.
          return (T) new PhoneTabActionViewModel();

          case 10: // su.torvilia.app.ui.connection.PingViewModel 
          // ServerPinger and ConnectionStore are both singletons, so pings run against the same
          // controller and node state the connection screen uses.
          return (T) new PingViewModel(singletonCImpl.serverPingerProvider.get(), singletonCImpl.connectionStoreProvider.get());

          case 11: // su.torvilia.app.ui.connection.PostsViewModel 
          return (T) new PostsViewModel(singletonCImpl.postsCoordinatorProvider.get());

          case 12: // su.torvilia.app.ui.provider.ProviderViewModel 
          // Mixes shared coordinators (the provider list and posts coordinators) with a
          // ProviderSelection, SubscriptionCoordinator and CommerceCoordinator built only for this
          // ViewModel.
          return (T) new ProviderViewModel(singletonCImpl.connectionStoreProvider.get(), singletonCImpl.appEventBusProvider.get(), singletonCImpl.providerListCoordinatorProvider.get(), singletonCImpl.postsCoordinatorProvider.get(), singletonCImpl.providerSelection(), singletonCImpl.subscriptionCoordinator(), viewModelCImpl.commerceCoordinator(), singletonCImpl.deepLinkQueueProvider.get(), viewModelCImpl.observeSettingsUseCase());

          case 13: // su.torvilia.app.ui.settings.SettingsViewModel 
          // The widest constructor here, with 18 arguments. The get and update settings use cases
          // come from the singleton component, everything else use-case shaped from this
          // component, and the stores, notifier, locale service and logger are singletons.
          return (T) new SettingsViewModel(viewModelCImpl.observeSettingsUseCase(), singletonCImpl.getSettingsUseCase(), singletonCImpl.updateSettingsUseCase(), viewModelCImpl.getDirectRulesUseCase(), viewModelCImpl.saveDirectRulesUseCase(), viewModelCImpl.getProxyRulesUseCase(), viewModelCImpl.saveProxyRulesUseCase(), viewModelCImpl.getBlockRulesUseCase(), viewModelCImpl.saveBlockRulesUseCase(), viewModelCImpl.getAppPackagesUseCase(), viewModelCImpl.saveAppPackagesUseCase(), viewModelCImpl.getInstalledAppsUseCase(), singletonCImpl.getSubscriptionsUseCase(), viewModelCImpl.updateGeoDataUseCase(), singletonCImpl.connectionStoreProvider.get(), singletonCImpl.snackbarNotifierProvider.get(), singletonCImpl.localeServiceProvider.get(), singletonCImpl.appLoggerProvider.get());

          case 14: // su.torvilia.app.ui.SnackbarViewModel 
          // Shares the singleton SnackbarNotifier with AppShell, Devices, Settings and Update
          // ViewModels and ProviderListCoordinator, so messages any of them post reach this one.
          return (T) new SnackbarViewModel(singletonCImpl.snackbarNotifierProvider.get());

          case 15: // su.torvilia.app.ui.SyncViewModel 
          // The SyncStatus here is the same instance that DevicesViewModel, the commerce and
          // subscription coordinators and ProviderListCoordinator receive.
          return (T) new SyncViewModel(singletonCImpl.syncStatusProvider.get());

          case 16: // su.torvilia.app.ui.UpdateViewModel 
          return (T) new UpdateViewModel(singletonCImpl.appEventBusProvider.get(), viewModelCImpl.checkUpdateUseCase(), singletonCImpl.appUpdateManagerProvider.get(), singletonCImpl.localeServiceProvider.get(), singletonCImpl.snackbarNotifierProvider.get());

          // Only ids 0 to 16 are assigned in initialize, so this is reached only if a provider is
          // created with an id that has no case.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Requires a SavedStateHandleHolder before build(). The built component receives the holder, but
  // its constructor keeps no reference to it after initialize.
  private static final class ActivityRetainedCBuilder implements XbitApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public XbitApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  // Component that outlives a single activity instance. Its only binding is the
  // ActivityRetainedLifecycle; it also creates activity components.
  private static final class ActivityRetainedCImpl extends XbitApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Set once in initialize() and read by getActivityRetainedLifecycle().
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck keeps one lifecycle object per retained component, so every call to
      // getActivityRetainedLifecycle returns the same instance, while a different retained
      // component gets its own.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Hands the new activity builder this retained component, which later flows into every
      // fragment, view and ViewModel component under that activity.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same id-switch pattern as the singleton provider, with a single case. Caching comes from the
     * DoubleCheck wrapper, not from this class.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // The Service passed in must be non-null and set before build(). The component built from it
  // does not keep the service reference.
  private static final class ServiceCBuilder implements XbitApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public XbitApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Service component for the two services below. Every field it injects comes from the singleton
  // component, so both services share state with the UI side.
  private static final class ServiceCImpl extends XbitApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectXbitVpnService(XbitVpnService xbitVpnService) {
      injectXbitVpnService2(xbitVpnService);
    }

    @Override
    public void injectXbitVpnTileService(XbitVpnTileService xbitVpnTileService) {
      injectXbitVpnTileService2(xbitVpnTileService);
    }

    /**
     * Fills seven fields, each from a singleton provider, so the service works on the same
     * ConnectionStore, settings and routing stores and VpnController that ViewModels and the tile
     * service see. If these are the first requests, getting connectionBootstrapProvider alone
     * builds the provider list coordinator, session manager and everything they need.
     */
    private XbitVpnService injectXbitVpnService2(XbitVpnService instance) {
      XbitVpnService_MembersInjector.injectLogger(instance, singletonCImpl.appLoggerProvider.get());
      XbitVpnService_MembersInjector.injectConnectionStore(instance, singletonCImpl.connectionStoreProvider.get());
      XbitVpnService_MembersInjector.injectConnectionBootstrap(instance, singletonCImpl.connectionBootstrapProvider.get());
      XbitVpnService_MembersInjector.injectSettingsStore(instance, singletonCImpl.settingsStoreProvider.get());
      XbitVpnService_MembersInjector.injectRoutingStore(instance, singletonCImpl.routingStoreProvider.get());
      XbitVpnService_MembersInjector.injectAppRoutingStore(instance, singletonCImpl.appRoutingStoreProvider.get());
      XbitVpnService_MembersInjector.injectController(instance, singletonCImpl.vpnControllerProvider.get());
      return instance;
    }

    /**
     * Only the controller and ConnectionBootstrap are injected, both the same singletons
     * XbitVpnService receives.
     */
    private XbitVpnTileService injectXbitVpnTileService2(XbitVpnTileService instance) {
      XbitVpnTileService_MembersInjector.injectVpnController(instance, singletonCImpl.vpnControllerProvider.get());
      XbitVpnTileService_MembersInjector.injectConnectionBootstrap(instance, singletonCImpl.connectionBootstrapProvider.get());
      return instance;
    }
  }

  // Root of the tree and owner of every app-wide object. Its 48 singleton bindings each sit behind
  // a DoubleCheck-wrapped SwitchingProvider, while use cases, ProviderSelection and
  // SubscriptionCoordinator come from helper methods that build new objects on each call.
  private static final class SingletonCImpl extends XbitApplication_HiltComponents.SingletonC {
    /**
     * Source of the application Context. Cases 6, 25, 26, 41, 42, 44, 46 and 47, plus the geo-data
     * use case, obtain it through ApplicationContextModule_ProvideContextFactory.
     */
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * Every Provider field below is assigned once in initialize() and then read by the switch
     * cases, the child components and the entry-point methods; reading one before initialize() has
     * run would give null.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<StorageDirProvider> storageDirProvider;

    private Provider<MasterKeyProvider> masterKeyProvider;

    private Provider<EncryptedStorage> encryptedStorageProvider;

    private Provider<HwidProvider> hwidProvider;

    private Provider<LocaleHolder> localeHolderProvider;

    private Provider<SessionStore> sessionStoreProvider;

    private Provider<AppEventBus> appEventBusProvider;

    private Provider<AppLogger> appLoggerProvider;

    private Provider<CoroutineScope> provideApplicationScopeProvider;

    private Provider<SessionManager> sessionManagerProvider;

    private Provider<Json> provideJsonProvider;

    private Provider<HttpApiClient> httpApiClientProvider;

    private Provider<ProbeService> probeServiceProvider;

    private Provider<AppInfoRepositoryImpl> appInfoRepositoryImplProvider;

    private Provider<SettingsStore> settingsStoreProvider;

    private Provider<RoutingStore> routingStoreProvider;

    private Provider<AppRoutingStore> appRoutingStoreProvider;

    private Provider<SettingsRepositoryImpl> settingsRepositoryImplProvider;

    private Provider<CacheService> cacheServiceProvider;

    private Provider<ConnectionStore> connectionStoreProvider;

    private Provider<SyncStatus> syncStatusProvider;

    private Provider<LocaleService> localeServiceProvider;

    private Provider<ProvidersApiClient> providersApiClientProvider;

    private Provider<SubscriptionFetcher> subscriptionFetcherProvider;

    private Provider<SubscriptionsLoader> subscriptionsLoaderProvider;

    private Provider<ImportedKeysStore> importedKeysStoreProvider;

    private Provider<ImportedSubscriptionsLoader> importedSubscriptionsLoaderProvider;

    private Provider<ProviderRepositoryImpl> providerRepositoryImplProvider;

    private Provider<NodeLoadCoordinator> nodeLoadCoordinatorProvider;

    private Provider<VpnController> vpnControllerProvider;

    private Provider<SnackbarNotifier> snackbarNotifierProvider;

    private Provider<AuthRepositoryImpl> authRepositoryImplProvider;

    private Provider<PostsApiClient> postsApiClientProvider;

    private Provider<PostsCoordinator> postsCoordinatorProvider;

    private Provider<ProviderListCoordinator> providerListCoordinatorProvider;

    private Provider<ConnectionBootstrap> connectionBootstrapProvider;

    private Provider<AutoUpdater> autoUpdaterProvider;

    private Provider<DeepLinkQueue> deepLinkQueueProvider;

    private Provider<DeepLinkCoordinator> deepLinkCoordinatorProvider;

    private Provider<AppUpdateManager> appUpdateManagerProvider;

    private Provider<AppBootstrap> appBootstrapProvider;

    private Provider<AppIconLoader> appIconLoaderProvider;

    private Provider<ProviderLogoLoader> providerLogoLoaderProvider;

    private Provider<VpnDiagnoseRunner> vpnDiagnoseRunnerProvider;

    private Provider<LogRepositoryImpl> logRepositoryImplProvider;

    private Provider<ServerPinger> serverPingerProvider;

    private Provider<InstalledAppsRepositoryImpl> installedAppsRepositoryImplProvider;

    /**
     * The module is stored before initialize() because the switching providers read it lazily
     * through singletonCImpl whenever a Context-taking binding is first built.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    /**
     * The get and update settings helpers are reached from ProviderSelection, LogsViewModel and
     * SettingsViewModel; each call wraps the singleton SettingsRepositoryImpl in a new use case.
     */
    private GetSettingsUseCase getSettingsUseCase() {
      return new GetSettingsUseCase(settingsRepositoryImplProvider.get());
    }

    private UpdateSettingsUseCase updateSettingsUseCase() {
      return new UpdateSettingsUseCase(settingsRepositoryImplProvider.get());
    }

    /**
     * New on every call, so ConnectionBootstrap, ProviderListCoordinator, SubscriptionCoordinator,
     * CommerceCoordinator and ProviderViewModel each hold their own ProviderSelection; only what
     * sits in the singleton ConnectionStore and settings repository beneath them is shared.
     */
    private ProviderSelection providerSelection() {
      return new ProviderSelection(connectionStoreProvider.get(), getSettingsUseCase(), updateSettingsUseCase());
    }

    /**
     * Feeds only NodeLoadCoordinator, so node loading goes through the same ProviderRepositoryImpl
     * as subscriptions and imports.
     */
    private GetNodesUseCase getNodesUseCase() {
      return new GetNodesUseCase(providerRepositoryImplProvider.get());
    }

    private GetImportedProvidersUseCase getImportedProvidersUseCase() {
      return new GetImportedProvidersUseCase(providerRepositoryImplProvider.get());
    }

    private GetSubscriptionsUseCase getSubscriptionsUseCase() {
      return new GetSubscriptionsUseCase(providerRepositoryImplProvider.get());
    }

    private DeleteSubscriptionUseCase deleteSubscriptionUseCase() {
      return new DeleteSubscriptionUseCase(providerRepositoryImplProvider.get());
    }

    /**
     * Built new per call: ProviderListCoordinator gets one instance when it is first created and
     * ProviderViewModel gets another, each with its own use cases and ProviderSelection, around
     * the shared store, VpnController, cache and NodeLoadCoordinator.
     */
    private SubscriptionCoordinator subscriptionCoordinator() {
      return new SubscriptionCoordinator(connectionStoreProvider.get(), syncStatusProvider.get(), localeServiceProvider.get(), providerSelection(), vpnControllerProvider.get(), cacheServiceProvider.get(), getImportedProvidersUseCase(), getSubscriptionsUseCase(), deleteSubscriptionUseCase(), nodeLoadCoordinatorProvider.get());
    }

    /**
     * Couples the auth repository with the event bus. Five consumers get separate instances: the
     * devices and provider list paths, DeepLinkCoordinator, CommerceCoordinator and
     * DevicesViewModel.
     */
    private RequireAccountUseCase requireAccountUseCase() {
      return new RequireAccountUseCase(authRepositoryImplProvider.get(), appEventBusProvider.get());
    }

    /**
     * The provider list, import, add and delete use cases here are requested only while building
     * ProviderListCoordinator, which is a singleton, so each is built once per graph in practice.
     */
    private GetProvidersUseCase getProvidersUseCase() {
      return new GetProvidersUseCase(providerRepositoryImplProvider.get());
    }

    private ImportKeyUseCase importKeyUseCase() {
      return new ImportKeyUseCase(providerRepositoryImplProvider.get());
    }

    private AddProviderByIdUseCase addProviderByIdUseCase() {
      return new AddProviderByIdUseCase(providerRepositoryImplProvider.get());
    }

    private DeleteProviderUseCase deleteProviderUseCase() {
      return new DeleteProviderUseCase(providerRepositoryImplProvider.get());
    }

    /**
     * Assignment order differs from id order. That is harmless, because nothing here calls get():
     * all 48 fields are set before any object exists, and each object is built on first demand.
     * DoubleCheck caches the first result, so every later get() on a field returns that instance.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // One OkHttpClient is shared by HttpApiClient, SubscriptionFetcher, AppUpdateManager,
      // ProviderLogoLoader, ServerPinger and the geo-data use case.
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 3));
      this.storageDirProvider = DoubleCheck.provider(new SwitchingProvider<StorageDirProvider>(singletonCImpl, 6));
      this.masterKeyProvider = DoubleCheck.provider(new SwitchingProvider<MasterKeyProvider>(singletonCImpl, 7));
      // EncryptedStorage is a single instance behind HwidProvider, SessionStore, SettingsStore,
      // RoutingStore, AppRoutingStore, CacheService and ImportedKeysStore.
      this.encryptedStorageProvider = DoubleCheck.provider(new SwitchingProvider<EncryptedStorage>(singletonCImpl, 5));
      this.hwidProvider = DoubleCheck.provider(new SwitchingProvider<HwidProvider>(singletonCImpl, 4));
      this.localeHolderProvider = DoubleCheck.provider(new SwitchingProvider<LocaleHolder>(singletonCImpl, 8));
      this.sessionStoreProvider = DoubleCheck.provider(new SwitchingProvider<SessionStore>(singletonCImpl, 10));
      this.appEventBusProvider = DoubleCheck.provider(new SwitchingProvider<AppEventBus>(singletonCImpl, 11));
      this.appLoggerProvider = DoubleCheck.provider(new SwitchingProvider<AppLogger>(singletonCImpl, 12));
      // The one application CoroutineScope is handed to SessionManager, VpnController,
      // NodeLoadCoordinator, ProviderRepositoryImpl, PostsCoordinator, AutoUpdater,
      // DeepLinkCoordinator, AppUpdateManager and AppBootstrap, so work they launch on it shares
      // one scope.
      this.provideApplicationScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 13));
      this.sessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<SessionManager>(singletonCImpl, 9));
      this.provideJsonProvider = DoubleCheck.provider(new SwitchingProvider<Json>(singletonCImpl, 14));
      this.httpApiClientProvider = DoubleCheck.provider(new SwitchingProvider<HttpApiClient>(singletonCImpl, 2));
      this.probeServiceProvider = DoubleCheck.provider(new SwitchingProvider<ProbeService>(singletonCImpl, 1));
      this.appInfoRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<AppInfoRepositoryImpl>(singletonCImpl, 15));
      this.settingsStoreProvider = DoubleCheck.provider(new SwitchingProvider<SettingsStore>(singletonCImpl, 17));
      this.routingStoreProvider = DoubleCheck.provider(new SwitchingProvider<RoutingStore>(singletonCImpl, 18));
      this.appRoutingStoreProvider = DoubleCheck.provider(new SwitchingProvider<AppRoutingStore>(singletonCImpl, 19));
      this.settingsRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<SettingsRepositoryImpl>(singletonCImpl, 16));
      this.cacheServiceProvider = DoubleCheck.provider(new SwitchingProvider<CacheService>(singletonCImpl, 20));
      this.connectionStoreProvider = DoubleCheck.provider(new SwitchingProvider<ConnectionStore>(singletonCImpl, 21));
      this.syncStatusProvider = DoubleCheck.provider(new SwitchingProvider<SyncStatus>(singletonCImpl, 24));
      this.localeServiceProvider = DoubleCheck.provider(new SwitchingProvider<LocaleService>(singletonCImpl, 25));
      this.providersApiClientProvider = DoubleCheck.provider(new SwitchingProvider<ProvidersApiClient>(singletonCImpl, 29));
      this.subscriptionFetcherProvider = DoubleCheck.provider(new SwitchingProvider<SubscriptionFetcher>(singletonCImpl, 31));
      this.subscriptionsLoaderProvider = DoubleCheck.provider(new SwitchingProvider<SubscriptionsLoader>(singletonCImpl, 30));
      this.importedKeysStoreProvider = DoubleCheck.provider(new SwitchingProvider<ImportedKeysStore>(singletonCImpl, 32));
      this.importedSubscriptionsLoaderProvider = DoubleCheck.provider(new SwitchingProvider<ImportedSubscriptionsLoader>(singletonCImpl, 33));
      this.providerRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<ProviderRepositoryImpl>(singletonCImpl, 28));
      this.nodeLoadCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<NodeLoadCoordinator>(singletonCImpl, 27));
      this.vpnControllerProvider = DoubleCheck.provider(new SwitchingProvider<VpnController>(singletonCImpl, 26));
      this.snackbarNotifierProvider = DoubleCheck.provider(new SwitchingProvider<SnackbarNotifier>(singletonCImpl, 34));
      this.authRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepositoryImpl>(singletonCImpl, 35));
      this.postsApiClientProvider = DoubleCheck.provider(new SwitchingProvider<PostsApiClient>(singletonCImpl, 37));
      this.postsCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<PostsCoordinator>(singletonCImpl, 36));
      this.providerListCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<ProviderListCoordinator>(singletonCImpl, 23));
      this.connectionBootstrapProvider = DoubleCheck.provider(new SwitchingProvider<ConnectionBootstrap>(singletonCImpl, 22));
      this.autoUpdaterProvider = DoubleCheck.provider(new SwitchingProvider<AutoUpdater>(singletonCImpl, 38));
      this.deepLinkQueueProvider = DoubleCheck.provider(new SwitchingProvider<DeepLinkQueue>(singletonCImpl, 40));
      this.deepLinkCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<DeepLinkCoordinator>(singletonCImpl, 39));
      this.appUpdateManagerProvider = DoubleCheck.provider(new SwitchingProvider<AppUpdateManager>(singletonCImpl, 41));
      this.appBootstrapProvider = DoubleCheck.provider(new SwitchingProvider<AppBootstrap>(singletonCImpl, 0));
      this.appIconLoaderProvider = DoubleCheck.provider(new SwitchingProvider<AppIconLoader>(singletonCImpl, 42));
      this.providerLogoLoaderProvider = DoubleCheck.provider(new SwitchingProvider<ProviderLogoLoader>(singletonCImpl, 43));
      this.vpnDiagnoseRunnerProvider = DoubleCheck.provider(new SwitchingProvider<VpnDiagnoseRunner>(singletonCImpl, 44));
      this.logRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<LogRepositoryImpl>(singletonCImpl, 45));
      this.serverPingerProvider = DoubleCheck.provider(new SwitchingProvider<ServerPinger>(singletonCImpl, 46));
      this.installedAppsRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<InstalledAppsRepositoryImpl>(singletonCImpl, 47));
    }

    /**
     * Contributes no values to this Hilt multibinding set, leaving the library's default fragment
     * context behaviour in place.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * A new builder per call. Hilt supplies the SavedStateHandleHolder, and each built retained
     * component gets its own lifecycle.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Services get a fresh builder and component each time; only singleton objects are shared
     * between them.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Hilt calls this for the Application object; it forwards to the private injector below.
     */
    @Override
    public void injectXbitApplication(XbitApplication xbitApplication) {
      injectXbitApplication2(xbitApplication);
    }

    /**
     * The three accessors below let code outside constructor injection reach the same cached
     * singletons the graph uses; each returns the one DoubleCheck-held instance.
     */
    @Override
    public AppIconLoader appIconLoader() {
      return appIconLoaderProvider.get();
    }

    @Override
    public AppUpdateManager appUpdateManager() {
      return appUpdateManagerProvider.get();
    }

    @Override
    public ProviderLogoLoader providerLogoLoader() {
      return providerLogoLoaderProvider.get();
    }

    /**
     * Getting AppBootstrap is where most of the graph is created: its constructor pulls 16
     * singletons, and through them the HTTP stack, encrypted storage, session, provider,
     * subscription and update machinery, so application injection pays that construction cost at
     * once.
     */
    private XbitApplication injectXbitApplication2(XbitApplication instance) {
      XbitApplication_MembersInjector.injectAppBootstrap(instance, appBootstrapProvider.get());
      return instance;
    }

    /**
     * A single class behind all 48 singleton providers, selected by id. Its get() always
     * constructs a new object and relies on the DoubleCheck wrapper for caching, so calling it
     * other than through its field would bypass the singleton.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Example trace for a first probeServiceProvider.get(): case 1 needs HttpApiClient (case
        // 2), which needs OkHttpClient (3), HwidProvider (4, pulling EncryptedStorage 5,
        // StorageDirProvider 6 and MasterKeyProvider 7, where 7 reuses the cached 6), LocaleHolder
        // (8), SessionManager (9, pulling 10 to 13) and Json (14). The logger is already cached by
        // then, and a second call returns the same ProbeService.
        switch (id) {
          case 0: // su.torvilia.app.core.AppBootstrap 
          // Sixteen singletons are resolved here in argument order; each may build its own
          // dependencies first, so this one call can create most of the graph.
          return (T) new AppBootstrap(singletonCImpl.probeServiceProvider.get(), singletonCImpl.appInfoRepositoryImplProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.cacheServiceProvider.get(), singletonCImpl.connectionStoreProvider.get(), singletonCImpl.connectionBootstrapProvider.get(), singletonCImpl.providerListCoordinatorProvider.get(), singletonCImpl.postsCoordinatorProvider.get(), singletonCImpl.autoUpdaterProvider.get(), singletonCImpl.deepLinkCoordinatorProvider.get(), singletonCImpl.vpnControllerProvider.get(), singletonCImpl.appEventBusProvider.get(), singletonCImpl.appUpdateManagerProvider.get(), singletonCImpl.appLoggerProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 1: // su.torvilia.app.data.api.ProbeService 
          return (T) new ProbeService(singletonCImpl.httpApiClientProvider.get(), singletonCImpl.appLoggerProvider.get());

          case 2: // su.torvilia.app.data.api.HttpApiClient 
          // The session manager and locale holder given here are the same instances the settings
          // store and session-related code use.
          return (T) new HttpApiClient(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.hwidProvider.get(), singletonCImpl.localeHolderProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 3: // okhttp3.OkHttpClient 
          // Built by the network module with no arguments from this graph.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient();

          case 4: // su.torvilia.app.data.storage.HwidProvider 
          // Needs only EncryptedStorage; shared by HttpApiClient and SubscriptionFetcher.
          return (T) new HwidProvider(singletonCImpl.encryptedStorageProvider.get());

          case 5: // su.torvilia.app.data.storage.EncryptedStorage 
          // Both arguments are singletons built from one StorageDirProvider, so the storage
          // directory and master key are derived from a single instance.
          return (T) new EncryptedStorage(singletonCImpl.storageDirProvider.get(), singletonCImpl.masterKeyProvider.get());

          case 6: // su.torvilia.app.data.storage.StorageDirProvider 
          return (T) new StorageDirProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 7: // su.torvilia.app.data.storage.MasterKeyProvider 
          // Takes the same StorageDirProvider instance that EncryptedStorage receives.
          return (T) new MasterKeyProvider(singletonCImpl.storageDirProvider.get());

          case 8: // su.torvilia.app.core.LocaleHolder 
          // No arguments; one instance is shared by HttpApiClient, SettingsStore, LocaleService
          // and SubscriptionFetcher.
          return (T) new LocaleHolder();

          case 9: // su.torvilia.app.data.session.SessionManager 
          // Takes the app-wide scope, event bus and logger along with SessionStore. It is a
          // dependency of HttpApiClient, so any HTTP client creation builds it.
          return (T) new SessionManager(singletonCImpl.sessionStoreProvider.get(), singletonCImpl.appEventBusProvider.get(), singletonCImpl.appLoggerProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 10: // su.torvilia.app.data.session.SessionStore 
          return (T) new SessionStore(singletonCImpl.encryptedStorageProvider.get());

          case 11: // su.torvilia.app.core.AppEventBus 
          // No arguments; its single instance connects the session manager, auth gating, the
          // auto-updater, the provider ViewModel, the shell and update ViewModels, and
          // AppBootstrap.
          return (T) new AppEventBus();

          case 12: // su.torvilia.app.core.AppLogger 
          return (T) new AppLogger();

          case 13: // kotlinx.coroutines.CoroutineScope 
          return (T) CoreModule_ProvideApplicationScopeFactory.provideApplicationScope();

          case 14: // kotlinx.serialization.json.Json 
          return (T) CoreModule_ProvideJsonFactory.provideJson();

          case 15: // su.torvilia.app.data.repository.AppInfoRepositoryImpl 
          return (T) new AppInfoRepositoryImpl(singletonCImpl.httpApiClientProvider.get(), singletonCImpl.probeServiceProvider.get(), singletonCImpl.appLoggerProvider.get());

          case 16: // su.torvilia.app.data.repository.SettingsRepositoryImpl 
          // Combines the three settings-side stores. All three share the one EncryptedStorage.
          return (T) new SettingsRepositoryImpl(singletonCImpl.settingsStoreProvider.get(), singletonCImpl.routingStoreProvider.get(), singletonCImpl.appRoutingStoreProvider.get());

          case 17: // su.torvilia.app.data.settings.SettingsStore 
          // Besides EncryptedStorage it takes the shared LocaleHolder, the same one HTTP clients
          // read.
          return (T) new SettingsStore(singletonCImpl.encryptedStorageProvider.get(), singletonCImpl.localeHolderProvider.get());

          case 18: // su.torvilia.app.data.settings.RoutingStore 
          return (T) new RoutingStore(singletonCImpl.encryptedStorageProvider.get());

          case 19: // su.torvilia.app.data.settings.AppRoutingStore 
          return (T) new AppRoutingStore(singletonCImpl.encryptedStorageProvider.get());

          case 20: // su.torvilia.app.data.cache.CacheService 
          // Backed by EncryptedStorage; read by AppBootstrap, ConnectionBootstrap, the
          // subscription coordinators, ProviderRepositoryImpl, SubscriptionsLoader and
          // AutoUpdater.
          return (T) new CacheService(singletonCImpl.encryptedStorageProvider.get());

          case 21: // su.torvilia.app.data.connection.ConnectionStore 
          // No arguments, yet it holds the state most consumers share; every ViewModel,
          // coordinator and service that takes it gets this one instance.
          return (T) new ConnectionStore();

          case 22: // su.torvilia.app.data.connection.ConnectionBootstrap 
          // Takes a new ProviderSelection and GetSubscriptionsUseCase but shared singletons for
          // the store, settings, session, cache and provider list coordinator.
          return (T) new ConnectionBootstrap(singletonCImpl.connectionStoreProvider.get(), singletonCImpl.settingsStoreProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.cacheServiceProvider.get(), singletonCImpl.providerSelection(), singletonCImpl.providerListCoordinatorProvider.get(), singletonCImpl.getSubscriptionsUseCase());

          case 23: // su.torvilia.app.data.provider.ProviderListCoordinator 
          // The widest singleton constructor here: 15 arguments, among them a new
          // SubscriptionCoordinator and several new use cases, plus singletons including
          // VpnController and PostsCoordinator. Building it therefore builds the node,
          // provider-repository and posts chains.
          return (T) new ProviderListCoordinator(singletonCImpl.connectionStoreProvider.get(), singletonCImpl.syncStatusProvider.get(), singletonCImpl.localeServiceProvider.get(), singletonCImpl.providerSelection(), singletonCImpl.subscriptionCoordinator(), singletonCImpl.snackbarNotifierProvider.get(), singletonCImpl.vpnControllerProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.requireAccountUseCase(), singletonCImpl.getProvidersUseCase(), singletonCImpl.getImportedProvidersUseCase(), singletonCImpl.importKeyUseCase(), singletonCImpl.addProviderByIdUseCase(), singletonCImpl.deleteProviderUseCase(), singletonCImpl.postsCoordinatorProvider.get());

          case 24: // su.torvilia.app.core.SyncStatus 
          // No arguments; a single instance is shared by every sync-aware coordinator and
          // ViewModel.
          return (T) new SyncStatus();

          case 25: // su.torvilia.app.i18n.LocaleService 
          // Reads the application Context, the shared LocaleHolder and Json. Many repositories and
          // coordinators take it, so its first get() usually comes early.
          return (T) new LocaleService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.localeHolderProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 26: // su.torvilia.app.data.vpn.VpnController 
          // Needs NodeLoadCoordinator, which in turn needs ProviderRepositoryImpl, so creating the
          // controller also creates the whole provider data path.
          return (T) new VpnController(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideApplicationScopeProvider.get(), singletonCImpl.appLoggerProvider.get(), singletonCImpl.localeServiceProvider.get(), singletonCImpl.nodeLoadCoordinatorProvider.get());

          case 27: // su.torvilia.app.data.provider.NodeLoadCoordinator 
          // Shares the app scope, connection store and session manager with other singletons; its
          // GetNodesUseCase is created only once, because this object is cached.
          return (T) new NodeLoadCoordinator(singletonCImpl.provideApplicationScopeProvider.get(), singletonCImpl.connectionStoreProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.getNodesUseCase());

          case 28: // su.torvilia.app.data.repository.ProviderRepositoryImpl 
          // Gathers the API client, both subscription loaders, imported keys, cache, locale
          // service, logger and scope into one repository behind most provider-related use cases.
          return (T) new ProviderRepositoryImpl(singletonCImpl.providersApiClientProvider.get(), singletonCImpl.subscriptionsLoaderProvider.get(), singletonCImpl.importedKeysStoreProvider.get(), singletonCImpl.importedSubscriptionsLoaderProvider.get(), singletonCImpl.cacheServiceProvider.get(), singletonCImpl.localeServiceProvider.get(), singletonCImpl.appLoggerProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 29: // su.torvilia.app.data.api.ProvidersApiClient 
          return (T) new ProvidersApiClient(singletonCImpl.httpApiClientProvider.get(), singletonCImpl.probeServiceProvider.get(), singletonCImpl.appLoggerProvider.get());

          case 30: // su.torvilia.app.data.api.SubscriptionsLoader 
          // Shares the SubscriptionFetcher singleton with ImportedSubscriptionsLoader, so both
          // paths use one fetcher and one HTTP client.
          return (T) new SubscriptionsLoader(singletonCImpl.providersApiClientProvider.get(), singletonCImpl.subscriptionFetcherProvider.get(), singletonCImpl.cacheServiceProvider.get(), singletonCImpl.localeServiceProvider.get(), singletonCImpl.appLoggerProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 31: // su.torvilia.app.data.api.SubscriptionFetcher 
          // Built from the shared OkHttp client, HwidProvider and LocaleHolder, the same three
          // that HttpApiClient also receives.
          return (T) new SubscriptionFetcher(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.hwidProvider.get(), singletonCImpl.localeHolderProvider.get());

          case 32: // su.torvilia.app.data.imported.ImportedKeysStore 
          return (T) new ImportedKeysStore(singletonCImpl.encryptedStorageProvider.get());

          case 33: // su.torvilia.app.data.imported.ImportedSubscriptionsLoader 
          // Reads the same ImportedKeysStore as ProviderRepositoryImpl and AutoUpdater.
          return (T) new ImportedSubscriptionsLoader(singletonCImpl.importedKeysStoreProvider.get(), singletonCImpl.subscriptionFetcherProvider.get(), singletonCImpl.localeServiceProvider.get(), singletonCImpl.appLoggerProvider.get());

          case 34: // su.torvilia.app.core.SnackbarNotifier 
          return (T) new SnackbarNotifier();

          case 35: // su.torvilia.app.data.repository.AuthRepositoryImpl 
          // Shares HttpApiClient, ProbeService and SessionManager with the other API-facing
          // singletons.
          return (T) new AuthRepositoryImpl(singletonCImpl.httpApiClientProvider.get(), singletonCImpl.probeServiceProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.localeServiceProvider.get(), singletonCImpl.appLoggerProvider.get());

          case 36: // su.torvilia.app.data.posts.PostsCoordinator 
          // Runs on the app scope and reads the shared connection store and session; it is a
          // dependency of ProviderListCoordinator, PostsViewModel, ProviderViewModel and
          // AppBootstrap.
          return (T) new PostsCoordinator(singletonCImpl.postsApiClientProvider.get(), singletonCImpl.connectionStoreProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 37: // su.torvilia.app.data.api.PostsApiClient 
          return (T) new PostsApiClient(singletonCImpl.httpApiClientProvider.get(), singletonCImpl.probeServiceProvider.get(), singletonCImpl.provideJsonProvider.get(), singletonCImpl.appLoggerProvider.get());

          case 38: // su.torvilia.app.core.AutoUpdater 
          // Uses the same subscription loaders, imported keys store and event bus as the provider
          // repository path.
          return (T) new AutoUpdater(singletonCImpl.cacheServiceProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.subscriptionsLoaderProvider.get(), singletonCImpl.importedKeysStoreProvider.get(), singletonCImpl.importedSubscriptionsLoaderProvider.get(), singletonCImpl.appEventBusProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 39: // su.torvilia.app.core.deeplink.DeepLinkCoordinator 
          // Pulls the same DeepLinkQueue singleton that MainActivity is injected with, so the
          // coordinator and the activity share one queue.
          return (T) new DeepLinkCoordinator(singletonCImpl.deepLinkQueueProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.providerListCoordinatorProvider.get(), singletonCImpl.requireAccountUseCase(), singletonCImpl.appLoggerProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 40: // su.torvilia.app.core.deeplink.DeepLinkQueue 
          // No arguments; one instance per graph.
          return (T) new DeepLinkQueue();

          case 41: // su.torvilia.app.data.update.AppUpdateManager 
          // Its single instance is also returned by the appUpdateManager() entry point and given
          // to UpdateViewModel and AppBootstrap.
          return (T) new AppUpdateManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.appLoggerProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 42: // su.torvilia.app.ui.components.AppIconLoader 
          // Needs only the application Context and is handed out through the appIconLoader() entry
          // point.
          return (T) new AppIconLoader(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 43: // su.torvilia.app.ui.components.ProviderLogoLoader 
          // Built from ProbeService and the shared OkHttp client; exposed through the
          // providerLogoLoader() entry point.
          return (T) new ProviderLogoLoader(singletonCImpl.probeServiceProvider.get(), singletonCImpl.provideOkHttpClientProvider.get());

          case 44: // su.torvilia.app.data.vpn.VpnDiagnoseRunner 
          // Needs only the application Context; DiagnoseViewModel is its only consumer.
          return (T) new VpnDiagnoseRunner(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 45: // su.torvilia.app.data.repository.LogRepositoryImpl 
          // Wraps the single AppLogger, so both log ViewModels read the same log source the rest
          // of the graph writes to.
          return (T) new LogRepositoryImpl(singletonCImpl.appLoggerProvider.get());

          case 46: // su.torvilia.app.data.vpn.ServerPinger 
          // Shares the VpnController singleton with the VPN services and ConnectionViewModel.
          return (T) new ServerPinger(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.vpnControllerProvider.get(), singletonCImpl.provideOkHttpClientProvider.get());

          case 47: // su.torvilia.app.data.app.InstalledAppsRepositoryImpl 
          return (T) new InstalledAppsRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Ids 0 to 47 are the only ones assigned in initialize, so this is reached only if a
          // provider is created with an unmatched id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
