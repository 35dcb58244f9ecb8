/*
 * Activity base class that builds a per-activity object graph by extending the application's base
 * graph with activity modules. It injects itself from that graph and binds views whenever content
 * is set.
 */
package com.melvevex.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

/**
 * Simple extension of the default fragment activity to make injecting easier.
 */
public class InjectableFragmentActivity extends FragmentActivity {

	private ObjectGraph objectGraph;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The graph is created and injected before super.onCreate, which can restore fragments
		// whose onAttach calls getObjectGraph.
		objectGraph = createObjectGraph();
		objectGraph.inject(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// After this, getObjectGraph returns null.
		objectGraph = null;
		super.onDestroy();
	}

	@Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views exist only once the content is set, so in each overload binding happens after the
        // super call.
        ButterKnife.inject(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.inject(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ButterKnife.inject(this);
    }

    public ObjectGraph getObjectGraph() {
		return objectGraph;
	}

	protected ObjectGraph createObjectGraph() {
		InjectableApplication injectableApplication = (InjectableApplication) getApplication();
		List<Object> modules = createActivityModules(injectableApplication);
		// plus creates a child graph, so activity modules can use bindings from the base graph.
		return injectableApplication.getBaseGraph().plus(modules.toArray());
	}

	/**
	 * Override this method in your activity to pass different/custom activity
	 * modules to be merged.
	 * */
	protected List<Object> createActivityModules(InjectableApplication injectableApplication) {
		return Arrays.asList((Object) new InjectableActivityModule(this));
	}

}
