/*
 * Builds a campaign email page from an ordered list of blocks and renders it as HTML or plain
 * text. Callers edit the block list with the add, insert, move and remove methods. toHtml then
 * wraps each block's own markup in a fixed page shell, and toPlainText joins each block's plain
 * text. The page background colour is the one setting the shell takes from this object. getBlocks
 * returns the list itself, so changes made through it also change what is rendered.
 */
package com.melvevex.campaignhtml;

import com.melvevex.util.Ln;

import java.util.ArrayList;
import java.util.List;

public class CampaignHtml
{

	/**
	 * Page head and styles. The string ends inside the opening body tag, without its closing '>',
	 * so toHtml can append a bgcolor attribute next.
	 */
	private static final String HTML_HEAD =
	    "<!DOCTYPE HTML>\n" +
	        "<html>\n\n" +

	        "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\" />\n" +
	        "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n\n" +

	        "  <head>\n" +
	        "    <style>\n\n" +

	        "      table {\n" +
	        "        border-collapse: collapse;\n" +
	        "        mso-table-lspace:0pt;\n" +
	        "        mso-table-rspace:0pt;\n" +
	        "      }\n\n" +

	        "      @media all {\n" +
	        "        body {\n" +
	        "          padding: 0px;\n" +
	        "          margin: 0px;\n" +
	        "        }\n" +
	        "        table {\n"
	        +
	        "          width: 100% !important;\n" +
	        "        }\n" +
	        "      }\n\n" +

	        "      @media only screen and (max-width: 480px) {\n" +
	        "        table[class=\"MainWidth\"] {\n" +
	        "          width:100% !important;\n" +
	        "        }\n" +
	        "        td[class=\"MainCenter\"] {\n" +
	        "          width:100% !important;\n" +
	        "        }\n" +
	        "        td[class=\"MainSide\"] {\n" +
	        "          display:none !important;\n" +
	        "        }\n" +
	        "        body,td {\n" +
	        "          font-size: 16px;\n" +
	        "        }\n" +
	        "        table[class=\"MobileOuterPadding\"], td[class=\"MobileOuterPadding\"] {\n" +
	        "          padding: 0px 0px 0px 0px !important;\n" +
	        "        }\n" +
	        "      }\n\n" +

	        "      @media only screen and (min-width: 601px) {\n" +
	        "        table[class=\"MainWidth\"] {\n" +
	        "          width:600px !important;\n" +
	        "        }\n" +
	        "      }\n\n" +

	        "    </style>\n\n" +

	        "  </head>\n\n" +

	        "  <body style=\"font-family:Helvetica,Arial,sans-serif\""
	;

	/**
	 * Starts with the '>' that closes the body tag left open by HTML_HEAD, then opens the nested
	 * tables that every block sits inside.
	 */
	private static final String HTML_BODY_OPEN =
	    ">\n" +
	        "    <!--kepler.version.1-->\n" +
	        "    <div align=\"center\">\n" +
	        "      <div align=\"center\" style=\"max-width:600px;margin-left:auto;margin-right:auto;\">\n" +
	        "        <table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" style=\"margin-left:auto;margin-right:auto;\" class=\"MainWidth\">\n" +
	        "          <tr>\n" +
	        "            <td class=\"MainSide\"><!--[if lt IE 7]><img alt=\"\" width=\"1\" height=\"5\" border=\"0\" hspace=\"0\" vspace=\"0\" src=\"https://imgssl.cdn.example/letters/images/1101116784221/S.gif\" /><![endif]--></td>\n"
	        +
	        "            <td width=\"600\" align=\"center\" valign=\"top\" class=\"MainCenter\">\n\n" +
	        "              <table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n" +
	        "                <tr>\n" +
	        "                  <td align=\"center\" valign=\"top\" style=\"padding: 10px 0px 10px 0px ;\" class=\"MobileOuterPadding\">\n\n";


	/**
	 * Closes, in reverse order, the cells, tables and divs opened by HTML_BODY_OPEN, then the body
	 * and html tags.
	 */
	private static final String HTML_FOOTER =
	    "                  </td>\n" +
	        "                </tr>\n" +
	        "              </table>\n" +
	        "            </td>\n" +
	        "            <td class=\"MainSide\"><!--[if lt IE 7]><img alt=\"\" width=\"1\" height=\"5\" border=\"0\" hspace=\"0\" vspace=\"0\" src=\"https://imgssl.cdn.example/letters/images/1101116784221/S.gif\" /><![endif]--></td>\n"
	        +
	        "          </tr>\n" +
	        "        </table>\n" +
	        "      </div>\n" +
	        "    </div>\n" +
	        "  </body>\n\n" +
	        "</html>"
	;

