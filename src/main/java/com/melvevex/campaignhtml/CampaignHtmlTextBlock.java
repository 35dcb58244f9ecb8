/*
 * Renders a left-aligned paragraph section from the block's colours and text. toHtml fills a copy
 * of TEXT_TEMPLATE, and the inherited toPlainText supplies the plain-text form.
 */
package com.melvevex.campaignhtml;

public final class CampaignHtmlTextBlock extends CampaignHtmlBlock
{
    public static final String TEXT_BLOCK_TYPE = "kepler.text";
    public static final String TEXT_BLOCK_END_TYPE = "/kepler.text";

    private static final String TEXT_TEMPLATE =
        "                    <!--kepler.text-->\n" +
        "                    <table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n" +
        "                      <tr>\n" +
        "                        <td align=\"left\" valign=\"top\" bgcolor=\"{{BGCOLOR}}\" style=\"font-size: 13pt; font-family: Helvetica,Arial,sans-serif; padding: 15px; color: {{TEXTCOLOR}};\">\n" +
        "                          <div>{{TEXT}}</div>\n" +
        "                        </td>\n" +
        "                      </tr>\n" +
        "                    </table>\n" +
        "                    <!--/kepler.text-->\n"
    ;

    public CampaignHtmlTextBlock(String textColor, String bgColor, String text) {
        super(textColor, bgColor, text);
    }

    @Override
    public String toHtml()
    {
        StringBuilder sb = new StringBuilder(TEXT_TEMPLATE);
        replaceAll(sb, BGCOLOR_TOKEN, bgColor);
        replaceAll(sb, TEXTCOLOR_TOKEN, textColor);
        // The text goes through sanitizeText, while both colours are inserted unchanged. Null text
        // renders as an empty div.
        replaceAll(sb, TEXT_TOKEN, sanitizeText(getText()));
        return sb.toString();
	}



}
