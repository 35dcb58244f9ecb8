package com.melvevex.quickview.campaign;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignPreview;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.CroutonStyle;
import com.melvevex.quickview.R;
import com.melvevex.quickview.UserManager;
import com.melvevex.quickview.dashboard.DashboardActivity;
import com.melvevex.quickview.dashboard.ToastMessage;
import com.melvevex.quickview.dashboard.ToastStyle;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.quickview.data.sync.CampaignDataSync;
import com.melvevex.ui.AlertDialogFragment;
import com.melvevex.ui.AlertDialogNegativeEvent;
import com.melvevex.ui.AlertDialogPositiveEvent;
import com.melvevex.util.Ln;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import javax.inject.Inject;

import rx.Observable;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.CompositeException;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Base Fragment for showing a Campaign in detail.  This handles loading the data but requires that the
 * Fragment subclasses create the CampaignDetailViewController.
 */
public abstract class CampaignBaseFragment extends AbstractBaseFragment implements FragmentManager.OnBackStackChangedListener {

	protected static final String EXTRA_CAMPAIGN_ID = "campaign_id";
	protected static final String EXTRA_CAMPAIGN = "campaign";
	protected static final String EXTRA_CAMPAIGN_PREVIEW = "campaign_preview";

	public static final float DARK_HOVER_ALPHA = 0.5f;
	private static final String KEY_ORIGINAL_TITLE = "original_title";
	private static final String KEY_DELETE_CONFIRM = "delete_confirm";

	public String getCampaignId() {
		return this.campaignId;
	}

	/**
	 * Invoked immediately before the campaign will be deleted.
	 */
	protected void onBeforeDelete() {
	}

	/**
	 * Invoked after the delete attempt finishes, whether it succeeded or failed.
	 */
	protected void onAfterDelete() {
	}

	/** Will contain either the campaign id, campaign, or both (campaign will be preloaded). */
	protected Campaign campaign;
	protected String campaignId;

	protected CampaignPreview campaignPreview;

	/** The original title for the actionbar. */
	private CharSequence originalTitle;

	protected CampaignDetailViewController detailViewController;

	@Inject protected CampaignManager _campaignManager;
	@Inject protected CampaignDataSync _campaignDataSync;
	@Inject protected UserManager _userManager;

	private AlertDialogEventHandlers alertDialogHandlers = new AlertDialogEventHandlers();

	private class AlertDialogEventHandlers {

		/**
		 * This fires when the positive button is clicked on an alert dialog.
		 *
		 * @param event {@link AlertDialogPositiveEvent} message object.
		 */
		@Subscribe
		public void handleAlertDialogPositive(AlertDialogPositiveEvent event) {
			Ln.d("Positive pressed - deleting campaign: " + campaignId);
			// Unregistering before deleting means a second positive event, from a re-shown dialog,
			// cannot start another delete through this handler.
			_bus.unregister(alertDialogHandlers);

			deleteCampaign();
		}

		@Subscribe
		public void handleAlertDialogNegative(AlertDialogNegativeEvent event) {
			Ln.d("Negative pressed - not deleting");
			// Cancelling also unregisters, so the handlers only listen while a confirm dialog is
			// open; confirmDelete, or onCreate for a restored dialog, registers them again.
			_bus.unregister(alertDialogHandlers);
		}
	}

	private CompositeSubscription _subscriptions = new CompositeSubscription();
	/** Set if we show in a two-pane layout, either because it's tablet or considered large landscape. */
	private boolean isTablet;

	/**
	 * On success the screen navigates up to the dashboard and carries a confirmation toast, then
	 * runs the subclass hook.
	 */
	private Action1<? super Boolean> DeleteSuccessAction = new Action1<Boolean>() {
		@Override
		public void call(Boolean b) {
			ToastMessage toastMessage = new ToastMessage(getString(R.string.deleted_success), ToastStyle.Confirm);
			Intent upIntent = DashboardActivity.createCampaignIntent(getActivity(), campaign, toastMessage);
			NavUtils.navigateUpTo(getActivity(), upIntent);

			onAfterDelete();
		}
	};

