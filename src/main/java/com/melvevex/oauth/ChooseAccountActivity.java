/*
 * Lists the stored accounts and lets the user pick one, swipe accounts away with undo, add an
 * account or sign out, then returns the outcome to the caller in a result intent. Callers start it
 * with startAccountChooser or startAccountChooserWithIcon and read the result with getAccount,
 * getAddedAccount and getRemovedAccounts, which use the same extra keys as the result intents
 * built here. The AccountManager injected in onCreate is the store. The list adapter holds a copy
 * of its accounts, and a swiped account leaves the manager only when its undo is discarded.
 * selectedAccount, originalAccount and removedAccounts carry state from the swipe callbacks to
 * whichever exit path runs.
 */
package com.melvevex.oauth;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.melvevex.R;
import com.melvevex.appconnect.Account;
import com.melvevex.ui.SwipeDismissList;
import com.melvevex.util.InjectableApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class ChooseAccountActivity extends ListActivity 
{
	/**
	 * Extra keys shared by the static starters, the static readers and every result intent this
	 * activity sets.
	 */
	private final static String accountExtra = "account";
    private final static String removedAccountsExtra = "removed_accounts";
    private final static String addedAccountExtra = "added_account";
    private final static String actionBarIconExtra = "actionbar_icon";
    /**
     * Used as the request code when starting AddAccountActivity and matched in onActivityResult;
     * it is not compared with any result code.
     */
    private static final int resultOk = 0;

    @Inject protected AccountManager _am;
    protected Button signOutButton;

    private Account selectedAccount = null;
    /**
     * Set to the selected account when that account is swiped away and another takes its place.
     * While it differs from selectedAccount, leaving through back or up makes the replacement
     * current in the manager.
     */
    private Account originalAccount = null;
    private AccountArrayAdapter accountAdapter;
    /**
     * Accounts whose removal was committed during this session; they go back to the caller under
     * removed_accounts.
     */
    private ArrayList<Account> removedAccounts = new ArrayList<Account>();
    private SwipeDismissList swipeDismissList;
    /**
     * Zero means no custom icon was passed, because onCreate reads the extra with a default of 0.
     */
    private int actionBarIcon;

    public static void startAccountChooser(Activity a, int requestCode)
    {
        a.startActivityForResult(new Intent(a, ChooseAccountActivity.class), requestCode);
    }

    public static void startAccountChooser(Fragment f, int requestCode)
    {
        f.startActivityForResult(new Intent(f.getActivity(), ChooseAccountActivity.class), requestCode);
    }

    public static void startAccountChooserWithIcon(Activity a, int actionbarIcon, int requestCode)
    {
        Intent intent = new Intent(a, ChooseAccountActivity.class);
        intent.putExtra(actionBarIconExtra, actionbarIcon);
        a.startActivityForResult(intent, requestCode);
    }

    public static void startAccountChooserWithIcon(Fragment f, int actionbarIcon, int requestCode)
    {
        Intent intent = new Intent(f.getActivity(), ChooseAccountActivity.class);
        intent.putExtra(actionBarIconExtra, actionbarIcon);
        f.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null both when the extra is absent and when it was stored as null, as signOut does,
     * so this value alone does not tell a sign-out from a missing result.
     */
    public static Account getAccount(Intent i)
    {
        if (i != null && i.hasExtra(accountExtra))
            return (Account)i.getParcelableExtra(accountExtra);
        else
            return null;
    }

    public static Account getAddedAccount(Intent i)
    {
        if (i != null && i.hasExtra(addedAccountExtra))
            return (Account)i.getParcelableExtra(addedAccountExtra);
        else
            return null;
    }

    /**
     * Never returns null: an intent without removed accounts, including one built by
     * createResultIntent while the list was empty, yields an empty list.
     */
    public static List<Account> getRemovedAccounts(Intent i)
    {
        if (i != null && i.hasExtra(removedAccountsExtra))
            return i.getParcelableArrayListExtra(removedAccountsExtra);
        else
            return Collections.emptyList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_accounts);
        ActionBar actionBar = getActionBar();
        
        actionBarIcon = getIntent().getIntExtra(actionBarIconExtra, 0);
        if(actionBarIcon != 0)
        {
        	actionBar.setIcon(actionBarIcon);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((InjectableApplication) getApplication()).getBaseGraph().inject(this);
        
        // Relies on the injection just above. No adapter exists yet, so this only sets the field,
        // and refreshAdapter later passes it to the new adapter.
        setSelectedAccount(_am.getCurrentAccount());

        // With no accounts the add-account screen opens at once and no item-click listener is set;
        // the swipe list and sign-out button are still wired below.
        if (_am.getAccounts().size() == 0)
        {
        	AddAccountActivity.startAddAccount(this, resultOk);
        }
        else
        {
        		
        	getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	            {
	        		// swipeDismissList is assigned later in onCreate, but this listener only runs
	        		// after onCreate returns, so the field is set by then.
	        		Account account = accountAdapter.getItem(position);
	        		// As on every exit path, pending swipes are settled before finishWithAccount
	        		// builds the result.
	        		swipeDismissList.discardUndo();
	        		finishWithAccount(account);
	        		ImageView checkMark = ((ImageView)view.findViewById(R.id.check_mark));
			 		checkMark.setVisibility(View.VISIBLE);
			 		getListView().invalidateViews();
	            }
	        });
        }

        // dismissCallback, declared at the end of the class, decides what a swipe does to the
        // adapter, the selection and the manager.
        swipeDismissList = new SwipeDismissList(getListView(), dismissCallback, SwipeDismissList.UndoMode.COLLAPSED_UNDO);
        swipeDismissList.setUndoMultipleString(getString(R.string.undo_multiple_accounts));

        signOutButton = (Button)findViewById(R.id.sign_out);
        signOutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	signOut();
            }
        });        
    }

    private void refreshAdapter()
    {
        // The adapter gets its own copy of the manager's list, so remove and insert during swipes
        // change only what is shown until discard removes the account from the manager.
        accountAdapter = new AccountArrayAdapter(this, new ArrayList<Account>(_am.getAccounts()),
                selectedAccount);
        getListView().setAdapter(accountAdapter);
        // Leaves the list view with no checked items; the selected account is handed to the
        // adapter instead.
        getListView().clearChoices();
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        getListView().setLongClickable(true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebuilding on each resume picks up accounts that changed while another screen, such as
        // AddAccountActivity, was in front.
        refreshAdapter();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Leaving the screen settles pending swipes instead of keeping them open for undo.
        swipeDismissList.discardUndo();
    }
    

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.act_choose_account, menu);
        return true;
    }
       
    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        Intent intent;

        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
            swipeDismissList.discardUndo();
            // This is a reference comparison. The plain path runs when no selected account was
            // swiped away, or when undo restored it, because undo sets originalAccount to the same
            // object.
            if ((originalAccount == null) || (originalAccount == selectedAccount))
            {
                intent = createResultIntent();
                intent.putExtra(accountExtra, selectedAccount);
                setResult(RESULT_OK, intent);
                NavUtils.navigateUpFromSameTask(this);
            }
            else
            {
                // The selected account was swiped away and replaced, so finishWithAccount makes
                // the replacement current in the manager.
                finishWithAccount(selectedAccount);
            }
        }
        else if (itemId == R.id.menu_add_account)
        {
            // The icon is passed on only when one was supplied; the result comes back through
            // onActivityResult with request code resultOk.
            if(actionBarIcon == 0)
            {
            	AddAccountActivity.startAddAccount(this, resultOk);
            }
            else
            {
            	AddAccountActivity.startAddAccountWithIcon(this, actionBarIcon, resultOk);
            }
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed()
    {
        swipeDismissList.discardUndo();
        // Same choice as the up-navigation branch, but this one leaves through the default back
        // behaviour. Example: with accounts A (selected) and B, swiping A selects B and sets
        // originalAccount to A, so back calls finishWithAccount(B) and B becomes current.
        if ((originalAccount == null) || (originalAccount == selectedAccount))
        {
            Intent intent = createResultIntent();
            intent.putExtra(accountExtra, selectedAccount);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
        else
        {
            finishWithAccount(selectedAccount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode)
        {
        	// Only the add-account request is handled; any other request code, or a result other
        	// than RESULT_OK, leaves this screen open.
        	case resultOk:
        		if (resultCode == RESULT_OK)
	            {
	                List<Account> removedAccts = AddAccountActivity.getRemovedAccounts(intent);
	                // Removals reported by AddAccountActivity are merged in, so the caller sees
	                // them together with swipes made here.
	                removedAccounts.addAll(removedAccts);
	
	                Account newAcct = AddAccountActivity.getAccount(intent);
	
	                Intent finalIntent = createResultIntent();
	                finalIntent.putExtra(accountExtra, newAcct);
	                // The new account goes under both keys, so getAccount and getAddedAccount on
	                // the caller's side each return it.
	                finalIntent.putExtra(addedAccountExtra, newAcct);
	                setResult(RESULT_OK, finalIntent);
	
	                _am.setCurrentAccount(newAcct);
	                ChooseAccountActivity.this.finish();
	            }
	        	break;	    
        	default:break;
        }        
    }

    private void setSelectedAccount(Account acct)
    {
        selectedAccount = acct;
        // The adapter is null until the first refreshAdapter in onResume, so earlier calls only
        // set the field.
        if (accountAdapter != null)
            accountAdapter.setSelectedAccount(selectedAccount);
    }

    private void finishWithAccount(Account account)
    {
        selectedAccount = account;
        Intent intent = createResultIntent();
        intent.putExtra(accountExtra, selectedAccount);

        // The manager is written only when the chosen account differs, by equals, from its current
        // account.
        if (!selectedAccount.equals(_am.getCurrentAccount()))
        {
            _am.setCurrentAccount(account);
            setSelectedAccount(selectedAccount);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void signOut()
    {
        _am.signOut();

        // The result still carries any accounts removed this session, alongside the null account.
        Intent intent = createResultIntent();
        intent.putExtra(accountExtra, (Parcelable)null);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void addRemovedAccount(Account acct)
    {
        removedAccounts.add(acct);
    }

    private Intent createResultIntent()
    {
        Intent result = new Intent();

        // The extra is added only when something was removed; getRemovedAccounts turns its absence
        // into an empty list.
        if (!removedAccounts.isEmpty())
            result.putParcelableArrayListExtra(removedAccountsExtra, removedAccounts);

        return result;
    }

    private SwipeDismissList.OnDismissCallback dismissCallback = new SwipeDismissList.OnDismissCallback()
    {
        @Override
        public SwipeDismissList.Undoable onDismiss(AbsListView listView, final int position)
        {
            final Account account = accountAdapter.getItem(position);
            // Only the adapter's copy changes here; the manager keeps the account until discard
            // runs, except when the last account goes.
            accountAdapter.remove(account);
            final boolean wasSelected = account.equals(selectedAccount);

            if (wasSelected)
            {
                // The first remaining item becomes the selection, and originalAccount records the
                // swiped one. Example: swiping the selected A from [A, B] selects B.
                if (accountAdapter.getCount() > 0)
                {
                    final Account acct = accountAdapter.getItem(0);
                    originalAccount = selectedAccount;
                    setSelectedAccount(acct);
                }
                else if (accountAdapter.getCount() == 0)
                {
                    // Swiping the only account removes it at once, records it and signs out, which
                    // finishes the activity.
                    _am.removeAccount(account);
                    addRemovedAccount(account);
                    signOut();
                }
            }

            return new SwipeDismissList.Undoable()
            {
                @Override
                public void undo()
                {
                    // Put the account back at its old position
                    accountAdapter.insert(account, position);
                    // Restoring a swiped selection also sets originalAccount to the same object,
                    // so back and up take the plain path again.
                    if (wasSelected)
                    {
                        setSelectedAccount(account);
                        originalAccount = selectedAccount;
                    }
                }

                @Override
                public String getTitle()
                {
                    // Show the name of the account
                    return account.getName();
                }

                @Override
                public void discard()
                {
                    // The commit point of a swipe: the manager drops the account, and it is added
                    // to removedAccounts for the result intent.
                    _am.removeAccount(account);
                    addRemovedAccount(account);
                }
            };
        }
    };
}
