/*
 * Dagger module registering injection targets whose dependencies come from other modules.
 */
package com.melvevex.ui;

import com.melvevex.util.Ln;

@dagger.Module(injects = { Ln.class, AlertDialogFragment.class }
		, staticInjections = Ln.class
		, complete = false
)
public class CtctUiModule {
}