	/**
	 * onAfterDelete runs before the error message so subclasses can restore their UI whether or
	 * not the delete succeeded.
	 */
	private Action1<Throwable> DeleteErrorAction = new Action1<Throwable>() {
		@Override
		public void call(Throwable throwable) {
			Ln.e(throwable, "Failed to delete campaign");

			onAfterDelete();

			Crouton.showText(getActivity(), R.string.error_delete_failed, CroutonStyle.alertStyle, R.id.schedule_container);
		}
	};

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved state wins over the arguments, so a campaign loaded after creation survives
		// rotation and is not fetched again.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else {
			restoreState(getArguments());
		}

		// A delete confirmation restored with the screen still needs its answer heard here.
		if (getActivity().getSupportFragmentManager().findFragmentByTag(KEY_DELETE_CONFIRM) != null) {
			_bus.register(alertDialogHandlers);
		}
	}

	@Override public void onDestroy() {
		// detailViewController is assigned only in onViewCreated, so this line assumes the view
		// was created before the fragment is destroyed.
		detailViewController.hideToolTip();
		super.onDestroy();

		try {
			// The bus throws IllegalArgumentException when the handlers were never registered or
			// were already unregistered by a dialog button, which is the usual case here.
			_bus.unregister(alertDialogHandlers);
		} catch (IllegalArgumentException e) {
			// Ignore this, there wasn't a registration.
		}

		try {
			// Ending the subscriptions here stops late load or delete results from touching a
			// destroyed fragment and its activity.
			_subscriptions.clear();
		} catch (CompositeException e) {}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// isTablet covers large landscape too, while the overlay actions below check
		// configuration.isTablet() alone, so the two can disagree.
		isTablet = configuration.isTablet() || configuration.isLargeLandscape();

		detailViewController = createDetailViewController(view, campaignId);

		if (campaign == null) { // If the caller didn't have the campaign available pre-loaded, load it.
			// Hide the action bar at first.
			final View fakeSplitActionBar = ButterKnife.findById(view, R.id.fake_split_actionbar);
			if (fakeSplitActionBar != null) {
				fakeSplitActionBar.setVisibility(View.GONE);
			}

			Observable<Campaign> campaignObservable = _campaignManager.loadCampaign(campaignId, true, true);
			_subscriptions.add(AndroidObservable.bindFragment(this, campaignObservable)
					.subscribe(new Action1<Campaign>() {
						@Override
						public void call(Campaign campaign) {
							// The field is shadowed by the parameter, so the outer instance is
							// named explicitly.
							CampaignBaseFragment.this.campaign = campaign;

							campaignPreview = _campaignManager.getCampaignPreview(campaign.getId());

							detailViewController.bindCampaign(CampaignBaseFragment.this.campaign, campaignPreview);

							// Only update action visibility when not in a two-pane layout.
							if (!isTablet) {
								updateActionVisibility();
								if (fakeSplitActionBar != null) {
									fakeSplitActionBar.setVisibility(View.VISIBLE);
								}
							}

							// Rebuilding the menu lets onPrepareOptionsMenu show the items that
							// were hidden while campaign was null.
							getActivity().supportInvalidateOptionsMenu();
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							Ln.e(throwable);

							// On a load failure campaign stays null, so menu items stay hidden and
							// actions that read campaign are not offered through the menu.
							detailViewController.cancelLoading();
						}
					}));
		} else { // Campaign already loaded, just bind.
			// The preview may already have been restored, so it is looked up only when missing.
			if (campaignPreview == null) {
				campaignPreview = _campaignManager.getCampaignPreview(campaign.getId());
			}
			detailViewController.bindCampaign(campaign, campaignPreview);
		}

		final FragmentManager fragmentManager = getFragmentManager();
		// The options menu is used only in two-pane layouts, and only while no overlay sits on the
		// back stack; single-pane layouts use the button row.
		setHasOptionsMenu(fragmentManager.getBackStackEntryCount() == 0 && isTablet);

		// When an overlay is already on the back stack, such as after recreation, this listener
		// restores the title and dark view when the overlay is popped.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.addOnBackStackChangedListener(this);
		}

		// An overlay that survived recreation needs the dimmed backdrop again, set at once without
		// the fade used in showOverlayFragment.
		if (fragmentManager.findFragmentById(R.id.overlay_container) != null) {
			View darkHoverView = getActivity().findViewById(R.id.dark_hover_view);
			darkHoverView.setAlpha(DARK_HOVER_ALPHA);
			darkHoverView.setVisibility(View.VISIBLE);
			darkHoverView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Close any open overlays.
					fragmentManager.popBackStackImmediate();
				}
			});
		}

		setupActionButtons(view);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// Hide all items until the campaign is loaded.
		for (int i = 0; i < menu.size(); i++) {
			// Items are hidden first and then some are hidden further, so edit and copy show only
			// when loaded and allowed.
			menu.getItem(i).setVisible(campaign != null);
		}

		// Not all campaigns can be edited.
		if (detailViewController != null) { // Can be called before the controller is set.
			if (!detailViewController.isEditable()) {
				MenuItem editItem = menu.findItem(R.id.action_edit);
				if (editItem != null) {
					editItem.setVisible(false);
				}
			}
			if (!detailViewController.isHtmlEditable()) {
				MenuItem copyItem = menu.findItem(R.id.action_copy);
				if (copyItem != null) {
					copyItem.setVisible(false);
				}
			}
		}

		super.onPrepareOptionsMenu(menu);
	}

	protected void updateActionVisibility() {
		// The buttons exist only in single-pane layouts; callers reach this only when isTablet is
		// false, so they are non-null.
		if (detailViewController != null) {
			editButton.setVisibility(detailViewController.isEditable() ? View.VISIBLE : View.GONE);
			copyButton.setVisibility(detailViewController.isHtmlEditable() ? View.VISIBLE : View.GONE);
		}
	}

	protected TextView sendTestButton;
	protected TextView editButton;
	protected TextView copyButton;
	protected TextView shareButton;
	protected TextView scheduleButton;
	protected TextView resendButton;
	protected TextView deleteButton;

	/** Sets up click listeners for the action menu. */
	private void setupActionButtons(View view) {
		// Don't have separate actions on tablet because the action bar handles this.
		if (isTablet) {
			View fakeSplitActionBar = ButterKnife.findById(view, R.id.fake_split_actionbar);
			if (fakeSplitActionBar != null) {
				fakeSplitActionBar.setVisibility(View.GONE);
			}
		} else {
			sendTestButton = (TextView) ButterKnife.findById(view, R.id.action_send_test);
			sendTestButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					sendTestEmail();
				}
			});

			editButton = (TextView) ButterKnife.findById(view, R.id.action_edit);
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					editCampaign();
				}
			});

			copyButton = (TextView) ButterKnife.findById(view, R.id.action_copy);
			copyButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					copyCampaign();
				}
			});

			shareButton = (TextView) ButterKnife.findById(view, R.id.action_share);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					shareCampaign();
				}
			});

			scheduleButton = (TextView) ButterKnife.findById(view, R.id.action_schedule);
			scheduleButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					scheduleCampaign();
				}
			});

			resendButton = (TextView) ButterKnife.findById(view, R.id.action_resend);
			resendButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					resendCampaign();
				}
			});

			deleteButton = (TextView) ButterKnife.findById(view, R.id.action_delete);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					confirmDelete();
				}
			});

			updateActionVisibility();
		}
	}

	/**
	 * Subclasses should implement to create the objects that bind the Campaign data to views in the Fragment.
	 *
	 * @param view       The root view of the Fragment, which already has its UI.
	 * @param campaignId The id of the campaign to load (if campaign itself not preset).
	 */
	protected abstract CampaignDetailViewController createDetailViewController(View view, String campaignId);

	@Override public void onResume() {
		super.onResume();

		// Keep the actionbar title in sync with the campaign status.
		if (campaign != null) {
			updateTitle(campaign.getStatus());
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(EXTRA_CAMPAIGN_ID, campaignId);
		outState.putSerializable(EXTRA_CAMPAIGN, campaign);
		outState.putSerializable(EXTRA_CAMPAIGN_PREVIEW, campaignPreview);
		outState.putCharSequence(KEY_ORIGINAL_TITLE, originalTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Handle menu actions and return true if handled, otherwise pass up.
			case android.R.id.home:
				// Home is consumed here without acting; up navigation is handled by the hosting
				// activity.
				break;
			case R.id.action_send_test:
				sendTestEmail();
				break;
			case R.id.action_edit:
				editCampaign();
				break;
			case R.id.action_copy:
				copyCampaign();
				break;
			case R.id.action_schedule:
				scheduleCampaign();
				break;
			case R.id.action_delete:
				confirmDelete();
				break;
			default:
				// Every other option item should just be returned.
				return super.onOptionsItemSelected(item);
		}

		// Stop traversal if we handled the option.
		return true;
	}

	private void copyCampaign() {
		_analytics.trackEvent("Copy");
		// Only content and sender fields are copied into a new DRAFT; the id, schedule and other
		// fields are left unset.
		Campaign copy = new Campaign();
		copy.setStatus(CampaignStatus.DRAFT);
		copy.setEmailContentFormat(campaign.getEmailContentFormat());
		copy.setName(getString(R.string.copy_name_prefix, campaign.getName()));
		copy.setFromEmail(campaign.getFromEmail());
		copy.setFromName(campaign.getFromName());
		copy.setEmailContent(campaign.getEmailContent());
		copy.setTextContent(campaign.getTextContent());
		copy.setSubject(campaign.getSubject());
		copy.setMessageFooter(campaign.getMessageFooter());

		ToastMessage toastMessage = new ToastMessage(getString(R.string.campaign_copied_message), ToastStyle.Confirm);
		CampaignEditorActivity.startWithCampaignAndToast(getActivity(), copy, toastMessage);

	}

	private void confirmDelete() {
		_analytics.trackEvent("Delete");

		// Listen for the yes/no.
		_bus.register(alertDialogHandlers);

		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
		builder.setMessage(R.string.remove_campaign_message)
				.setNegativeButton(android.R.string.cancel)
				.setPositiveButton(R.string.remove_campaign_positive)
				.show(getActivity(), KEY_DELETE_CONFIRM);
	}

	private void sendTestEmail() {
		_analytics.trackEvent("Send Test");

		if (configuration.isTablet()) {
			showOverlayFragment(SendTestEmailFragment.newInstance(getActivity(), campaign));
		} else {
			SendTestEmailActivity.start(getActivity(), campaign);
		}
	}

	private void editCampaign() {
		_analytics.trackEvent("Edit");

		CampaignEditorActivity.startWithCampaign(getActivity(), campaign);
	}

	private void scheduleCampaign() {

		// A null campaign is tracked as "Unschedule", though the overlay below still gets null.
		if (campaign != null && campaign.getStatus() != CampaignStatus.SCHEDULED) {
			_analytics.trackEvent("Schedule");
		} else {
			_analytics.trackEvent("Unschedule");
		}

		if (configuration.isTablet()) {
			showOverlayFragment(ScheduleFragment.newInstance(getActivity(), campaign));
		} else {
			ScheduleActivity.start(getActivity(), campaign);
		}
	}

	protected void resendCampaign() {
		_analytics.trackEvent("Resend");

		if (configuration.isTablet()) {
			showOverlayFragment(ResendFragment.newInstance(getActivity(), campaign));
		} else {
			ResendActivity.startWithCampaign(getActivity(), campaign);
		}
	}

	protected void shareCampaign() {
		_analytics.trackEvent("Share");

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, campaign.getPermalinkUrl());

		Intent chooser = Intent.createChooser(intent, getString(R.string.share_chooser_title));
		// Verify that the intent will resolve to an activity
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(chooser);
		}
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity()
				.findViewById(R.id.dark_hover_view).getWindowToken(), 0);
	}

	/**
	 * Shows the given fragment in the overlay_container, and greys out the rest of the screen.
	 *
	 * @param fragment The fragment to show.
	 */
	protected void showOverlayFragment(Fragment fragment) {
		// The current title is kept so onBackStackChanged can restore it once the last overlay is
		// popped.
		originalTitle = getActivity().getActionBar().getTitle();
		final FragmentManager fragmentManager = getFragmentManager();

		// The listener is added before commit so the pop that closes this overlay is seen; it is
		// removed when the stack empties.
		fragmentManager.addOnBackStackChangedListener(this);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_left, 0, 0, R.anim.slide_out_to_left);
		fragmentTransaction.add(R.id.overlay_container, fragment, fragment.getClass().getName());
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

		// Make the rest of the screen dark so it's obviously this pane slid in over the existing content.
		final View darkView = getActivity().findViewById(R.id.dark_hover_view);
		// The fade from 0 to 0.5 matches DARK_HOVER_ALPHA used when an overlay is restored.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(darkView, "alpha", 0.0f, 0.5f);
		objectAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(objectAnimator);
		animatorSet.start();
		// The view is made visible after the fade starts; it begins at alpha 0, so nothing
		// flashes.
		darkView.setVisibility(View.VISIBLE);
		darkView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Close any open overlays.
				fragmentManager.popBackStack();
			}
		});
	}

	/** A fragment has either been put on top of this fragment, or has been popped off. */
	@Override
	public void onBackStackChanged() {
		final FragmentManager fragmentManager = getFragmentManager();
		if (campaign != null) {
			updateTitle(campaign.getStatus());
		}
		// Menu items shouldn't show while overlay fragments are on the back stack.
		setHasOptionsMenu(fragmentManager.getBackStackEntryCount() == 0 && isTablet);
		getActivity().invalidateOptionsMenu();

		// When returning to this fragment, everything has been popped. Reset the Action Bar.
		if (fragmentManager.getBackStackEntryCount() == 0) {
			getActivity().invalidateOptionsMenu();
			fragmentManager.removeOnBackStackChangedListener(this);

			getActivity().getActionBar().setTitle(originalTitle);

			// Make sure the keyboard is closed after being in an overlay screen.
			hideKeyboard();

			// Put the screen back to its original state.
			final View darkView = getActivity().findViewById(R.id.dark_hover_view);
			// The fade runs in reverse, and the view is set to GONE only when it ends so clicks
			// stop reaching it.
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(darkView, "alpha", 0.5f, 0.0f);
			objectAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.play(objectAnimator);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					darkView.setVisibility(View.GONE);
				}
			});
			animatorSet.start();
		}
	}

	protected void restoreState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			campaignId = savedInstanceState.getString(EXTRA_CAMPAIGN_ID);
			// A restored campaign's id replaces the stored id so the two cannot differ.
			if (savedInstanceState.containsKey(EXTRA_CAMPAIGN)) {
				campaign = (Campaign) savedInstanceState.getSerializable(EXTRA_CAMPAIGN);
				// Prefer the id of the restored campaign.
				if (campaign != null) {
					campaignId = campaign.getId();
				}
			}
			originalTitle = savedInstanceState.getCharSequence(KEY_ORIGINAL_TITLE);
		}
	}

	/** Updates the actionbar title for a given campaign status. */
	protected void updateTitle(CampaignStatus status) {
		if (getActivity() != null) {
			// While an overlay is shown, only remember the title to restore when it closes.
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				switch (status) {
					case SENT:
						originalTitle = getString(R.string.sent_title);
						return;
					case DRAFT:
						originalTitle = getString(R.string.draft_title);
						return;
					case SCHEDULED:
					case RUNNING:
						originalTitle = getString(R.string.scheduled_title);
						return;
				}
			}

			ActionBar actionbar = getActivity().getActionBar();
			actionbar.setDisplayHomeAsUpEnabled(true);
			switch (status) {
				case SENT:
					actionbar.setTitle(R.string.sent_title);
					break;
				case DRAFT:
					actionbar.setTitle(R.string.draft_title);
					break;
				case SCHEDULED:
				case RUNNING:
					actionbar.setTitle(R.string.scheduled_title);
					break;
			}
		}
	}

	private void deleteCampaign() {
		onBeforeDelete();

		_subscriptions.add(AndroidObservable.bindFragment(this, _campaignManager.removeCampaign(campaign))
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(DeleteSuccessAction, DeleteErrorAction, new Action0() {
					@Override
					public void call() {
						Ln.d("deleteCampaignRx completed");
					}
				}));
	}

}
