package com.melvevex.imagepicker;

/**
 * Posted on the event bus by {@link FolderListFragment} when a folder is selected.
 */
class FolderSelectedEvent {
    /**
     * The folder ID may be null; subscribers compare it with equals against the stored ID.
     */
    private final String folderId;

    /**
     * Creates a new event.
     * @param folderId The ID of the folder that was just selected.
     */
    FolderSelectedEvent(String folderId) {
        this.folderId = folderId;
    }

    public String getFolderId() {
        return folderId;
    }
}
