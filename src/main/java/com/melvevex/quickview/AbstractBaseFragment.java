/*
 * Base fragment that registers with the event bus for the lifetime of its view, builds an
 * ActivityConfiguration when attached, records whether it is paused, and reaches the host
 * activity's CachedObservableManager.
 */
package com.melvevex.quickview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melvevex.util.ActivityConfiguration;
import com.melvevex.util.AndroidBus;
import com.melvevex.util.InjectableFragment;
import com.melvevex.util.analytics.Analytics;

import javax.inject.Inject;

public class AbstractBaseFragment extends InjectableFragment
{
	@Inject protected Analytics _analytics;	
	@Inject protected AndroidBus _bus;

    protected ActivityConfiguration configuration;

    private boolean paused;

    public CachedObservableManager getCacheManager()
    {
        // Returns null while detached; the host must be an AbstractBaseActivity, or the cast
        // throws ClassCastException.
        return getActivity() == null ? null : ((AbstractBaseActivity)getActivity()).getCacheManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Registration follows the view, so events stop between onDestroyView and the next
        // onViewCreated even while the fragment itself survives.
        _bus.register(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        _bus.unregister(this);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        configuration = new ActivityConfiguration(getActivity());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        paused = false;
    }

    protected boolean isPaused()
    {
        return paused;
    }
}
