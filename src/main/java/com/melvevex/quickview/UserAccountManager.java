package com.melvevex.quickview;

import com.melvevex.appconnect.Account;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.account.AccountEmailAddress;
import com.melvevex.appconnect.v2.account.AccountSummaryInformation;
import com.melvevex.quickview.data.AccountEmailAddressesUpdatedEvent;
import com.melvevex.quickview.data.AccountSummaryInfoUpdatedEvent;
import com.melvevex.quickview.data.sync.CampaignDataSync;
import com.melvevex.util.Ln;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * The signed-in account's own data: its summary information and verified e-mail addresses, kept
 * in the user's preferences and refreshed from the service, and the start and stop of its data
 * sync. Changes are published to observers on the main thread.
 */
@Singleton
public class UserAccountManager {

    private final AppConnectApi _api;
    private final UserPreferences _userPreferences;
    private final CampaignDataSync _dataSync;
    /**
     * PublishSubject does not replay. Subscribers see only later updates and must read the current
     * value from the getters.
     */
    private final PublishSubject<AccountEmailAddressesUpdatedEvent> emailAddressesSubject = PublishSubject.create();
    private final PublishSubject<AccountSummaryInfoUpdatedEvent> summaryInfoSubject = PublishSubject.create();

    @Inject
    public UserAccountManager(AppConnectApi api, UserPreferences userPreferences, CampaignDataSync dataSync) {
        _api = api;
        _userPreferences = userPreferences;
        _dataSync = dataSync;
    }

    /**
     * The account this manager belongs to: the same instance the account graph was built for.
     */
    public Account getCurrentAccount() {
        return _api.getAccount();
    }

    /**
     * The organisation's name, or null before the summary has been read.
     */
    public String getAccountName() {
        AccountSummaryInformation summary = getSummaryInformation();
        return summary == null ? null : summary.getOrganizationName();
    }

    public AccountSummaryInformation getSummaryInformation() {
        return _userPreferences.getAccountSummary();
    }

    /**
     * The stored verified addresses; empty before they have been read.
     */
    public AccountEmailAddress[] getEmailAddresses() {
        AccountEmailAddress[] addresses = _userPreferences.getAccountEmails();
        // The result is never null. An empty array stands in for unread addresses.
        return addresses == null ? new AccountEmailAddress[0] : addresses;
    }

    public Observable<AccountEmailAddressesUpdatedEvent> observeEmailAddressesUpdated() {
        // Stores happen on the io thread, so updates are delivered to observers on the main
        // thread.
        return emailAddressesSubject.observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AccountSummaryInfoUpdatedEvent> observeSummaryInfoUpdated() {
        return summaryInfoSubject.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Refreshes the account's summary and addresses and starts a full data sync.
     */
    public void startSync() {
        // Both refreshes are asynchronous, and the full sync starts without waiting for them.
        refreshSummaryInformation();
        refreshEmailAddresses();
        _dataSync.startFullSync();
    }

    public void stopSync() {
        _dataSync.stop();
    }

    public void refreshEmailAddresses() {
        // toList emits once, after the stream completes, so an empty stream stores an empty array.
        // On failure nothing is stored and the old addresses stay.
        _api.observeVerifiedEmailAddresses()
                .toList()
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<AccountEmailAddress>>() {
                    @Override
                    public void call(List<AccountEmailAddress> addresses) {
                        // This runs on the io thread.
                        storeEmailAddresses(addresses.toArray(new AccountEmailAddress[addresses.size()]));
                    }
                }, logError("Verified addresses could not be read"));
    }

    /**
     * The error action is required. Without one, RxJava raises OnErrorNotImplementedException when
     * the request fails.
     */
    private void refreshSummaryInformation() {
        _api.observeAccountInfo()
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<AccountSummaryInformation>() {
                    @Override
                    public void call(AccountSummaryInformation summary) {
                        storeSummary(summary);
                    }
                }, logError("Account information could not be read"));
    }

    /**
     * Asks the service to verify the address; it sends the owner a confirmation e-mail. The stored
     * addresses are refreshed once the service has taken it.
     */
    public Observable<AccountEmailAddress> findEmailAddress(String email) {
        // The stored addresses are refreshed only on completion. An error leaves them unchanged.
        return _api.addVerifiedEmailAddress(email)
                .doOnCompleted(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        refreshEmailAddresses();
                    }
                });
    }

    /**
     * Saves the summary (such as a new physical address) on the service, then keeps and
     * publishes what the service returned.
     */
    public Observable<AccountSummaryInformation> updateSummaryInformation(AccountSummaryInformation summary) {
        // Each returned summary is stored before the caller's onNext sees it. On error nothing is
        // stored.
        return _api.observeUpdateAccountInfo(summary)
                .doOnNext(new Action1<AccountSummaryInformation>() {
                    @Override
                    public void call(AccountSummaryInformation updated) {
                        storeSummary(updated);
                    }
                });
    }

    private void storeEmailAddresses(AccountEmailAddress[] addresses) {
        // The value is stored before publishing, so observers reading the getters see the new
        // value.
        _userPreferences.setAccountEmails(addresses);
        emailAddressesSubject.onNext(new AccountEmailAddressesUpdatedEvent(addresses));
    }

    private void storeSummary(AccountSummaryInformation summary) {
        _userPreferences.setAccountSummary(summary);
        summaryInfoSubject.onNext(new AccountSummaryInfoUpdatedEvent(summary));
    }

    private static Action1<Throwable> logError(final String message) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Ln.e(throwable, message);
            }
        };
    }
}
