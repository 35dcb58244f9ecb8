/*
 * Shows a URL in a WebView under an action bar whose home icon closes the screen. Callers use
 * launch, or openHelp and openLicenses for pages bundled as assets, and the URL and title travel
 * as intent extras that onCreate reads back. A custom WebViewClient shows the progress frame while
 * each page loads and hands mailto: and tel: links to other apps. All other links stay inside the
 * view. Back walks the WebView history before leaving the activity.
 */
package com.melvevex.quickview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

/**
 * Displays a WebView usually for web help and legal content.
 *
 */
public class WebViewActivity extends Activity {

	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";


	public static void launch(Context context, String title, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);

		// The URL is also set as the intent data, though onCreate reads only the EXTRA_URL extra.
		intent.setData(Uri.parse(url));

		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);

		context.startActivity(intent);
	}

	public static void openHelp(Context context) {
		launch(context, context.getString(R.string.help), "file:///android_asset/help/index.html");
	}

	public static void openLicenses(Context context) {
		launch(context, context.getString(R.string.licenses), "file:///android_asset/licenses.html");
	}


	protected WebView webView;

	protected View progressFrame;

	private String url;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		// Must come after setContentView so that the webview and progress_frame views exist to be
		// bound.
		ButterKnife.inject(this);

		Intent intent = getIntent();
		// If an extra is absent, url or title stays null, and a null title keeps the default
		// action bar title.
		if (intent != null) {
			if (intent.hasExtra(EXTRA_URL)) {
				url = intent.getStringExtra(EXTRA_URL);
			}

			if (intent.hasExtra(EXTRA_TITLE)) {
				title = intent.getStringExtra(EXTRA_TITLE);
			}
		}

		// Enable the main ab icon to be tappable for navigation back to main section of the app.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_launcher);

		if (title != null) {
			actionBar.setTitle(title);
		}

		webView.setWebViewClient(new WebViewClient() {


			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The frame is shown at page start and hidden here, so it covers every load,
				// including followed links.
				progressFrame.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				progressFrame.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				try {
					if (url.startsWith("mailto:")) {
						Intent intentMail = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						String androidVersion = Build.VERSION.RELEASE;
						String quickViewVersion = "Unknown";

						try {
							quickViewVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						} catch (PackageManager.NameNotFoundException e) {
							// swallow and use default value
						}

						// The subject resource is formatted with the app version first, then the
						// Android release, and the version is "Unknown" when the package lookup
						// fails.
						intentMail.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.contact_email_subject), quickViewVersion, androidVersion));

						startActivity(intentMail);
					} else if (url.startsWith("tel:")) {

						Intent intentPhone = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

						startActivity(intentPhone);
					} else {
						// Any other scheme gets the default handling, so the WebView loads it
						// itself.
						return super.shouldOverrideUrlLoading(view, url);
					}
				} catch (ActivityNotFoundException anfe) {
					// When no installed app handles the mailto or tel intent, fall back to default
					// handling instead of crashing.
					return super.shouldOverrideUrlLoading(view, url);
				}
				// Returning true tells the WebView that the link was handed to another app and
				// must not be loaded here.
				return true;
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);

		webView.loadUrl(url);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home icon enabled in onCreate just finishes this activity rather than navigating to
		// a parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
