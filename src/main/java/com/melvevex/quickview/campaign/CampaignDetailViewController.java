/*
 * Drives one campaign card: it finds the card's views, fills its fields from either a Campaign
 * object or a Cursor row, then renders the name, lock icon, HTML preview and up to three
 * contact-list names. The constructor injects dependencies and calls bindViews, which leaves the
 * card hidden behind a progress view until bindCampaign or bindCursor loads data and calls
 * renderCampaign, or cancelLoading hides the progress. Subclasses refine it through
 * computeEditable, bindViews and renderCampaign. Card touches, lock clicks and a delayed Handler
 * task share one tool tip, and card clicks in read-only mode post a CampaignSelectedEvent on the
 * bus.
 */
package com.melvevex.quickview.campaign;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignPreview;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.appconnect.v2.campaigns.SentToContactList;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.campaignhtml.CampaignHtmlFactory;
import com.melvevex.quickview.CampaignSelectedEvent;
import com.melvevex.quickview.R;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.quickview.util.TextViewUtils;
import com.melvevex.util.AndroidBus;
import com.melvevex.util.InjectableApplication;
import com.melvevex.util.InjectableFragmentActivity;
import com.melvevex.util.Ln;
import com.melvevex.widget.supertooltips.ToolTip;
import com.melvevex.widget.supertooltips.ToolTipRelativeLayout;
import com.melvevex.widget.supertooltips.ToolTipView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.inject.Inject;

public abstract class CampaignDetailViewController {

    /**
     * Shared by all controllers and subclasses; the pattern gives abbreviated weekday, abbreviated
     * month, day and year, then an @ and 12-hour time with an AM/PM marker.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy @ h:mm a");

    @Inject protected AndroidBus _bus;
    @Inject protected CampaignManager _campaignManager;

    /**
     * Set by both loadCampaign and loadCursor; when no Campaign object was loaded, a card click
     * posts this id.
     */
    protected String campaignId;

    /**
     * Notified from the WebView client's onPageFinished once the preview HTML has finished
     * loading.
     */
    public interface PreviewCallback {
        void onPageLoaded();
    }

    protected final View boundView;
    private final CampaignStatus status;

    protected View progressView;

    protected View cardContainer;
    protected ViewGroup cardContentContainer;
    protected TextView campaignName;
    protected TextView campaignDateLabel;
    protected TextView campaignDate;
    protected TextView contactListsLabel;
    protected TextView contactLists;
    protected View previewContainer;
    protected WebView previewWebView;
    protected View noPreview;
    protected View lockButton;
    protected View webViewHack;

    protected String name;
    protected String previewHtml;
    /**
     * Ids of the lists the campaign was sent to; null means no list names are shown and the
     * contact-list text is cleared.
     */
    protected String[] contactListIds;
    protected boolean htmlEditable;
    /**
     * Filled by computeEditable right after htmlEditable is set, so an override may read
     * htmlEditable.
     */
    protected boolean editable;
    protected Date createdDate;
    protected Date lastModifiedDate;

    /**
     * In read-only mode the card has no background, the title looks clickable, the preview ignores
     * input and the whole card posts a selection event; otherwise the card gets padding and the
     * list text becomes clickable.
     */
    protected final boolean readOnly;

    private ToolTipRelativeLayout toolTipLayout;
    private ToolTipView toolTip;
    /**
     * Created on the first toggle and then reused; it is non-null whenever toolTip is, which
     * dismissToolTip relies on.
     */
    private Handler handler;
    /**
     * False from the moment renderCampaign starts loading preview HTML until the WebView reports
     * that page finished.
     */
    private boolean pageLoaded;
    private PreviewCallback previewCallback;
    /**
     * Only set by loadCampaign; the cursor path leaves it as it was.
     */
    private Campaign campaign;

    /**
     * Injection happens before bindViews, and subclass bindViews overrides run inside this
     * constructor, before any subclass constructor body. The object graph comes from the hosting
     * InjectableFragmentActivity when the view's context is one, otherwise from the application's
     * base graph.
     */
    protected CampaignDetailViewController(final View view, final boolean readOnly, final CampaignStatus status) {
        Ln.debug("New " + this.getClass().getSimpleName() + "(" + Integer.toHexString(hashCode())
                        + ") bound to view: " + view.getClass().getSimpleName() + "(" + Integer.toHexString(view.hashCode()) + ")"
        );
        boundView = view;
        this.status = status;

        if (boundView == null) {
            throw new IllegalArgumentException("view is null");
        }

        this.readOnly = readOnly;

        final Context context = view.getContext();
        if (context instanceof InjectableFragmentActivity) {
            final InjectableFragmentActivity activity = (InjectableFragmentActivity) context;
            activity.getObjectGraph().inject(this);
        } else {
            InjectableApplication app = (InjectableApplication) context.getApplicationContext();
            if(app != null)
                app.getBaseGraph().inject(this);
        }

        bindViews(view);
    }

