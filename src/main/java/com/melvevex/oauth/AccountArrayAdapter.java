/*
 * Lists accounts in the li_account layout, reusing recycled rows and showing the check mark only
 * on the row whose account equals the selected one; setSelectedAccount redraws the list so the
 * mark moves.
 */
package com.melvevex.oauth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvevex.R;
import com.melvevex.appconnect.Account;

import java.util.List;

/**
 * Rows of the account chooser: the account's name, with a check mark on the selected one.
 */
public class AccountArrayAdapter extends ArrayAdapter<Account> {

    private Account selectedAccount;

    public AccountArrayAdapter(Context context, List<Account> accounts, Account selected) {
        // The layout id given to super is used only by ArrayAdapter's own getView, which is
        // overridden; rows are inflated below.
        super(context, R.layout.li_account, accounts);
        this.selectedAccount = selected;
    }

    public void setSelectedAccount(Account account) {
        selectedAccount = account;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.li_account, parent, false);
        Account account = getItem(position);
        ((TextView) row.findViewById(R.id.account_name)).setText(account.getName());
        // Uses Account.equals, so a null selection marks no row; INVISIBLE keeps the mark's space
        // so names stay aligned.
        row.findViewById(R.id.check_mark).setVisibility(account.equals(selectedAccount) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
