/*
 * Lets the user edit a campaign email as an ordered list of blocks shown in a draggable grid, and
 * hands the result to a scheduling step. On first creation the campaign's HTML, or a bundled
 * default when the content is blank, is parsed into block view models. On recreation the blocks,
 * selection geometry and mode flags come back from the saved Bundle instead. Selecting a block
 * records where it sits on screen, so its editor can grow out of that spot, and starts an action
 * mode whose color action opens a popover on tablets or an activity on phones. Releasing a block
 * reveals duplicate and delete targets, and a circular add menu creates blocks styled after
 * existing ones. The shared animating flag keeps the show/hide animations from overlapping, and
 * block ids captured at first creation let back detect unsaved changes.
 */
package com.melvevex.quickview.campaign;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.campaignhtml.CampaignHtml;
import com.melvevex.campaignhtml.CampaignHtmlBlock;
import com.melvevex.campaignhtml.CampaignHtmlButtonBlock;
import com.melvevex.campaignhtml.CampaignHtmlFactory;
import com.melvevex.campaignhtml.CampaignHtmlImageBlock;
import com.melvevex.campaignhtml.CampaignHtmlLinkBlock;
import com.melvevex.campaignhtml.CampaignHtmlTextBlock;
import com.melvevex.campaignhtml.CampaignHtmlTitleBlock;
import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.CroutonStyle;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.block.CampaignBlock;
import com.melvevex.quickview.campaign.block.CampaignBlockItemViewType;
import com.melvevex.quickview.campaign.block.CampaignButtonBlock;
import com.melvevex.quickview.campaign.block.CampaignImageBlock;
import com.melvevex.quickview.campaign.block.CampaignLinkBlock;
import com.melvevex.quickview.campaign.block.CampaignTextBlock;
import com.melvevex.quickview.campaign.block.CampaignTitleBlock;
import com.melvevex.quickview.campaign.block.ImageDownloadState;
import com.melvevex.quickview.campaign.callback.CampaignEditorActionModeCallback;
import com.melvevex.quickview.campaign.callback.OnBlockBehaviorCallback;
import com.melvevex.quickview.campaign.pickers.ColorPickerActivity;
import com.melvevex.quickview.campaign.pickers.ColorPickerPopoverFragment;
import com.melvevex.quickview.campaign.pickers.ColorSelectedEvent;
import com.melvevex.quickview.campaign.pickers.EditedColor;
import com.melvevex.quickview.campaign.view.CampaignEditorAdapter;
import com.melvevex.quickview.campaign.view.CampaignEditorGridView;
import com.melvevex.quickview.dashboard.ToastMessage;
import com.melvevex.quickview.dashboard.ToastStyle;
import com.melvevex.ui.AlertDialogFragment;
import com.melvevex.ui.UndoBarController;
import com.melvevex.util.AnimationUtils;
import com.melvevex.util.ColorUtils;
import com.melvevex.util.Ln;
import com.melvevex.util.analytics.KeyValuePairs;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Fragment displaying the campaign layout, ready for edits.
 */
