/*
 * Tests ColorPickerActivity as it is reached from the campaign editor's block fragment, with a
 * session signed in on a fresh ServiceStandIn for each test. Two tests start the picker and check
 * its own screen: typed hex entry, and the gallery source button. Two others draw the wheel or the
 * gray bar with native graphics and tap a computed point. They then save, feed the result back to
 * the editor and look for the colour in the first block's HTML. tearDown idles the main looper
 * before stopping the service, so queued work does not run against a stopped service.
 */
package com.melvevex.quickview.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.pickers.ColorPickerActivity;
import com.melvevex.quickview.campaign.pickers.EditedColor;
import com.melvevex.quickview.campaign.pickers.wheel.WheelAndBarColorProvider;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    private ServiceStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        // Seed creates the account on the service; relaunch puts its session in place before any
        // activity is built.
        Session.relaunch(0, new Seed(standIn, "ann").account);
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
        standIn.stop();
    }

    @Test
    public void aTypedHexIsSavedAndTextThatIsNoColourIsRefused() throws Exception {
        CampaignEditorActivity editor = Robolectric.buildActivity(CampaignEditorActivity.class).setup().get();
        android.support.v4.app.Fragment blocks = editor.getSupportFragmentManager().findFragmentById(R.id.campaign_editor_container);
        // Started from the block fragment, so the intent is recorded on the editor, where
        // Screens.follow picks it up to build the picker.
        ColorPickerActivity.start(blocks, new ArrayList<Integer>(Arrays.asList(0xFF333333, 0xFFFFFFFF)), EditedColor.TEXT, 0xFF333333, 7);
        ColorPickerActivity picker = Screens.follow(editor, ColorPickerActivity.class);
        EditText hex = (EditText) picker.findViewById(R.id.hex_display);

        hex.setText("#12ab34");
        // This text has characters that are not hex digits, so it must not replace the colour
        // parsed just before; the saved result is still 0xFF12AB34, the digits 12ab34 with full
        // alpha added.
        hex.setText("#12ZZ34");
        shadowOf(picker).clickMenuItem(R.id.save_picker);
        // Idles so any work posted by the save runs before the result code and intent are read.
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(0xFF12AB34, result.getIntExtra(ColorPickerActivity.RESULT_COLOR_INT_KEY, 0));
    }

    @Test
    public void aPhotoToSampleComesFromTheGallery() throws Exception {
        CampaignEditorActivity editor = Robolectric.buildActivity(CampaignEditorActivity.class).setup().get();
        android.support.v4.app.Fragment blocks = editor.getSupportFragmentManager().findFragmentById(R.id.campaign_editor_container);
        ColorPickerActivity.start(blocks, new ArrayList<Integer>(), EditedColor.BACKGROUND, 0xFFFFFFFF, 7);
        ColorPickerActivity picker = Screens.follow(editor, ColorPickerActivity.class);
        // For the gallery intent to be the next one read, the camera click must leave no started
        // activity ahead of it.
        picker.findViewById(R.id.camera_select).performClick();
        ShadowLooper.idleMainLooper();
        picker.findViewById(R.id.gallery_select).performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(com.melvevex.imagepicker.ImagePickerActivity.class.getName(), gallery.getComponent().getClassName());
        // The image source goes into the intent as a serializable extra under the key
        // image_source.
        assertEquals(com.melvevex.imagepicker.ImagePickerImageSource.Gallery, gallery.getSerializableExtra("image_source"));
    }

    /** A new campaign's editor with its first block open, as a tap opens it. */
    private static CampaignEditorActivity editingTheFirstBlock() {
        // visible() attaches the window so the grid lays out its child rows; without it
        // getChildAt(0) would have no row to click.
        CampaignEditorActivity editor = Robolectric.buildActivity(CampaignEditorActivity.class).setup().visible().get();
        AdapterView<?> blocks = (AdapterView<?>) editor.findViewById(R.id.dynamic_grid);
        blocks.performItemClick(blocks.getChildAt(0), 0, blocks.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return editor;
    }

    /** The phone picker for the block's text colour, shown on its wheel. */
    private static ColorPickerActivity picker(CampaignEditorActivity editor) {
        android.support.v4.app.Fragment blocks = editor.getSupportFragmentManager().findFragmentById(R.id.campaign_editor_container);
        // The intent is only peeked here, not taken, so assertLandsOnTheBlock can later take it
        // with getNextStartedActivityForResult and route the result back under it.
        ColorPickerActivity.start(blocks, new ArrayList<Integer>(), EditedColor.TEXT, 0xFF333333, 1339);
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class,
                shadowOf(editor).peekNextStartedActivityForResult().intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return picker;
    }

    /** Draws the view in its own bounds, then taps it there. */
    private static void drawAndTap(View view, float x, float y) {
        // Draws into an off-screen bitmap the size of the view, so the view has been drawn once
        // before the touch events arrive.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Down and up share time 0 and the same point, so the pair reads as a tap with no
        // movement.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Saves the picker and checks that its colour reaches the first block. */
    private static void assertLandsOnTheBlock(CampaignEditorActivity editor, ColorPickerActivity picker, int color) {
        shadowOf(picker).clickMenuItem(R.id.save_picker);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(color, result.getIntExtra(ColorPickerActivity.RESULT_COLOR_INT_KEY, 0));
        // Hands the picker's result to the editor under the intent peeked in picker(), as a return
        // from the picker would.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        // Back leaves the block editor, and the idle lets that finish before the grid item's HTML
        // is read.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AdapterView<?> blocks = (AdapterView<?>) editor.findViewById(R.id.dynamic_grid);
        String html = ((com.melvevex.quickview.campaign.block.CampaignBlock) blocks.getAdapter().getItem(0)).getHtmlBlock().toHtml();
        // Masking drops the alpha and %06x pads to six lowercase digits: 0xFF12AB34 gives #12ab34.
        // Lowercasing the HTML makes the match ignore case, and passing the HTML as the message
        // shows it on failure.
        assertTrue(html, html.toLowerCase(Locale.ROOT).contains(String.format("#%06x", color & 0xFFFFFF)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnTheWheelPicksItsColourForTheBlock() throws Exception {
        CampaignEditorActivity editor = editingTheFirstBlock();
        ColorPickerActivity picker = picker(editor);
        View wheel = picker.findViewById(R.id.color_wheel);
        // Straight up from the centre lies the first wedge.
        drawAndTap(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f - Math.min(wheel.getWidth(), wheel.getHeight()) / 4f);
        assertLandsOnTheBlock(editor, picker, Color.parseColor(new WheelAndBarColorProvider().getPrimaryColor(0)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnTheGrayBarPicksItsGrayForTheBlock() throws Exception {
        CampaignEditorActivity editor = editingTheFirstBlock();
        ColorPickerActivity picker = picker(editor);
        View bar = picker.findViewById(R.id.monochrome_bar);
        WheelAndBarColorProvider colours = new WheelAndBarColorProvider();
        // The fourth bar, just above the bottom edge.
        drawAndTap(bar, bar.getWidth() * 3.5f / colours.getPrimaryCount(), bar.getHeight() - 4);
        assertLandsOnTheBlock(editor, picker, Color.parseColor(colours.getGrayColor(3)));
    }
}
