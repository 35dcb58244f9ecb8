/*
 * Binds the image block's view fields to views found by id under a source, following ButterKnife's
 * injector naming, so the ButterKnife.inject call in CampaignImageBlock.bindPreview lands here.
 * Every lookup is required, so a layout without any one of the eight ids fails the bind. reset
 * nulls the same eight fields so the block no longer holds those views.
 */
package com.melvevex.quickview.campaign.block;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;

public class CampaignImageBlock$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, CampaignImageBlock target, Object source) {
        target.imageView = (ImageView) finder.findRequiredView(source, R.id.image_email_component_imageview, "field '_imageView'");
        target.dragImageView = (ImageView) finder.findRequiredView(source, R.id.image_email_component_dragged_imageview, "field '_dragImageView'");
        // The error, empty, progress and reload views are kept as plain View because the block
        // only changes their visibility.
        target.errorView = finder.findRequiredView(source, R.id.error, "field '_error'");
        target.emptyView = finder.findRequiredView(source, android.R.id.empty, "field '_empty'");
        target.errorTitleView = (TextView) finder.findRequiredView(source, R.id.error_title, "field '_errorTitle'");
        target.errorMessageView = (TextView) finder.findRequiredView(source, R.id.error_message, "field '_errorMessage'");
        target.progressView = finder.findRequiredView(source, android.R.id.progress, "field '_progress'");
        target.reloadView = finder.findRequiredView(source, R.id.reload, "field '_reload'");
    }

    public static void reset(CampaignImageBlock target) {
        target.imageView = null;
        target.dragImageView = null;
        target.errorView = null;
        target.emptyView = null;
        target.errorTitleView = null;
        target.errorMessageView = null;
        target.progressView = null;
        target.reloadView = null;
    }
}
