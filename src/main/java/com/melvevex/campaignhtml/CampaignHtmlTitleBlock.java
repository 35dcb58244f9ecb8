package com.melvevex.campaignhtml;

/**
 * Represents a block of HTML containing just title text. The complete HTML for this block includes
 * comment markers to allow the block to be found.
 */
public final class CampaignHtmlTitleBlock extends CampaignHtmlBlock {

    /**
     * These names appear inside HTML comments that open and close the block, so changing either
     * stops existing HTML from being found by them.
     */
    public final static String TITLE_SECTION_NAME = "kepler.title";
    public final static String CLOSING_TITLE_SECTION_NAME = "/kepler.title";

    private final static String TEMPLATE =
                    "                    <!--" + TITLE_SECTION_NAME + "-->\n" +
                    "                    <table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n" +
                    "                      <tr>\n" +
                    "                        <td align=\"center\" bgcolor=\"{{BGCOLOR}}\" style=\"font-size: 22pt; font-family: Helvetica,Arial,sans-serif; padding: 15px; color: {{TEXTCOLOR}};\">\n" +
                    "                          <div>{{TEXT}}</div>\n" +
                    "                        </td>\n" +
                    "                      </tr>\n" +
                    "                    </table>\n" +
                    "                    <!--" + CLOSING_TITLE_SECTION_NAME + "-->\n";
    /**
     * Creates a new title block.
     * @param aText The title text.
     * @param aTextColor The text color (e.g., "#bb1111").
     * @param aBackgroundColor The background color (e.g., "#ffffff").
     */
    public CampaignHtmlTitleBlock(String aText, String aTextColor, String aBackgroundColor) {
        super(aText, aTextColor, aBackgroundColor);
    }

    @Override
    public String toHtml() {
        // Placeholders are replaced in this order; only the text is passed through sanitizeText,
        // so the two colors go into the HTML as given.
        StringBuilder html = new StringBuilder(TEMPLATE);
        replaceAll(html, "{{BGCOLOR}}", bgColor);
        replaceAll(html, "{{TEXTCOLOR}}", textColor);
        // The text is replaced last, so placeholder-like strings inside the colors are replaced
        // before the text is inserted.
        replaceAll(html, "{{TEXT}}", sanitizeText(getText()));
        return html.toString();
    }
}
