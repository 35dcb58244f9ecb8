/*
 * Lists the image picker's folders and tracks which one is selected. The image source, taken from
 * saved state or the arguments, chooses a library or gallery FolderSourceFactory, which feeds a
 * FolderListAdapter. The folder list is reused from a RetainDataFragment when it already holds
 * one; otherwise it is loaded and then stored there. Tapping a row sets the action bar title and
 * posts a FolderSelectedEvent. When handleFolderSelectedEvent receives that event, it updates the
 * highlight, saves the ID in UserPreferences and refreshes the title.
 */
package com.melvevex.imagepicker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.library.Folder;
import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.R;
import com.melvevex.quickview.UserPreferences;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Provider;

import rx.android.observables.AndroidObservable;
import rx.functions.Action1;

public class FolderListFragment extends AbstractBaseFragment {

    /**
     * The same key is used in the newInstance arguments and in saved state, so restoreState reads
     * it from either bundle.
     */
    protected final static String IMAGE_SOURCE_KEY = "image_source";
    private final static String SELECTED_FOLDER_ID_KEY = "selected_folder_id";

    protected ListView listView;
    @Inject
    protected Provider<LibraryFolderSourceFactory> _libraryFolderSourceFactoryProvider;
    @Inject
    protected Provider<GalleryFolderSourceFactory> _galleryFolderSourceFactoryProvider;
    @Inject
    protected UserPreferences _userPreferences;

    protected FolderListAdapter adapter;

    /**
     * Used when neither bundle holds a selected folder ID.
     */
    private String selectedFolderId = "0";
    private ImagePickerImageSource imageSource = ImagePickerImageSource.Gallery;
    private RetainDataFragment retainDataFragment;

    /**
     * @param context The context to create the fragment in.
     * @param imageSource The source of images that the folder will refer to.
     * @return A new {@link FolderListFragment}
     */
    public static FolderListFragment newInstance(Activity context, ImagePickerImageSource imageSource) {
        Bundle args = new Bundle();
        args.putSerializable(IMAGE_SOURCE_KEY, imageSource);
        // Fragment.instantiate builds the fragment through its no-argument constructor and
        // attaches args, so the image source is kept when the system recreates the fragment.
        return (FolderListFragment) Fragment.instantiate(context, FolderListFragment.class.getName(), args);
    }

    /**
     * Sets the selected folder. This will cause it to appear highlighted in the list.
     * @param folderId The folder's ID.
     */
    public void setSelectedFolderId(String folderId) {
        // Only stores the ID; it reaches the adapter in onViewCreated.
        this.selectedFolderId = folderId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_library_folder_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds listView from the inflated layout before it is used below.
        ButterKnife.inject(this, view);

        // State must be restored before the switch reads imageSource. Saved state takes precedence
        // over the original arguments.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (getArguments() != null) {
            restoreState(getArguments());
        }

        FolderSourceFactory folderSourceFactory;
        // Any source other than Library uses the gallery factory.
        switch (imageSource) {
            case Library:
                folderSourceFactory = _libraryFolderSourceFactoryProvider.get();
                break;
            default:
                folderSourceFactory = _galleryFolderSourceFactoryProvider.get();
                break;
        }

        adapter = new FolderListAdapter(getActivity(), imageSource, folderSourceFactory);
        adapter.setSelectedFolderId(selectedFolderId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Folder folder = adapter.getItem(position);
                // The title changes at once on a tap, before the event is handled.
                getActivity().getActionBar().setTitle(folder.getName());

                // The highlight and the stored preference are not updated here; they change only
                // when handleFolderSelectedEvent receives this event.
                _bus.post(new FolderSelectedEvent(folder.getId()));
            }
        });

        // The RetainDataFragment must already be registered under its class's simple name, because
        // getFolders is called on the result directly.
        retainDataFragment =
                (RetainDataFragment) getFragmentManager().findFragmentByTag(RetainDataFragment.class.getSimpleName());
        ArrayList<Folder> folders = retainDataFragment.getFolders();
        if (folders == null) {
            // The loaded folders are stored in the retained fragment, so a recreated view reuses
            // them instead of loading again.
            AndroidObservable.bindFragment(this, ImagePickerActivity.loadFolders(folderSourceFactory))
                    .subscribe(new Action1<ArrayList<Folder>>() {
                        @Override
                        public void call(ArrayList<Folder> folders) {
                            adapter.addAll(folders);
                            retainDataFragment.setFolders(folders);
                            // The title is set only after the folders arrive, because findFolder
                            // finds nothing while the adapter is empty.
                            updateActionBarTitle();
                        }
                    });
        } else {
            adapter.addAll(folders);
            adapter.notifyDataSetChanged();
            updateActionBarTitle();
        }
    }

    /**
     * Gets the folder name and updates the action bar so we have the correct value
     */
    private void updateActionBarTitle() {
        // If the selected ID is not among the loaded folders, the title stays unchanged.
        Folder folder = adapter.findFolder(selectedFolderId);
        if (folder != null) {
            getActivity().getActionBar().setTitle(folder.getName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(IMAGE_SOURCE_KEY, imageSource);
        outState.putString(SELECTED_FOLDER_ID_KEY, selectedFolderId);
    }

    @Subscribe
    public void handleFolderSelectedEvent(FolderSelectedEvent event) {
        // An event for the folder already selected is ignored, so re-tapping the same row does no
        // work here.
        if ((selectedFolderId == null)
                || !selectedFolderId.equals(event.getFolderId())) {
            selectedFolderId = event.getFolderId();

            // Highlight the newly selected folder
            adapter.setSelectedFolderId(selectedFolderId);
            adapter.notifyDataSetChanged();

            // The Library source saves the ID with setLibraryFolderId; any other source saves the
            // same ID value with setGalleryFolderName.
            switch (imageSource) {
                case Library:
                        _userPreferences.setLibraryFolderId(selectedFolderId);
                    break;
                default:
                        _userPreferences.setGalleryFolderName(selectedFolderId);
                    break;
            }

            updateActionBarTitle();
        }
    }


    /**
     * Reads all of the arguments from the saved state. The saved state comes from the bundle passed to #onSaveInstanceState
     * or it can be original arguments
     * @param savedInstanceState The bundle to read from.
     */
    private void restoreState(Bundle savedInstanceState) {
        // The containsKey check keeps the Gallery default when no source was saved. The getString
        // call below likewise keeps the current ID when its key is absent.
        if (savedInstanceState.containsKey(IMAGE_SOURCE_KEY)) {
            imageSource = (ImagePickerImageSource) savedInstanceState.getSerializable(IMAGE_SOURCE_KEY);
        }

        selectedFolderId = savedInstanceState.getString(SELECTED_FOLDER_ID_KEY, selectedFolderId);
    }
}
