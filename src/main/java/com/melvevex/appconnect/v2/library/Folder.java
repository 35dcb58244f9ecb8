/*
 * Holds one library folder as Jackson maps it from JSON: its id, name, parent id, item count,
 * level and nested child folders. Jackson reads and writes the private fields directly under their
 * JsonProperty names, so the getters and setters are plain Java access and play no part in the
 * mapping.
 */
package com.melvevex.appconnect.v2.library;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * With field visibility ANY and getter and setter visibility NONE, Jackson binds only the fields,
 * so renaming an accessor leaves the JSON alone while changing a JsonProperty value changes it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Folder {

    @JsonProperty("id")
    private String _id;

    @JsonProperty("name")
    private String _name;

    @JsonProperty("parent_id")
    private String _parentId;

    @JsonProperty("item_count")
    private int _itemCount;

    @JsonProperty("level")
    private int _level;

    /**
     * Nested folders of this same type, so a parsed tree can be any depth; the field stays null
     * when the JSON has no children key.
     */
    @JsonProperty("children")
    private List<Folder> _children;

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

    public String getParentId() {
        return _parentId;
    }

    public void setParentId(String parentId) {
        this._parentId = parentId;
    }

    public int getItemCount() {
        return _itemCount;
    }

    public void setItemCount(int itemCount) {
        this._itemCount = itemCount;
    }

    public int getLevel() {
        return _level;
    }

    public void setLevel(int level) {
        this._level = level;
    }

    public List<Folder> getChildren() {
        return _children;
    }

    public void setChildren(List<Folder> children) {
        this._children = children;
    }

    @Override
    public String toString() {
        // Prints the children list as well, which in turn prints every nested folder.
        return "Folder{_id=" + _id +
                ", _name=" + _name +
                ", _parentId=" + _parentId +
                ", _itemCount=" + _itemCount +
                ", _level=" + _level +
                ", _children=" + _children +
                '}';
    }
}
