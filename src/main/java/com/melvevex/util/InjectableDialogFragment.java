package com.melvevex.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import butterknife.ButterKnife;

/**
 * Simple extension of the default dialog fragment to make injecting easier.
 */
public class InjectableDialogFragment extends DialogFragment {

    /**
     * A public no-argument constructor is required so the framework can recreate the fragment
     * after process death.
     */
    public InjectableDialogFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        // Injection runs in onAttach, so injected fields are ready before onCreate and before any
        // view is made.
        super.onAttach(activity);

        /**
         * Get the object graph from the parent activity.
         *
         * Important: This requires that the parent activity derives from the
         * InjectableFragmentActivity class.
         */
        if (activity instanceof InjectableFragmentActivity)
            ((InjectableFragmentActivity) activity).getObjectGraph().inject(this);
        else {
            // Falls back to the application graph, so bindings from activity modules are missing;
            // the cast fails if the application is not an InjectableApplication.
            Ln.w("** Could not inject InjectableFragment with Activity module, inherit Activity from InjectableFragmentActivity **");
            InjectableApplication app = (InjectableApplication) activity.getApplication();
            app.getBaseGraph().inject(this);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds views only after the view exists; binding in onAttach would find no views.
        ButterKnife.inject(this, view);
    }
}
