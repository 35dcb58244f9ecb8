/*
 * Shows the picker's files as a list and ends the activity with the tapped file's URI as its
 * result. The adapter, analytics tracker, retained data fragment and sort order come from
 * AbstractFolderContentFragment; this class switches the adapter to list rows, wires the tap, and
 * stores or reuses the loaded cursor in the retained fragment.
 */
package com.melvevex.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvevex.quickview.R;
import com.melvevex.util.analytics.KeyValuePairs;

/**
 * The files of the chosen folder as a list; a tap returns the file's URI to the caller.
 */
public class ImagePickerListFragment extends AbstractFolderContentFragment {
    public static final String TAG = "LibraryListFragment";

    protected ListView listView;

    /**
     * Built through Fragment.instantiate with an arguments bundle, so the system can recreate the
     * fragment with the same image source and multiselect flag under the base class's keys.
     */
    public static ImagePickerListFragment newInstance(FragmentActivity activity, ImagePickerImageSource imageSource,
                                                      boolean canMultiselect) {
        Bundle args = new Bundle();
        args.putSerializable(IMAGE_SOURCE_KEY, imageSource);
        args.putBoolean(CAN_MULTISELECT_KEY, canMultiselect);
        return (ImagePickerListFragment) Fragment.instantiate(activity, ImagePickerListFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_library_file_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        // Must be set before the adapter is attached, so the first rows inflate the list layout
        // rather than the default grid.
        adapter.setDisplayType(ImagePickerDisplayType.List);
        listView.setAdapter(adapter);
        // The empty view shows in place of the list while the adapter has no rows, including
        // before any cursor has loaded.
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Intent result = new Intent();
                // The result's data is the adapter's URI for the tapped row, parsed from its
                // string form.
                result.setData(Uri.parse(adapter.getItemUri(position)));
                // Records the selection with the list display mode and the current sort order as
                // string values.
                _analytics.trackEvent("Image Selected", new KeyValuePairs("Display Mode",
                        String.valueOf(ImagePickerDisplayType.List), "Sort Order", String.valueOf(getSortOrder())));
                FragmentActivity activity = getActivity();
                // The result is set before finish so the caller receives it in onActivityResult.
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        });
    }

    @Override
    protected void onCursorLoaded(Cursor cursor) {
        // Hands the cursor to the retained fragment, so it survives a configuration change and is
        // closed when that fragment is destroyed.
        retainDataFragment.setCursor(cursor);
    }

    @Override
    protected Cursor queryCursor() {
        // Returns the retained cursor, which is null until one has been stored.
        return retainDataFragment.getCursor();
    }
}
