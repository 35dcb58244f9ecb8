/*
 * Base for one renderable section of a campaign page, holding the text colour, background colour
 * and text that subclasses fill into their HTML templates. Subclasses copy a template into a
 * StringBuilder and call replaceAll for each token. Text passes through sanitizeText and links
 * through encodeHref first. toPlainText defaults to the escaped text.
 */
package com.melvevex.campaignhtml;

public abstract class CampaignHtmlBlock
{
    protected static final String BGCOLOR_TOKEN = "{{BGCOLOR}}";
    protected static final String TEXTCOLOR_TOKEN = "{{TEXTCOLOR}}";
    protected static final String HREF_TOKEN = "{{HREF}}";
    protected static final String TEXT_TOKEN = "{{TEXT}}";

    /**
     * Runs normalizeText, then toHtmlText, then cleanUpText on the result. Null stays null, which
     * replaceAll then renders as empty.
     */
    protected static String sanitizeText(String text) {
        return text == null ? null : CampaignHtmlFactory.cleanUpText(CampaignHtmlFactory.toHtmlText(CampaignHtmlFactory.normalizeText(text)));
    }

    /**
     * Same chain as sanitizeText without the toHtmlText step, for plain-text output.
     */
    protected static String escapeText(String text) {
        return text == null ? null : CampaignHtmlFactory.cleanUpText(CampaignHtmlFactory.normalizeText(text));
    }

    /**
     * Passes href to normalizeHref with no null check here.
     */
    protected static String encodeHref(String href) {
        return CampaignHtmlFactory.normalizeHref(href);
    }

    /**
     * Restarts the search from the start after each replacement, so a replacement value containing
     * oldToken would loop forever. A null value is inserted as an empty string.
     */
    protected static void replaceAll(StringBuilder sb, String oldToken, String newToken) {
        int index = sb.indexOf(oldToken);
        while(index != -1){
            sb.replace(index, index + oldToken.length(), newToken == null ? "" : newToken);
            index = sb.indexOf(oldToken);
        }
    }

	protected String textColor;
	protected String bgColor;
	protected String text = null;

	public CampaignHtmlBlock(String textColor, String bgColor, String text) {
	    this.textColor = textColor;
        this.bgColor = bgColor;
        this.text = text;
    }

	public abstract String toHtml();

	public final String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public final String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public final String getText() {
        return text;
    }

	public void setText(String text) {
        this.text = text;
    }

    public String toPlainText()
	{
		// Null text gives an empty string instead of null.
		return text == null ? "" : escapeText(getText());
	}

	@Override
	public String toString()
	{
		// Same output as toHtml, so printing a block shows its markup.
		return toHtml();
	}
}
