/*
 * Models an e-mail campaign as the web service exchanges it in JSON: identity and sender fields,
 * HTML and text bodies, footer options, target lists, status, several dates, click details and a
 * tracking summary. Jackson binds the private fields directly by their snake_case keys. When a
 * campaign is written out, the class-level filter id decides which of those fields the request
 * carries. The class also implements Serializable, as do its footer, click-detail and
 * tracking-summary types. A few extra accessors give second names to the same fields:
 * getSentToContactLists, setHtml and setPlainText.
 */
package com.melvevex.appconnect.v2.campaigns;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.Date;

/**
 * An e-mail campaign. Requests whitelist its properties through the "RequestFilter" filter id.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonFilter("RequestFilter")
public class Campaign implements Serializable {

    /**
     * Java serialization compares this value when reading; if the writing and reading classes
     * differ, reading fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Because field detection is ANY and getter and setter detection is NONE, Jackson uses these
     * fields and their keys. Renaming a Java field leaves its key unchanged, while changing a key
     * affects both reading and writing. The property filter applies only when serializing, so
     * incoming JSON is read in full.
     */
    @JsonProperty("id")
    private String _id;

    @JsonProperty("name")
    private String _name;

    @JsonProperty("subject")
    private String _subject;

    @JsonProperty("from_name")
    private String _fromName;

    @JsonProperty("from_email")
    private String _fromEmail;

    /**
     * The Java name drops "to", but the JSON key stays "reply_to_email".
     */
    @JsonProperty("reply_to_email")
    private String _replyEmail;

    /**
     * HTML body; setHtml writes this same field, so whichever of the two setters runs last wins.
     */
    @JsonProperty("email_content")
    private String _emailContent;

    /**
     * Plain-text body; setPlainText writes this same field.
     */
    @JsonProperty("text_content")
    private String _textContent;

    /**
     * A free string here, while TestSend holds its format as an EmailFormat value.
     */
    @JsonProperty("email_content_format")
    private String _emailContentFormat;

    /**
     * A primitive boolean, so a missing key reads as false.
     */
    @JsonProperty("is_permission_reminder_enabled")
    private boolean _permissionReminder;

    @JsonProperty("permission_reminder_text")
    private String _permissionReminderText;

    @JsonProperty("message_footer")
    private MessageFooter _messageFooter;

    /**
     * Both getSentToLists and getSentToContactLists return this same array reference.
     */
    @JsonProperty("sent_to_contact_lists")
    private SentToContactList[] _sentToLists;

    @JsonProperty("status")
    private CampaignStatus _status;

    /**
     * The JSON form of these Date fields depends on how the ObjectMapper in use is configured;
     * each stays null when its key is absent.
     */
    @JsonProperty("modified_date")
    private Date _modifiedDate;

    @JsonProperty("created_date")
    private Date _createdDate;

    @JsonProperty("last_run_date")
    private Date _lastRunDate;

    @JsonProperty("next_run_date")
    private Date _nextRunDate;

    @JsonProperty("sent_date")
    private Date _sentDate;

    @JsonProperty("template_type")
    private String _templateType;

    @JsonProperty("permalink_url")
    private String _permalinkUrl;

    /**
     * Per-link click counts, each holding a link id, a URL and a click count.
     */
    @JsonProperty("click_through_details")
    private ClickThroughDetail[] _clickThroughDetails;

    /**
     * The campaign's counters; its getOptOuts returns the same number as getUnsubscribes.
     */
    @JsonProperty("tracking_summary")
    private com.melvevex.appconnect.v2.campaigns.tracking.TrackingSummary _trackingSummary;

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

    public String getSubject() {
        return _subject;
    }

    public void setSubject(String subject) {
        this._subject = subject;
    }

    public String getFromName() {
        return _fromName;
    }

    public void setFromName(String fromName) {
        this._fromName = fromName;
    }

    public String getFromEmail() {
        return _fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this._fromEmail = fromEmail;
    }

    public String getReplyEmail() {
        return _replyEmail;
    }

    public void setReplyEmail(String replyEmail) {
        this._replyEmail = replyEmail;
    }

    public String getEmailContent() {
        return _emailContent;
    }

    public void setEmailContent(String emailContent) {
        this._emailContent = emailContent;
    }

    public String getTextContent() {
        return _textContent;
    }

    public void setTextContent(String textContent) {
        this._textContent = textContent;
    }

    public String getEmailContentFormat() {
        return _emailContentFormat;
    }

    public void setEmailContentFormat(String emailContentFormat) {
        this._emailContentFormat = emailContentFormat;
    }

    public boolean isPermissionReminder() {
        return _permissionReminder;
    }

    public void setPermissionReminder(boolean permissionReminder) {
        this._permissionReminder = permissionReminder;
    }

    public String getPermissionReminderText() {
        return _permissionReminderText;
    }

    public void setPermissionReminderText(String permissionReminderText) {
        this._permissionReminderText = permissionReminderText;
    }

    public MessageFooter getMessageFooter() {
        return _messageFooter;
    }

    public void setMessageFooter(MessageFooter messageFooter) {
        this._messageFooter = messageFooter;
    }

    public SentToContactList[] getSentToLists() {
        return _sentToLists;
    }

    public void setSentToLists(SentToContactList[] sentToLists) {
        this._sentToLists = sentToLists;
    }

    public CampaignStatus getStatus() {
        return _status;
    }

    public void setStatus(CampaignStatus status) {
        this._status = status;
    }

    public Date getModifiedDate() {
        return _modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this._modifiedDate = modifiedDate;
    }

    public Date getCreatedDate() {
        return _createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this._createdDate = createdDate;
    }

    public Date getLastRunDate() {
        return _lastRunDate;
    }

    public void setLastRunDate(Date lastRunDate) {
        this._lastRunDate = lastRunDate;
    }

    public Date getNextRunDate() {
        return _nextRunDate;
    }

    public void setNextRunDate(Date nextRunDate) {
        this._nextRunDate = nextRunDate;
    }

    public Date getSentDate() {
        return _sentDate;
    }

    public void setSentDate(Date sentDate) {
        this._sentDate = sentDate;
    }

    public String getTemplateType() {
        return _templateType;
    }

    public void setTemplateType(String templateType) {
        this._templateType = templateType;
    }

    public String getPermalinkUrl() {
        return _permalinkUrl;
    }

    public void setPermalinkUrl(String permalinkUrl) {
        this._permalinkUrl = permalinkUrl;
    }

    public ClickThroughDetail[] getClickThroughDetails() {
        return _clickThroughDetails;
    }

    public void setClickThroughDetails(ClickThroughDetail[] clickThroughDetails) {
        this._clickThroughDetails = clickThroughDetails;
    }

    public com.melvevex.appconnect.v2.campaigns.tracking.TrackingSummary getTrackingSummary() {
        return _trackingSummary;
    }

    public void setTrackingSummary(com.melvevex.appconnect.v2.campaigns.tracking.TrackingSummary trackingSummary) {
        this._trackingSummary = trackingSummary;
    }

    /**
     * The lists the campaign goes to; the same as {@link #getSentToLists()}.
     */
    public SentToContactList[] getSentToContactLists() {
        // Getter detection is NONE, so neither this alias nor getSentToLists adds a property when
        // Jackson writes a campaign.
        return _sentToLists;
    }

    /**
     * Sets the HTML content, the same as {@link #setEmailContent(String)}.
     */
    public void setHtml(String html) {
        // Writes the field bound to "email_content", so a later setEmailContent call replaces it.
        this._emailContent = html;
    }

    /**
     * Sets the text content, the same as {@link #setTextContent(String)}.
     */
    public void setPlainText(String text) {
        // Writes the field bound to "text_content", so a later setTextContent call replaces it.
        this._textContent = text;
    }

    @Override
    public String toString() {
        // The array fields go through Arrays.toString so their elements are printed, rather than
        // the array's type and hash.
        return "Campaign{_id=" + _id +
                ", _name=" + _name +
                ", _subject=" + _subject +
                ", _fromName=" + _fromName +
                ", _fromEmail=" + _fromEmail +
                ", _replyEmail=" + _replyEmail +
                ", _emailContent=" + _emailContent +
                ", _textContent=" + _textContent +
                ", _emailContentFormat=" + _emailContentFormat +
                ", _permissionReminder=" + _permissionReminder +
                ", _permissionReminderText=" + _permissionReminderText +
                ", _messageFooter=" + _messageFooter +
                ", _sentToLists=" + java.util.Arrays.toString(_sentToLists) +
                ", _status=" + _status +
                ", _modifiedDate=" + _modifiedDate +
                ", _createdDate=" + _createdDate +
                ", _lastRunDate=" + _lastRunDate +
                ", _nextRunDate=" + _nextRunDate +
                ", _sentDate=" + _sentDate +
                ", _templateType=" + _templateType +
                ", _permalinkUrl=" + _permalinkUrl +
                ", _clickThroughDetails=" + java.util.Arrays.toString(_clickThroughDetails) +
                ", _trackingSummary=" + _trackingSummary +
                '}';
    }
}
