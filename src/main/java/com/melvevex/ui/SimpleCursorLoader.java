package com.melvevex.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.melvevex.util.AndroidBus;
import com.melvevex.util.Ln;

/**
 * Cursor loader that registers itself on the bus while in use and owns the lifetime of the cursors
 * it delivers. Subclasses supply loadInBackground.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {
    protected final AndroidBus _bus;
    protected Cursor _cursor;
    protected boolean _registered;

    public SimpleCursorLoader(final Context context, AndroidBus bus) {
        super(context);
        _bus = bus;
    }

    /**
     * Cancelled results are closed here, since nobody will consume them.
     */
    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.content.Loader#deliverResult(java.lang.Object)
     */
    @Override
    public void deliverResult(final Cursor cursor) {
        // After a reset nobody will consume the result, so both the held cursor and the new one
        // are closed to avoid leaking them.
        if (isReset()) {
            // A query came in while the loader is reset. We don't need the
            // result.
            Ln.d("Loader reset, closing existing cursor - loader id: " + getId());
            if (_cursor != null) {
                _cursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            final Cursor oldCursor = _cursor;
            // The new cursor is stored even when the loader is stopped, so onStartLoading can
            // deliver it later.
            _cursor = cursor;

            if (isStarted()) {
                // If the Loader is in a started state, have the superclass
                // deliver the
                // results to the client.
                super.deliverResult(cursor);
            }

            // Invalidate the old cursor. Note that you can't call close
            // immediately,
            // you have to wait for the next Loader to take over. Thus we just
            // make sure
            // that we're not closing the one we just delivered.
            if ((oldCursor != null) && (oldCursor != _cursor) && !oldCursor.isClosed()) {
                Ln.d("Closing old cursor - loader id: " + getId());
                oldCursor.close();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.content.Loader#onStartLoading()
     */
    @Override
    protected void onStartLoading() {
        // The flag guards against registering twice, because onStartLoading runs on every start.
        if (!_registered) {
            _registered = true;
            _bus.register(this);
            Ln.d("Bus: " + _bus + " registered for loader: " + this);
        }

        if (_cursor != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(_cursor);
        }

        // Reloads when a content change was flagged while stopped, or when nothing has been loaded
        // yet.
        if (takeContentChanged() || (_cursor == null)) {
            forceLoad();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.content.Loader#onStopLoading()
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.content.AsyncTaskLoader#onReset()
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        cancelLoad();

        if (_registered) {
            _registered = false;
            _bus.unregister(this);
            Ln.d("Bus: " + _bus + " UNregistered for loader: " + this);
        }

        if (_cursor != null && !_cursor.isClosed()) {
            Ln.d("Loader reset, closing cursor - loader id: " + getId());
            _cursor.close();
        }
        // Cleared so the next start forces a fresh load instead of redelivering a closed cursor.
        _cursor = null;
    }

}