    public boolean isHtmlEditable() {
        return htmlEditable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void hideToolTip() {
        dismissToolTip();
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void setPreviewCallback(final PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * Used when a full Campaign is at hand; a null preview leaves previously loaded preview HTML
     * in place.
     */
    public void bindCampaign(final Campaign campaign, final CampaignPreview preview) {
        loadCampaign(campaign, preview);
        renderCampaign();
    }

    /**
     * The cursor must already be positioned on the row to show; columns are looked up by name.
     */
    public void bindCursor(final Cursor cursor) {
        loadCursor(cursor);
        renderCampaign();
    }

    /**
     * Only hides the progress view; the card stays hidden because renderCampaign is not called.
     */
    public void cancelLoading() {
        hideProgress();
    }

    /**
     * The first call shows the lock explanation anchored to the lock view, routes touches inside
     * the card's hit rectangle to the tool tip through a TouchDelegate, and schedules
     * hideToolTipRunnable to remove it after 3000 ms; a call while it is shown cancels that task
     * and removes it.
     */
    protected void toggleToolTip() {
        if (handler == null) {
            handler = new Handler();
        }
        if (toolTip == null) {
            toolTip = toolTipLayout.showToolTipForView(new ToolTip().withText(R.string.dashboard_campaign_lock)
                    .withColor(boundView.getResources().getColor(R.color.tool_tip_bg)).withShadow(true),
                    boundView.findViewById(R.id.lock));
            toolTip.setOnToolTipViewClickedListener(toolTipClickListener);
            Rect r = new Rect();
            boundView.getHitRect(r);
            boundView.setTouchDelegate(new TouchDelegate(r, toolTip));
            handler.postDelayed(hideToolTipRunnable, 3000L);
        } else {
            handler.removeCallbacks(hideToolTipRunnable);
            toolTip.remove();
            toolTip = null;
        }
    }



    /**
     * Returns true only when a tool tip was showing and got removed; the card's touch listener
     * returns this value, so the touch that closes a tool tip is consumed and any other touch
     * passes on.
     */
    protected boolean dismissToolTip() {
        boolean dismissed = false;
        if (toolTip != null) {
            boundView.setTouchDelegate(null);
            handler.removeCallbacks(hideToolTipRunnable);
            toolTip.remove();
            toolTip = null;
            dismissed = true;
        }
        return dismissed;
    }

    /**
     * Copies everything renderCampaign needs into fields; htmlEditable must be set before
     * computeEditable, which subclasses base on it.
     */
    protected void loadCampaign(final Campaign campaign, final CampaignPreview preview) {
        this.campaign = campaign;
        campaignId = campaign.getId();
        htmlEditable = isCustomTemplate(campaign.getTemplateType(), campaign.getEmailContent());
        editable = computeEditable();
        // Cleared first so a campaign without sent lists does not keep ids from a previous bind;
        // each SentToContactList contributes its id in order.
        contactListIds = null;
        final SentToContactList[] sentLists = campaign.getSentToContactLists();
        if (sentLists != null) {
            contactListIds = new String[sentLists.length];
            for (int i = 0; i < sentLists.length; i++) {
                contactListIds[i] = sentLists[i].getId();
            }
        }
        name = campaign.getName();
        // A null preview leaves previewHtml from an earlier bind unchanged.
        if (preview != null) {
            previewHtml = preview.getPreviewHtml();
        }
        lastModifiedDate = campaign.getModifiedDate();
        createdDate = campaign.getCreatedDate();
    }

    /**
     * Base cards are never editable; subclasses override this.
     */
    protected boolean computeEditable() {
        return false;
    }

    /**
     * True only when HTML is present, the template type is missing or anything other than STOCK in
     * any letter case, and CampaignHtmlFactory.isKeplerDocument accepts the HTML. For example type
     * "stock" gives false whatever the HTML, while type null with accepted HTML gives true.
     */
    private boolean isCustomTemplate(final String templateType, final String html) {
        return html != null && (templateType == null || !"STOCK".equals(templateType.toUpperCase())) && CampaignHtmlFactory.isKeplerDocument(html);
    }

    /**
     * Unlike loadCampaign, the preview HTML comes from the same row and is also what
     * isCustomTemplate inspects.
     */
    protected void loadCursor(final Cursor cursor) {
        campaignId = cursor.getString(cursor.getColumnIndex("_id"));
        name = cursor.getString(cursor.getColumnIndex("Name"));
        previewHtml = cursor.getString(cursor.getColumnIndex("PreviewHtml"));
        htmlEditable = isCustomTemplate(cursor.getString(cursor.getColumnIndex("TemplateType")), previewHtml);
        editable = computeEditable();
        // Ids are stored comma-joined: "a,b,c" becomes three ids, and a null column means no
        // lists.
        final String ids = cursor.getString(cursor.getColumnIndex("SentToListIds"));
        if (ids == null) {
            contactListIds = null;
        } else {
            contactListIds = ids.split(",");
        }
        // Dates are stored as long millisecond values and wrapped in Date.
        lastModifiedDate = new Date(cursor.getLong(cursor.getColumnIndex("LastModifiedDate")));
        createdDate = new Date(cursor.getLong(cursor.getColumnIndex("CreatedDate")));
    }

    /**
     * Most looked-up views may be missing and later code checks for null, but the lock, card
     * content container, campaign name and (in read-only mode) card container are used without
     * checks, so the layout must contain them. The tool tip layout is searched from the root view,
     * not from the card.
     */
    protected void bindViews(final View view) {
        // A touch anywhere on the card first closes an open tool tip.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return dismissToolTip();
            }
        });

        // campaignClickListener is already set here because this class's field initializers run
        // before its constructor body calls bindViews.
        webViewHack = ButterKnife.findById(view, R.id.dashboard_webview_hack);
        if (webViewHack != null) {
            webViewHack.setOnClickListener(campaignClickListener);
        }

        lockButton = ButterKnife.findById(view, R.id.lock);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                toggleToolTip();
            }
        });
        toolTipLayout = ButterKnife.findById(view.getRootView(), R.id.tool_tip_layout);

        progressView = ButterKnife.findById(view, android.R.id.progress);
        cardContainer = ButterKnife.findById(view, R.id.dashboard_card_container);
        campaignContainer = ButterKnife.findById(view, R.id.campaign_container);
        cardContentContainer = ButterKnife.findById(view, R.id.card_content_container);
        campaignName = ButterKnife.findById(view, R.id.campaign_name);
        campaignDateLabel = ButterKnife.findById(view, R.id.campaign_date_label);
        campaignDate = ButterKnife.findById(view, R.id.campaign_date);
        contactListsLabel = ButterKnife.findById(view, R.id.contact_lists_label);
        contactLists = ButterKnife.findById(view, R.id.contact_lists);
        previewContainer = ButterKnife.findById(view, R.id.preview_container);
        previewWebView = ButterKnife.findById(view, R.id.preview);
        noPreview = ButterKnife.findById(view, R.id.no_preview);

        // Until renderCampaign runs, only the progress view is visible.
        setCardVisibility(View.GONE);
        setPreviewVisibility(View.GONE);
        setNoPreviewVisibility(View.GONE);
        setProgressVisibility(View.VISIBLE);

        // Read-only mode: no card background, clickable title
        if (readOnly) {
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                cardContentContainer.setBackgroundDrawable(null);
            } else {
                cardContentContainer.setBackground(null);
            }
            campaignName.setTextAppearance(boundView.getContext(), R.style.CampaignTitle_Clickable);
        } else {
            final int padding = boundView.getResources().getDimensionPixelSize(R.dimen.campaign_card_padding);
            cardContentContainer.setPadding(padding, padding, padding, padding);
        }
    }

    protected void hideProgress() {
        setProgressVisibility(View.GONE);
    }

    /**
     * Always reveals the card and hides progress, then fills it from the fields set by
     * loadCampaign or loadCursor; calling it before either shows empty values.
     */
    protected void renderCampaign() {
        setCardVisibility(View.VISIBLE);
        setProgressVisibility(View.GONE);
        cardContentContainer.setVisibility(View.VISIBLE);
        campaignName.setText(name);

        // The lock shows exactly when htmlEditable is false.
        if (htmlEditable) {
            lockButton.setVisibility(View.GONE);
        } else {
            lockButton.setVisibility(View.VISIBLE);
        }

        // Display the preview, if available
        if (previewWebView != null && !TextUtils.isEmpty(previewHtml)) {
            setNoPreviewVisibility(View.GONE);
            setPreviewVisibility(View.VISIBLE);

            // Reset before loading so isPageLoaded reports false until webViewClient sees this
            // page finish.
            pageLoaded = false;
            previewWebView.setHorizontalScrollBarEnabled(false);
            previewWebView.setWebViewClient(webViewClient);
            // The HTML is handed to loadDataWithBaseURL with an ISO-8859-1 charset.
            previewWebView.loadDataWithBaseURL(null, previewHtml, "text/html", "ISO-8859-1", null);
            previewWebView.getSettings().setLoadWithOverviewMode(true);
            previewWebView.getSettings().setUseWideViewPort(true);
            previewWebView.setFocusableInTouchMode(false);
            // Read-only previews take no input: touches and long clicks are consumed by listeners
            // that return true.
            if (readOnly) {
                previewWebView.setEnabled(false);
                previewWebView.setClickable(false);
                previewWebView.setFocusable(false);
                previewWebView.setVerticalScrollBarEnabled(false);
                previewWebView.setOnLongClickListener(longClickListener);
                previewWebView.setOnTouchListener(touchListener);
            }
        } else {
            setNoPreviewVisibility(View.VISIBLE);
        }

        if (readOnly) {
            // Only read-only cards are selectable as a whole.
            cardContainer.setOnClickListener(campaignClickListener);
        }

        if (contactLists != null && contactListIds != null) {
            // Names are resolved through CampaignManager and sorted with ContactList.COMPARATOR
            // before the first three are taken.
            final ContactList[] lists = _campaignManager.getContactLists(contactListIds);
            Arrays.sort(lists, ContactList.COMPARATOR);
            final StringBuilder listsDisplay = new StringBuilder();
            final int maxLists = 3;
            for (int i = 0, listsLength = Math.min(lists.length, maxLists); i < listsLength; i++) {
                if (listsDisplay.length() > 0) {
                    listsDisplay.append('\n');
                }
                listsDisplay.append(lists[i].getName());
            }
            // Extra lists become a count: with five lists the text is three names on separate
            // lines followed by " +2" in read-only mode or " [[+2]]" otherwise, and the
            // interactive text goes to createClickableText with the clickable color.
            if (lists.length > maxLists) {
                listsDisplay.append(" ");
                if (!readOnly) {
                    listsDisplay.append("[[");
                }
                listsDisplay.append("+")
                        .append(lists.length - maxLists);
                if (!readOnly) {
                    listsDisplay.append("]]");
                }
            }

            if (readOnly) {
                contactLists.setText(listsDisplay.toString());
            } else {
                int color = boundView.getContext().getResources().getColor(R.color.clickable_text);
                contactLists.setText(TextViewUtils.createClickableText(listsDisplay.toString(), color, linkClickable));
                contactLists.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else if (contactLists != null) {
            contactLists.setText("");
        }
    }

    /**
     * Wraps the card; setCardVisibility does nothing when the layout lacks it.
     */
    private View campaignContainer;

    private void setCardVisibility(final int visibility) {
        if (campaignContainer != null) {
            campaignContainer.setVisibility(visibility);
        }
    }

    /**
     * Falls back to toggling the WebView itself when the layout has no preview container.
     */
    protected void setPreviewVisibility(final int visibility) {
        if (previewContainer != null) {
            previewContainer.setVisibility(visibility);
        } else if (previewWebView != null) {
            previewWebView.setVisibility(visibility);
        }
    }

    protected void setNoPreviewVisibility(final int visibility) {
        if (noPreview != null) {
            noPreview.setVisibility(visibility);
        }
    }

    protected void setProgressVisibility(final int visibility) {
        if (progressView != null) {
            progressView.setVisibility(visibility);
        }
    }

    /**
     * Returning true from shouldOverrideUrlLoading keeps the preview on its page, so links inside
     * it do not navigate; onPageFinished marks the page loaded and then notifies any registered
     * callback.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
            return true;
        }

        @Override
        public void onPageFinished(final WebView webView, final String url) {
            super.onPageFinished(webView, url);
            pageLoaded = true;
            if (previewCallback != null) {
                previewCallback.onPageLoaded();
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            // Consume long clicks on the preview
            return true;
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Consume touches on the preview
            return true;
        }
    };

    /**
     * Posts the full Campaign when one was loaded through loadCampaign, otherwise the id with this
     * controller's status, so cursor-bound cards still identify their campaign.
     */
    private View.OnClickListener campaignClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (campaign != null) {
                _bus.post(new CampaignSelectedEvent(campaign));
            } else {
                _bus.post(new CampaignSelectedEvent(campaignId, status));
            }
        }
    };

    private TextViewUtils.Clickable linkClickable = new TextViewUtils.Clickable() {
        @Override
        public void onClick() {
        }
    };

    /**
     * Clicking the shown tool tip drops this controller's reference to it, so the next toggle
     * creates a new one.
     */
    private ToolTipView.OnToolTipViewClickedListener toolTipClickListener = new ToolTipView.OnToolTipViewClickedListener() {
        @Override
        public void onToolTipViewClicked(final ToolTipView toolTipView) {
            if (toolTip == toolTipView) {
                toolTip = null;
            }
        }
    };

    /**
     * Scheduled by toggleToolTip to close the tool tip after its delay.
     */
    private Runnable hideToolTipRunnable = new Runnable() {
        @Override
        public void run() {
            dismissToolTip();
        }
    };
}
