/*
 * Dagger binding that builds AlertDialogFragment instances and fills their bus field. The linker
 * first calls attach to resolve the AndroidBus binding. After that, get or injectMembers can copy
 * the bus into a fragment.
 */
package com.melvevex.ui;

import com.melvevex.util.AndroidBus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AlertDialogFragment$$InjectAdapter extends Binding<AlertDialogFragment>
    implements Provider<AlertDialogFragment>, MembersInjector<AlertDialogFragment> {
  private Binding<AndroidBus> _bus;

  public AlertDialogFragment$$InjectAdapter() {
    super("com.melvevex.ui.AlertDialogFragment", "members/com.melvevex.ui.AlertDialogFragment", false, AlertDialogFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // Resolves AndroidBus against the graph; until this runs, _bus is null and injectMembers would
    // fail.
    _bus = (Binding<AndroidBus>) linker.requestBinding("com.melvevex.util.AndroidBus", AlertDialogFragment.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_bus);
  }

  @Override
  public AlertDialogFragment get() {
    AlertDialogFragment result = new AlertDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AlertDialogFragment object) {
    // Writes the protected field directly, which works because this class shares the fragment's
    // package.
    object._bus = _bus.get();
  }

}
