/*
 * Card controller for drafts: it hides the contact-list row, labels the date as the creation date
 * and shows it in the shared format or an unknown-date string, and treats a card as editable
 * exactly when its HTML is.
 */
package com.melvevex.quickview.campaign;

import android.view.View;

import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.quickview.R;

public class DraftCampaignDetailViewController extends CampaignDetailViewController {

    public DraftCampaignDetailViewController(final View boundView, final boolean readOnly) {
        super(boundView, readOnly, CampaignStatus.DRAFT);
    }

    @Override
    public void renderCampaign() {
        super.renderCampaign();

        final String dateDisplayString = createdDate != null ? dateFormat.format(createdDate) : boundView.getContext().getString(R.string.unknown_date);
        campaignDate.setText(dateDisplayString);
    }

    /**
     * Called from the base constructor, so it runs before this class's constructor body.
     */
    @Override
    protected void bindViews(final View view) {
        super.bindViews(view);
        if (contactLists != null) {
            contactLists.setVisibility(View.GONE);
        }
        if (contactListsLabel != null) {
            contactListsLabel.setVisibility(View.GONE);
        }
        if (campaignDateLabel != null) {
            campaignDateLabel.setText(R.string.created_on);
        }
    }

    /**
     * loadCampaign and loadCursor set htmlEditable just before calling this, so editable always
     * equals it.
     */
    @Override
    protected boolean computeEditable() {
        return htmlEditable;
    }

}
