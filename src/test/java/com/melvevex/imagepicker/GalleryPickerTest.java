/*
 * Drives the image picker against the device's photos. setUp relaunches the session for a seeded
 * account and installs three photos in two albums. Each test opens ImagePickerActivity with the
 * Gallery source and polls until the grid lists the expected files in order. One test picks a
 * photo and reads the result URI. The other changes the sort order and the view type, and checks
 * that both carry over into a fresh picker.
 */
package com.melvevex.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.melvevex.quickview.R;
import com.melvevex.testing.Photos;
import com.melvevex.testing.Seed;
import com.melvevex.testing.Session;
import com.melvevex.testing.StandIn;
import com.melvevex.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class GalleryPickerTest {

    private ServiceStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        Session.relaunch(0, new Seed(standIn, "ann").account);
        Photos photos = Photos.install();
        // Album 11 gets two photos added in the reverse of name order, so the default order b-dog
        // then a-cat can be told apart from the by-name order a-cat then b-dog.
        photos.add(11, "Camera", "b-dog.jpg", 2000);
        photos.add(11, "Camera", "a-cat.jpg", 1000);
        // This photo sits in a second album, so the grid counts of two that the tests wait for
        // exclude it.
        photos.add(12, "Screenshots", "c-chart.png", 3000);
    }

    @After
    public void tearDown() {
        // Runs pending main-looper work before the ServiceStandIn is stopped.
        ShadowLooper.idleMainLooper();
        standIn.stop();
    }

    /** The picker on the device's photos, once the first album's photos show in this order. */
    private ImagePickerActivity picker(final String... names) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class)
                .putExtra("image_source", ImagePickerImageSource.Gallery);
        final ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        shows(picker, names);
        return picker;
    }

    private static void shows(final ImagePickerActivity picker, final String... names) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AdapterView<?> grid = (AdapterView<?>) picker.findViewById(android.R.id.list);
                // The count is checked first, so getItemUri is called only for positions the
                // adapter has. A grid or adapter that isn't there yet returns false, and
                // Wait.until polls again.
                if (grid == null || grid.getAdapter() == null || grid.getAdapter().getCount() != names.length) {
                    return false;
                }
                for (int i = 0; i < names.length; i++) {
                    // Matching "/" plus the name tests the URI's last path segment, so a file
                    // whose name merely ends in the same text, such as x-b-dog.jpg, does not
                    // match.
                    if (!((ImagePickerListAdapter) grid.getAdapter()).getItemUri(i).endsWith("/" + names[i])) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void aPhotoOfTheFirstAlbumIsPickedByItsFile() throws Exception {
        ImagePickerActivity picker = picker("b-dog.jpg", "a-cat.jpg");
        AdapterView<?> grid = (AdapterView<?>) picker.findViewById(android.R.id.list);
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries a file URI for the clicked photo's path, not a content or library
        // URL.
        assertEquals("file:///sdcard/DCIM/Camera/b-dog.jpg", shadowOf(picker).getResultIntent().getDataString());
    }

    @Test
    public void theSortByNameAndTheListViewAreKeptForTheNextPick() throws Exception {
        ImagePickerActivity picker = picker("b-dog.jpg", "a-cat.jpg");
        shadowOf(picker).clickMenuItem(R.id.action_sort_name);
        shows(picker, "a-cat.jpg", "b-dog.jpg");
        shadowOf(picker).clickMenuItem(R.id.action_swap_view);
        // Lets main-thread work posted by the view swap run before the order is checked again.
        ShadowLooper.idleMainLooper();
        shows(picker, "a-cat.jpg", "b-dog.jpg");
        assertTrue(picker.findViewById(android.R.id.list) instanceof android.widget.ListView);
        picker.finish();
        // This second picker is built after the first one finishes and gets no menu clicks. It
        // must still open in name order and as a ListView, so both choices were stored outside the
        // first activity.
        assertTrue(picker("a-cat.jpg", "b-dog.jpg").findViewById(android.R.id.list) instanceof android.widget.ListView);
    }
}
