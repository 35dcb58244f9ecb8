/*
 * Holds the outcome of one file upload as Jackson parses it: the file id, a status of type
 * FileStatus, and a reason and description text, all bound directly to the private fields.
 */
package com.melvevex.appconnect.v2.library;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class UploadFileStatus {

    @JsonProperty("file_id")
    private String _fileId;

    @JsonProperty("status")
    private FileStatus _status;

    /**
     * Reason and description are free text and stay null when the JSON lacks them.
     */
    @JsonProperty("reason")
    private String _reason;

    @JsonProperty("description")
    private String _description;

    public String getFileId() {
        return _fileId;
    }

    public void setFileId(String fileId) {
        this._fileId = fileId;
    }

    public FileStatus getStatus() {
        return _status;
    }

    public void setStatus(FileStatus status) {
        this._status = status;
    }

    public String getReason() {
        return _reason;
    }

    public void setReason(String reason) {
        this._reason = reason;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    @Override
    public String toString() {
        return "UploadFileStatus{_fileId=" + _fileId +
                ", _status=" + _status +
                ", _reason=" + _reason +
                ", _description=" + _description +
                '}';
    }
}
