package com.melvevex.oauth;

import com.melvevex.appconnect.Account;

import java.util.Collections;
import java.util.List;

/**
 * The accounts the user has signed in with and the current one, kept in AccountPreferences. The
 * current account is handed out as the same instance until it changes.
 */
public class AccountManager {

    private final AccountPreferences preferences;
    private List<Account> accounts;
    private Account current;

    public AccountManager(AccountPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The stored accounts are read once, on first use. Every later call works on the in-memory
     * list.
     */
    private synchronized void load() {
        if (accounts == null) {
            accounts = preferences.loadAccounts();
            int index = preferences.loadCurrentIndex();
            // An index out of range, -1 included, leaves no account current.
            current = index >= 0 && index < accounts.size() ? accounts.get(index) : null;
        }
    }

    private void save() {
        // The current account is stored as its position in the list: -1 when there is none or when
        // it is no longer in the list.
        preferences.save(accounts, current == null ? -1 : accounts.indexOf(current));
    }

    /**
     * The current account, or null when nobody is signed in.
     */
    public synchronized Account getAccount() {
        load();
        return current;
    }

    public Account getCurrentAccount() {
        return getAccount();
    }

    /**
     * True when the current account's token has run out.
     */
    public synchronized boolean isExpired() {
        load();
        // An expiry at or before now counts as expired. With no current account the result is
        // false.
        return current != null && current.getExpiresAt() <= System.currentTimeMillis();
    }

    /**
     * Makes the account current, adding it to the list or replacing its stored copy.
     */
    public synchronized void setAccount(Account account) {
        load();
        // Matched first by equals and then by user identifier, so signing in again as a known user
        // replaces that stored entry instead of adding a second one.
        int index = accounts.indexOf(account);
        if (index < 0) {
            index = indexOfUser(account);
        }
        if (index >= 0) {
            accounts.set(index, account);
        } else {
            accounts.add(account);
        }
        current = account;
        save();
    }

    public void setCurrentAccount(Account account) {
        setAccount(account);
    }

    /**
     * Called after a sign-in has built the account's scope; stores the accounts.
     */
    public synchronized void onLogin() {
        load();
        // Writes the list as it was loaded and changes nothing by itself.
        save();
    }

    /**
     * Leaves the accounts stored but none current.
     */
    public synchronized void clearAccount() {
        load();
        current = null;
        save();
    }

    public void signOut() {
        clearAccount();
    }

    public synchronized List<Account> getAccounts() {
        load();
        // A read-only view of the live list, so later changes show through it.
        return Collections.unmodifiableList(accounts);
    }

    public synchronized void removeAccount(Account account) {
        load();
        accounts.remove(account);
        // The account must not be null here.
        if (account.equals(current)) {
            current = null;
        }
        save();
    }

    private int indexOfUser(Account account) {
        for (int i = 0; i < accounts.size(); i++) {
            Account stored = accounts.get(i);
            // Stored accounts without an identifier never match.
            if (stored.getIdentifier() != null && stored.getIdentifier().equals(account.getIdentifier())) {
                return i;
            }
        }
        return -1;
    }
}
