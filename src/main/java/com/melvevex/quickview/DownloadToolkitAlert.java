/*
 * Shows a title-less dialog that offers to open the toolkit app when its package is installed, and
 * otherwise offers to fetch it from the store. onCreateView picks the layout by querying the
 * package manager and records which variant was shown only on first creation, so a recreated
 * dialog is not counted twice. It also wires close and action buttons that record their own events
 * before dismissing. The analytics object is supplied through setAnalytics, and onCreateView uses
 * it without a null check, so it has to be set before the dialog is shown.
 */
package com.melvevex.quickview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.melvevex.util.analytics.Analytics;

public class DownloadToolkitAlert extends DialogFragment {

    /**
     * Appended to toolkitPackage for the installed check and the launch intent; the store links
     * use toolkitPackage without it.
     */
    private static String appSuffix = "";
    private static String toolkitPackage = "com.melvevex.toolkit";
    private static String analyticsTag = "analytics";
    protected Analytics analytics;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so it is called here in onCreate for
        // STYLE_NO_TITLE and the rounded theme to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RoundedCornerBackground);

    }

    public void setAnalytics(Analytics analytics) { this.analytics = analytics;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View result;
        if (isPackageInstalled(toolkitPackage + appSuffix, getActivity())) {
            if( savedInstanceState == null ) {
                analytics.trackEvent("S:QV Switch to CTCT Overlay");
            }

            result = createSwitchView(inflater, container, savedInstanceState);
        }
        else
        {
            if( savedInstanceState == null ) {
                analytics.trackEvent(" S:QV Get new CTCT Overlay");
            }
            result = createDownloadView(inflater, container, savedInstanceState);
        }
        return result;
    }

    private View createDownloadView(LayoutInflater inflater,
                                    ViewGroup container,
                                    Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.download_toolkit, container);
        ImageView view1 =(ImageView) view.findViewById(R.id.close_btn);
        view1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                 // Send Report : X-out Clicked
                if( analytics != null) {
                    analytics.trackEvent("U:X-out button tapped");
                }
                DownloadToolkitAlert.this.getDialog().dismiss();
            }
        });

        Button view2 =(Button) view.findViewById(R.id.get_the_app);
        view2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
	            try
				{
					// Send Report : 'Download Button' Clicked
			         if( analytics != null) {
			            analytics.trackEvent("U:Get New App tapped");
			         }
		             Intent intent = new Intent(Intent.ACTION_VIEW);
		             // Opens the details page through the store app's market scheme. When no
		             // activity handles that scheme, startActivity throws
		             // ActivityNotFoundException and the catch opens the store's web page in a
		             // browser instead.
		             intent.setData(Uri.parse("market://details?id=" + toolkitPackage));
		             startActivity(intent);
		             DownloadToolkitAlert.this.dismiss();
	            }
	            catch( ActivityNotFoundException e )
	            {
	                // if Android Market App is not installed.
	                // go to the website.
	                startActivity( new Intent( Intent.ACTION_VIEW,
	                        Uri.parse("http://play.google.com/store/apps/details?id=" + toolkitPackage)));
	            }
            }
        });
        return view;
    }

    private View createSwitchView(LayoutInflater inflater,
                                    ViewGroup container,
                                    Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.switch_to_toolkit, container);

        ImageView view1 =(ImageView) view.findViewById(R.id.close_btn);
        view1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                 // Send Report : X-out Clicked
                if( analytics != null) {
                    analytics.trackEvent("U:X-out button tapped");
                }
                DownloadToolkitAlert.this.dismiss();
            }
        });

        Button view2 =(Button) view.findViewById(R.id.open_the_app);
        view2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // start app
                if( analytics != null) {
                    analytics.trackEvent("U:Switch to CTCT App tapped");
                }

				// getLaunchIntentForPackage returns null when the package has no launchable
				// activity, in which case the dialog is only dismissed.
				PackageManager pm = getActivity().getPackageManager();
				Intent launchIntent = pm.getLaunchIntentForPackage( toolkitPackage + appSuffix);
				if (launchIntent != null) {
					DownloadToolkitAlert.this.startActivity(launchIntent);
				}
                DownloadToolkitAlert.this.dismiss();
            }
        });
        return view;
    }

    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // reaching the next line means the package is present.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
