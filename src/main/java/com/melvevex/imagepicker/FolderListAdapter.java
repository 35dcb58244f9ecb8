/*
 * Turns a list of Folder items into rows of the folder panel. Each row shows the folder's name
 * with its item count, up to three indent spacers by level, a mark on the selected folder and a
 * thumbnail icon. Rows are recycled through a holder kept in each view's tag. Thumbnail paths come
 * asynchronously from the FolderSourceFactory and are loaded with Picasso. The selection is held
 * as a folder ID, and changing it redraws the rows.
 */
package com.melvevex.imagepicker;

import android.content.Context;
import android.view.LayoutInflater;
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

import rx.functions.Action1;

public class FolderListAdapter extends ArrayAdapter<Folder> {

    private final LayoutInflater inflater;
    private final Picasso picasso;
    private final ImagePickerImageSource imageSource;
    private final FolderSourceFactory folderSourceFactory;

    /**
     * Null until set; a null ID matches no folder, so no row is marked.
     */
    private String selectedFolderId;

    /**
     * Base constructor
     * @param context The context for accessing resources and system services
     * @param imageSource The source of images to pick from.
     * @param folderSourceFactory The folder source factory
     */
    public FolderListAdapter(Context context, ImagePickerImageSource imageSource, FolderSourceFactory folderSourceFactory) {
        // The adapter starts with no items; they are added later with addAll.
        super(context, R.layout.li_folder_panel, android.R.id.text1);
        this.imageSource = imageSource;
        this.folderSourceFactory = folderSourceFactory;
        picasso = Picasso.with(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * @param selectedFolderId The ID of the selected folder.
     */
    public void setSelectedFolderId(String selectedFolderId) {
        this.selectedFolderId = selectedFolderId;
        // Rebinds the visible rows so the selection mark moves to the new folder.
        this.notifyDataSetChanged();
    }

    /**
     * @param position The position of the item whose data we want within the adapter's data set.
     * @return The folder ID for the folder at the given position.
     */
    public String getFolderId(int position) {
        // ArrayAdapter's getItem throws for a position outside the list.
        Folder folder = getItem(position);
        return folder.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final DropDownHolder holder;
        // A new row is inflated without attaching it, because the parent list adds it. The holder
        // is stored in the tag so a recycled row skips the ButterKnife lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.li_folder_panel, parent, false);
            holder = new DropDownHolder(view);
            view.setTag(holder);
        } else {
            holder = (DropDownHolder) view.getTag();
        }

        Folder folder = getItem(position);
        // For example, a folder named "Trips" holding 12 items shows "Trips (12)".
        holder.folderName.setText(folder.getName() + " (" + String.valueOf(folder.getItemCount()) + ")");
        // A level of 2 shows the first two spacers and hides the third, indenting the name two
        // steps. Level 0 shows none, and any level above 3 still shows only three.
        holder.level1Spacer.setVisibility(folder.getLevel() > 0 ? View.VISIBLE : View.GONE);
        holder.level2Spacer.setVisibility(folder.getLevel() > 1 ? View.VISIBLE : View.GONE);
        holder.level3Spacer.setVisibility(folder.getLevel() > 2 ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the mark's space, so names line up whether or not a row
        // is selected.
        holder.folderSelected.setVisibility(folder.getId().equals(selectedFolderId)  ? View.VISIBLE : View.INVISIBLE);

        if (folder.getItemCount() > 0) {
            final DropDownHolder capturedHolder = holder;

            // Each path the observable emits is loaded into the icon; if it emits nothing, the
            // icon is left unchanged.
            folderSourceFactory.getThumbnailPath(folder.getId())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String thumbnailPath) {
                            RequestCreator creator;
                            // Library paths go to Picasso as a string, and paths from any other
                            // source are wrapped as a local File.
                            switch (imageSource) {
                                case Library:
                                    creator = picasso.load(thumbnailPath);
                                    break;
                                default:
                                    creator = picasso.load(new File(thumbnailPath));
                                    break;
                            }

                            // Scales to the folder icon dimension resources and center-crops to
                            // fill them.
                            creator
                                    .resizeDimen(R.dimen.image_picker_folder_icon_width, R.dimen.image_picker_folder_icon_height)
                                    .centerCrop()
                                    .into(capturedHolder.icon);
                        }
                    });
        } else {
            // An empty folder gets no image and shows the empty-folder drawable as its background.
            holder.icon.setImageDrawable(null);
            holder.icon.setBackgroundResource(R.drawable.ic_emptyfolder);
        }

        return view;
    }

    /**
     * Finds a folder in this adapter by its ID.
     * @param folderId The folder id
     * @return The folder we found, or null if none matches
     */
    public Folder findFolder(String folderId) {
        // Linear scan in which the first matching ID wins; returns null if nothing matches or
        // folderId is null.
        for (int i = 0; i < getCount(); i++) {
            Folder folder = getItem(i);
            if (folder.getId().equals(folderId)) {
                return folder;
            }
        }
        return null;
    }

    protected final class DropDownHolder {

        protected TextView folderName;

        protected ImageView folderSelected;

        protected View level1Spacer;

        protected View level2Spacer;

        protected View level3Spacer;

        protected ImageView icon;

        public DropDownHolder(View view) {
            // Binds the holder's view fields from the row once, when the row is first created.
            ButterKnife.inject(this, view);
        }

    }

}
