/*
 * Renders an image section: an img tag inside a white-backed table cell, with the image URL and a
 * width attribute. toHtml produces markup only when an image URL is set. toPlainText likewise
 * yields an empty string when there is none.
 */
package com.melvevex.campaignhtml;

import android.text.TextUtils;

public final class CampaignHtmlImageBlock extends CampaignHtmlBlock
{
    /**
     * Marker names matching the comments around IMAGE_TEMPLATE's output.
     */
    public static final String IMAGE_BLOCK_TYPE = "kepler.image";
    public static final String IMAGE_BLOCK_END_TYPE = "/kepler.image";

    private static final String IMAGE_WIDTH_TOKEN = "{{IMAGEWIDTHPX}}";

    private static final String IMAGE_TEMPLATE =
        "                    <!--kepler.image-->\n" +
        "                    <table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n" +
        "                      <tr>\n" +
        "                        <td align=\"center\" valign=\"top\" bgcolor=\"#ffffff\"><img src=\"{{HREF}}\" width=\"{{IMAGEWIDTHPX}}\" style=\"display: block; height:auto !important; max-width:100% !important;\" border=\"0\" hspace=\"0\" vspace=\"0\" /></td>\n" +
        "                      </tr>\n" +
        "                    </table>\n" +
        "                    <!--/kepler.image-->\n";

    private String imageUrl;
    /**
     * Inserted unchanged into the width attribute, so "600" yields width="600".
     */
    private String imageWidth;

    public CampaignHtmlImageBlock(String imageUrl, String bgColor, String imageWidth)
    {
        // An image has no text colour and empty text, so the inherited text handling has nothing
        // to show.
        super(null, bgColor, "");
        this.imageUrl = imageUrl;
        this.imageWidth = imageWidth;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageWidth()
    {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    @Override
    public String toHtml()
    {
        String retVal = null;

        // TextUtils.isEmpty is true for both null and "", and in either case toHtml returns null
        // instead of markup.
        if(!TextUtils.isEmpty(imageUrl)) {
            StringBuilder sb = new StringBuilder(IMAGE_TEMPLATE);

            replaceAll(sb, BGCOLOR_TOKEN, bgColor);
            replaceAll(sb, HREF_TOKEN, encodeHref(imageUrl));
            replaceAll(sb, IMAGE_WIDTH_TOKEN, imageWidth);


            retVal = sb.toString();
        }

        return retVal;
    }

    @Override
	public String toPlainText()
	{
        // A URL of "a.png" gives "Image: a.png".
        return TextUtils.isEmpty(imageUrl) ? "" : ("Image: " + imageUrl);
    }

}
