package com.melvevex.imagepicker;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.R;
import com.melvevex.quickview.data.FileSortOrder;
import com.melvevex.quickview.data.LibraryManager;
import com.melvevex.util.ActivityConfiguration;

import javax.inject.Inject;
import javax.inject.Provider;

import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;

/**
 * Base fragment showing one folder's files from the gallery or the library; subclasses supply the
 * cursor lookup and react when a cursor is loaded.
 */
public abstract class AbstractFolderContentFragment extends AbstractBaseFragment implements FolderContentDisplay {

    @Inject
    protected LibraryManager _libraryManager;
    @Inject
    protected Provider<LibraryFileSourceFactory> _libraryFileSourceFactoryProvider;
    @Inject
    protected Provider<GalleryFileSourceFactory> _galleryFileSourceFactoryProvider;

    protected final static String FOLDER_ID_KEY = "folder_id";
    protected final static String SORT_ORDER_KEY = "sort_order";
    protected final static String IMAGE_SOURCE_KEY = "image_source";
    protected final static String CAN_MULTISELECT_KEY = "can_multiselect";

    protected ImagePickerListAdapter adapter;
    protected ActivityConfiguration activityConfiguration;
    protected RetainDataFragment retainDataFragment;

    private View progressView;
    private View emptyView;

    private FileSourceFactory fileSourceFactory;

    private String folderId;
    private FileSortOrder sortOrder = FileSortOrder.CreatedDate;
    private ImagePickerImageSource imageSource = ImagePickerImageSource.Gallery;
    private boolean canMultiselect = false;

    protected ImageView showHideButton;

    private Subscription librarySubscription;
    private Subscription contentSubscription;

    /**
     * The library version emitted by the library manager is ignored; any change triggers a full
     * reload.
     */
    private Action1<String> reloadAction = new Action1<String>() {
        @Override
        public void call(String libraryVersion) {
            reloadContent();
        }
    };

    private Action1<? super Cursor> cursorAction = new Action1<Cursor>() {
        @Override
        public void call(Cursor cursor) {
            displayCursor(cursor);
        }
    };

