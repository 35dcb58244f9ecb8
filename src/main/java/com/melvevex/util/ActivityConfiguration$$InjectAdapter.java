/*
 * Dagger binding that builds ActivityConfiguration through its constructor. attach asks the linker
 * for the Activity binding, getDependencies reports it as a get-dependency, and get passes the
 * resolved Activity to the constructor, so attach must run before get.
 */
package com.melvevex.util;

import android.app.Activity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ActivityConfiguration}
 */
public final class ActivityConfiguration$$InjectAdapter extends Binding<ActivityConfiguration>
    implements Provider<ActivityConfiguration> {
  private Binding<Activity> activityBinding;

  public ActivityConfiguration$$InjectAdapter() {
    // The false flag marks the binding as not singleton, so each get builds a new instance.
    super("com.melvevex.util.ActivityConfiguration", "members/com.melvevex.util.ActivityConfiguration", false, ActivityConfiguration.class);
  }

  @Override
  public void attach(Linker linker) {
    activityBinding = (Binding<Activity>) linker.requestBinding("android.app.Activity", ActivityConfiguration.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(activityBinding);
  }

  @Override
  public ActivityConfiguration get() {
    return new ActivityConfiguration(activityBinding.get());
  }

}
