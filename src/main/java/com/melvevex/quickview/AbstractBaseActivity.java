/*
 * Base activity that takes an injected analytics tracker, event bus and cache-manager provider,
 * and ties a CachedObservableManager to the activity lifecycle. The manager passes to the next
 * instance across configuration changes through onRetainCustomNonConfigurationInstance, and
 * getCacheManager picks it up again. onStop pauses the manager and onDestroy disposes it, each
 * told whether a configuration change is under way. The activity registers with the bus in
 * onCreate and unregisters in onDestroy, tracks a screen view in onStart when the subclass names
 * one, and keeps a paused flag between onPause and onResume.
 */
package com.melvevex.quickview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.melvevex.util.ActivityConfiguration;
import com.melvevex.util.AndroidBus;
import com.melvevex.util.InjectableFragmentActivity;
import com.melvevex.util.analytics.Analytics;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import javax.inject.Inject;
import javax.inject.Provider;

import net.hockeyapp.android.UpdateManager;

public abstract class AbstractBaseActivity extends InjectableFragmentActivity 
{
	@Inject protected Analytics _analytics;
    @Inject protected AndroidBus _bus;
    @Inject protected Provider<CachedObservableManager> _cacheManagerProvider;

    private final Object cacheLock = new Object();

    /**
     * volatile so that the unlocked null check in getCacheManager sees a value written under
     * cacheLock by another thread.
     */
    private volatile CachedObservableManager cacheManager;

    protected ActivityConfiguration configuration;
    protected boolean paused = false;

    public CachedObservableManager getCacheManager()
    {
        if (cacheManager == null)
        {
            synchronized (cacheLock)
            {
                // A manager retained from the previous instance is reused before a new one is
                // requested from the provider.
                cacheManager = (CachedObservableManager)getLastCustomNonConfigurationInstance();
                if (cacheManager == null)
                {
                    cacheManager = _cacheManagerProvider.get();
                }
            }
        }

        return cacheManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);
        // Set here so that onStop, onDestroy and onRetainCustomNonConfigurationInstance can read
        // the field directly.
        cacheManager = getCacheManager();
        configuration = new ActivityConfiguration(this);

        if (getActionBar() != null)
        {
        }

        setProgressBarIndeterminateVisibility(false);

        _bus.register(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The flag is true when the activity is being recreated, the same case in which
        // onRetainCustomNonConfigurationInstance passes this manager on.
        cacheManager.disposeAll(isChangingConfigurations());
        
        Crouton.clearCroutonsForActivity(this);
        _bus.unregister(this);
    }

	@Override
	protected void onStart()
	{
	    super.onStart();
	    String screenName = getScreenName();
	    // TextUtils.isEmpty also treats null as empty, so a subclass returning null or an empty
	    // string skips tracking.
	    if ( !TextUtils.isEmpty( screenName ) )
	    {
	    	_analytics.trackScreen(screenName);
	    }
	}

    @Override
    protected void onStop()
    {
        super.onStop();
        cacheManager.pauseAll(isChangingConfigurations());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        paused = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
            return cacheManager;
    }

    protected void checkForUpdates()
    {
		// Only dev and beta builds check for updates
		if (("release".equals("dev")) || ("release".equals("beta")))
		{
			// the HockeyApp id is read from a string resource
	        String id = getString(R.string.hockeyapp_id);
	        // Registration needs a non-empty id from the string resource.
	        if (!TextUtils.isEmpty(id))
	        {
	        	UpdateManager.register(this, id);
	        }
		}
    }

    protected abstract String getScreenName();
}
