/*
 * Declares the scope tree of the app's dependency graph and, for each component, the interfaces it
 * exposes. Each component implements the builder entry points of its children, so a parent hands
 * out their builders: singleton to activity-retained and service, activity-retained to activity,
 * activity to fragment and view, fragment to view-with-fragment. The managers in the Hilt_ base
 * classes cast a component to one of these interfaces, so dropping an interface from a list makes
 * that cast fail at runtime.
 */
package su.torvilia.app;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import su.torvilia.app.di.AppIconEntryPoint;
import su.torvilia.app.di.AppUpdateEntryPoint;
import su.torvilia.app.di.ProviderAvatarEntryPoint;
import su.torvilia.app.vpn.XbitVpnService_GeneratedInjector;
import su.torvilia.app.vpn.XbitVpnTileService_GeneratedInjector;

/**
 * The component hierarchy that DaggerXbitApplication_HiltComponents_SingletonC implements, written by
 * hand in the form Hilt's processor gives it (no annotation processing runs in this build).
 */
public final class XbitApplication_HiltComponents {
  /**
   * Only a namespace for the nested types; never instantiated.
   */
  private XbitApplication_HiltComponents() {
  }

  /**
   * Besides the application injector, it exposes the AppIcon, AppUpdate and ProviderAvatar entry
   * points, so any holder of the singleton component can cast it and pull those objects.
   */
  public abstract static class SingletonC implements SingletonComponent,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      GeneratedComponent,
      XbitApplication_GeneratedInjector,
      AppIconEntryPoint,
      AppUpdateEntryPoint,
      ProviderAvatarEntryPoint {
  }

  /**
   * Parent of the activity component; ActivityComponentManager gets the activity builder through
   * the entry point here.
   */
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * MainActivity_GeneratedInjector here is what Hilt_MainActivity.inject casts to, and
   * ActivityEntryPoint serves getActivityFactory in getDefaultViewModelProviderFactory.
   */
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent,
      MainActivity_GeneratedInjector {
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Fragments get a view model entry point of their own, plus the builder for views inside a
   * fragment.
   */
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Views carry no injectors or entry points beyond the component itself.
   */
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    interface Builder extends ViewComponentBuilder {
    }
  }

  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * HiltViewModelFactory gets its view model factories through this entry point.
   */
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * One service component type injects both XbitVpnService and XbitVpnTileService;
   * Hilt_XbitVpnService casts to the first of these.
   */
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent,
      XbitVpnService_GeneratedInjector,
      XbitVpnTileService_GeneratedInjector {
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
