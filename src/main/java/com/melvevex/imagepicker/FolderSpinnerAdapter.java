package com.melvevex.imagepicker;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.library.Folder;
import com.melvevex.quickview.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Spinner adapter for folders: the closed spinner shows only the name, and the drop-down rows show
 * the same details as the folder list.
 */
public class FolderSpinnerAdapter extends ArrayAdapter<Folder> {

    private final Picasso picasso;
    private final ImagePickerImageSource imageSource;

    private String selectedFolderId;
    private FolderSourceFactory folderSourceFactory;

    /**
     * Base constructor
     * @param context The context for accessing resources and system services
     * @param imageSource The source of images to pick from.
     * @param folders The list of folders
     * @param folderSourceFactory The folder source factory
     */
    public FolderSpinnerAdapter(Context context, ImagePickerImageSource imageSource, ArrayList<Folder> folders, FolderSourceFactory folderSourceFactory) {
        super(context, R.layout.li_folder_spinner, android.R.id.text1, folders);
        this.imageSource = imageSource;
        picasso = Picasso.with(context);
        this.folderSourceFactory = folderSourceFactory;
    }

    /**
     * @param selectedFolderId The ID of the selected folder.
     */
    public void setSelectedFolderId(String selectedFolderId) {
        this.selectedFolderId = selectedFolderId;
    }

    /**
     * @param position The position of the item whose data we want within the adapter's data set.
     * @return The folder ID for the folder at the given position.
     */
    public String getFolderId(int position) {
        Folder folder = getItem(position);
        return folder.getId();
    }

    /**
     * @param position The position of the item whose data we want within the adapter's data set.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *        is non-null and of an appropriate type before using. If it is not possible to convert
     *        this view to display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @return A {@link TextView} with the folder's name and white text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assumes any recycled view is a TextView created below.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(getContext());
            view.setTextColor(Color.WHITE);
            view.setTextSize(18);
            view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            view.setSingleLine(true);
        }
        view.setText(getItem(position).getName());
        return view;
    }

    /**
     * @param position The position of the item whose data we want within the adapter's data set.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *        is non-null and of an appropriate type before using. If it is not possible to convert
     *        this view to display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @return The view.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final DropDownHolder holder;
        if (view == null) {
            // Creates the row from the adapter's spinner layout.
            view = super.getView(position, view, parent);
            holder = new DropDownHolder(view);
            view.setTag(holder);
        } else {
            holder = (DropDownHolder) view.getTag();
        }

        Folder folder = getItem(position);
        // For example, "Trips (12)" for a folder named Trips with 12 items.
        holder.folderName.setText(folder.getName() + " (" + String.valueOf(folder.getItemCount()) + ")");
        // Up to three spacers show nesting; any level above 3 is indented the same as 3.
        holder.level1Spacer.setVisibility(folder.getLevel() > 0 ? View.VISIBLE : View.GONE);
        holder.level2Spacer.setVisibility(folder.getLevel() > 1 ? View.VISIBLE : View.GONE);
        holder.level3Spacer.setVisibility(folder.getLevel() > 2 ? View.VISIBLE : View.GONE);

        // INVISIBLE keeps the row width fixed whether or not the mark shows.
        holder.folderSelected.setVisibility(folder.getId().equals(selectedFolderId)  ? View.VISIBLE : View.INVISIBLE);

        // The thumbnail loads asynchronously into the captured holder; a recycled row can briefly
        // show another folder's image.
        if (folder.getItemCount() > 0) {
            final DropDownHolder capturedHolder = holder;
            folderSourceFactory.getThumbnailPath(folder.getId())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String thumbnailPath) {
                            RequestCreator creator;
                            switch (imageSource) {
                                // Library paths are given to Picasso as strings; other sources are
                                // loaded as local files.
                                case Library:
                                    creator = picasso.load(thumbnailPath);
                                    break;
                                default:
                                    creator = picasso.load(new File(thumbnailPath));
                                    break;
                            }

                            creator
                                    .resizeDimen(R.dimen.image_picker_folder_icon_width, R.dimen.image_picker_folder_icon_height)
                                    .centerCrop()
                                    .into(capturedHolder.icon);
                        }
                    });
        } else {
            // Clears any recycled image before setting the empty-folder background.
            holder.icon.setImageDrawable(null);
            holder.icon.setBackgroundResource(R.drawable.ic_emptyfolder);
        }

        return view;
    }

    /**
     * @param folderId The folder id to search for
     * @return The position of the folder we found, or 0 if none matches
     */
    public int findPosition(String folderId) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId().equals(folderId)) {
                return i;
            }
        }
        // An unknown ID selects position 0, so the caller cannot tell "not found" apart from a
        // match on the first folder.
        return 0;
    }

    protected final class DropDownHolder {

        protected TextView folderName;

        protected ImageView folderSelected;

        protected View level1Spacer;

        protected View level2Spacer;

        protected View level3Spacer;

        protected ImageView icon;

        public DropDownHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

}
