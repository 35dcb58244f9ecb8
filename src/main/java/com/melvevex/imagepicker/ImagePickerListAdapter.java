/*
 * Binds cursor rows to picker views in one of two layouts, chosen by the current display type.
 * newView inflates the layout for that type, and bindView always loads the thumbnail, then fills
 * name, date and size details only in list mode. Column indexes start at -1 and are set by
 * subclasses; every read checks for a negative index and falls back to an empty string or the
 * placeholder, so a cursor missing a column still binds.
 */
package com.melvevex.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvevex.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Date;

/**
 * Files of an image source in the picker, as thumbnail tiles (grid) or as rows with the file's
 * name, date, size and dimensions (list). Subclasses name the cursor's columns and load the
 * thumbnails.
 */
public abstract class ImagePickerListAdapter extends CursorAdapter {

    /**
     * Indexes into the current cursor, written by subclasses when the cursor changes; -1 means
     * that column is absent.
     */
    protected int displayNameColumn = -1;
    protected int dateTakenColumn = -1;
    protected int sizeColumn = -1;
    protected int dataColumn = -1;
    protected int widthColumn = -1;
    protected int heightColumn = -1;
    protected Picasso picasso;

    private ImagePickerDisplayType displayType = ImagePickerDisplayType.Grid;

    /**
     * Starts with no cursor and flags 0, so the adapter neither requeries nor watches content on
     * its own; rows appear once a subclass or caller hands it a cursor.
     */
    public ImagePickerListAdapter(Context context) {
        super(context, null, 0);
        picasso = Picasso.with(context);
    }

    /**
     * notifyDataSetChanged makes the list rebind; because the view type changes with the display
     * type, recycled views of the old layout are not passed back for the new one.
     */
    public void setDisplayType(ImagePickerDisplayType displayType) {
        this.displayType = displayType;
        notifyDataSetChanged();
    }

    /**
     * The URI the picker returns for the file at the position.
     */
    public abstract String getItemUri(int position);

    protected abstract RequestCreator loadImage(String path);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int layout = displayType == ImagePickerDisplayType.List ? com.melvevex.quickview.R.layout.li_image_picker_list
                : com.melvevex.quickview.R.layout.li_image_picker_grid;
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, the ordinal of the current display type, so ListView
        // keeps separate recycle pools and never hands a grid view to list binding.
        return displayType.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every ordinal that getItemViewType can return, so it counts all the enum's
        // constants.
        return ImagePickerDisplayType.values().length;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView thumbnail = (ImageView) view.findViewById(com.melvevex.quickview.R.id.thumbnail);
        // A missing data column or a null path shows the placeholder directly instead of asking
        // the loader.
        String path = dataColumn < 0 ? null : cursor.getString(dataColumn);
        if (path != null) {
            // Binding the request to this ImageView replaces any earlier Picasso request on the
            // same recycled view.
            loadImage(path)
                    .resizeDimen(R.dimen.image_picker_thumbnail_width, R.dimen.image_picker_thumbnail_height)
                    .centerCrop()
                    .placeholder(R.drawable.image_picker)
                    .into(thumbnail);
        } else {
            thumbnail.setImageResource(R.drawable.image_picker);
        }
        // Grid mode shows only the thumbnail; the text views below are looked up only in list
        // mode.
        if (displayType != ImagePickerDisplayType.List) {
            return;
        }
        ((TextView) view.findViewById(com.melvevex.quickview.R.id.name)).setText(text(cursor, displayNameColumn));
        // The column is read as epoch milliseconds and formatted with the user's short date
        // format; a missing column or a null value gives an empty string.
        String date = dateTakenColumn < 0 || cursor.isNull(dateTakenColumn) ? ""
                : DateFormat.getDateFormat(context).format(new Date(cursor.getLong(dateTakenColumn)));
        ((TextView) view.findViewById(com.melvevex.quickview.R.id.date)).setText(date);
        String details = sizeColumn < 0 ? "" : Formatter.formatShortFileSize(context, cursor.getLong(sizeColumn));
        // Dimensions are added only when width is positive, e.g. a size text of 1.2 MB with 640
        // and 480 gives "1.2 MB  640 x 480"; the height is not checked.
        if (widthColumn >= 0 && heightColumn >= 0 && cursor.getInt(widthColumn) > 0) {
            details += "  " + cursor.getInt(widthColumn) + " x " + cursor.getInt(heightColumn);
        }
        ((TextView) view.findViewById(com.melvevex.quickview.R.id.details)).setText(details);
    }

    /**
     * An absent column gives an empty string, while a null cell value passes through as null.
     */
    private static String text(Cursor cursor, int column) {
        return column < 0 ? "" : cursor.getString(column);
    }
}
