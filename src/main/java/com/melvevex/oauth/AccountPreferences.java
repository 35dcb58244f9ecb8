/*
 * Reads and writes the account list and the current index in a private SharedPreferences file,
 * serialising the list with the injected Jackson mapper as a JSON array of Account. Callers load
 * the two keys separately but save them together, so the list and index are always written in the
 * same commit.
 */
package com.melvevex.oauth;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvevex.appconnect.Account;
import com.melvevex.util.ApplicationContext;
import com.melvevex.util.Ln;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * Keeps the signed-in accounts, as JSON, and the index of the current one in a preferences file of
 * their own.
 */
public class AccountPreferences {

    private static final String PREFERENCES_NAME = "accounts";
    private static final String ACCOUNTS_KEY = "accounts";
    private static final String CURRENT_KEY = "current";

    @Inject @ApplicationContext protected Context _context;
    @Inject protected ObjectMapper _mapper;

    @Inject
    public AccountPreferences() {
    }

    public List<Account> loadAccounts() {
        String json = preferences().getString(ACCOUNTS_KEY, null);
        if (json != null) {
            try {
                // Parses into an array, then copies into an ArrayList so the caller gets a list it
                // can add to and remove from; Arrays.asList alone is fixed-size.
                return new ArrayList<Account>(Arrays.asList(_mapper.readValue(json, Account[].class)));
            } catch (IOException e) {
                // Unreadable JSON is logged and treated like a missing key: an empty list comes
                // back.
                Ln.e(e, "Stored accounts could not be read");
            }
        }
        return new ArrayList<Account>();
    }

    /**
     * The index of the current account in the stored list, or -1 when none is current.
     */
    public int loadCurrentIndex() {
        // -1 is the default when nothing has been saved yet.
        return preferences().getInt(CURRENT_KEY, -1);
    }

    public void save(List<Account> accounts, int currentIndex) {
        try {
            // Both keys go through one editor and one commit, and commit writes synchronously on
            // the calling thread.
            preferences().edit()
                    .putString(ACCOUNTS_KEY, _mapper.writeValueAsString(accounts.toArray(new Account[accounts.size()])))
                    .putInt(CURRENT_KEY, currentIndex)
                    .commit();
        } catch (IOException e) {
            // A serialisation failure is logged and nothing is written, so the previously stored
            // values remain.
            Ln.e(e, "Accounts could not be stored");
        }
    }

    /**
     * Looked up again on every call from the injected application context.
     */
    private SharedPreferences preferences() {
        return _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