	/**
	 * Puts one newline after each rendered block.
	 */
	private static final String LINE_FORMAT = "%s\n";

	/**
	 * Null means toHtml falls back to a white page background.
	 */
	private String bgColor = null;

	/**
	 * Package-visible and returned by getBlocks; rendering follows the list order.
	 */
	ArrayList<CampaignHtmlBlock> blocks = new ArrayList<CampaignHtmlBlock>();

	public CampaignHtml()
	{
		super();
	}

	public CampaignHtml(String bgColor)
	{
	    this.bgColor = bgColor;
	}

	public List<CampaignHtmlBlock> getBlocks()
	{
	    return blocks;
	}

	public void setBgColor(String bgColor)
	{
	    this.bgColor = bgColor;
	}

	public String getBgColor()
	{
		return bgColor;
	}

	public void addAllBlocks(List<CampaignHtmlBlock> extra) {
	    blocks.addAll(extra);
	}

	/**
	 * An index at or past the end appends instead of throwing. For example, with 3 blocks, index 7
	 * puts the block at position 3. A negative index still throws IndexOutOfBoundsException from
	 * ArrayList.
	 */
	public void insertBlock(int index, CampaignHtmlBlock block) {
	    if(index >= blocks.size()) {
	        this.addBlock(block);
        } else {
            blocks.add(index, block);
        }
	}

	public void addBlock(CampaignHtmlBlock block) {
	    blocks.add(block);
	}
	
	public void clearBlocks() {
	    blocks.clear();
	}
	
	public CampaignHtmlBlock removeBlock(int index) {
	    return blocks.remove(index);
	}

	/**
	 * The block is removed before it is reinserted, so destination counts positions in the
	 * shortened list. With [A, B, C], moveBlock(0, 2) removes A to give [B, C]; 2 is not below the
	 * size of 2, so A is appended, giving [B, C, A]. moveBlock(2, 0) gives [C, A, B]. Equal
	 * indexes leave the list unchanged, and an invalid source throws from removeBlock.
	 */
	public void moveBlock(int source, int destination) {
	    if (source != destination) {
	        CampaignHtmlBlock block = this.removeBlock(source);
	        if(destination >= blocks.size()) {
	            blocks.add(block);
            } else {
                blocks.add(destination, block);
            }
        }
	}

	public CampaignHtmlBlock getBlock(int index) {
	    // An index past the end yields null rather than an exception; a negative index still
	    // throws.
	    return (index < blocks.size() ? blocks.get(index) : null);
	}

	public String toHtml()
	{

	    // The pieces must be appended in this order, because the bgcolor attribute is only valid
	    // while the body tag is still open.
	    StringBuilder retVal = new StringBuilder(HTML_HEAD);

	    // The colour is inserted as given, so "#336699" gives bgcolor="#336699". Null gives
	    // "#ffffff".
	    if (bgColor != null) {
	        retVal.append(String.format(" bgcolor=\"%s\"",bgColor));
	    } else {
	        retVal.append(" bgcolor=\"#ffffff\"");
	    }

	    retVal.append(HTML_BODY_OPEN);

		// Each block renders itself and is logged before it is added, in list order.
		for(CampaignHtmlBlock block: blocks) {
			String blockString = block.toHtml();
			Ln.log("Adding block: " + blockString);
            retVal.append(String.format(LINE_FORMAT, blockString));
        }

        retVal.append(HTML_FOOTER);

		return retVal.toString();
	}

	public String toPlainText()
	{

	    StringBuilder retVal = new StringBuilder();

		// Each block's text gets the newline from LINE_FORMAT plus one more, so a blank line
		// separates the blocks.
		for(CampaignHtmlBlock block: blocks) {
            retVal.append(String.format(LINE_FORMAT, block.toPlainText()));
            retVal.append("\n");
        }

        return retVal.toString();
	}

	@Override
	public String toString()
	{
		// toString returns the whole HTML page, not a summary.
		String retStr = toHtml();
		return retStr;
	}

}
