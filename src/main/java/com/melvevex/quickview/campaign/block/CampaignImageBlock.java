/*
 * Manages an image block in the campaign editor: the preview shows the view for the current
 * ImageDownloadState, and a context menu picks an image from a library, the gallery or the camera,
 * or opens it in an external editor. Each pick starts an activity for result; the host must route
 * results to onActivityResult. That method loads the image on an io scheduler, records its width
 * in the HTML block and calls notifyDataSetChanged, so the row is rebound and bindPreview and
 * updateViews redraw it. sourceUri marks a local image and libraryUri a remote one: choosing a
 * library image clears sourceUri, and loading a local image clears libraryUri. bindPreview must
 * run before any result arrives, because the editor, cache and download helpers reach the activity
 * through imageView and rootView.
 */
package com.melvevex.quickview.campaign.block;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.campaignhtml.CampaignHtmlImageBlock;
import com.melvevex.imagepicker.ImagePickerActivity;
import com.melvevex.imagepicker.ImagePickerImageSource;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.view.CampaignEditorAdapter;
import com.melvevex.ui.AlertDialogFragment;
import com.melvevex.util.BitmapUtils;
import com.melvevex.util.ImageUtils;
import com.melvevex.util.Ln;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public final class CampaignImageBlock extends CampaignBlock {

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the four sources
     * apart only by these values, so they must stay distinct.
     */
    public static final int REQUEST_CODE_LIBRARY = 1336;
    public static final int REQUEST_CODE_CAMERA = 1337;
    public static final int REQUEST_CODE_GALLERY = 1338;
    public static final int REQUEST_CODE_EDIT = 0x2329;
    /**
     * Size argument passed to ImageUtils.loadRotatedBitmap for every local decode.
     */
    public static final int MAX_DECODE_SIZE = 180;
    public static final String GOOGLE_PHOTOS_PACKAGE = "com.google.android.apps.plus";
    /**
     * Tag under which the alert dialog is shown when no editor activity can be found.
     */
    public static final String GOOGLE_PHOTOS_UNAVAILABLE_KEY = "google_photos_unavailable";
    /**
     * deleteCachedImages removes every file in the external cache whose name contains this text.
     */
    public static final String EDITING_IMAGE_SUFFIX = "_image_for_editing";
    
    public static final Parcelable.Creator<CampaignImageBlock> CREATOR = new Parcelable.Creator<CampaignImageBlock>() {
        @Override
        public CampaignImageBlock createFromParcel ( Parcel source ) {
            return createImageBlockFromParcel ( source );
        }

        @Override
        public CampaignImageBlock[] newArray ( int size ) {
            return newImageBlockArray ( size );
        }

        public CampaignImageBlock createImageBlockFromParcel ( Parcel in ) {
            return new CampaignImageBlock ( in );
        }

        public CampaignImageBlock[] newImageBlockArray ( int size ) {
            return new CampaignImageBlock[size];
        }
    };
    /**
     * Filled by ButterKnife.inject in bindPreview; these stay null until the first bind.
     */
    protected ImageView imageView;
    protected ImageView dragImageView;
    protected View errorView;
    protected View emptyView;
    protected TextView errorTitleView;
    protected TextView errorMessageView;
    protected View progressView;
    protected View reloadView;
    /**
     * Stored by bindPreview so that editImage can start a library download without being passed an
     * adapter.
     */
    private CampaignEditorAdapter editorAdapter;

    /**
     * Starts as Empty; together with a null bitmap, this makes the first bindPreview call
     * loadImage.
     */
    private ImageDownloadState downloadState = ImageDownloadState.Empty;
    /**
     * Bound to the looper of the thread that builds the block; media scanner callbacks are posted
     * through it before the image is loaded.
     */
    private Handler mainHandler = new Handler();
    /**
     * Set just before the camera is launched and read when its result arrives; it is parceled so
     * the path outlives a recreated activity.
     */
    private String cameraFilePath;
    private Uri sourceUri;
    private Uri libraryUri;
    /**
     * Decoded preview bitmap. It is not parceled, so a restored block starts with null and reloads
     * on its next bind.
     */
    private Bitmap bitmap;
    /**
     * Holds the running download and is cleared in its completion action.
     */
    private Subscription loadSubscription;
    private Subscription editSubscription;
    /**
     * Stored by bindPreview; loadImage uses its context to decode local files.
     */
    private View rootView;

    protected CampaignImageBlock ( Parcel in ) {
        super ( in );
        cameraFilePath = in.readString();
        sourceUri = in.readParcelable ( Uri.class.getClassLoader() );
        libraryUri = in.readParcelable ( Uri.class.getClassLoader() );
        downloadState = ( ImageDownloadState ) in.readSerializable();
        // Reads image URL, background colour and width in the order writeToParcel writes them.
        htmlBlock = new CampaignHtmlImageBlock ( in.readString(), in.readString(), in.readString() );
    }

    public CampaignImageBlock ( CampaignHtmlImageBlock block ) {
        super ( block );
    }

    private CampaignImageBlock ( CampaignImageBlock block ) {
        // The new HTML block starts with a null URL and copies the background colour and width;
        // the URL is copied from the source block afterwards.
        super ( new CampaignHtmlImageBlock ( null, block.htmlBlock.getBgColor(), ( ( CampaignHtmlImageBlock ) block.htmlBlock ).getImageWidth() ) );
        cameraFilePath = block.cameraFilePath;
        sourceUri = block.sourceUri;
        libraryUri = block.libraryUri;
        downloadState = block.downloadState;
        if ( block.bitmap != null ) {
            // A bitmap is made only when the source has one; otherwise the copy keeps null and
            // loads on its first bind.
            bitmap = Bitmap.createBitmap ( block.bitmap );
        }
        ( ( CampaignHtmlImageBlock ) htmlBlock ).setImageUrl ( ( ( CampaignHtmlImageBlock ) block.htmlBlock ).getImageUrl() );
    }

    public ImageDownloadState getDownloadState () {
        return downloadState;
    }

    public void setDownloadState ( ImageDownloadState downloadState ) {
        this.downloadState = downloadState;
    }

    @Override
    public CampaignBlockItemViewType getItemViewType () {
        return CampaignBlockItemViewType.ITEM_VIEW_TYPE_IMAGE;
    }

    @Override
    public CampaignBlock copy () {
        return new CampaignImageBlock ( this );
    }

    /**
     * Image blocks have no editor view, so this method does nothing.
     */
    @Override
    public void bindEditor ( ViewGroup containerView, View rootView ) {
    }

    /**
     * Image blocks have no focus view.
     *
     * @return Always null.
     */
    @Override
    protected View getFocusView ( View rootView ) {
        return null;
    }

    /**
     * Image blocks have no editable fields, so there is nothing to save.
     *
     * @return Always true.
     */
    @Override
    public boolean saveEdits ( View rootView ) {
        return true;
    }

    /**
     * Since the image block does not support the editor view, this method does nothing.
     */
    @Override
    public void setTextColor ( View rootView, int color ) {

    }

    @Override
    protected void bindPreview ( View rootView, CampaignEditorAdapter adapter ) {
        ButterKnife.inject ( this, rootView );
        this.editorAdapter = adapter;
        this.rootView = rootView;
        // Loads only when nothing is decoded yet and the state is Downloaded or Empty; every other
        // state is left as it is, so a failed or running load is not restarted on each rebind.
        if ( bitmap == null && ( downloadState == ImageDownloadState.Downloaded || downloadState == ImageDownloadState.Empty ) ) {
            loadImage ( adapter );
        }
        // For a local image, loadImage finishes synchronously, so this pass already draws its
        // result.
        updateViews();
    }
    
    private void updateViews() {
        // Each state matches at most one of the empty, reload, progress and image checks below;
        // CorruptImage and MissingImage hide all four and show only errorView.
        progressView.setVisibility ( View.GONE );
        imageView.setImageBitmap ( bitmap );
        dragImageView.setImageBitmap ( bitmap );

        // States
        emptyView.setVisibility ( downloadState == ImageDownloadState.Empty ? View.VISIBLE : View.GONE );
        reloadView.setVisibility ( downloadState == ImageDownloadState.DownloadFailed ? View.VISIBLE : View.GONE );
        progressView.setVisibility ( downloadState == ImageDownloadState.Downloading ? View.VISIBLE : View.GONE );
        imageView.setVisibility ( downloadState == ImageDownloadState.Downloaded ? View.VISIBLE : View.GONE );

        // Error messages
        if ( downloadState == ImageDownloadState.CorruptImage ) {
            errorView.setVisibility ( View.VISIBLE );
            errorTitleView.setText ( errorTitleView.getContext().getString ( R.string.corrupt_image_title ) );
            errorMessageView.setText ( errorTitleView.getContext().getString ( R.string.corrupt_image_message ) );
        } else if ( downloadState == ImageDownloadState.MissingImage ) {
            errorView.setVisibility ( View.VISIBLE );
            errorTitleView.setText ( errorTitleView.getContext().getString ( R.string.missing_image_title ) );
            errorMessageView.setText ( errorTitleView.getContext().getString ( R.string.missing_image_message ) );
        } else {
            errorView.setVisibility ( View.GONE );
        }        
    }

    @Override
    protected void showDragImage ( View rootView ) {
        // The swap to the drag copy happens only when an image is shown, because in any other
        // state the image view is already gone.
        if ( downloadState == ImageDownloadState.Downloaded ) {
            imageView.setVisibility ( View.GONE );
            dragImageView.setVisibility ( View.VISIBLE );
        }
    }

    @Override
    protected void hideDragImage ( View rootView ) {
        if ( downloadState == ImageDownloadState.Downloaded ) {
            dragImageView.setVisibility ( View.GONE );
            imageView.setVisibility ( View.VISIBLE );
        }
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel ( Parcel dest, int flags ) {
        super.writeToParcel ( dest, flags );
        // Field order must match the Parcel constructor: camera path, both Uris, state, then the
        // three HTML strings.
        dest.writeString ( cameraFilePath );
        dest.writeParcelable ( sourceUri, flags );
        dest.writeParcelable ( libraryUri, flags );
        dest.writeSerializable ( downloadState );
        CampaignHtmlImageBlock htmlImageBlock = ( CampaignHtmlImageBlock ) htmlBlock;
        dest.writeString ( htmlImageBlock.getImageUrl() );
        dest.writeString ( htmlImageBlock.getBgColor() );
        dest.writeString ( htmlImageBlock.getImageWidth() );
    }

    public void populateContextMenu ( ContextMenu menu, MenuInflater inflater ) {
        inflater.inflate ( R.menu.image_block_choose_source, menu );
        menu.setHeaderTitle ( R.string.image_block_menu_title );
        // The edit entry is hidden unless an image is downloaded and libraryUri differs from the
        // default image string; String.valueOf turns a null libraryUri into the text "null"
        // instead of throwing.
        if ( downloadState != ImageDownloadState.Downloaded ||
                String.valueOf ( libraryUri ).equals ( imageView.getResources().getString ( R.string.default_image ) ) ) {
            MenuItem chooseEdit = menu.findItem ( R.id.action_choose_edit );
            chooseEdit.setVisible ( false );
        }
    }

    public boolean onImageMenuItemSelected ( Fragment fragment, MenuItem item ) {
        switch ( item.getItemId() ) {
            case R.id.action_choose_library:
                ImagePickerActivity.startFromFragment ( fragment,
                        CampaignImageBlock.REQUEST_CODE_LIBRARY,
                        ImagePickerImageSource.Library );
                return true;
            case R.id.action_choose_gallery:
                ImagePickerActivity.startFromFragment ( fragment,
                        CampaignImageBlock.REQUEST_CODE_GALLERY,
                        ImagePickerImageSource.Gallery );
                return true;
            case R.id.action_choose_camera:
                // The capture file is created up front and its path kept, because the camera
                // result is read from that file rather than from the returned intent.
                File imageFile = ImageUtils.createImageFile();
                cameraFilePath = imageFile.getAbsolutePath();
                Intent intent = new Intent ( MediaStore.ACTION_IMAGE_CAPTURE );
                intent.putExtra ( MediaStore.EXTRA_OUTPUT, Uri.fromFile ( imageFile ) );
                fragment.startActivityForResult ( intent, CampaignImageBlock.REQUEST_CODE_CAMERA );
                return true;
            case R.id.action_choose_edit:
                // A local source goes straight to the editor; otherwise the library URL passes
                // through editImage's download-and-cache branch first.
                if ( sourceUri != null ) {
                    editImage ( sourceUri, true, true );
                } else {
                    editImage ( libraryUri, true, false );
                }
                return true;
        }
        // Returns false for items this block does not handle, so the caller can deal with them.
        return false;
    }

    public void onActivityResult ( int requestCode, int resultCode, Intent data, final Context context, final BaseAdapter adapter ) throws IOException {
        if ( resultCode == Activity.RESULT_OK ) {
            // The returned data string becomes both the HTML image URL and libraryUri; the
            // download then caches the bitmap and opens the editor without the error dialog.
            if ( requestCode == CampaignImageBlock.REQUEST_CODE_LIBRARY && data != null ) {
                String imageUrl = data.getDataString();
                ( ( CampaignHtmlImageBlock ) htmlBlock ).setImageUrl ( imageUrl );
                libraryUri = Uri.parse ( imageUrl );
                sourceUri = null;
                Ln.debug ( "Selected image from Library: " + libraryUri );
                downloadImageAsync ( ( Activity ) context, imageUrl, adapter, true, false );

            } else if ( requestCode == CampaignImageBlock.REQUEST_CODE_CAMERA ) {
                // loadLocalImage clears libraryUri first, so editImage skips its download branch
                // and sends the captured file straight to the editor, after scanMediaFile has
                // added the file to the media store.
                Uri cameraUri = Uri.fromFile ( new File ( cameraFilePath ) );
                loadLocalImage ( cameraUri, ( Activity ) context, adapter );
                ImageUtils.scanMediaFile ( context, cameraUri );
                editImage ( cameraUri, false, false );

            } else if ( requestCode == CampaignImageBlock.REQUEST_CODE_GALLERY && data != null ) {
                // Same flow as the camera branch, except the Uri comes from the returned intent
                // and no media scan is requested.
                Uri intentUri = data.getData();
                Ln.debug ( "Selected image from gallery: " + intentUri );
                loadLocalImage ( intentUri, ( Activity ) context, adapter );
                editImage ( intentUri, false, false );

            } else if ( requestCode == CampaignImageBlock.REQUEST_CODE_EDIT ) {
                if ( data != null ) {
                    // The edited file is copied into the album directory and the returned entry is
                    // deleted; once the media scanner reports the copy's Uri, the load is posted
                    // to mainHandler's thread.
                    moveToPicturesFolder ( context, data.getData(), new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted ( String path, final Uri uri ) {
                            mainHandler.post ( new Runnable() {
                                @Override
                                public void run() {
                                    Ln.debug ( "MediaScanner added image: " + String.valueOf ( uri ) );
                                    loadLocalImage ( uri, ( Activity ) context, adapter );
                                }
                            } );
                        }
                    } );
                } else {
                    // An edit that comes back without data, or is cancelled, removes the cached
                    // editing files.
                    deleteCachedImages();
                }
            }
        } else if ( resultCode == Activity.RESULT_CANCELED && requestCode == CampaignImageBlock.REQUEST_CODE_EDIT ) {
            deleteCachedImages();
        }
    }

    private void downloadImage ( String url, BaseAdapter adapter, boolean saveToFile, boolean showEditAlert ) {
        // Uses imageView's context as the Activity, so it needs a prior bindPreview on a view
        // inside an Activity.
        downloadImageAsync ( ( Activity ) imageView.getContext(), url, adapter, saveToFile, showEditAlert );
    }

    private void downloadImageAsync ( final Activity activity, final String url, final BaseAdapter adapter, final boolean saveToFile,
                                     final boolean showEditAlert ) {
        // Does nothing while a download is already running, so a second call during a load starts
        // nothing.
        if ( downloadState != ImageDownloadState.Downloading ) {
            setDownloadState ( ImageDownloadState.Downloading );
            // This notify redraws the row with the progress view before the load begins.
            adapter.notifyDataSetChanged();
            // The bitmap loads on the io scheduler, and bindActivity ties the callbacks to the
            // activity and delivers them on the main thread.
            loadSubscription = AndroidObservable.bindActivity ( activity, BitmapUtils.loadBitmap ( url ) )
                    .subscribeOn ( Schedulers.io() )
                    .subscribe ( new Action1<Bitmap>() {
                        @Override
                        public void call ( Bitmap bitmap ) {
                            CampaignImageBlock.this.bitmap = bitmap;
                            if ( CampaignImageBlock.this.bitmap != null ) {
                                setImageWidth ( CampaignImageBlock.this.bitmap.getWidth() );
                            }
                            setDownloadState ( ImageDownloadState.Downloaded );
                            // Recording the URL as libraryUri keeps the menu's edit entry
                            // available for this image.
                            libraryUri = Uri.parse ( url );
                            adapter.notifyDataSetChanged();
                            // With saveToFile, the bitmap is written to the external cache and the
                            // editor opens that file Uri; forceToCacheDir set to true stops
                            // editImage from downloading again.
                            if ( saveToFile ) {
                                // Cache the downloaded image locally so it can be handed to the editor
                                Uri uri = cacheBitmap ( bitmap );
                                if ( uri != null ) {
                                    editImage ( uri, showEditAlert, true );
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                                @Override
                                public void call ( Throwable throwable ) {
                                    // FileNotFoundException means MissingImage; any other error
                                    // becomes DownloadFailed, which shows the reload view.
                                    if ( throwable instanceof FileNotFoundException ) {
                                        setDownloadState ( ImageDownloadState.MissingImage );
                                    } else {
                                        setDownloadState ( ImageDownloadState.DownloadFailed );
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }, new Action0() {
                                @Override
                                public void call() {
                                    CampaignImageBlock.this.loadSubscription = null;
                                }
                            } );
        }
    }

    private void loadLocalImage ( final Uri uri, final Activity activity, final BaseAdapter adapter ) {
        // The state is set to Downloaded before decoding, so until the bitmap arrives the preview
        // shows the image view with no bitmap.
        sourceUri = uri;
        libraryUri = null;
        setDownloadState ( ImageDownloadState.Downloaded );
        editSubscription = AndroidObservable.bindActivity ( activity,
                Observable.create ( new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call ( Subscriber<? super Bitmap> subscriber ) {
                        try {
                            // Runs on the io scheduler; an IOException is passed to onError
                            // instead of being thrown.
                            subscriber.onNext ( ImageUtils.loadRotatedBitmap ( activity, uri, MAX_DECODE_SIZE ) );
                            subscriber.onCompleted();
                        } catch ( IOException ex ) {
                            subscriber.onError ( ex );
                        }
                    }
                } ) )
                .subscribeOn ( Schedulers.io() )
                .subscribe ( new Action1<Bitmap>() {
                             @Override
                             public void call ( Bitmap bitmap ) {
                                 CampaignImageBlock.this.bitmap = bitmap;
                                 // A null decode result is recorded as MissingImage.
                                 if ( CampaignImageBlock.this.bitmap == null ) {
                                     Ln.debug ( "Was not able to load image: " + String.valueOf ( uri ) );
                                     setDownloadState ( ImageDownloadState.MissingImage );
                                 } else {
                                     setImageWidth ( bitmap.getWidth() );
                                 }
                                 adapter.notifyDataSetChanged();
                             }
                         }, new Action1<Throwable>() {
                             @Override
                             public void call ( Throwable throwable ) {
                                 // Only the state is set here; it becomes visible the next time
                                 // this row is bound.
                                 if ( throwable instanceof FileNotFoundException ) {
                                     setDownloadState ( ImageDownloadState.MissingImage );
                                 } else {
                                     setDownloadState ( ImageDownloadState.CorruptImage );
                                 }
                             }
                         }, new Action0() {
                             @Override
                             public void call() {
                                 editSubscription = null;
                             }
                         }
                );
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public void setImageUrl ( String url ) {
        ( ( CampaignHtmlImageBlock ) htmlBlock ).setImageUrl ( url );
        // Clearing sourceUri makes the next loadImage download from this URL instead of decoding a
        // local file.
        sourceUri = null;
    }

    protected void setImageWidth ( int width ) {
        // The width is capped at 600 and written in pixels: 800 gives "600px" and 320 gives
        // "320px".
        String strWidth = String.valueOf ( width > 600 ? 600 : width ) + "px";
        ( ( CampaignHtmlImageBlock ) htmlBlock ).setImageWidth ( strWidth );
    }

    public void loadImage ( CampaignEditorAdapter adapter ) {
        // A local image is decoded synchronously on the calling thread with rootView's context; a
        // remote one is downloaded asynchronously, and only when a URL is set.
        if ( sourceUri != null ) {
            try {
                bitmap = ImageUtils.loadRotatedBitmap ( rootView.getContext(), sourceUri, MAX_DECODE_SIZE );
                if ( bitmap != null ) {
                    setImageWidth ( bitmap.getWidth() );
                }
            } catch ( FileNotFoundException fnfe ) {
                setDownloadState ( ImageDownloadState.MissingImage );
            } catch ( IOException ioe ) {
                setDownloadState ( ImageDownloadState.CorruptImage );
                Ln.e ( ioe );
            }
            // A bitmap that is still null ends as MissingImage, which also replaces a CorruptImage
            // set just above.
            if ( bitmap == null ) {
                setDownloadState ( ImageDownloadState.MissingImage );
            }
        } else {
            String imageUrl = ( ( CampaignHtmlImageBlock ) htmlBlock ).getImageUrl();
            if ( imageUrl != null ) {
                // Both flags are false, so a plain reload does not cache the image or reopen the
                // editor.
                downloadImage ( imageUrl, adapter, false, false );
            }
        }
    }

    private void moveToPicturesFolder ( Context context, Uri intentUri, final MediaScannerConnection.OnScanCompletedListener callback ) {
        Ln.debug ( "Move to Pictures folder: " + intentUri );
        // Asks for the file path and MIME type of the edited image; if the query yields no row,
        // nothing is moved.
        String[] filePathColumn = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE };
        Cursor cursor = context.getContentResolver().query ( intentUri, filePathColumn, null, null, null );
        
        if ( cursor != null && cursor.moveToFirst() ) {
            String mimeType = cursor.getString ( cursor.getColumnIndex ( MediaStore.MediaColumns.MIME_TYPE ) );
            File sourceFile = new File ( cursor.getString ( cursor.getColumnIndex ( MediaStore.MediaColumns.DATA ) ) );
            // The copy gets a new name, with an extension derived from the MIME type, inside the
            // album directory.
            String fileName = ImageUtils.createFileName ( ImageUtils.getExtensionForMimeType ( mimeType ) );
            File destFile = new File ( ImageUtils.getAlbumDirectory(), fileName );
            try {
                IOUtils.copy ( new FileInputStream ( sourceFile ), new FileOutputStream ( destFile ) );
                Ln.debug ( "Copying from: " + sourceFile.getPath() );
                Ln.debug ( "Copying to: " + destFile.getPath() );
                
                // Remove the original, then ask the media scanner to pick up the copy
                context.getContentResolver().delete ( intentUri, null, null );
                Ln.debug ( "Asking MediaScanner to scan destination path" );
                // The scan callback receives the media store Uri of the copy, which
                // onActivityResult then loads.
                MediaScannerConnection.scanFile ( context, new String[]{ destFile.getPath() }, new String[]{ mimeType }, callback );
                
            } catch ( IOException ex ) {
                Ln.e ( ex );
                Crashlytics.logException ( ex );
            }
        }
    }
    
    private Uri cacheBitmap ( Bitmap bitmap ) {
        // Writes the bitmap as a JPEG at quality 100 under a fresh name in the external cache and
        // returns its file Uri; if writing fails it returns null, and the caller then skips the
        // editor.
        String fileName = ImageUtils.createFileName ( "jpg" );
        File destination = new File ( imageView.getContext().getExternalCacheDir(), fileName );
        FileOutputStream out = null;
        Uri uri = null;
        
        try {
            out = new FileOutputStream ( destination );
            bitmap.compress ( Bitmap.CompressFormat.JPEG, 100, out );
            Ln.debug ( "Cached image file to: " + destination.getPath() );
            uri = Uri.fromFile ( destination );
        } catch ( IOException ex ) {
            Ln.debug ( ex );
        } finally {
            IOUtils.closeQuietly ( out );
        }
    
        return uri;
    }
    
    private void deleteCachedImages() {
        // The cache directory is rebuilt as a File from its path text.
        File cacheRoot = new File ( String.valueOf ( imageView.getContext().getExternalCacheDir() ) );
        File[] images = cacheRoot.listFiles ( new FilenameFilter() {
            @Override
            public boolean accept ( File dir, String filename ) {
                return filename.contains ( EDITING_IMAGE_SUFFIX );
            }
        } );
        
        for ( File image : images ) {
            Ln.debug ( "Deleting cached image: " + image.getPath() );
            image.delete();
        }
    }
    
    private void editImage ( final Uri imageUri, final boolean showErrorDialog, final boolean forceToCacheDir ) {
        // A library image is first downloaded and cached, and editImage then runs again on the
        // cached Uri with forceToCacheDir set to true; local or cached Uris go straight to the
        // edit intent.
        if ( libraryUri != null && !forceToCacheDir ) {
            // Library images are downloaded and cached first, then edited from the cache.
            downloadImage ( String.valueOf ( imageUri ), editorAdapter, true, true );
            
        } else {
            try {
                Ln.debug ( "About to edit image: " + imageUri );
                Intent editIntent = new Intent();
                editIntent.setAction ( Intent.ACTION_EDIT );
                editIntent.setPackage ( GOOGLE_PHOTOS_PACKAGE );
                editIntent.setDataAndType ( imageUri, "image/*" );
                // Read permission is granted so the editor can open the Uri; its result comes back
                // with REQUEST_CODE_EDIT.
                editIntent.setFlags ( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                ( ( Activity ) imageView.getContext() ).startActivityForResult ( editIntent, CampaignImageBlock.REQUEST_CODE_EDIT );

            } catch ( ActivityNotFoundException ex ) {
                // When no activity handles the intent, the edit is skipped; the dialog appears
                // only when showErrorDialog is true, as it is for the menu's edit action.
                if ( showErrorDialog ) {
                    new AlertDialogFragment.Builder()
                            .setTitle ( R.string.edit_image_title )
                            .setMessage ( R.string.google_photos_unavailable )
                            .setPositiveButton ( android.R.string.ok )
                            .show ( ( FragmentActivity ) imageView.getContext(), GOOGLE_PHOTOS_UNAVAILABLE_KEY );
                }
            }
        }
    }
    
}
