/*
 * Holds one page of library files: Jackson binds the response's "results" array straight into the
 * private list, and BaseResponseWithMeta supplies the remaining response fields, whose toString
 * output follows this class's own.
 */
package com.melvevex.appconnect.v2.library;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melvevex.appconnect.v2.common.BaseResponseWithMeta;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LibraryFiles extends BaseResponseWithMeta {

    @JsonProperty("results")
    private List<File> _files;

    public List<File> getFiles() {
        return _files;
    }

    public void setFiles(List<File> files) {
        this._files = files;
    }

    @Override
    public String toString() {
        return "LibraryFiles{_files=" + _files +
                '}' + " " + super.toString();
    }
}
