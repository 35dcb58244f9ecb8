/*
 * Tests CampaignEditorActivity's grid of blocks, with a session signed in on a fresh
 * ServiceStandIn for each test. It covers adding blocks and their limit, the discard prompt, and
 * opening copies and drafts from the detail screen. It also covers editing a link block, reaching
 * a scrolled block, drag-to-delete with undo, and choosing a library image. Blocks are read as
 * CampaignBlock items from the dynamic_grid adapter, always after idling the main looper so posted
 * work has run. A block's editor opens on an item click, and pressing back leaves it before the
 * block's HTML is checked.
 */
package com.melvevex.quickview.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;

import com.melvevex.quickview.R;
import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.testing.Screens;
import com.melvevex.testing.Seed;
import com.melvevex.testing.Session;
import com.melvevex.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private ServiceStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        Session.relaunch(0, new Seed(standIn, "ann").account);
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
        standIn.stop();
    }

    @Test
    public void aNewCampaignStartsFromTheDefaultEmailAndGetsABlock() throws Exception {
        // visible() lays out the grid so it has child rows to read and click.
        CampaignEditorActivity editor = Robolectric.buildActivity(CampaignEditorActivity.class).setup().visible().get();
        AdapterView<?> blocks = (AdapterView<?>) editor.findViewById(R.id.dynamic_grid);
        int count = blocks.getAdapter().getCount();
        assertTrue(count > 0);

        // Adding takes two clicks, the add menu and then an entry, each followed by an idle; one
        // pass adds exactly one block.
        editor.findViewById(R.id.add_imageview).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.add_text_textview).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(count + 1, blocks.getAdapter().getCount());

        // Next starts ScheduleActivity for a result, read off the editor's recorded intents.
        shadowOf(editor).clickMenuItem(R.id.action_next);
        assertEquals(ScheduleActivity.class.getName(), shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Adds title blocks from the add menu until the editor holds the given number. */
    private static void addTitleBlocksUntil(CampaignEditorActivity editor, AdapterView<?> blocks, int count) {
        // Loops on the adapter count instead of a fixed number of passes, so it holds for any
        // count a new campaign starts with.
        while (blocks.getAdapter().getCount() < count) {
            editor.findViewById(R.id.add_imageview).performClick();
            ShadowLooper.idleMainLooper();
            editor.findViewById(R.id.add_title_textview).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void atTwentyBlocksNoMoreAreAddedAndLeavingWithChangesAsksFirst() throws Exception {
        CampaignEditorActivity editor = Robolectric.buildActivity(CampaignEditorActivity.class).setup().visible().get();
        AdapterView<?> blocks = (AdapterView<?>) editor.findViewById(R.id.dynamic_grid);
        // Twenty is the limit checked next: one more add shows the maximum-block toast and leaves
        // the count at 20.
        addTitleBlocksUntil(editor, blocks, 20);
        editor.findViewById(R.id.add_imageview).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(editor.getString(R.string.toast_maximum_block), ShadowToast.getTextOfLatestToast());
        assertEquals(20, blocks.getAdapter().getCount());

        // With changes pending, back shows the discard dialog and leaves the editor open; only the
        // positive button finishes it.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(editor.getString(R.string.discard_changes),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(editor.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aCopiedCampaignOpensAsANewDraftWithTheSameBlocks() throws Exception {
        Seed seed = new Seed(standIn, "bob");
        // seed.sent makes a sent campaign for a list on the service; its copy must open titled as
        // a new campaign, with two blocks.
        Campaign sent = seed.sent("Spring news", seed.list("Customers"));
        CampaignDetailActivity detail = Screens.detail(seed, sent);
        detail.findViewById(R.id.action_copy).performClick();
        CampaignEditorActivity editor = Screens.follow(detail, CampaignEditorActivity.class);
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.new_campaign_title), editor.getTitle().toString());
        AdapterView<?> blocks = (AdapterView<?>) editor.findViewById(R.id.dynamic_grid);
        assertEquals(2, blocks.getAdapter().getCount());
    }

    @Test
    public void aLinkBlocksTextAddressAndColourAreEdited() throws Exception {
        Seed seed = new Seed(standIn, "cay");
        Campaign draft = seed.draft("Summer news", seed.list("Customers"));
        CampaignDetailActivity detail = Screens.detail(seed, draft);
        detail.findViewById(R.id.action_edit).performClick();
        CampaignEditorActivity editor = Screens.follow(detail, CampaignEditorActivity.class);
        AdapterView<?> blocks = (AdapterView<?>) editor.findViewById(R.id.dynamic_grid);
        // Position 1 is the draft's link block, whose text starts as Sale.
        blocks.performItemClick(blocks.getChildAt(1), 1, blocks.getAdapter().getItemId(1));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        android.widget.EditText text = (android.widget.EditText) editor.findViewById(R.id.link_block_editor_text);
        android.widget.EditText link = (android.widget.EditText) editor.findViewById(R.id.link_block_editor_link);
        assertEquals("Sale", text.getText().toString());
        text.setText("Summer sale");
        link.setText("shop.example/summer");
        // The phone picker's colour comes back to the block being edited.
        android.support.v4.app.Fragment fragment = editor.getSupportFragmentManager().findFragmentById(R.id.campaign_editor_container);
        // Starting the picker from the fragment records a for-result intent on the editor; the
        // colour is fed straight back under that intent without building the picker screen.
        com.melvevex.quickview.campaign.pickers.ColorPickerActivity.start(fragment, new java.util.ArrayList<Integer>(),
                com.melvevex.quickview.campaign.pickers.EditedColor.TEXT, 0xFF1565C0, 1339);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra(com.melvevex.quickview.campaign.pickers.ColorPickerActivity.RESULT_COLOR_INT_KEY, 0xFF12AB34));
        // Back leaves the link editor, so its text, address and colour reach the block before the
        // HTML is read.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        String html = ((com.melvevex.quickview.campaign.block.CampaignBlock) blocks.getAdapter().getItem(1)).getHtmlBlock().toHtml();
        assertTrue(html, html.contains("http://shop.example/summer") && html.contains("Summer sale")
                && html.toLowerCase(java.util.Locale.ROOT).contains("#12ab34"));
    }

    @Test
    public void theLastBlockOfAScrolledEditorOpensItsEditor() throws Exception {
        CampaignEditorActivity editor = Robolectric.buildActivity(CampaignEditorActivity.class).setup().visible().get();
        AdapterView<?> blocks = (AdapterView<?>) editor.findViewById(R.id.dynamic_grid);
        addTitleBlocksUntil(editor, blocks, 8);
        // The editor scrolls to the last added block.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        int last = blocks.getAdapter().getCount() - 1;
        // A first visible position above 0 proves the grid scrolled, so the last block's child
        // index is its position minus that: with 8 blocks and 3 first visible, position 7 is child
        // 4.
        assertTrue(blocks.getFirstVisiblePosition() > 0);
        blocks.performItemClick(blocks.getChildAt(last - blocks.getFirstVisiblePosition()), last, blocks.getAdapter().getItemId(last));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(editor.findViewById(R.id.title_block_editor_text).isShown());
    }

    @Test
    public void aBlockDroppedOnDeleteGoesAndUndoBringsItBack() throws Exception {
        CampaignEditorActivity editor = Robolectric.buildActivity(CampaignEditorActivity.class).setup().visible().get();
        final AdapterView<?> blocks = (AdapterView<?>) editor.findViewById(R.id.dynamic_grid);
        int count = blocks.getAdapter().getCount();
        android.view.View row = blocks.getChildAt(1);
        // Calls the long-click listener directly to start dragging block 1.
        blocks.getOnItemLongClickListener().onItemLongClick(blocks, row, 1, blocks.getAdapter().getItemId(1));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        android.view.View delete = editor.findViewById(R.id.delete_imageview);
        assertEquals(android.view.View.VISIBLE, delete.getVisibility());
        // The delete icon's centre is shifted by the grid's own offset, because the touch event
        // goes to the grid and uses its coordinates.
        float x = delete.getX() + delete.getWidth() / 2f - blocks.getX();
        float y = delete.getY() + delete.getHeight() / 2f - blocks.getY();
        // Releasing over the delete icon drops the block there, taking one off the adapter count.
        blocks.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(count - 1, blocks.getAdapter().getCount());

        // The undo bar's button puts the deleted block back, so the count returns to where it
        // began.
        editor.findViewById(R.id.undobar_button).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(count, blocks.getAdapter().getCount());
    }

    @Test
    public void anImageBlockTakesAPictureFromTheLibrary() throws Exception {
        CampaignEditorActivity editor = Robolectric.buildActivity(CampaignEditorActivity.class).setup().visible().get();
        AdapterView<?> blocks = (AdapterView<?>) editor.findViewById(R.id.dynamic_grid);
        editor.findViewById(R.id.add_imageview).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.add_image_textview).performClick();
        // The image entry appends its block last, which is why the last position is read next.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        int last = blocks.getAdapter().getCount() - 1;
        // This block object is kept from before the click, so the final assertion checks that this
        // same object was updated.
        com.melvevex.quickview.campaign.block.CampaignBlock image =
                (com.melvevex.quickview.campaign.block.CampaignBlock) blocks.getAdapter().getItem(last);
        blocks.performItemClick(blocks.getChildAt(last), last, blocks.getAdapter().getItemId(last));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        android.support.v4.app.Fragment fragment = editor.getSupportFragmentManager().findFragmentById(R.id.campaign_editor_container);
        // Chooses the library entry from the block fragment's context menu through a RoboMenuItem
        // carrying only the id.
        fragment.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_choose_library));
        android.content.Intent pick = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals(com.melvevex.imagepicker.ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        String url = standIn.baseUrl() + "/library/cake.png";
        // Returns the URL as the result's data, as the image picker would; the block must end up
        // holding exactly this URL.
        shadowOf(editor).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.parse(url)));
        ShadowLooper.idleMainLooper();
        assertEquals(url, ((com.melvevex.campaignhtml.CampaignHtmlImageBlock) image.getHtmlBlock()).getImageUrl());
    }
}
