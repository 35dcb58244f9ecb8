package com.melvevex.quickview.campaign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.pickers.ColorPickerActivity;
import com.melvevex.quickview.campaign.pickers.EditedColor;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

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
    public void aTypedHexIsSavedAndTextThatIsNoColourIsRefused() throws Exception {
        CampaignEditorActivity editor = Robolectric.buildActivity(CampaignEditorActivity.class).setup().get();
        android.support.v4.app.Fragment blocks = editor.getSupportFragmentManager().findFragmentById(R.id.campaign_editor_container);
        ColorPickerActivity.start(blocks, new ArrayList<Integer>(Arrays.asList(0xFF333333, 0xFFFFFFFF)), EditedColor.TEXT, 0xFF333333, 7);
        ColorPickerActivity picker = Screens.follow(editor, ColorPickerActivity.class);
        EditText hex = (EditText) picker.findViewById(R.id.hex_display);

        hex.setText("#12ab34");
        hex.setText("#12ZZ34");
        shadowOf(picker).clickMenuItem(R.id.save_picker);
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
        picker.findViewById(R.id.camera_select).performClick();
        ShadowLooper.idleMainLooper();
        picker.findViewById(R.id.gallery_select).performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(com.melvevex.imagepicker.ImagePickerActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(com.melvevex.imagepicker.ImagePickerImageSource.Gallery, gallery.getSerializableExtra("image_source"));
    }
}
