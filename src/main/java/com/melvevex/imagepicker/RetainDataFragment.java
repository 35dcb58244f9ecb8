/*
 * Holds a file cursor and a folder list that other picker fragments set and read.
 * setRetainInstance keeps the same instance across activity recreation, so the cursor stays open
 * through a rotation; onDestroy, which then runs only when the fragment is really removed, closes
 * it.
 */
package com.melvevex.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melvevex.appconnect.v2.library.Folder;

import java.util.ArrayList;

/**
 * Keeps the picker's loaded folders and file cursor across configuration changes; it has no view.
 */
public class RetainDataFragment extends Fragment {

    private Cursor cursor;
    private ArrayList<Folder> folders;

    /**
     * Created with no arguments; retention applies once the fragment has been added to a
     * FragmentManager.
     */
    public static RetainDataFragment newInstance(Context context) {
        return (RetainDataFragment) Fragment.instantiate(context, RetainDataFragment.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips a cursor that is missing or already closed.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Replacing the cursor does not close the previous one; only the last cursor set is closed in
     * onDestroy.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public ArrayList<Folder> getFolders() {
        return folders;
    }

    public void setFolders(ArrayList<Folder> folders) {
        this.folders = folders;
    }
}
