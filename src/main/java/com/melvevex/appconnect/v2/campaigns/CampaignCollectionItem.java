package com.melvevex.appconnect.v2.campaigns;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Fields are bound directly, so the accessors below have no effect on the JSON.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class CampaignCollectionItem {
    @JsonProperty("id")
    private String _id;

    /**
     * How the date text is parsed depends on the ObjectMapper's date settings, not on this class.
     */
    @JsonProperty("modified_date")
    private Date _modifiedDate;

    @JsonProperty("name")
    private String _name;

    /**
     * This is kept as a plain string rather than CampaignStatus, so unknown status values still
     * deserialize.
     */
    @JsonProperty("status")
    private String _status;

    /**
     * The unique id for this campaign.
     *
     * @return id.
     */
    public String getId() {
        return _id;
    }

    /**
     * Id for this campaign.
     *
     * @param id The id for this campaign.
     */
    public void setId(String id) {
        this._id = id;
    }

    /**
     * The date the campaign was modified.
     *
     * @return modifiedDate.
     */
    public Date getModifiedDate() {
        return _modifiedDate;
    }

    /**
     * ModifiedDate for this campaign.
     *
     * @param modifiedDate The modifiedDate for this campaign.
     */
    public void setModifiedDate(Date modifiedDate) {
        // The Date is stored as given, so later changes to the caller's Date object show up here.
        this._modifiedDate = modifiedDate;
    }

    /**
     * The name of this email campaign.
     *
     * @return name.
     */
    public String getName() {
        return _name;
    }

    /**
     * The name of this email campaign.
     *
     * @param name The name of this email campaign.
     */
    public void setName(String name) {
        this._name = name;
    }

    /**
     * The current status of this campaign
     *
     * @return status.
     */
    public String getStatus() {
        return _status;
    }

    /**
     * The current status of this campaign
     *
     * @param status The status of this campaign.
     */
    public void setStatus(String status) {
        this._status = status;
    }

    /**
     * The label says CampaignMetaData even though the class is CampaignCollectionItem, so search
     * logs by that name.
     */
    @Override
    public String toString() {
        return "CampaignMetaData{" +
                "_id='" + _id + '\'' +
                ", _modifiedDate='" + _modifiedDate + '\'' +
                ", _status='" + _status + '\'' +
                ", _name='" + _name + '\'' +
                '}';
    }
}
