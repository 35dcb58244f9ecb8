/*
 * Constant strings named for screens, actions, taps and counts in the app's analytics, used as
 * compile-time constants. Several constants carry the same text, so whatever receives the string
 * cannot tell which constant produced it.
 */
package com.melvevex.quickview;

public final class AnalyticsConstants
{
    /**
     * Private constructor: only the static fields are used, never an instance.
     */
    private AnalyticsConstants() {}

	/**
	 * Overlay names for the editor; editTextOverlay is declared further down, among the
	 * block-editor names.
	 */
	public static final String editTitleOverlay = "Edit Title Overlay";
	public static final String editLinkOverlay = "Edit Link Overlay";
    public static final String editButtonOverlay = "Edit Button Overlay";
    public static final String editImageOverlay = "Edit Image Overlay";
    public static final String imageSourceSelected = "Image Source Selected";
    public static final String imageLoaded = "Image Loaded";
	/**
	 * "Schedule" is also the value of scheduleCampaign, scheduleTap and scheduleButton.
	 */
	public static final String scheduleAction = "Schedule";
    /**
     * unscheduleCampaign and unscheduleButton hold the same "Unschedule".
     */
    public static final String unscheduleAction = "Unschedule";
	public static final String scheduleCampaign = "Schedule";
    public static final String unscheduleCampaign = "Unschedule";
	public static final String saveDraft = "Save Draft";
	public static final String verifyEmail = "Verify Email";
    public static final String physicalAddress = "Physical Address";
	public static final String verify = "Verify";
	public static final String save = "Save";
	public static final String cancel = "Cancel";
	/**
	 * The three color-picker modes each have their own value; colorPicked shares "Color Picked"
	 * with colorPickedEvent.
	 */
	public static final String colorPickerWheel = "Color Picker Wheel";
	public static final String colorPickerGrid = "Color Picker Grid";
	public static final String colorPickerPhoto = "Color Picker Photo";
	public static final String colorPicked = "Color Picked";
	public static final String changeColorPickerImage = "Change Color Picker Image";
	/**
	 * resendButton holds the same "Resend".
	 */
	public static final String resendAction = "Resend";
	public static final String scheduleTap = "Schedule";
	/**
	 * sendTestTap and sendTestButton repeat "Send Test".
	 */
	public static final String sendTestAction = "Send Test";
	public static final String sendTestTap = "Send Test";
    /**
     * Detail-screen names for the draft, scheduled and sent campaign states, matching the three
     * Dashboard names further down.
     */
    public static final String draftCampaignDetails = "Draft Campaign Details";
    public static final String firstAppLaunch = "First App Launch";
    public static final String scheduledCampaignDetails = "Scheduled Campaign Details";
    public static final String sentCampaignDetails = "Sent Campaign Details";
    public static final String sendTestButton = "Send Test";
    public static final String scheduleButton = "Schedule";
    public static final String unscheduleButton = "Unschedule";
    public static final String resendButton = "Resend";
    public static final String share = "Share";
    public static final String edit = "Edit";
    public static final String delete = "Delete";
    public static final String copy = "Copy";

    /**
     * Opens, clicks, forwards and unsubscribes each have Email, Name and Activity variants in the
     * form "<Group> - <Variant>".
     */
    public static final String opensEmail = "Opens - Email";
    public static final String opensName = "Opens - Name";
    public static final String opensActivity = "Opens - Activity";

    public static final String clicksEmail = "Clicks - Email";
    public static final String clicksName = "Clicks - Name";
    public static final String clicksActivity = "Clicks - Activity";
    /**
     * clicksOverview has no dash, unlike the other clicks values.
     */
    public static final String clicksOverview = "Clicks Overview";

    public static final String contact = "Contact";

    public static final String forwardsEmail = "Forwards - Email";
    public static final String forwardsName = "Forwards - Name";
    public static final String forwardsActivity = "Forwards - Activity";

    public static final String unsubscribesEmail = "Unsubscribes - Email";
    public static final String unsubscribesName = "Unsubscribes - Name";
    public static final String unsubscribesActivity = "Unsubscribes - Activity";

    /**
     * bouncesActivity, the third bounces variant, is declared further down, among the block-editor
     * names.
     */
    public static final String bouncesEmail = "Bounces - Email";
    public static final String bouncesName = "Bounces - Name";

    /**
     * tour, skip and done hold plain single words.
     */
    public static final String tour = "Tour";
    public static final String skip = "Skip";
    public static final String done = "Done";

    /**
     * login and loginScreen have the same value.
     */
    public static final String login = "Login";
    public static final String loginScreen = "Login";
    public static final String landingPage = "Landing Page";
    public static final String dashboardSent = "Dashboard - Sent";
    public static final String dashboardScheduled = "Dashboard - Scheduled";
    public static final String dashboardDrafts = "Dashboard - Drafts";
    public static final String createNewDraft = "Create New Draft";
    public static final String settings = "Settings";
    public static final String signOut = "Sign Out";
    public static final String deleteAccount = "Delete Account";
    public static final String addAccount = "Add Account";
    public static final String switchAccount = "Switch Account";
    public static final String help = "Help";
    public static final String send = "Send";
    public static final String call = "Call";
    public static final String blockEditor = "Block Editor";
    public static final String addBlock = "Add Block";
    public static final String completeBlockEditor = "Complete Block Editor";
    public static final String duplicateBlock = "Duplicate Block";
    public static final String deleteBlock = "Delete Block";
    public static final String editBlock = "Edit Block";
    public static final String editTextOverlay = "Edit Text Overlay";
    public static final String bouncesActivity = "Bounces - Activity";
    public static final String libraryGallery = "Library Gallery";
    public static final String deviceGallery = "Device Gallery";
    public static final String imageSelected = "Image Selected";

    /**
     * Names for per-type block counts and a list count.
     */
    public static final String textBlockCount = "Text Block Count";
    public static final String imageBlockCount = "Image Block Count";
    public static final String linkBlockCount = "Link Block Count";
    public static final String buttonBlockCount = "Button Block Count";
    public static final String titleBlockCount = "Title Block Count";
    public static final String listCount = "List Count";

    /**
     * Values in this group carry S: or U: prefixes, and the value of getNewCtctOverlay also starts
     * with a space, so an exact match must include it.
     */
    public static final String getNewCtctOverlay = " S:QV Get new CTCT Overlay";
    public static final String getNewAppTapped = "U:Get New App tapped";
    public static final String xOutButtonTapped = "U:X-out button tapped";
    public static final String switchToCtctOverlay = "S:QV Switch to CTCT Overlay";
    public static final String switchToCtctAppTapped = "U:Switch to CTCT App tapped";

    /**
     * Plain names with no prefix; type and source are single words.
     */
    public static final String agentId = "Agent ID";
    public static final String permissionReminder = "Permission Reminder";
    public static final String forwardFriend = "Forward Friend";
    public static final String source = "Source";
    public static final String type = "Type";
    public static final String sendTestRecipientCount = "Send Test Recipient Count";
    /**
     * Same value as colorPicked.
     */
    public static final String colorPickedEvent = "Color Picked";
    public static final String displayMode = "Display Mode";
    public static final String sortOrder = "Sort Order";
    /**
     * addContact and editContact are two-word names; contact above holds the bare word.
     */
    public static final String addContact = "Add Contact";
    public static final String editContact = "Edit Contact";
  
}
