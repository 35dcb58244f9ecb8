/*
 * Fragment base class that injects itself from the host activity's object graph on attach and
 * binds its views once the view is created. It falls back to the application's base graph when the
 * host is not an InjectableFragmentActivity.
 */
package com.melvevex.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;

import dagger.ObjectGraph;

public class InjectableFragment extends Fragment {

	public InjectableFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		injectFragment(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, view);
	}
	
	protected void injectFragment(Activity activity) {

		ObjectGraph objectGraph;
		if (activity instanceof InjectableFragmentActivity)
			objectGraph = ((InjectableFragmentActivity) activity).getObjectGraph();
		else {
			Ln.w("** Could not inject InjectableFragment with Activity module, inherit Activity from InjectableFragmentActivity **");
			InjectableApplication app = (InjectableApplication) activity.getApplication();
			// The fallback graph lacks the activity modules, and the cast requires the Application
			// to be an InjectableApplication.
			objectGraph = app.getBaseGraph();
		}
		objectGraph.inject(this);

	}
	

}
