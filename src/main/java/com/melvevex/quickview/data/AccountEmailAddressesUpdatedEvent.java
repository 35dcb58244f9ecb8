/*
 * Carries an array of account email addresses, stored and returned as the same reference it was
 * given, with no copy made.
 */
package com.melvevex.quickview.data;

import com.melvevex.appconnect.v2.account.AccountEmailAddress;

public class AccountEmailAddressesUpdatedEvent
{
    private final AccountEmailAddress[] emailAddresses;

    public AccountEmailAddressesUpdatedEvent(final AccountEmailAddress[] emailAddresses)
    {
        this.emailAddresses = emailAddresses;
    }

    public AccountEmailAddress[] getEmailAddresses()
    {
        return emailAddresses;
    }
}
