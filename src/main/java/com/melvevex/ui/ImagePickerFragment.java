/*
 * Shows the device's external images in a grid, newest first, and returns the selected content
 * Uris to the hosting activity. A CursorLoader queries MediaStore and feeds the adapter. The first
 * tap on a cell starts a contextual action mode and switches the grid to multiple choice. Later
 * taps toggle cells and keep a map from image id to Uri in step with the checks. Submitting copies
 * the map's Uris into the result Intent and finishes the activity. Ending the mode clears the
 * checks and returns the grid to no-choice.
 */
package com.melvevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melvevex.R;
import com.melvevex.util.Ln;
import com.melvevex.widget.GridViewCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ImagePickerFragment extends Fragment {
    /**
     * Extra key under which the result Intent carries the ArrayList of selected Uris.
     */
    public static final String IMAGE_PICKER_KEY = "com.melvevex.ui.ImagePickerFragment.image_picker_key";
    /**
     * Static, so it is loaded from resources once on the first onCreateView and shared by every
     * instance. It is formatted with the selected count.
     */
    private static String _sFilesSelectedFormat;

    protected GridViewCompat _gridView;

    /**
     * With an existing loader for this id, initLoader reuses it instead of creating a new one.
     */
    private int _loaderId = 10000;

    private ImagePickerAdapter _imagePickerAdapter;

    /**
     * Keyed by MediaStore id, so tapping the same image again removes exactly its entry. Values
     * come out in HashMap order, not in tap order.
     */
    private Map<Integer, Uri> _mapOfIdToFileUri = new HashMap<>();
    private ActionMode _actionMode;
    private Loader<Cursor> _loader;

    private LoaderManager.LoaderCallbacks<Cursor> _loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            final String[] projection = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID
            };
            // DATE_TAKEN descending puts the newest images first.
            final String sort = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
            // The projection holds the two columns whose indexes the adapter caches in
            // changeCursor.
            return new CursorLoader(ImagePickerFragment.this.getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, sort);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // CursorAdapter.changeCursor closes the cursor it replaces.
            _imagePickerAdapter.changeCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // Passing null makes the adapter drop the cursor the loader is about to release.
            _imagePickerAdapter.changeCursor(null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps fields such as the selection map across configuration
        // changes.
        setRetainInstance(true);
        if (_sFilesSelectedFormat == null) {
            _sFilesSelectedFormat = getActivity().getResources().getString(R.string.image_picker_files_selected);
        }
        return inflater.inflate(R.layout.frag_image_picker, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _imagePickerAdapter = new ImagePickerAdapter(getActivity());

        _gridView = (GridViewCompat) view.findViewById(R.id.gridview);
        _gridView.setAdapter(_imagePickerAdapter);

        // Must run after _gridView is assigned, because it installs the grid's click handling.
        createContextualActionMode();

        // Uses the activity's loader manager. If a loader with this id already exists, its cached
        // result is delivered to these callbacks.
        _loader = getActivity().getSupportLoaderManager().initLoader(_loaderId, null, _loaderCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("onResume");
        // Calls startLoading on every resume, so a stopped loader starts again.
        _loader.startLoading();
    }

    private void createContextualActionMode() {
        _gridView.clearChoices();
        // In CHOICE_MODE_NONE taps do not check cells, so a first tap reaches the else branch
        // below with nothing checked.
        _gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
        _gridView.setLongClickable(true);
        _gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                if (_actionMode != null) {
                    // Reads the tapped cell's check state, defaulting to true when the position
                    // has no entry, and applies it explicitly.
                    boolean checked = _gridView.getCheckedItemPositions().get(position, true);
                    _gridView.setItemChecked(position, checked);
                    _actionMode.setTitle(String.format(_sFilesSelectedFormat, 1));
                    ImagePickerAdapter.Holder holder = (ImagePickerAdapter.Holder) view.getTag();
                    // Example: with two images selected, tapping one of them again unchecks it and
                    // removes it, so the title shows a count of 1.
                    if (checked) {
                        _mapOfIdToFileUri.put(holder.getId(), holder.getFileUri());
                    } else {
                        _mapOfIdToFileUri.remove(holder.getId());
                    }
                    _actionMode.setTitle(String.format(_sFilesSelectedFormat, _mapOfIdToFileUri.size()));
                    // Clearing the last check ends the mode, and onDestroyActionMode then resets
                    // the grid.
                    if (_gridView.getCheckedItemCount() == 0) {
                        _actionMode.finish();
                    }
                } else {
                    // The grid must be in multiple-choice mode before setItemChecked, since checks
                    // are ignored in CHOICE_MODE_NONE.
                    _gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
                    _actionMode = getActivity().startActionMode(_actionModeCallback);
                    _actionMode.setTitle(String.format(_sFilesSelectedFormat, 1));
                    _gridView.setItemChecked(position, true);
                    // Clearing drops any ids left over from an earlier action mode.
                    _mapOfIdToFileUri.clear();
                    ImagePickerAdapter.Holder holder = (ImagePickerAdapter.Holder) view.getTag();
                    _mapOfIdToFileUri.put(holder.getId(), holder.getFileUri());
                }
            }
        });
    }

    private ActionMode.Callback _actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.cab_image_picker, menu);
            _gridView.setSelected(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
            boolean processed;
            if (menuItem.getItemId() == R.id.action_submit) {
                // onDestroyActionMode clears only the grid's checks, so the map still holds the
                // selection after finish().
                Collection<Uri> values = _mapOfIdToFileUri.values();
                actionMode.finish();
                // With nothing selected, the mode closes but the activity stays open with no
                // result set.
                if (values.size() > 0) {
                    // Copied into an ArrayList because putParcelableArrayListExtra takes that
                    // type.
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.addAll(values);
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(IMAGE_PICKER_KEY, uris);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                processed = true;
            } else {
                processed = false;
            }
            return processed;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Nulling the field makes the next tap start a fresh action mode.
            _actionMode = null;
            _gridView.clearChoices();
            _gridView.requestLayout();
            // Resetting the choice mode is posted, so it runs after the current message finishes
            // instead of immediately.
            _gridView.post(new Runnable() {
                @Override
                public void run() {
                    _gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
                }
            });
        }
    };

}
