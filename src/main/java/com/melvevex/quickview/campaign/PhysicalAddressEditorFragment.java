/*
 * Edits the account's physical address and saves it through UserAccountManager. When the view is
 * created it takes the current account summary and keeps that summary current through a
 * subscription to summary-update events. The save menu action validates the form with a
 * country-specific validator, disables the editor, and puts the edited address into the summary as
 * its only address. It then sends the update on the io scheduler. Success finishes the host
 * activity with RESULT_OK; failure re-enables the editor and may show an alert. Typed data
 * survives recreation as a parcelable in saved state, applied in onViewStateRestored.
 */
package com.melvevex.quickview.campaign;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.account.AccountAddress;
import com.melvevex.appconnect.v2.account.AccountSummaryInformation;
import com.melvevex.appconnect.v2.common.ApiError;
import com.melvevex.exception.MelveVexApiError;
import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.CroutonStyle;
import com.melvevex.quickview.R;
import com.melvevex.quickview.UserAccountManager;
import com.melvevex.quickview.contacts.model.CountryMap;
import com.melvevex.quickview.contacts.validators.BasePhysicalAddressValidator;
import com.melvevex.quickview.contacts.validators.CAPhysicalAddressValidator;
import com.melvevex.quickview.contacts.validators.USPhysicalAddressValidator;
import com.melvevex.quickview.data.AccountSummaryInfoUpdatedEvent;
import com.melvevex.quickview.data.AddressData;
import com.melvevex.util.Ln;
import com.melvevex.view.address.PhysicalAddressEditView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PhysicalAddressEditorFragment extends AbstractBaseFragment {

  public static final String TAG = "PhysicalAddressEditorFragment";
  private static final String ADDRESS_DATA_KEY = "address_data_key";

  protected PhysicalAddressEditView addressEditView;
  @Inject
  protected UserAccountManager _userAccountManager;

  private CountryMap countryMap;
  private Subscription accountSubscription;
  private Subscription saveSubscription;
  /**
   * Set in onViewCreated and replaced on each update event; the save path changes this object's
   * addresses in place before sending it.
   */
  private AccountSummaryInformation accountSummary;

  public static PhysicalAddressEditorFragment newInstance(FragmentActivity context) {
    return (PhysicalAddressEditorFragment) Fragment.instantiate(context, PhysicalAddressEditorFragment.class.getName());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    // Built here so it exists before onViewCreated hands it to the editor view.
    countryMap = new CountryMap(getActivity());
    return inflater.inflate(R.layout.frag_physical_address, rootView, false);
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.inject(this, view);
    _analytics.trackScreen("Physical Address");
    addressEditView.setCountryMap(countryMap);
    addressEditView.setAddressTypedEnabled(false);
    accountSummary = _userAccountManager.getSummaryInformation();
    accountSubscription = AndroidObservable.bindFragment(this, _userAccountManager.observeSummaryInfoUpdated()).subscribe(new Action1<AccountSummaryInfoUpdatedEvent>() {
      @Override
      public void call(AccountSummaryInfoUpdatedEvent accountSummaryInfoUpdatedEvent) {
        accountSummary = accountSummaryInfoUpdatedEvent.getSummaryInfo();
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // accountSubscription is set in onViewCreated, which precedes this; saveSubscription exists
    // only after a save was started.
    accountSubscription.unsubscribe();
    if (saveSubscription != null) {
      saveSubscription.unsubscribe();
    }
    _analytics.trackScreen("Schedule");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores the editor's current data under the key restoreState reads back.
    outState.putParcelable(ADDRESS_DATA_KEY, addressEditView.getAddressData());
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // Applying the data after super means it is set after the view hierarchy restores its own
    // state, so that restore does not overwrite it.
    if (savedInstanceState != null) {
      restoreState(savedInstanceState);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.frag_physical_address, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_save) {
      if (validateAddress()) {
        // The editor stays disabled until the request fails or the activity finishes, so the form
        // cannot change while the update is in flight.
        addressEditView.setEnabled(false);
        AccountAddress accountAddress = AddressData.toAccountAddress(addressEditView.getAddressData());
        // Any other addresses on the summary are replaced by this single one.
        accountSummary.setAddresses(new AccountAddress[]{accountAddress});
        // bindFragment ties callback delivery to this fragment and the main thread, while the
        // update itself is subscribed on Schedulers.io.
        saveSubscription = AndroidObservable.bindFragment(this, _userAccountManager.updateSummaryInformation(accountSummary).subscribeOn(Schedulers.io())).subscribe(new Action1<AccountSummaryInformation>() {
          @Override
          public void call(AccountSummaryInformation accountSummaryInformation) {
            _analytics.trackEvent("Save");
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            addressEditView.setEnabled(true);
            Ln.e(throwable);
            // Only MelveVexApiError failures show an alert: the first response error's message if
            // there is one, else the generic save-failed text; other throwables are only logged.
            if (throwable instanceof MelveVexApiError) {
              MelveVexApiError apiError = (MelveVexApiError) throwable;
              final ApiError[] error = apiError.getResult().getResponseErrors();
              if (error != null && error.length > 0) {
                Crouton.showText(getActivity(), error[0].getErrorMessage(), CroutonStyle.alertStyle);
              } else {
                Crouton.showText(getActivity(), R.string.error_save_address_failed, CroutonStyle.alertStyle);
              }
            }
          }
        });
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void restoreState(Bundle savedInstanceState) {
    final AddressData addressData = savedInstanceState.getParcelable(ADDRESS_DATA_KEY);
    // The saved data is applied only when it exists and the editor view is bound.
    if (addressData != null && addressEditView != null) {
      addressEditView.setAddressData(addressData);
    }
  }

  private boolean validateAddress() {
    AddressData addressData = addressEditView.getAddressData();
    // A null AddressData leaves the country null; calling equalsIgnoreCase on the literal then
    // just returns false.
    String count = null;
    if (addressData != null) {
      count = addressData.getCountry();
    }
    // Matching ignores case: "us" picks the US validator, "ca" the Canadian one, and a null or any
    // other country falls through to the base validator.
    if ("US".equalsIgnoreCase(count)) {
      return new USPhysicalAddressValidator(addressEditView, true).validate();

    } else if ("CA".equalsIgnoreCase(count)) {
      return new CAPhysicalAddressValidator(addressEditView, true).validate();
    }
    return new BasePhysicalAddressValidator(addressEditView, true).validate();
  }
}
