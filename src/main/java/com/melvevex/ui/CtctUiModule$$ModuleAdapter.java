/*
 * Dagger module adapter that declares members injection for Ln and AlertDialogFragment and static
 * injection for Ln. It constructs CtctUiModule on request.
 */
package com.melvevex.ui;

import com.melvevex.util.Ln;

import dagger.internal.ModuleAdapter;

public final class CtctUiModule$$ModuleAdapter extends ModuleAdapter<CtctUiModule> {
  private static final String[] INJECTS = {"members/com.melvevex.util.Ln", "members/com.melvevex.ui.AlertDialogFragment", };
  private static final Class<?>[] STATIC_INJECTIONS = {Ln.class };
  private static final Class<?>[] INCLUDES = {};

  public CtctUiModule$$ModuleAdapter() {
    // The module is marked incomplete, so it can rely on bindings such as AndroidBus that other
    // modules provide.
    super(INJECTS, STATIC_INJECTIONS, false /* overrides */, INCLUDES, false /* complete */, false /* library */);
  }

  @Override
  protected CtctUiModule newModule() {
    return new CtctUiModule();
  }
}
