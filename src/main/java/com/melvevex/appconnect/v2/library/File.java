/*
 * Models one file of the library, with its location, image dimensions, size, dates, origin, type,
 * processing status and thumbnail. Jackson binds each JSON key directly to a private field and
 * ignores the accessors. The three enum fields take their values from the FileSource, FileType and
 * FileStatus constants. The class is a plain data holder: it is not Parcelable, and it does no
 * conversion between the enums and their text.
 */
package com.melvevex.appconnect.v2.library;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Date;

/**
 * Inside this package the simple name File means this class rather than java.io.File, so code that
 * needs both must write one of them with its full name.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class File {

    @JsonProperty("id")
    private String _id;

    @JsonProperty("name")
    private String _name;

    @JsonProperty("description")
    private String _description;

    @JsonProperty("folder")
    private String _folder;

    @JsonProperty("folder_id")
    private String _folderId;

    @JsonProperty("url")
    private String _url;

    /**
     * Width, height and size are primitive ints, so a missing key leaves 0, which a caller cannot
     * tell from a reported 0.
     */
    @JsonProperty("width")
    private int _width;

    @JsonProperty("height")
    private int _height;

    /**
     * An int holds at most 2147483647, so the size value must fit that range for Jackson to bind
     * it.
     */
    @JsonProperty("size")
    private int _size;

    /**
     * The JSON key is is_image, while the field and its accessor drop the prefix; only the
     * annotation decides the wire name.
     */
    @JsonProperty("is_image")
    private boolean _image;

    @JsonProperty("created_date")
    private Date _createdDate;

    @JsonProperty("modified_date")
    private Date _modifiedDate;

    @JsonProperty("source")
    private FileSource _source;

    /**
     * Under Jackson's default enum handling, the text must equal a FileType constant name such as
     * PNG; the lenient mapping in FileType.fromString is not applied here.
     */
    @JsonProperty("file_type")
    private FileType _fileType;

    @JsonProperty("status")
    private FileStatus _status;

    @JsonProperty("thumbnail")
    private Thumbnail _thumbnail;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public String getFolder() {
        return _folder;
    }

    public void setFolder(String folder) {
        this._folder = folder;
    }

    public String getFolderId() {
        return _folderId;
    }

    public void setFolderId(String folderId) {
        this._folderId = folderId;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public int getWidth() {
        return _width;
    }

    public void setWidth(int width) {
        this._width = width;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        this._height = height;
    }

    public int getSize() {
        return _size;
    }

    public void setSize(int size) {
        this._size = size;
    }

    public boolean isImage() {
        return _image;
    }

    public void setImage(boolean image) {
        this._image = image;
    }

    public Date getCreatedDate() {
        return _createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this._createdDate = createdDate;
    }

    public Date getModifiedDate() {
        return _modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this._modifiedDate = modifiedDate;
    }

    public FileSource getSource() {
        return _source;
    }

    public void setSource(FileSource source) {
        this._source = source;
    }

    public FileType getFileType() {
        return _fileType;
    }

    public void setFileType(FileType fileType) {
        this._fileType = fileType;
    }

    public FileStatus getStatus() {
        return _status;
    }

    public void setStatus(FileStatus status) {
        this._status = status;
    }

    public Thumbnail getThumbnail() {
        return _thumbnail;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this._thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        // Prints every field for logging, including the thumbnail through its own toString.
        return "File{_id=" + _id +
                ", _name=" + _name +
                ", _description=" + _description +
                ", _folder=" + _folder +
                ", _folderId=" + _folderId +
                ", _url=" + _url +
                ", _width=" + _width +
                ", _height=" + _height +
                ", _size=" + _size +
                ", _image=" + _image +
                ", _createdDate=" + _createdDate +
                ", _modifiedDate=" + _modifiedDate +
                ", _source=" + _source +
                ", _fileType=" + _fileType +
                ", _status=" + _status +
                ", _thumbnail=" + _thumbnail +
                '}';
    }
}
