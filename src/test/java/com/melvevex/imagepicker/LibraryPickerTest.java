/*
 * Tests the image picker on the account's library source. setUp seeds an account with a Photos
 * folder, and upload writes a small PNG into the first library folder through the seeded API.
 * picker then relaunches the session, sets up the dashboard and opens ImagePickerActivity with the
 * Library source. It waits until the grid shows an exact number of files, so uploads must be done
 * before picker is called.
 */
package com.melvevex.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.melvevex.appconnect.v2.library.File;
import com.melvevex.appconnect.v2.library.FileSource;
import com.melvevex.appconnect.v2.library.FileType;
import com.melvevex.quickview.R;
import com.melvevex.quickview.dashboard.DashboardActivity;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class LibraryPickerTest {

    private ServiceStandIn standIn;
    private Seed seed;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        seed = new Seed(standIn, "ann");
        seed.folder("Photos");
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
        standIn.stop();
    }

    private String upload(String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Renders a blank 8x6 RGB image to PNG bytes with ImageIO, so the upload carries a
        // decodable image.
        ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        File file = new File();
        file.setImage(true);
        file.setName(name);
        file.setDescription("");
        file.setFileType(FileType.fromString("png"));
        file.setSource(FileSource.MOBILE);
        // The file goes into whichever folder the API lists first.
        file.setFolderId(seed.api.getLibraryFolders().getResult().getFolders().get(0).getId());
        // The upload result is the new file's id as a string, which the pick test parses to a long
        // to fetch the file's URL.
        return seed.api.uploadFile(file, new ByteArrayInputStream(png.toByteArray()), null).getResult();
    }

    /** The picker as an image block opens it, once the synced library shows the given count. */
    private ImagePickerActivity picker(final int files) throws Exception {
        Session.relaunch(0, seed.account);
        // A dashboard is set up and then left unused; only the picker built next is inspected.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class)
                .putExtra("image_source", ImagePickerImageSource.Library);
        final ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AdapterView<?> grid = (AdapterView<?>) picker.findViewById(android.R.id.list);
                // The wait is for an exact count. With 0 it holds as soon as an adapter exists, so
                // the empty-library test needs the adapter to be set even when there are no files.
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == files;
            }
        });
        return picker;
    }

    @Test
    public void aLibraryImageIsPickedByItsUrl() throws Exception {
        String id = upload("cake.png");
        ImagePickerActivity picker = picker(1);
        AdapterView<?> grid = (AdapterView<?>) picker.findViewById(android.R.id.list);
        // Position 0 is the only uploaded file. The picker must finish with RESULT_OK and carry
        // that file's URL from the API as its data.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String url = shadowOf(picker).getResultIntent().getDataString();
        assertEquals(seed.api.getLibraryFile(Long.parseLong(id)).getResult().getUrl(), url);
    }

    @Test
    public void anEmptyLibraryShowsItsEmptyText() throws Exception {
        ImagePickerActivity picker = picker(0);
        // The empty view must hold the empty-folder string and be visible when the library has no
        // files.
        android.widget.TextView empty = (android.widget.TextView) picker.findViewById(android.R.id.empty);
        assertEquals(picker.getString(R.string.image_picker_empty_folder), empty.getText().toString());
        assertEquals(android.view.View.VISIBLE, empty.getVisibility());
    }
}
