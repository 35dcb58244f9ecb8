/*
 * Checks that the image picker returns content URIs for several chosen photos. The test puts three
 * images into Photos and waits until the grid has one child view per photo. It then taps two items
 * and submits through the fragment's action-mode callback, which it reads by reflection. Finally
 * it checks the result code and the URIs in the result intent.
 */
package com.melvevex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.widget.GridView;

import com.melvevex.quickview.R;
import com.melvevex.testing.Photos;
import com.melvevex.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DevicePhotosPickerTest {

    @Test
    public void severalPhotosArePickedAsContentUris() throws Exception {
        Photos photos = Photos.install();
        photos.add(11, "Camera", "dog.jpg", 2000);
        photos.add(11, "Camera", "cat.jpg", 1000);
        photos.add(11, "Camera", "bird.jpg", 3000);
        final ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().visible().get();
        final GridView grid = (GridView) picker.findViewById(R.id.gridview);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid is measured and laid out again on each poll because it creates its
                // child views only during layout, and performItemClick below needs those children.
                grid.measure(0, 0);
                grid.layout(0, 0, 480, 800);
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3;
            }
        });

        // The first tap starts choosing; the second adds the next newest.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        ImagePickerFragment fragment = (ImagePickerFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // field reads private members by their names, so renaming _actionMode or
        // _actionModeCallback in the fragment breaks this test.
        ActionMode mode = (ActionMode) field(fragment, "_actionMode");
        ActionMode.Callback callback = (ActionMode.Callback) field(fragment, "_actionModeCallback");
        callback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_submit));

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<Uri> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(ImagePickerFragment.IMAGE_PICKER_KEY);
        assertEquals(2, picked.size());
        // The rows got ids 1, 2 and 3 in insertion order: dog, cat, bird. Newest first by date
        // taken, bird (3000, id 3) is item 0 and dog (2000, id 1) is item 1. Those two are the
        // picks, and cat (id 2) is not.
        assertEquals(true, picked.contains(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "3")));
        assertEquals(true, picked.contains(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
    }

    private static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