    /**
     * On a query error an empty display is shown, the same as for a folder with no files.
     */
    private Action1<Throwable> errorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable e) {
            displayCursor(null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments, so a restored fragment keeps the folder
        // and sort order the user last chose.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (getArguments() != null) {
            restoreState(getArguments());
        }

        // Only the library source listens for changes, and its subscription is released in
        // onDestroy. If imageSource is neither value, fileSourceFactory stays null and the
        // createAdapter call below throws.
        switch (imageSource) {
        case Gallery:
            fileSourceFactory = _galleryFileSourceFactoryProvider.get();
            break;
        case Library:
            fileSourceFactory = _libraryFileSourceFactoryProvider.get();
            librarySubscription = AndroidObservable.bindFragment(this, _libraryManager.observeChanges())
                    .subscribe(reloadAction);
            break;
        default:
            break;
        }

        adapter = fileSourceFactory.createAdapter();

        // This may be null if no fragment is registered under the class's simple name.
        retainDataFragment = (RetainDataFragment) getFragmentManager().findFragmentByTag(RetainDataFragment.class.getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = ButterKnife.findById(view, android.R.id.progress);
        emptyView = ButterKnife.findById(view, android.R.id.empty);

        activityConfiguration = new ActivityConfiguration(getActivity());
        showHideButton = (ImageView) ButterKnife.findById(view, R.id.show_hide);
        if (showHideButton != null) {
            // The show/hide button works on a tablet in landscape or a large tablet in portrait;
            // in every other configuration it is hidden.
            if ((activityConfiguration.isTablet() && activityConfiguration.isLandscape())
                    || (activityConfiguration.isLargeTablet() && !activityConfiguration.isLandscape())) {
                showHideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImagePickerActivity imagePickerActivity = (ImagePickerActivity) AbstractFolderContentFragment.this.getActivity();
                        if (imagePickerActivity != null) {
                            boolean isShow = imagePickerActivity.toggleNavigationVisibility();
                            // Subclasses are told of the new panel state before the icon changes.
                            onSelectionModeChanged(isShow);
                            if (isShow) {
                                showHideButton.setImageResource(R.drawable.ic_collapsefolders);
                            } else {
                                showHideButton.setImageResource(R.drawable.ic_expandfolders);
                            }
                        }
                    }
                });
            } else {
                showHideButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called after the navigation panel has been shown or hidden.
     * @param isShow Whether the navigation panel is now shown.
     */
    protected void onSelectionModeChanged(final boolean isShow) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // A cursor that already exists is shown without querying again; the query runs only when
        // queryCursor returns null.
        Cursor cursor = queryCursor();
        if (cursor != null) {
            displayCursor(cursor);
        } else {
            reloadContent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both subscriptions are released so the observables stop calling back into this destroyed
        // fragment.
        if (librarySubscription != null && !librarySubscription.isUnsubscribed()) {
            librarySubscription.unsubscribe();
            librarySubscription = null;
        }
        if (contentSubscription != null && !contentSubscription.isUnsubscribed()) {
            contentSubscription.unsubscribe();
            contentSubscription = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here are the ones restoreState reads back.
        outState.putString(FOLDER_ID_KEY, folderId);
        outState.putSerializable(SORT_ORDER_KEY, sortOrder);
        outState.putBoolean(CAN_MULTISELECT_KEY, canMultiselect);
        outState.putSerializable(IMAGE_SOURCE_KEY, imageSource);
    }

    /**
     * Updates the data displayed in this fragment if the new folder differs from the current folder
     * or if the sort order has changed.
     * @param newFolderId The ID of the new folder to display. All items in the folder will be
     * displayed.
     * @param newSortOrder The sort order.
     */
    public void setFolder(String newFolderId, FileSortOrder newSortOrder) {
        // Reloads only when the folder or sort order actually changed. A null current folder
        // always reloads; a null new folder with a non-null current one also counts as a change.
        if ((folderId == null)
                || !folderId.equals(newFolderId)
                || (sortOrder != newSortOrder)) {
            folderId = newFolderId;
            this.sortOrder = newSortOrder;
            reloadContent();
        }
    }

    /**
     * Gets the sort order (name or creation date).
     * @return The sort order.
     */
    protected FileSortOrder getSortOrder() {
        return this.sortOrder;
    }

    /**
     * Queries the data source and updates the UI with the result.
     */
    protected void reloadContent() {
        // Each call unsubscribes the previous contentSubscription, so an earlier query cannot
        // deliver its cursor.
        if (fileSourceFactory != null) {
            if (contentSubscription != null && !contentSubscription.isUnsubscribed()) {
                contentSubscription.unsubscribe();
            }
            // Query the data source for the files in the selected folder.
            contentSubscription = AndroidObservable.bindFragment(this, fileSourceFactory.getFiles(folderId, sortOrder))
                    .subscribe(cursorAction, errorAction);
        }
    }

    /**
     * Updates the UI with the results from the cursor.
     * @param cursor The new cursor to display.
     */
    private void displayCursor(Cursor cursor) {
        // The empty view is shown when the cursor has no rows and hidden otherwise.
        progressView.setVisibility(View.GONE);

        if (cursor == null || cursor.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The null cursor from an error is also passed to the adapter and to onCursorLoaded.
        adapter.changeCursor(cursor);
        onCursorLoaded(cursor);
    }

    /**
     * Reads all of the arguments from the saved state.
     * @param savedInstanceState The bundle with saved state (e.g., from #onSaveInstanceState or from arguments).
     */
    private void restoreState(Bundle savedInstanceState) {
        // Missing keys keep the current value, so a bundle may hold any subset of the keys.
        folderId = savedInstanceState.getString(FOLDER_ID_KEY, folderId);
        canMultiselect = savedInstanceState.getBoolean(CAN_MULTISELECT_KEY, canMultiselect);

        // A key present with a null value sets the field to null; for the image source this makes
        // the switch in onCreate throw.
        if (savedInstanceState.containsKey(SORT_ORDER_KEY)) {
            sortOrder = (FileSortOrder) savedInstanceState.getSerializable(SORT_ORDER_KEY);
        }

        if (savedInstanceState.containsKey(IMAGE_SOURCE_KEY)) {
            imageSource = (ImagePickerImageSource) savedInstanceState.getSerializable(IMAGE_SOURCE_KEY);
        }
    }

    /**
     * Callback to inform descending classes that a new cursor has been installed.
     * @param cursor The cursor that has been installed.
     */
    protected abstract void onCursorLoaded(Cursor cursor);

    /**
     * Gets a cursor for the currently selected folder. This will be specific to the type of
     * files and may be type-specific.
     * @return The cursor that is displaying the selected folder's contents. Could be null.
     */
    protected abstract Cursor queryCursor();
}
