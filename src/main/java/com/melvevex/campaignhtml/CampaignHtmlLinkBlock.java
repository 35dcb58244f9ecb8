/*
 * Renders a centred hyperlink section whose cell and link both take the text colour. toHtml fills
 * a copy of LINK_TEMPLATE token by token. toPlainText writes the text followed by the link in
 * brackets.
 */
package com.melvevex.campaignhtml;

public final class CampaignHtmlLinkBlock extends CampaignHtmlBlock
{
    public static final String LINK_BLOCK_TYPE = "kepler.link";
    public static final String LINK_BLOCK_END_TYPE = "/kepler.link";

    private static final String LINK_TEMPLATE =
        "                    <!--kepler.link-->\n" +
        "                    <table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n" +
        "                      <tr>\n" +
        "                        <td align=\"center\" valign=\"top\" bgcolor=\"{{BGCOLOR}}\" style=\"font-size: 13pt; font-family: Helvetica,Arial,sans-serif; padding: 15px; color: {{TEXTCOLOR}};\">\n" +
        "                          <div>\n" +
        "                            <a href=\"{{HREF}}\" style=\"color: {{TEXTCOLOR}};\">{{TEXT}}</a>\n" +
        "                          </div>\n" +
        "                        </td>\n" +
        "                      </tr>\n" +
        "                    </table>\n" +
        "                    <!--/kepler.link-->\n"
    ;

    private String href;

    public CampaignHtmlLinkBlock(String href, String textColor, String bgColor, String text) {
        super(textColor, bgColor, text);
        this.href = href;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    @Override
    public String toHtml()
    {
        StringBuilder sb = new StringBuilder(LINK_TEMPLATE);
        replaceAll(sb, BGCOLOR_TOKEN, bgColor);
        // TEXTCOLOR appears twice in the template, and replaceAll replaces both.
        replaceAll(sb, TEXTCOLOR_TOKEN, textColor);
        replaceAll(sb, HREF_TOKEN, encodeHref(href));
        replaceAll(sb, TEXT_TOKEN, sanitizeText(getText()));
        return sb.toString();
    }

	@Override
	public String toPlainText()
	{
		// Like the button block, joins the raw text and href, so text "Docs" and href "/docs" give
		// "Docs [ /docs ]".
		return text + " [ " + href + " ]";
	}
}
