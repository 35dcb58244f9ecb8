package com.melvevex.quickview.campaign;

/**
 * Asks for an e-mail address to be verified as a sender; the tag names the field it was asked
 * from.
 */
public class VerifyEmailEvent {

    private final String emailAddress;
    private final String tag;

    /**
     * Both values are kept exactly as given; neither is checked for null or form.
     */
    public VerifyEmailEvent(String emailAddress, String tag) {
        this.emailAddress = emailAddress;
        this.tag = tag;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getTag() {
        return tag;
    }
}
