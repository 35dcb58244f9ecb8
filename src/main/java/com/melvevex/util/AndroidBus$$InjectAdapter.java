/*
 * Dagger binding for AndroidBus that builds it with the no-argument constructor and then runs
 * members injection through the Bus members binding requested in attach. The true flag marks it
 * singleton. attach must run before get or injectMembers.
 */
package com.melvevex.util;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link AndroidBus}
 */
public final class AndroidBus$$InjectAdapter extends Binding<AndroidBus>
    implements MembersInjector<AndroidBus>, Provider<AndroidBus> {
  private Binding<Bus> busBinding;

  public AndroidBus$$InjectAdapter() {
    super("com.melvevex.util.AndroidBus", "members/com.melvevex.util.AndroidBus", true, AndroidBus.class);
  }

  @Override
  public void attach(Linker linker) {
    // Members-only binding keyed on Bus, which is why getDependencies lists it under members
    // injection rather than get.
    busBinding = (Binding<Bus>) linker.requestBinding("members/com.squareup.otto.Bus", AndroidBus.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busBinding);
  }

  @Override
  public AndroidBus get() {
    AndroidBus result = new AndroidBus();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AndroidBus object) {
    busBinding.injectMembers(object);
  }

}
