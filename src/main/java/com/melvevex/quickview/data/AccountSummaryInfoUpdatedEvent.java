/*
 * Carries one account summary information object, fixed at construction and handed back unchanged
 * by its only getter.
 */
package com.melvevex.quickview.data;

import com.melvevex.appconnect.v2.account.AccountSummaryInformation;

public class AccountSummaryInfoUpdatedEvent
{
    private final AccountSummaryInformation summaryInfo;

    public AccountSummaryInfoUpdatedEvent(final AccountSummaryInformation summaryInfo)
    {
        this.summaryInfo = summaryInfo;
    }

    public AccountSummaryInformation getSummaryInfo()
    {
        return summaryInfo;
    }
}