public final class CampaignEditorFragment extends AbstractBaseFragment implements FragmentManager.OnBackStackChangedListener,
        UndoBarController.UndoListener {
    /**
     * Request code for ColorPickerActivity on phones; onActivityResult matches it to apply the
     * returned color to the active block's open editor.
     */
    private static final int colorPickerRequestCode = 1339;
    /**
     * Tag under which the discard-changes confirmation dialog is shown from handleBackPressed.
     */
    static final String editorTag = "campaign_editor_activity";
    /**
     * Alpha the dark hover view fades to behind an overlay fragment; the same value is set
     * directly when a surviving overlay is restored after recreation.
     */
    public static final float dimAlpha = 0.5f;
    /**
     * Alpha of the add, duplicate and delete buttons when shown; they cross-fade between this
     * value and 0.
     */
    private static final float buttonAlpha = 0.9f;
    /**
     * Alpha of the block editor container while it serves as the backdrop of the add menu; it is
     * also passed to the menu items' scale animators.
     */
    private static final float menuAlpha = 0.8f;
    /**
     * Milliseconds the undo bar stays up after a delete, 3000 being three seconds.
     */
    private static final long undoBarTimeout = 3000L;
    /**
     * The add button and the duplicate drop both require the count to be below this, so the grid
     * never grows past 20 blocks through them.
     */
    private static final int maxBlockCount = 20;
    private static final int toastLengthLong = android.widget.Toast.LENGTH_LONG;
    /**
     * One key serves both the fragment arguments and the saved instance state for the serialized
     * campaign.
     */
    private static final String argCampaignKey = "ARG_CAMPAIGN";

    // Savable state keys
    private static final String keyCampaignBlocks = "KEY_CAMPAIGN_BLOCKS";
    /**
     * These geometry keys let a block editor that was open before recreation be reopened in the
     * same place by onViewCreated.
     */
    private static final String keyAddBlockYDelta = "KEY_ADD_BLOCK_IMAGE_VIEW_Y_DELTA";
    private static final String keySelectedYDelta = "KEY_SELECTED_VIEW_Y_TO_CONTAINER_Y_DELTA";
    private static final String keySelectedWidthRatio = "KEY_SELECTED_VIEW_WIDTH_TO_CONTAINER_WIDTH_RATIO";
    private static final String keySelectedHeightRatio = "KEY_SELECTED_VIEW_HEIGHT_TO_CONTAINER_HEIGHT_RATIO";
    private static final String keyActiveBlockId = "KEY_ACTIVE_CAMPAIGN_BLOCK_ID";
    private static final String keyOriginalBlockPosition = "KEY_ORIGINAL_POSITION_OF_ACTIVE_BLOCK";
    private static final String keyGridScrollY = "KEY_CURRENT_CAMPAIGN_EDITOR_GRIDVIEW_SCROLL_Y";
    private static final String keyBackgroundColor = "KEY_CAMPAIGN_BACKGROUND_COLOR";
    private static final String keyEditBlockMode = "KEY_IS_IN_EDIT_BLOCK_MODE";
    /**
     * Read only from the arguments, so the confirmation toast is shown on first creation and not
     * again after a rotation.
     */
    private static final String toastMessageKey = "toast_message";
    /**
     * Holds savedTitle so the action bar title can still be restored after the schedule overlay
     * closes following a recreation.
     */
    private static final String saveTitleKey = "save_actionbar_title";
    /**
     * Used both as the popover's fragment tag and as its back-stack entry name; onBackStackChanged
     * compares the bottom entry's name with it.
     */
    private static final String colorPickerTag = "color_picker";
    private static final String colorPickerVisibleKey = "is_color_picker_visible";

    /**
     * Keeps initialBlockIds across recreation so unsaved-change detection still compares against
     * the blocks the editor first opened with.
     */
    private static final String initialBlockIdsKey = "initial_campaign_block_ids";
    /**
     * Replaced by the campaign returned from ScheduleActivity on a successful result.
     */
    private Campaign campaign;
    /**
     * The hosting activity, kept for toasts raised from grid callbacks.
     */
    private Context appContext;
    /**
     * Owns the block list; it stays null until onViewCreated reaches its wiring, which onPause and
     * onSaveInstanceState check for.
     */
    private CampaignEditorAdapter adapter;
    /**
     * Captured in onCreateOptionsMenu; item 0 is hidden while the add menu is open and shown again
     * when it closes.
     */
    private Menu optionsMenu;
    /**
     * Set to three add-button heights on selection; the add button slides down by this much while
     * an editor is open and back afterwards.
     */
    private float addButtonYDelta;
    /**
     * Vertical offset from the fragment view's center to the selected block's center; the editor
     * container grows from it and shrinks back to it.
     */
    private float selectedYDelta;
    private float selectedWidthRatio;
    private float selectedHeightRatio;
    /**
     * Id of the block last selected or released. Most handlers look the block up by this id rather
     * than by position, so they still find it after the grid reorders.
     */
    private int activeBlockId;
    /**
     * Adapter position at selection or release; it serves as the undo position, the target that
     * duplicateBlock moves a block back to, and the scroll target after a delete.
     */
    private int originalPosition;
    private UndoBarController undoBar;
    /**
     * The most recently removed block and its former position, reinserted by onUndo.
     */
    private CampaignBlock undoBlock;
    private int undoPosition;
    private int backgroundColor;
    /**
     * True while the tablet color popover is shown; it changes how back, key events, the
     * back-stack listener, context items and configuration changes behave.
     */
    private boolean colorPickerVisible = false;
    /**
     * The drag-hover flags remember that the finger was over a target, so leaving it can clear the
     * hover state once.
     */
    private boolean dragOverDuplicate = false;
    private boolean dragOverDelete = false;
    private boolean circleMenuOpen = false;
    /**
     * Set at the start of each show/hide animation and cleared at its end; showAddMenu and
     * hideAddMenu ignore calls while it is set, and handleBackPressed returns it.
     */
    private boolean animating = false;
    /**
     * Set by handleKeyEvent when back arrives during block editing and reset by showBlockEditor;
     * while set, a closing editor does not remove its block.
     */
    private boolean keyBackConsumed = false;
    private boolean inEditBlockMode = false;
    private ToastMessage toastMessage;
    /**
     * Action bar title captured before the tablet schedule overlay opens, restored once the back
     * stack empties.
     */
    private CharSequence savedTitle;

    /**
     * Block ids in grid order as first seen, compared by hasUnsavedChanges against the current
     * list.
     */
    private int[] initialBlockIds;
    /**
     * Action mode started with the block editor; handed to applyColor when a picked color arrives.
     */
    private ActionMode actionMode;

    public static Fragment newInstance(final FragmentActivity activity, final Campaign campaign) {
        return newInstanceWithMessage(activity, campaign, null);
    }

    /**
     * The message goes into the arguments only when non-null, so the containsKey check in
     * onViewCreated decides whether a toast appears.
     */
    public static Fragment newInstanceWithMessage(final FragmentActivity activity, final Campaign campaign, final ToastMessage toastMessage){
        final Bundle args = new Bundle(1);
        args.putSerializable(argCampaignKey, campaign);
        if (toastMessage != null) args.putSerializable(toastMessageKey, toastMessage);

        return Fragment.instantiate(activity, CampaignEditorFragment.class.getName(), args);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_campaign_editor, container, false);
    }

    /**
     * Builds the block list from HTML on first creation or from saved state on recreation, then
     * wires the grid, undo bar and add menu and reopens an editor if one was open. Any failure to
     * parse ends the activity before the wiring runs.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appContext = getActivity();

        List<CampaignBlock> blocks;

        if (savedInstanceState == null) {
            //fresh instance of this activity
            // Need to parse the file.
            final Bundle args = getArguments();

            // The toast is shown here only, on fresh creation, so recreating the fragment does not
            // repeat it.
            if (args.containsKey(toastMessageKey)){
                toastMessage = (ToastMessage)args.getSerializable(toastMessageKey);
                showToast();
            }

            // Get the campaign; fall back to the default email when it has no content.
            campaign = (Campaign) args.getSerializable(argCampaignKey);

            // A blank body falls back to the bundled default email as HTML; if reading it throws,
            // the error is only logged and the blank content continues into the parser.
            if (StringUtils.isBlank(campaign.getEmailContent())) {
                try {
                    final String filename = "default_email.html";
                    final InputStream htmlStream = getActivity().getAssets().open(filename);
                    String defaultEmail = IOUtils.toString(htmlStream);
                    campaign.setEmailContent(defaultEmail);
                    campaign.setEmailContentFormat("HTML");
                } catch (IOException ioe) {
                    Ln.e(ioe.toString(), ioe);
                }
            }

            // Use the campaign to get/read the html, and use the parser to get a model.
            final byte[] htmlBytes = campaign.getEmailContent().getBytes(Charset.forName("UTF-8"));
            final InputStream htmlInputStream = new ByteArrayInputStream(htmlBytes);
            final CampaignHtml campaignHtml = CampaignHtmlFactory.parse(htmlInputStream);

            // A null model means nothing can be shown, so the activity is finished and the method
            // returns before any view wiring.
            if (campaignHtml == null){
                Ln.e("Unable to parse html");
                getActivity().finish();
                return;
            }

            // Convert the CampaignHtml model from the parser to the view model.
            // Also override some defaults.
            blocks = toBlockList(campaignHtml);
            // A fresh editor has no selection yet, so the active id and position start at 0 and
            // edit mode is off.
            activeBlockId = 0;
            originalPosition = 0;
            backgroundColor = ColorUtils.parseColorString(campaignHtml.getBgColor());
            inEditBlockMode = false;

            // The options menu is turned on only here for a fresh instance; the restore path
            // decides from the back stack.
            setHasOptionsMenu(true);

        } else {
            //returning to this activity
            campaign = (Campaign) savedInstanceState.getSerializable(argCampaignKey);
            // Blocks come back as the parcelable list written by onSaveInstanceState, so the HTML
            // is not parsed again.
            blocks = savedInstanceState.getParcelableArrayList(keyCampaignBlocks);
            addButtonYDelta = savedInstanceState.getFloat(keyAddBlockYDelta);
            selectedYDelta = savedInstanceState.getFloat(keySelectedYDelta);
            selectedWidthRatio = savedInstanceState.getFloat(keySelectedWidthRatio);
            selectedHeightRatio = savedInstanceState.getFloat(keySelectedHeightRatio);
            activeBlockId = savedInstanceState.getInt(keyActiveBlockId);
            originalPosition = savedInstanceState.getInt(keyOriginalBlockPosition);
            backgroundColor = savedInstanceState.getInt(keyBackgroundColor);
            inEditBlockMode = savedInstanceState.getBoolean(keyEditBlockMode);
            savedTitle = savedInstanceState.getCharSequence(saveTitleKey);
            colorPickerVisible = savedInstanceState.getBoolean(colorPickerVisibleKey, false);

            final FragmentManager fragmentManager = getFragmentManager();

            // An overlay left on the back stack, such as the schedule step or the color popover,
            // suppresses the options menu. The listener is added so onBackStackChanged can bring
            // the menu back once the stack empties.
            setHasOptionsMenu(fragmentManager.getBackStackEntryCount() == 0);
            if (fragmentManager.getBackStackEntryCount() > 0){
                //register to listen to backstack change
                fragmentManager.addOnBackStackChangedListener(this);
            }

            // Only a Bundle from an instance that already captured ids has this key; without it
            // the ids are captured at the end of this method.
            if (savedInstanceState.containsKey(initialBlockIdsKey)){
                initialBlockIds = savedInstanceState.getIntArray(initialBlockIdsKey);
            }

            // If the schedule overlay survived recreation, the dim backdrop is restored at once at
            // dimAlpha with no fade, and tapping it pops the overlay again.
            final Fragment scheduleFragment = fragmentManager.findFragmentById(R.id.overlay_container);
            if (scheduleFragment != null){
                //get the dim view and register click to remove the scheduler fragment
                final View darkHoverScreen = getActivity().findViewById(R.id.dark_hover_view);
                darkHoverScreen.setAlpha(dimAlpha);
                darkHoverScreen.setVisibility(View.VISIBLE);

                darkHoverScreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragmentManager.popBackStackImmediate();
                    }
                });
            }
        }

        // A campaign with no id yet has not been saved, so it gets the new-campaign title.
        if (TextUtils.isEmpty(campaign.getId())) {
            getActivity().setTitle(R.string.new_campaign_title);
        } else {
            getActivity().setTitle(R.string.existing_campaign_title);
        }

        getView().setBackgroundColor(backgroundColor);

        undoBar = new UndoBarController(getView().findViewById(R.id.undobar), this);

        // The adapter receives the restored or parsed blocks plus the tablet flag, which it may
        // use to lay blocks out differently.
        adapter = new CampaignEditorAdapter(getView().getContext(), blocks, configuration.isTablet());
        // The grid is registered for context menus because image blocks open their source menu
        // with openContextMenu on the grid.
        registerForContextMenu(getBlockGrid());

        getBlockGrid().setAdapter(adapter);
        getBlockGrid().setOnBlockBehaviorCallback(new MyOnBlockBehaviorCallback());

        // The add button opens the add menu only while below maxBlockCount; showAddMenu closes the
        // menu instead if it is already open.
        getAddButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getCount() < maxBlockCount) {
                    showAddMenu();
                } else {
                    Toast.makeText(appContext, R.string.toast_maximum_block, toastLengthLong).show();
                }
            }
        });

        // Each add item copies the colors of an existing block of the same type when there is one,
        // so new blocks match the campaign, and falls back to resource defaults otherwise. The
        // menu is collapsed with the 1 ms animation before the block is appended.
        getAddTextItem().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CampaignBlock template = adapter.findBlockOfType(CampaignBlockItemViewType.ITEM_VIEW_TYPE_TEXT);
                String hexFontColor = ColorUtils.formatHexColor(
                        template == null ? getResources().getColor(R.color.text_block_default_font)
                                : template.getFontColor());
                String hexBgColor = ColorUtils.formatHexColor(
                        template == null ? getResources().getColor(R.color.text_block_default_background)
                                : template.getBackgroundColor());
                hideAddMenu(true);
                addBlock(new CampaignTextBlock(new CampaignHtmlTextBlock(hexFontColor, hexBgColor, getString(R.string.new_text_block))));
                final KeyValuePairs pairs = new KeyValuePairs("Type", "Text");
                _analytics.trackEvent("Add Block", pairs);
            }
        });

        getAddTitleItem().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CampaignBlock template = adapter.findBlockOfType(CampaignBlockItemViewType.ITEM_VIEW_TYPE_TITLE);
                String hexFontColor = ColorUtils.formatHexColor(
                        template == null ? getResources().getColor(R.color.headline_block_default_font)
                                : template.getFontColor());
                String hexBgColor = ColorUtils.formatHexColor(
                        template == null ? getResources().getColor(R.color.headline_block_default_background)
                                : template.getBackgroundColor());
                hideAddMenu(true);
                addBlock(new CampaignTitleBlock(new CampaignHtmlTitleBlock(hexFontColor, hexBgColor, getString(R.string.new_title_block))));
                final KeyValuePairs pairs = new KeyValuePairs("Type", "Title");
                _analytics.trackEvent("Add Block", pairs);
            }
        });

        getAddButtonItem().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast relies on findBlockOfType returning a button block, or null, for the
                // button view type.
                CampaignButtonBlock template = (CampaignButtonBlock) adapter.findBlockOfType(CampaignBlockItemViewType.ITEM_VIEW_TYPE_BUTTON);
                String hexButtonColor = ColorUtils.formatHexColor(
                        template == null ? getResources().getColor(R.color.button_block_default_button)
                                : template.getButtonBackgroundColor());
                String hexFontColor = ColorUtils.formatHexColor(
                        template == null ? getResources().getColor(R.color.button_block_default_font)
                                : template.getFontColor());
                String hexBgColor = ColorUtils.formatHexColor(
                        template == null ? getResources().getColor(R.color.button_block_default_background)
                                : template.getBackgroundColor());
                hideAddMenu(true);
                addBlock(new CampaignButtonBlock(new CampaignHtmlButtonBlock(getString(R.string.default_url), hexButtonColor, hexFontColor, hexBgColor, getString(R.string.new_button_block))));
                final KeyValuePairs pairs = new KeyValuePairs("Type", "Button");
                _analytics.trackEvent("Add Block", pairs);
            }
        });

        getAddLinkItem().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CampaignBlock template = adapter.findBlockOfType(CampaignBlockItemViewType.ITEM_VIEW_TYPE_LINK);
                String hexFontColor = ColorUtils.formatHexColor(
                        template == null ? getResources().getColor(R.color.link_block_default_font)
                                : template.getFontColor());
                String hexBgColor = ColorUtils.formatHexColor(
                        template == null ? getResources().getColor(R.color.link_block_default_background)
                                : template.getBackgroundColor());
                hideAddMenu(true);
                addBlock(new CampaignLinkBlock(new CampaignHtmlLinkBlock(getString(R.string.default_url), hexFontColor, hexBgColor, getString(R.string.new_link_block))));
                final KeyValuePairs pairs = new KeyValuePairs("Type", "Link");
                _analytics.trackEvent("Add Block", pairs);
            }
        });

        getAddImageItem().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CampaignBlock template = adapter.findBlockOfType(CampaignBlockItemViewType.ITEM_VIEW_TYPE_IMAGE);
                String hexBgColor = ColorUtils.formatHexColor(
                        template == null ? getResources().getColor(R.color.image_block_default_background)
                                : template.getBackgroundColor());
                // Image blocks carry only a background color; the third HTML argument is left null
                // for a new default image.
                CampaignImageBlock blockToAdd = new CampaignImageBlock(new CampaignHtmlImageBlock(getString(R.string.default_image), hexBgColor, null));
                hideAddMenu(true);
                addBlock(blockToAdd);
                final KeyValuePairs pairs = new KeyValuePairs("Type", "Image");
                _analytics.trackEvent("Add Block", pairs);
            }
        });

        // After a recreation during editing, the active block's editor reopens with
        // fromRotationAnimation true, so the expand runs with zero duration and an image block's
        // context menu is not reopened.
        if (inEditBlockMode) {
            CampaignBlock block = adapter.findBlockById(activeBlockId);
            editBlock(block,true);
        }

        // Ids are captured once, on first creation or when the saved state lacked them, giving the
        // baseline that hasUnsavedChanges compares against.
        if (initialBlockIds == null){
            final int childCount = adapter.getCount();
            initialBlockIds = new int[childCount];

            for (int index = 0; index < childCount; index++){
                final CampaignBlock block = adapter.getBlock(index);
                initialBlockIds[index] = block.getId();
            }
        }
    }

    /**
     * Maps the message's style to a Crouton style; only Confirm is mapped and any other style
     * throws IllegalArgumentException. Nothing is shown without a message or an attached activity.
     */
    private void showToast(){
        if (toastMessage != null && getActivity() != null){
            Style style = CroutonStyle.confirmationStyle;
            switch (toastMessage.getStyle()){
                case Confirm:
                    style = CroutonStyle.confirmationStyle;
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected toast style: " + toastMessage.getStyle());
            }

            Crouton.showText(getActivity(), toastMessage.getMessage(), style);
        }
    }

    /**
     * Passes the pause on to the active block so it can react; the adapter check covers a pause
     * before onViewCreated finished its wiring.
     */
    @Override
    public void onPause(){
        super.onPause();
        final CampaignBlock block = adapter == null ? null : adapter.findBlockById(activeBlockId);
        if (block != null){
            block.onPause();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater){
        inflater.inflate(R.menu.frag_campaign_editor, menu);
        this.optionsMenu = menu;
    }

    /**
     * Next opens the schedule step with the current blocks, home finishes the activity straight
     * away, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item){
        final boolean consumed;
        switch (item.getItemId()) {
            case R.id.action_next: {
                // The adapter's current blocks travel with the campaign to the schedule step,
                // which may return an edited list.
                final ArrayList<CampaignBlock> blocks = adapter.getBlocks();
                _analytics.trackEvent("Complete Block Editor");

                // On tablets the schedule step is an overlay fragment added to the back stack with
                // a dimmed backdrop; the title is saved first so onBackStackChanged can restore
                // it. On phones it is a separate activity whose result arrives under
                // REQUEST_CODE_SCHEDULE.
                if (configuration.isTablet()){
                    savedTitle = getActivity().getActionBar().getTitle();
                    final FragmentManager fragmentManager = getFragmentManager();
                    // The listener lets onBackStackChanged restore the menu, the title and the
                    // backdrop when the overlay is popped.
                    fragmentManager.addOnBackStackChangedListener(this);

                    final FragmentTransaction ft = fragmentManager.beginTransaction();
                    final Fragment fragment = ScheduleFragment.newInstance(getActivity(), campaign, blocks);
                    // The overlay slides in from the left on enter and slides out to the left when
                    // popped; the other two transitions are left empty.
                    ft.setCustomAnimations(R.anim.slide_in_from_left, 0, 0, R.anim.slide_out_to_left);
                    ft.add(R.id.overlay_container, fragment, fragment.getClass().getName());
                    ft.addToBackStack(null);
                    ft.commit();

                    final View darkHoverScreen = getActivity().findViewById(R.id.dark_hover_view);
                    darkHoverScreen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragmentManager.popBackStackImmediate();
                        }
                    });
                    // The backdrop fades from transparent to dimAlpha over the platform's short
                    // animation time.
                    ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(darkHoverScreen, "alpha", 0, dimAlpha);
                    fadeAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));

                    final AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(fadeAnim);
                    animatorSet.start();
                    darkHoverScreen.setVisibility(View.VISIBLE);
                }
                else {
                    ScheduleActivity.startForResult(this, campaign, blocks);
                }

                consumed = true;
                break;
            }
            // Home ends the editor without the unsaved-changes check that handleBackPressed
            // performs.
            case android.R.id.home: {
                // Close the editor
                getActivity().finish();
                consumed = true;
                break;
            }
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    /**
     * Builds a fresh HTML model by converting each block in grid order, so the output keeps the
     * order the user arranged.
     */
    private CampaignHtml buildHtml(final ArrayList<CampaignBlock> campaignBlocks) {
        final CampaignHtml campaignHtml = new CampaignHtml();

        for (final CampaignBlock block : campaignBlocks) {
            campaignHtml.addBlock(block.toHtmlBlock());
        }

        return campaignHtml;
    }

    /**
     * Writes everything onViewCreated reads back. If the adapter was never created, nothing beyond
     * the base state is saved.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter == null) {
            return;
        }
        undoBar.onSaveInstanceState(outState);
        outState.putSerializable(argCampaignKey, campaign);
        // The blocks are saved as a parcelable list so their edits survive without re-parsing the
        // HTML.
        outState.putParcelableArrayList(keyCampaignBlocks, adapter.getBlocks());
        outState.putFloat(keyAddBlockYDelta, addButtonYDelta);
        outState.putFloat(keySelectedYDelta, selectedYDelta);
        outState.putFloat(keySelectedWidthRatio, selectedWidthRatio);
        outState.putFloat(keySelectedHeightRatio, selectedHeightRatio);
        outState.putInt(keyActiveBlockId, activeBlockId);
        outState.putInt(keyOriginalBlockPosition, originalPosition);
        outState.putInt(keyBackgroundColor, backgroundColor);
        outState.putBoolean(keyEditBlockMode, inEditBlockMode);
        outState.putCharSequence(saveTitleKey, savedTitle);
        outState.putBoolean(colorPickerVisibleKey, colorPickerVisible);

        outState.putIntArray(initialBlockIdsKey, initialBlockIds);
    }

    /**
     * This runs after onViewCreated has created the undo bar, so a pending undo bar can be
     * restored; the null check covers a view whose setup returned early.
     */
    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (undoBar != null) {
            undoBar.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE_SCHEDULE carries the scheduled campaign and its possibly edited block list back
        // from ScheduleActivity; only RESULT_OK replaces the adapter's blocks.
        if (requestCode == ScheduleActivity.REQUEST_CODE_SCHEDULE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                campaign =  ScheduleActivity.getCampaignExtra(data);
                final ArrayList<CampaignBlock> blocks = ScheduleActivity.getCampaignBlocksExtra(data);
                adapter.setBlocks(blocks);
            }
        }
        else if (requestCode == CampaignImageBlock.REQUEST_CODE_LIBRARY || requestCode == CampaignImageBlock.REQUEST_CODE_CAMERA
                || requestCode == CampaignImageBlock.REQUEST_CODE_GALLERY || requestCode == CampaignImageBlock.REQUEST_CODE_EDIT) {
            try {
                CampaignBlock block = adapter.findBlockById(activeBlockId);

                if (block instanceof CampaignImageBlock) {
                    String source = "Unknown";
                    switch (requestCode) {
                        case CampaignImageBlock.REQUEST_CODE_LIBRARY:
                            source = "Library";
                            break;
                        case CampaignImageBlock.REQUEST_CODE_CAMERA:
                            source = "Take a Photo";
                            break;
                        case CampaignImageBlock.REQUEST_CODE_GALLERY:
                            source = "Pictures";
                            break;
                        case CampaignImageBlock.REQUEST_CODE_EDIT:
                            source = "Editor";
                            break;
                    }
                    final KeyValuePairs pairs = new KeyValuePairs("Source", source);
                    _analytics.trackEvent("Image Loaded", pairs);

                    ((CampaignImageBlock) block).onActivityResult(requestCode, resultCode, data, getActivity(), adapter);
                }
            } catch (IOException e) {
                Ln.e("Encountered IOException when trying to pass onActivityResult to the CampaignImageBlock currently in the editor", e);
            }

        }
        else if (requestCode == colorPickerRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                LinearLayout container = ((LinearLayout) getView().findViewById(R.id.block_editor_container));
                View v = container.getChildAt(0);
                if (data.hasExtra("RESULT_COLOR_INT_INTENT_KEY")) {
                    int newColor = data.getIntExtra("RESULT_COLOR_INT_INTENT_KEY", 0);
                    CampaignBlock block = adapter.findBlockById(activeBlockId);
                    if (block != null) {
                        block.applyColor(actionMode, newColor, v, container);
                    }
                }
            }
        }
        else {
            // Any other result goes to the block being edited
            CampaignBlock block = adapter.findBlockById(activeBlockId);
            if (block != null) {
                block.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Runs in two modes. While the color popover is up, it hides the picker once the stack is
     * empty or its bottom entry is no longer the picker's, and stops listening only when the stack
     * is empty. Otherwise it shows the options menu only on an empty stack; when it empties it
     * also restores the saved title and fades the backdrop out, setting it GONE at the end.
     */
    @Override
    public void onBackStackChanged() {
        final FragmentManager fragmentManager = getFragmentManager();
        if (colorPickerVisible){
            if (fragmentManager.getBackStackEntryCount() <= 0 || !colorPickerTag.equals(fragmentManager.getBackStackEntryAt(0).getName())){
                hideColorPicker();
                if (fragmentManager.getBackStackEntryCount() == 0){
                    fragmentManager.removeOnBackStackChangedListener(this);
                }
            }
        }
        else {
            setHasOptionsMenu(fragmentManager.getBackStackEntryCount() == 0);
            getActivity().invalidateOptionsMenu();
            if (fragmentManager.getBackStackEntryCount() == 0){
                getActivity().invalidateOptionsMenu();
                fragmentManager.removeOnBackStackChangedListener(this);
                getActivity().getActionBar().setTitle(savedTitle);
                final View darkHoverScreen = getActivity().findViewById(R.id.dark_hover_view);
                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(darkHoverScreen, "alpha", dimAlpha, 0);
                fadeAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(fadeAnim);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        darkHoverScreen.setVisibility(View.GONE);
                    }
                });
                animatorSet.start();
            }
        }
    }

    /**
     * The color popover is detached and reattached in two separate transactions so it is rebuilt
     * for the new configuration. An open add menu is collapsed with the 1 ms animation rather than
     * kept across the change.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if (colorPickerVisible){
            final FragmentManager fragmentManager = getFragmentManager();
            final ColorPickerPopoverFragment colorPickerPopoverFragment = findColorPicker();

            final FragmentTransaction ft1 = fragmentManager.beginTransaction();
            ft1.detach(colorPickerPopoverFragment);
            ft1.commit();

            final FragmentTransaction ft2 = fragmentManager.beginTransaction();
            ft2.attach(colorPickerPopoverFragment);
            ft2.commit();
        }

        if (circleMenuOpen){
            hideAddMenu(true);
        }
    }

    /**
     * The token is not used; the removed block is cleared of selection and drag flags and marked
     * modified so hasUnsavedChanges still reports the change. It then goes back at the position it
     * was removed from.
     */
    @Override
    public void onUndo(Parcelable token) {
        undoBlock.setModified(true);
        undoBlock.setSelected(false);
        undoBlock.setDragging(false);
        insertBlock(undoBlock, undoPosition);
    }

    /**
     * Only an active image block adds items, namely its image source choices; other blocks leave
     * the menu to the superclass.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        CampaignBlock block  = adapter.findBlockById(activeBlockId);

        if (block instanceof CampaignImageBlock) {
            ((CampaignImageBlock) block).populateContextMenu(menu, getActivity().getMenuInflater());
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * While the color popover is up, context items are ignored. Otherwise the active block is cast
     * to an image block, since editBlock opens the context menu only for image blocks.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem){
        if (colorPickerVisible){
            return false;
        }
        else{
            return ((CampaignImageBlock) adapter.findBlockById(activeBlockId)).onImageMenuItemSelected(this, menuItem);
        }
    }

    private ColorPickerPopoverFragment findColorPicker(){
        return (ColorPickerPopoverFragment)getFragmentManager().findFragmentByTag(colorPickerTag);
    }


    /**
     * Back closes the innermost layer first: color popover, add menu, block editor, then a discard
     * prompt when there are changes and no back-stack entries. The prompt case returns true; the
     * others return the animating flag, which the hide calls for the add menu and editor set.
     */
    public boolean handleBackPressed(){
        if (colorPickerVisible){
            hideColorPicker();
        } else if (circleMenuOpen) {
            hideAddMenu(false);
        } else if (inEditBlockMode) {
            hideBlockEditor(false);
        } else if (hasUnsavedChanges() && getFragmentManager().getBackStackEntryCount() == 0){
            //ask the user to confirm
            new AlertDialogFragment.Builder()
                    .setMessage(R.string.discard_changes)
                    .setPositiveButton(R.string.discard)
                    .setNegativeButton(android.R.string.cancel).show(getActivity(), editorTag);

            return true;
        }

        return animating;
    }

    /**
     * Any difference in block count counts as a change. With equal counts each position is
     * compared: a modified block or an id at a different index means changes. Example: initial ids
     * [4, 7, 9] and current [4, 9, 7] differ at index 1, so the result is true.
     */
    public boolean hasUnsavedChanges(){
        boolean hasChanges = true;
        final int childCount = adapter.getCount();

        if (initialBlockIds.length == childCount){
            hasChanges = false;

            for (int index = 0; index < childCount; index++){
                CampaignBlock block = adapter.getBlock(index);

                if (block.isModified() || initialBlockIds[index] != block.getId()){
                    hasChanges = true;
                    break;
                }
            }
        }

        return hasChanges;
    }

    /**
     * While the color popover is up, back hides it on the key-up event and the method returns
     * false. Otherwise a back press during block editing sets keyBackConsumed, which then stays
     * set until the next editor opens, and the method returns true.
     */
    public boolean handleKeyEvent(final KeyEvent keyEvent){
        if (colorPickerVisible && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN){
                hideColorPicker();
            }
            return false;
        }
        else {
            if (!keyBackConsumed) {
                keyBackConsumed = (inEditBlockMode && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK);
            }
        }
        return true;
    }

    /**
     * Does nothing unless the popover is visible; it dismisses the fragment found in the overlay
     * container, clears the flag and lets the active block restore its editor.
     */
    private void hideColorPicker(){
        if (colorPickerVisible){
            FragmentManager fm = getFragmentManager();
            final ColorPickerPopoverFragment colorPicker = (ColorPickerPopoverFragment) fm.findFragmentById(R.id.color_picker_overlay);
            if (colorPicker != null){
                colorPicker.dismiss();
            }

            colorPickerVisible = false;
            final CampaignBlock block = adapter.findBlockById(activeBlockId);

            if (block != null){
                block.onColorPickerHidden();
            }
        }
    }

    /* private helpers */
    private List<CampaignBlock> toBlockList(final CampaignHtml campaignHtml){
        List<CampaignBlock> blocks = new ArrayList<CampaignBlock>();
        for (final CampaignHtmlBlock campaignHtmlBlock : campaignHtml.getBlocks()){
            blocks.add(CampaignBlock.fromHtmlBlock(campaignHtmlBlock));
        }
        return blocks;
    }

    /**
     * Image blocks have no inline editor: a failed download is retried, and otherwise the image
     * source context menu opens unless this is a post-rotation restore. Every other type inflates
     * its editor layout from the adapter and animates it in.
     */
    private void editBlock(final CampaignBlock block,final boolean fromRotationAnimation) {
        _analytics.trackEvent("Edit Block");

        final CampaignBlockItemViewType viewType = block.getItemViewType();
        if (viewType == CampaignBlockItemViewType.ITEM_VIEW_TYPE_IMAGE) {
            CampaignImageBlock imageBlock = (CampaignImageBlock) block;
            if (imageBlock.getDownloadState() == ImageDownloadState.DownloadFailed) {
                imageBlock.loadImage(adapter);
            } else if (!fromRotationAnimation) {
                getActivity().openContextMenu(getBlockGrid());
            }
        } else {

            final int layoutResId = adapter.getEditorLayoutId(viewType);
            // The layout is inflated with no parent so the container's addView supplies its layout
            // parameters.
            final View blockEditorView = LayoutInflater.from(getActivity()).inflate(layoutResId, null);
            showBlockEditor(blockEditorView,fromRotationAnimation);
        }
    }

    /**
     * Appends the block, then scrolls to it after 100 ms so the grid has taken the new item into
     * account before selection moves.
     */
    private void addBlock(final CampaignBlock blockToAdd) {
        adapter.addBlock(blockToAdd);

        // Scroll to the new block once the grid has updated
        Handler h = new Handler(getActivity().getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                getBlockGrid().setSelection(adapter.getCount() - 1);
            }
        }, 100);
    }

    /**
     * Same as addBlock but inserts at the given position and scrolls there, used by undo to
     * restore a block in place.
     */
    private void insertBlock(final CampaignBlock blockToAdd,final int position) {
        adapter.insertBlock(blockToAdd, position);

        // Scroll to the inserted block once the grid has updated
        Handler h = new Handler(getActivity().getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                getBlockGrid().setSelection(position);
            }
        }, 100);
    }

    /**
     * First moves the dragged block from the position reported at the drop back to where it was
     * released, then appends a copy at the end of the list.
     */
    private void duplicateBlock(final CampaignBlock oldBlock,final int position) {
        adapter.moveBlock(position,originalPosition);
        addBlock(oldBlock.duplicate());
    }

    /**
     * Removes the active block by id and remembers its position for undo. After 100 ms the grid
     * scrolls to the row before it and the undo bar appears for undoBarTimeout with the adapter's
     * message for that block.
     */
    private void removeBlockWithUndo() {
        undoBlock = adapter.removeBlockById(activeBlockId);
        undoPosition = originalPosition;

        Handler h = new Handler(getActivity().getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                getBlockGrid().setSelection(originalPosition - 1);
                undoBar.showUndoBar(false, undoBarTimeout, adapter.getUndoMessage(undoBlock), null);
            }
        }, 100);
    }

    /**
     * Puts the editor view in the container and binds it to the active block, then animates the
     * container from the block's recorded offset and scale to full size while sliding the add
     * button down. Edit mode is set only when the animation ends, and a zero duration is used when
     * restoring after rotation.
     */
    private void showBlockEditor(final View editorView,final boolean fromRotationAnimation) {
        animating = true;
        keyBackConsumed = false;

        final LinearLayout container = (LinearLayout) getView().findViewById(R.id.block_editor_container);
        container.setVisibility(View.VISIBLE);
        container.addView(editorView);
        container.requestLayout();

        final CampaignBlock block = adapter.findBlockById(activeBlockId);

        block.bindEditor(container, editorView);

        List<Animator> animators = new LinkedList<Animator>();
        animators.add(ObjectAnimator.ofFloat(getAddButton(), "translationY", 0, addButtonYDelta));
        animators.add(ObjectAnimator.ofFloat(container, "translationY", selectedYDelta, 0));
        animators.add(ObjectAnimator.ofFloat(container, "scaleX", selectedWidthRatio, 1));
        animators.add(ObjectAnimator.ofFloat(container, "scaleY", selectedHeightRatio, 1));

        final AnimatorSet expandSet = new AnimatorSet();
        expandSet.playTogether(animators);
        expandSet.setDuration((fromRotationAnimation) ? 0 : getResources().getInteger(android.R.integer.config_shortAnimTime));
        expandSet.setInterpolator(new AccelerateDecelerateInterpolator());
        expandSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The grid and add button are disabled for the whole editing session;
                // hideBlockEditor re-enables them when its collapse finishes.
                getBlockGrid().setEnabled(false);
                getAddButton().setEnabled(false);

                // The block builds the action mode; its color action goes to the popover on
                // tablets and to ColorPickerActivity on phones, and turning editing off closes the
                // picker and then the editor.
                actionMode = getActivity().startActionMode(
                    block.createActionModeCallback(getActivity(),editorView,configuration.isTablet(), new CampaignEditorActionModeCallback(){
                        @Override
                        public void onActionViewSelected(View actionView) {
                            final ArrayList<Integer> colorList = adapter.getUsedColors();

                            if (configuration.isTablet()){
                                showColorPicker(actionView, colorList, block.getEditedColor(), block.getCurrentColor());
                            }
                            else {
                                ColorPickerActivity.start(CampaignEditorFragment.this,
                                        colorList, block.getEditedColor(), block.getCurrentColor(), colorPickerRequestCode);
                            }
                        }

                        @Override
                        public void setEditingEnabled(boolean enabled) {
                            hideColorPicker();
                            hideBlockEditor(enabled);
                        }
                    })
                );
            }

            @Override
            public void onAnimationEnd(Animator animation){
                // The editor is activated with a flag that is false while the color popover is
                // showing, and the block is told the picker is up in that case.
                block.activateEditor(editorView, !colorPickerVisible);
                if (colorPickerVisible){
                    block.onColorPickerShown();
                }

                inEditBlockMode = true;
                animating = false;
            }
        });
        expandSet.start();
    }

    /**
     * Bus event from the tablet color popover; the color is applied to the active block's open
     * editor in the container, and on phones the activity result path does this instead.
     */
    @Subscribe
    public void handleColorSelectedEvent(final ColorSelectedEvent event){
        if (configuration.isTablet()){
            final CampaignBlock block = adapter.findBlockById(activeBlockId);
            if (block != null){
                final LinearLayout container = (LinearLayout) getView().findViewById(R.id.block_editor_container);
                final View v = container.getChildAt(0);
                block.applyColor(actionMode, event.getColor(), v, container);
            }
        }
    }

    // X position of the view relative to the root of its hierarchy
    private float getAbsoluteX(final View view) {
        float x = view.getX();
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            x += ((View) parent).getX();
        }
        return x;
    }

    /**
     * The popover is anchored under the tapped action view by its absolute x and width. An open
     * popover is only updated; otherwise a new one is added to the overlay container and back
     * stack under colorPickerTag, with the listener registered so popping it hides the picker
     * state.
     */
    private void showColorPicker(final View anchorView, final ArrayList<Integer> colorList, final EditedColor editedColor, final int currentColor) {
        final float anchorX = getAbsoluteX(anchorView);
        final float anchorWidth = anchorView.getWidth();

        if (colorPickerVisible) {
            ((ColorPickerPopoverFragment) getFragmentManager().findFragmentById(R.id.color_picker_overlay))
                    .updateSelection(anchorX, anchorWidth, colorList, editedColor, currentColor);
        } else {
            final ColorPickerPopoverFragment colorPicker = ColorPickerPopoverFragment.newInstance(getActivity(),
                    anchorX, anchorWidth, colorList, editedColor, currentColor, 0);
            final FragmentManager fragmentManager = getFragmentManager();
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.color_picker_overlay, colorPicker, colorPickerTag);
            ft.addToBackStack(colorPickerTag);
            ft.commit();
            fragmentManager.addOnBackStackChangedListener(this);

            colorPickerVisible = true;
            final CampaignBlock block = adapter.findBlockById(activeBlockId);
            if (block != null) {
                block.onColorPickerShown();
            }
        }
    }

    /**
     * Saves the editor's content into the block before anything else, then after a short start
     * delay shrinks the container back to the block's spot and returns the add button. At the end
     * the container's transforms are reset so the next editor starts from a clean state.
     */
    private void hideBlockEditor(final boolean fromRotate) {
        animating = true;

        final LinearLayout container = (LinearLayout) getView().findViewById(R.id.block_editor_container);

        final CampaignBlock block = adapter.findBlockById(activeBlockId);
        block.saveEditorState(container.getChildAt(0));

        List<Animator> animators = new LinkedList<Animator>();
        animators.add(ObjectAnimator.ofFloat(getAddButton(), "translationY", addButtonYDelta, 0));
        animators.add(ObjectAnimator.ofFloat(container, "translationY", 0, selectedYDelta));
        animators.add(ObjectAnimator.ofFloat(container, "scaleX", 1, selectedWidthRatio));
        animators.add(ObjectAnimator.ofFloat(container, "scaleY", 1, selectedHeightRatio));

        AnimatorSet collapseSet = new AnimatorSet();
        collapseSet.setStartDelay(getResources().getInteger(android.R.integer.config_shortAnimTime));
        collapseSet.playTogether(animators);
        collapseSet.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        collapseSet.setInterpolator(new AccelerateDecelerateInterpolator());
        collapseSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation){
                // The grid is refreshed at collapse start so the block shows its saved edits, and
                // edit mode ends at that point.
                adapter.notifyDataSetChanged();
                inEditBlockMode = false;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                getBlockGrid().setEnabled(true);
                container.removeAllViews();
                container.setVisibility(View.GONE);
                container.setTranslationY(0);
                container.setScaleX(1);
                container.setScaleY(1);
                getAddButton().setEnabled(true);
                animating = false;
                // With fromRotate true and no back press recorded during editing, the active block
                // is removed with undo once the editor has closed; handleBackPressed always passes
                // false.
                if (!keyBackConsumed) {
                    if (fromRotate) {
                        removeBlockWithUndo();
                    }
                }
            }
        });
        collapseSet.start();
    }

    /**
     * Fans the duplicate target left and the delete target right, each by a third of the view
     * width, while the add button fades out. Integer division applies first: a width of 1000 gives
     * 333 px each way. Both targets are enabled only after the animation ends.
     */
    private void showDeleteButton() {
        animating = true;

        float deleteTranslation = -getView().getWidth()/3;
        float duplicateTranslation = getView().getWidth()/3;

        final ImageView duplicateImageView = getDuplicateButton();
        final ImageView deleteImageView = getDeleteButton();

        duplicateImageView.setVisibility(View.VISIBLE);
        deleteImageView.setVisibility(View.VISIBLE);

        List<Animator> animators = new LinkedList<Animator>();
        animators.add(ObjectAnimator.ofFloat(duplicateImageView, "translationX", 0, deleteTranslation));
        animators.add(ObjectAnimator.ofFloat(deleteImageView, "translationX", 0, duplicateTranslation));
        animators.add(ObjectAnimator.ofFloat(getAddButton(), "alpha", buttonAlpha, 0));
        animators.add(ObjectAnimator.ofFloat(duplicateImageView, "alpha", 0, buttonAlpha));
        animators.add(ObjectAnimator.ofFloat(deleteImageView, "alpha", 0, buttonAlpha));

        final AnimatorSet expandSet = new AnimatorSet();
        expandSet.playTogether(animators);
        expandSet.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        expandSet.setInterpolator(new AccelerateDecelerateInterpolator());
        expandSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                getAddButton().setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                duplicateImageView.setEnabled(true);
                deleteImageView.setEnabled(true);
                animating = false;
                Ln.d("delete button (x,y,w,h): " + deleteImageView.getX() + "," + deleteImageView.getY() + "," + deleteImageView.getWidth() + "," + deleteImageView.getHeight());
            }
        });
        expandSet.start();
    }

    /**
     * Returns both targets from wherever they are to the center, disabling them at once and hiding
     * them at the end, while the add button fades back in and is re-enabled.
     */
    private void hideDeleteButton() {
        animating = true;

        final ImageView deleteImageView = getDeleteButton();
        final ImageView duplicateImageView = getDuplicateButton();
        List<Animator> animators = new LinkedList<Animator>();
        animators.add(ObjectAnimator.ofFloat(duplicateImageView, "translationX", duplicateImageView.getTranslationX(), 0));
        animators.add(ObjectAnimator.ofFloat(deleteImageView, "translationX", deleteImageView.getTranslationX(), 0));
        animators.add(ObjectAnimator.ofFloat(getAddButton(), "alpha", 0, buttonAlpha));
        animators.add(ObjectAnimator.ofFloat(duplicateImageView, "alpha", buttonAlpha, 0));
        animators.add(ObjectAnimator.ofFloat(deleteImageView, "alpha", buttonAlpha, 0));

        final AnimatorSet expandSet = new AnimatorSet();
        expandSet.playTogether(animators);
        expandSet.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        expandSet.setInterpolator(new AccelerateDecelerateInterpolator());
        expandSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                duplicateImageView.setEnabled(false);
                deleteImageView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                duplicateImageView.setVisibility(View.GONE);
                deleteImageView.setVisibility(View.GONE);
                getAddButton().setEnabled(true);
                animating = false;
                Ln.d("delete button (x,y,w,h): " + deleteImageView.getX() + "," + deleteImageView.getY() + "," + deleteImageView.getWidth() + "," + deleteImageView.getHeight());
            }
        });
        expandSet.start();
    }

    /**
     * Opens the add menu in two sequential phases, or closes it if it is already open, and does
     * nothing during another animation. First the button and items rise together while the
     * container fades in as a backdrop; then the button rotates to a cross and the items fan out
     * around it.
     */
    private void showAddMenu() {
        if (animating) {
            //Just exit.
        } else if (circleMenuOpen) {
            hideAddMenu(false);
        } else {
            animating = true;

            getBlockGrid().setEnabled(false);

            // The menu rises to one tenth of the height below the vertical middle measured upward;
            // with a measured height of 1600, half is 800, so the translation is -800 + 160 =
            // -640.
            float menuMidPointTranslation = -getHalfViewHeight() + getHalfViewHeight() / 5;

            List<Animator> moveAnimations = AnimationUtils.createTranslationAnimators(0, 0, 0, menuMidPointTranslation, getAddButton(), getAddTextItem(), getAddTitleItem(), getAddButtonItem(), getAddLinkItem(), getAddImageItem());
            final LinearLayout container = (LinearLayout) getView().findViewById(R.id.block_editor_container);
            moveAnimations.add(ObjectAnimator.ofFloat(container, "alpha", 0, menuAlpha));
            AnimatorSet moveSet = new AnimatorSet();
            final int animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            moveSet.setDuration(animationTime);
            moveSet.playTogether(moveAnimations);
            moveSet.setInterpolator(new AnticipateInterpolator());
            moveSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    container.setVisibility(View.VISIBLE);
                    container.setBackgroundColor(getAddButton().getContext().getResources().getColor(R.color.bg_add_block_menu));
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The items become visible but transparent here so the fan-out phase can fade
                    // them in from zero.
                    getAddTextItem().setVisibility(View.VISIBLE);
                    getAddTextItem().setAlpha(0);
                    getAddTitleItem().setVisibility(View.VISIBLE);
                    getAddTitleItem().setAlpha(0);
                    getAddButtonItem().setVisibility(View.VISIBLE);
                    getAddButtonItem().setAlpha(0);
                    getAddLinkItem().setVisibility(View.VISIBLE);
                    getAddLinkItem().setAlpha(0);
                    getAddImageItem().setVisibility(View.VISIBLE);
                    getAddImageItem().setAlpha(0);
                }
            });

            Resources resources = getResources();
            float circleMenuHeight = resources.getDimension(R.dimen.circle_menu_height);
            float circleMenuWidth = resources.getDimension(R.dimen.circle_menu_width);
            float circleMenuItemHeight = resources.getDimension(R.dimen.circle_menu_item_height);
            float circleMenuItemWidth = resources.getDimension(R.dimen.circle_menu_item_width);
            long animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            List<Animator> expandAnimations = new LinkedList<Animator>();
            // The add button starts scaled by the ratio of the menu size to the item size and
            // settles at 1.
            expandAnimations.add(ObjectAnimator.ofFloat(getAddButton(), "scaleX", circleMenuWidth/circleMenuItemWidth,1));
            expandAnimations.add(ObjectAnimator.ofFloat(getAddButton(), "scaleY", circleMenuHeight/circleMenuItemHeight,1));
            AnimationUtils.createScaleAnimators(menuAlpha, 1, menuAlpha, 1, expandAnimations, getAddTextItem(), getAddTitleItem(), getAddButtonItem(), getAddLinkItem(), getAddImageItem());

            AnimatorSet scaleSet = new AnimatorSet();
            scaleSet.setDuration(animTime);
            scaleSet.playTogether(expandAnimations);

            AnimatorSet rotateSet = new AnimatorSet();
            rotateSet.setDuration(animTime);
            rotateSet.playTogether(ObjectAnimator.ofFloat(getAddButton(), "rotation", 0, 45));

            // Fan-out offsets, for an item width of 100: image ends 116 right and title 116 left,
            // each raised by a third of the item height; link and button end 75 to either side,
            // 0.9 item heights lower; text rises 1.18 item heights.
            float degree360Card = 1.16f;

            AnimatorSet textMoveSet = new AnimatorSet();
            textMoveSet.playTogether(
                    ObjectAnimator.ofFloat(getAddTextItem(), "translationY", menuMidPointTranslation,
                            menuMidPointTranslation - 1.18f * circleMenuItemHeight),
                    ObjectAnimator.ofFloat(getAddTextItem(), "alpha", 0, 1));
            textMoveSet.setDuration(animTime/5);

            AnimatorSet imageMoveSet = new AnimatorSet();
            imageMoveSet.playTogether(
                    ObjectAnimator.ofFloat(getAddImageItem(), "translationX", 0,
                            circleMenuItemWidth * degree360Card),
                    ObjectAnimator.ofFloat(getAddImageItem(), "translationY", menuMidPointTranslation,
                            menuMidPointTranslation - circleMenuItemHeight / 3),
                    ObjectAnimator.ofFloat(getAddImageItem(), "alpha", 0, 1));
            imageMoveSet.setDuration(animTime/5);

            AnimatorSet linkMoveSet = new AnimatorSet();
            linkMoveSet.playTogether(
                    ObjectAnimator.ofFloat(getAddLinkItem(), "translationX", 0,
                            circleMenuItemWidth * 0.75f),
                    ObjectAnimator.ofFloat(getAddLinkItem(), "translationY", menuMidPointTranslation,
                            circleMenuItemHeight * 0.9f + menuMidPointTranslation),
                    ObjectAnimator.ofFloat(getAddLinkItem(), "alpha", 0, 1));
            linkMoveSet.setDuration(animTime/5);

            AnimatorSet buttonMoveSet = new AnimatorSet();
            buttonMoveSet.playTogether(
                    ObjectAnimator.ofFloat(getAddButtonItem(), "translationX", 0,
                            -circleMenuItemWidth * 0.75f),
                    ObjectAnimator.ofFloat(getAddButtonItem(), "translationY", menuMidPointTranslation,
                            circleMenuItemHeight * 0.9f + menuMidPointTranslation),
                    ObjectAnimator.ofFloat(getAddButtonItem(), "alpha", 0, 1));
            buttonMoveSet.setDuration(animTime/5);

            AnimatorSet titleMoveSet = new AnimatorSet();
            titleMoveSet.playTogether(
                    ObjectAnimator.ofFloat(getAddTitleItem(), "translationX", 0,
                            -circleMenuItemWidth * degree360Card),
                    ObjectAnimator.ofFloat(getAddTitleItem(), "translationY", menuMidPointTranslation,
                            menuMidPointTranslation - circleMenuItemHeight / 3),
                    ObjectAnimator.ofFloat(getAddTitleItem(), "alpha", 0, 1));
            titleMoveSet.setDuration(animTime/5);

            final AnimatorSet buttonExpandSet = new AnimatorSet();
            buttonExpandSet.playTogether(scaleSet, rotateSet, textMoveSet, titleMoveSet, buttonMoveSet, linkMoveSet, imageMoveSet);
            buttonExpandSet.setInterpolator(new AccelerateDecelerateInterpolator());
            buttonExpandSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation){
                    getAddButton().setBackgroundResource(R.drawable.bg_cancel_circle_menu);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    getAddButton().setScaleX(1);
                    getAddButton().setScaleY(1);
                    animating = false;
                    // Only after the fan-out finishes does the menu count as open; the first
                    // options item is hidden and tapping the backdrop closes the menu.
                    optionsMenu.getItem(0).setVisible(false);
                    circleMenuOpen = true;
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideAddMenu(false);
                        }
                    });
                }
            });

            final AnimatorSet openMenuSet = new AnimatorSet();
            openMenuSet.playSequentially(moveSet, buttonExpandSet);
            openMenuSet.start();
        }
    }

    /**
     * Reverses showAddMenu: the items collapse back to the button's current height and fade, then
     * everything returns to its resting place while the backdrop fades out. skipAnimation sets
     * every child animation to 1 ms, so the close finishes almost at once.
     */
    private void hideAddMenu(boolean skipAnimation) {
        if (animating) {
            //Just exit.
        } else {
            animating = true;

            // The button's current translation is the menu's raised position, the point the items
            // collapse to before all drop together.
            float y = getAddButton().getTranslationY();

            Resources resources = getResources();
            float circleMenuHeight = resources.getDimension(R.dimen.circle_menu_height);
            float circleMenuWidth = resources.getDimension(R.dimen.circle_menu_width);
            float circleMenuItemHeight = resources.getDimension(R.dimen.circle_menu_item_height);
            float circleMenuItemWidth = resources.getDimension(R.dimen.circle_menu_item_width);
            long animTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
            List<Animator> collapseAnimations = new LinkedList<Animator>();
            collapseAnimations.add(ObjectAnimator.ofFloat(getAddButton(), "scaleX", circleMenuItemWidth/circleMenuWidth,1));
            collapseAnimations.add(ObjectAnimator.ofFloat(getAddButton(), "scaleY",circleMenuItemHeight/ circleMenuHeight,1));
            AnimationUtils.createScaleAnimators(1, 0.8f, 1, 0.8f, collapseAnimations, getAddTextItem(), getAddTitleItem(), getAddButtonItem(), getAddLinkItem(), getAddImageItem());

            AnimatorSet scaleSet = new AnimatorSet();
            scaleSet.setDuration(animTime);
            scaleSet.playTogether(collapseAnimations);

            AnimatorSet rotateSet = new AnimatorSet();
            rotateSet.setDuration(animTime);
            rotateSet.playTogether(ObjectAnimator.ofFloat(getAddButton(), "rotation", 45, 0));

            AnimatorSet titleMoveSet = new AnimatorSet();
            titleMoveSet.playTogether(
                    ObjectAnimator.ofFloat(getAddTitleItem(), "translationX", getAddTitleItem().getTranslationX(), 0),
                    ObjectAnimator.ofFloat(getAddTitleItem(), "translationY", getAddTitleItem().getTranslationY(), y),
                    ObjectAnimator.ofFloat(getAddTitleItem(), "alpha", 1, 0));
            titleMoveSet.setDuration(animTime/5);

            AnimatorSet buttonMoveSet = new AnimatorSet();
            buttonMoveSet.playTogether(
                    ObjectAnimator.ofFloat(getAddButtonItem(), "translationX", getAddButtonItem().getTranslationX(), 0),
                    ObjectAnimator.ofFloat(getAddButtonItem(), "translationY", getAddButtonItem().getTranslationY(), y),
                    ObjectAnimator.ofFloat(getAddButtonItem(), "alpha", 1, 0));
            buttonMoveSet.setDuration(animTime/5);

            AnimatorSet linkMoveSet = new AnimatorSet();
            linkMoveSet.playTogether(
                    ObjectAnimator.ofFloat(getAddLinkItem(), "translationX", getAddLinkItem().getTranslationX(), 0),
                    ObjectAnimator.ofFloat(getAddLinkItem(), "translationY", getAddLinkItem().getTranslationY(), y),
                    ObjectAnimator.ofFloat(getAddLinkItem(), "alpha", 1, 0));
            linkMoveSet.setDuration(animTime/5);

            AnimatorSet imageMoveSet = new AnimatorSet();
            imageMoveSet.playTogether(
                    ObjectAnimator.ofFloat(getAddImageItem(), "translationX", getAddImageItem().getTranslationX(), 0),
                    ObjectAnimator.ofFloat(getAddImageItem(), "translationY", getAddImageItem().getTranslationY(), y),
                    ObjectAnimator.ofFloat(getAddImageItem(), "alpha", 1, 0));
            imageMoveSet.setDuration(animTime/5);

            AnimatorSet textMoveSet = new AnimatorSet();
            textMoveSet.playTogether(ObjectAnimator.ofFloat(getAddTextItem(), "translationY", getAddTextItem().getTranslationY(), y),
                    ObjectAnimator.ofFloat(getAddTextItem(), "alpha", 1, 0));
            textMoveSet.setDuration(animTime/5);

            final LinearLayout container = (LinearLayout) getView().findViewById(R.id.block_editor_container);

            final AnimatorSet buttonCollapseSet = new AnimatorSet();
            buttonCollapseSet.setInterpolator(new AccelerateDecelerateInterpolator());
            buttonCollapseSet.playTogether(scaleSet, rotateSet, textMoveSet, titleMoveSet, buttonMoveSet, linkMoveSet, imageMoveSet);
            buttonCollapseSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The backdrop's click listener is removed at once so a second tap cannot
                    // start another close during the animation.
                    container.setOnClickListener(null);
                    getAddButton().setBackgroundResource(R.drawable.bg_plus_circle_menu);
                }
            });

            List<Animator> moveAnimations = AnimationUtils.createTranslationAnimators(0, 0, y, 0, getAddButton(), getAddTextItem(), getAddTitleItem(), getAddButtonItem(), getAddLinkItem(), getAddImageItem());
            moveAnimations.add(ObjectAnimator.ofFloat(container, "alpha", menuAlpha, 0));
            final AnimatorSet moveSet = new AnimatorSet();
            final int animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            moveSet.setDuration(animationTime);
            moveSet.playTogether(moveAnimations);
            moveSet.setInterpolator(new AccelerateDecelerateInterpolator());
            moveSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    getAddTextItem().setVisibility(View.GONE);
                    getAddTitleItem().setVisibility(View.GONE);
                    getAddButtonItem().setVisibility(View.GONE);
                    getAddLinkItem().setVisibility(View.GONE);
                    getAddImageItem().setVisibility(View.GONE);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The container's alpha is reset to 1 after hiding so the block editor, which
                    // shares the container, is not drawn faded.
                    container.setVisibility(View.GONE);
                    container.setAlpha(1);
                    getAddButton().setScaleX(1);
                    getAddButton().setScaleY(1);
                    getBlockGrid().setEnabled(true);
                    optionsMenu.getItem(0).setVisible(true);
                    circleMenuOpen = false;
                    animating = false;
                }
            });

            final AnimatorSet closeMenuSet = new AnimatorSet();
            closeMenuSet.playSequentially(buttonCollapseSet, moveSet);
            if (skipAnimation) closeMenuSet.setDuration(1);
            closeMenuSet.start();
        }
    }

    /**
     * Integer division happens before the float conversion, so an odd height loses half a pixel:
     * 1601 gives 800.
     */
    private float getHalfViewHeight() {
        return getView().getMeasuredHeight() / 2;
    }

    /**
     * These lookups run on every call and need the view to exist; callers use them only while it
     * does.
     */
    private CampaignEditorGridView getBlockGrid() {
        return (CampaignEditorGridView) getView().findViewById(R.id.dynamic_grid);
    }

    private ImageView getAddButton() {
        return (ImageView) getView().findViewById(R.id.add_imageview);
    }

    private ImageView getDuplicateButton() {
        return (ImageView) getView().findViewById(R.id.duplicate_imageview);
    }

    private ImageView getDeleteButton() {
        return (ImageView) getView().findViewById(R.id.delete_imageview);
    }

    private View getAddTextItem() {
        return getView().findViewById(R.id.add_text_textview);
    }

    private View getAddTitleItem() {
        return getView().findViewById(R.id.add_title_textview);
    }

    private View getAddButtonItem() {
        return getView().findViewById(R.id.add_button_textview);
    }

    private View getAddLinkItem() {
        return getView().findViewById(R.id.add_link_textview);
    }

    private View getAddImageItem() {
        return getView().findViewById(R.id.add_image_textview);
    }

    /**
     * Receives the grid's block gestures: selection opens an editor, release shows the duplicate
     * and delete targets, and dragging updates hover or performs the drop.
     */
    private final class MyOnBlockBehaviorCallback implements OnBlockBehaviorCallback {
        @Override
        public void onBlockSelected(final CampaignBlock campaignBlock, final int position) {
            activeBlockId = campaignBlock.getId();
            originalPosition = position;

            // The add button slides down by three of its own heights while the editor is open.
            addButtonYDelta = getAddButton().getHeight()* 3;

            // getChildAt takes an index among visible children, so the first visible position is
            // taken off the adapter position.
            final View view = getBlockGrid().getChildAt(position - getBlockGrid().getFirstVisiblePosition());

            float viewOriginalYPos = view.getY();
            float viewOriginalWidth = view.getMeasuredWidth();
            float viewOriginalHeight = view.getMeasuredHeight();
            float viewContainerWidth = getView().getMeasuredWidth();
            float viewContainerHeight = getView().getMeasuredHeight();

            // subtract half container height because container is initially in center of screen, then add half of selected view height to get center of selected view
            selectedYDelta = viewOriginalYPos + viewOriginalHeight/2 - getHalfViewHeight();

            selectedWidthRatio = viewOriginalWidth/viewContainerWidth;
            selectedHeightRatio = viewOriginalHeight/viewContainerHeight;

            // A pending undo is dismissed once the user moves on to edit a block.
            undoBar.hideUndoBar(true);

            switch (campaignBlock.getItemViewType()) {
                case ITEM_VIEW_TYPE_TEXT:
                    _analytics.trackScreen("Edit Text Overlay");
                    break;
                case ITEM_VIEW_TYPE_TITLE:
                    _analytics.trackScreen("Edit Title Overlay");
                    break;
                case ITEM_VIEW_TYPE_BUTTON:
                    _analytics.trackScreen("Edit Button Overlay");
                    break;
                case ITEM_VIEW_TYPE_LINK:
                    _analytics.trackScreen("Edit Link Overlay");
                    break;
                case ITEM_VIEW_TYPE_IMAGE:
                    _analytics.trackScreen("Edit Image Overlay");
                    break;
            }

            editBlock(campaignBlock, false);
        }

        @Override
        public void onBlockReleased(final CampaignBlock campaignBlock, final int position) {
            activeBlockId = campaignBlock.getId();
            originalPosition = position;
            showDeleteButton();
        }

        @Override
        public boolean onViewTouched(View v, int x, int y) {
            boolean dragOverDuplicateOrDelete = false;

            final CampaignEditorGridView blockGrid = getBlockGrid();
            x = (int) (x + blockGrid.getX());
            y = (int) (y + blockGrid.getY());
            Ln.d("Drag pos: " + x + ", " + y);

            CampaignBlock selectedBlock = (CampaignBlock) v.getTag();

            final ImageView duplicateImageView = getDuplicateButton();
            if (x > duplicateImageView.getX()
                    && x < duplicateImageView.getX() + duplicateImageView.getWidth()
                    && y > duplicateImageView.getY()
                    && y < duplicateImageView.getY() + duplicateImageView.getHeight()) {
                duplicateImageView.setActivated(true);
                selectedBlock.showDuplicateHover(v);
                dragOverDuplicate = true;
                dragOverDuplicateOrDelete = true;
            } else if (dragOverDuplicate) {
                duplicateImageView.setActivated(false);
                selectedBlock.clearHover(v);
                dragOverDuplicate = false;
                dragOverDuplicateOrDelete = true;
            } else {
                ImageView deleteImageView = getDeleteButton();
                if (x > deleteImageView.getX()
                        && x < deleteImageView.getX() + deleteImageView.getWidth()
                        && y > deleteImageView.getY()
                        && y < deleteImageView.getY() + deleteImageView.getHeight()) {
                    deleteImageView.setActivated(true);
                    selectedBlock.showDeleteHover(v);
                    dragOverDelete = true;
                    dragOverDuplicateOrDelete = true;
                } else if (dragOverDelete) {
                    deleteImageView.setActivated(false);
                    selectedBlock.clearHover(v);
                    dragOverDelete = false;
                    dragOverDuplicateOrDelete = true;
                }
            }

            return dragOverDuplicateOrDelete;
        }

        @Override
        public boolean onBlockDragged(CampaignBlock campaignBlock, final int position, int x, int y) {
            final CampaignEditorGridView blockGrid = getBlockGrid();
            x = (int) (x + blockGrid.getX());
            y = (int) (y + blockGrid.getY());

            boolean dropSuccessful = false;
            final ImageView duplicateView = getDuplicateButton();
            if (x > duplicateView.getX()
                    && x < duplicateView.getX() + duplicateView.getWidth()
                    && y > duplicateView.getY()
                    && y < duplicateView.getY() + duplicateView.getHeight()) {
                if (adapter.getCount() < maxBlockCount) {
                    _analytics.trackEvent("Duplicate Block");
                    duplicateBlock(campaignBlock, position);
                    dropSuccessful = true;
                } else {
                    Toast.makeText(appContext, R.string.toast_maximum_block, toastLengthLong).show();
                }
                hideDeleteButton();
                return dropSuccessful;
            }
            final ImageView deleteView = getDeleteButton();
            if (x > deleteView.getX()
                    && x < deleteView.getX() + deleteView.getWidth()
                    && y > deleteView.getY()
                    && y < deleteView.getY() + deleteView.getHeight()) {
                // At least one block must remain, so deleting the last one only shows a toast.
                if (adapter.getCount() == 1) {
                    Toast.makeText(appContext, R.string.toast_minimum_block, toastLengthLong).show();
                } else {
                    _analytics.trackEvent("Delete Block");
                    removeBlockWithUndo();
                    dropSuccessful = true;
                }
            }
            hideDeleteButton();
            return dropSuccessful;
        }
    }
}
