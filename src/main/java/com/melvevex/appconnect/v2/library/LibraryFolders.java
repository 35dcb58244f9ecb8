/*
 * Holds one page of library folders: Jackson binds the response's "results" array straight into
 * the private list, and BaseResponseWithMeta supplies the remaining response fields, whose
 * toString output follows this class's own text.
 */
package com.melvevex.appconnect.v2.library;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melvevex.appconnect.v2.common.BaseResponseWithMeta;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LibraryFolders extends BaseResponseWithMeta {

    @JsonProperty("results")
    private List<Folder> _folders;

    public List<Folder> getFolders() {
        return _folders;
    }

    public void setFolders(List<Folder> folders) {
        this._folders = folders;
    }

    @Override
    public String toString() {
        return "LibraryFolders{_folders=" + _folders +
                '}' + " " + super.toString();
    }
}
