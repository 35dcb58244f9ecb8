/*
 * Binds rows of a MediaStore image cursor to thumbnail ImageViews in a grid. changeCursor caches
 * the column indexes before passing the cursor to CursorAdapter. newView tags each view with a
 * Holder, and bindView fills that Holder with the row's id and a content Uri built from it, which
 * the fragment reads when a cell is tapped. Picasso loads, resizes and center-crops each
 * thumbnail, showing a placeholder until it arrives.
 */
package com.melvevex.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvevex.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class ImagePickerAdapter extends CursorAdapter {
    private WeakReference<Context> _context;
    private LayoutInflater _layoutInflater;
    /**
     * Both indexes start at 0 and are refreshed only when a non-null cursor is swapped in.
     * getColumnIndex returns -1 when a column is absent.
     */
    private int _dataColumnIndex = 0;
    private int _idColumnIndex = 0;

    public ImagePickerAdapter(Context context) {
        // Starts without a cursor and without auto-requery; data arrives later through
        // changeCursor.
        super(context, null, false);
        _context = new WeakReference<>(context);
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        if (cursor != null) {
            // The indexes are looked up once per cursor instead of on every bound row.
            _dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            _idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        }
        super.changeCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ImageView view = (ImageView) _layoutInflater.inflate(R.layout.li_image_picker, parent, false);
        view.setTag(new Holder());
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView imageView = (ImageView) view;
        Holder holder = (Holder) imageView.getTag();
        holder.setId(cursor.getInt(_idColumnIndex));
        // For example, a row whose _ID is 42 gives the external images content Uri with "/42"
        // appended.
        final Uri imageTempUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(holder.getId()));
        holder.setFileUri(imageTempUri);

        // A recycled view gets a new request, and Picasso cancels any earlier pending load into
        // the same ImageView.
        Picasso.with(_context.get())
                .load(imageTempUri)
                .resizeDimen(R.dimen.image_picker_thumbnail_width, R.dimen.image_picker_thumbnail_height)
                .centerCrop()
                .placeholder(R.drawable.image_picker)
                .into(imageView);
    }

    /**
     * View tag rewritten on every bind, so it describes whichever row the view currently shows.
     */
    public static class Holder {
        private int _id;
        private Uri _fileUri;

        public void setId(int id) {
            _id = id;
        }

        public int getId() {
            return _id;
        }

        public void setFileUri(Uri uri) {
            _fileUri = uri;
        }

        public Uri getFileUri() {
            return _fileUri;
        }
    }

}
