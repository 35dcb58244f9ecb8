/*
 * Renders a call-to-action button: a padded, rounded cell in the button colour holding a link
 * built from href and text. toHtml fills a copy of BUTTON_TEMPLATE through the inherited
 * replaceAll. toPlainText writes the text followed by the link in brackets.
 */
package com.melvevex.campaignhtml;

public final class CampaignHtmlButtonBlock extends CampaignHtmlBlock
{
    /**
     * Marker names matching the comments that open and close BUTTON_TEMPLATE's output.
     */
    public static final String BUTTON_BLOCK_TYPE = "kepler.button";
    public static final String BUTTON_BLOCK_END_TYPE = "/kepler.button";
	/**
	 * Token used only by this block type; it is filled with buttonColor.
	 */
	private static final String BUTTON_COLOR_TOKEN = "{{BUTTONCOLOR}}";

    private static final String BUTTON_TEMPLATE =
        "                    <!--kepler.button-->\n" +
        "                    <table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n" +
        "                      <tr>\n" +
        "                        <td align=\"center\" valign=\"top\" bgcolor=\"{{BGCOLOR}}\" style=\"padding: 15px;\">\n" +
        "                          <table style=\"width:auto !important;\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">\n" +
        "                            <tr>\n" +
        "                              <td style=\"font-size: 13pt; font-family: Helvetica,Arial,sans-serif; padding: 15px; border-radius: 10px; -khtml-border-radius: 10px; -moz-border-radius: 10px; -webkit-border-radius: 10px; -webkit-box-shadow: 0px 1px 2px 0px rgba(0,0,0,0.3); -moz-box-shadow: 0px 1px 2px 0px rgba(0,0,0,0.3); box-shadow: 0px 1px 2px 0px rgba(0,0,0,0.3);\" align=\"center\" bgcolor=\"{{BUTTONCOLOR}}\"><a href=\"{{HREF}}\" style=\"text-decoration: none; color: {{TEXTCOLOR}};\">{{TEXT}}</a></td>\n" +
        "                            </tr>\n" +
        "                          </table>\n" +
        "                        </td>\n" +
        "                      </tr>\n" +
        "                    </table>\n" +
        "                    <!--/kepler.button-->\n"
    ;

    private String href;
    private String buttonColor;

    public CampaignHtmlButtonBlock(String href, String buttonColor, String textColor, String bgColor, String text) {
        super(textColor, bgColor, text);
        this.href = href;
        this.buttonColor = buttonColor;
	}

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

	@Override
	public String toHtml()
	{
        StringBuilder sb = new StringBuilder(BUTTON_TEMPLATE);
        // A value that is not set, colour or text, is rendered as an empty string by replaceAll.
        replaceAll(sb, BGCOLOR_TOKEN, bgColor);
        // Colours are inserted unchanged, while href passes through encodeHref and text through
        // sanitizeText.
        replaceAll(sb, BUTTON_COLOR_TOKEN, buttonColor);
        replaceAll(sb, TEXTCOLOR_TOKEN, textColor);
        replaceAll(sb, HREF_TOKEN, encodeHref(href));
        replaceAll(sb, TEXT_TOKEN, sanitizeText(getText()));
        return sb.toString();
	}

	@Override
	public String toPlainText()
	{
		// Uses the raw fields without escaping, so text "Join" and href "/join" give "Join [ /join
		// ]".
		return text + " [ " + href + " ]";
	}
}
