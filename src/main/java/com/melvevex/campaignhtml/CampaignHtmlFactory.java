/*
 * Turns a campaign HTML document into a CampaignHtml model made of blocks, and also holds the
 * text, URL and entity helpers used around that model. parse reads the stream and rejects it
 * unless it contains VERSION_COMMENT. It then cleans the document with HtmlCleaner, keeping
 * comments, and walks a fixed nesting of body, divs and tables down to a single content cell.
 * Inside that cell, paired begin and end marker comments each wrap one element. getCommentType
 * classifies the markers, and createBlock finds the key element of each block by XPath and passes
 * it to a create…Block builder, which reads colors, links, widths and text through
 * extractAttribute, extractStyleValue and extractText. The entity table used by replaceEntity and
 * encodeEntities is sorted in place on first use, so that binary search can find names in it.
 */
package com.melvevex.campaignhtml;

import android.text.TextUtils;

import com.melvevex.util.Ln;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.htmlcleaner.BaseToken;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.CommentNode;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * CampaignHtmlFactory parses a campaign HTML document and loads it into a CampaignHtml model.
 *
 */
public class CampaignHtmlFactory {

    /* HTML parsing constants */
    private static final String BODY_TAG = "body";
    private static final String TABLE_TAG = "table";
    private static final String ROW_TAG = "tr";
    private static final String CELL_TAG = "td";
    private static final String BGCOLOR_ATTR = "bgcolor";
    private static final String COLOR_ATTR = "color";
    private static final String STYLE_ATTR = "style";
    private static final String SOLID_VALUE = "solid";
    private static final String IMG_TAG = "img";
    private static final String SRC_ATTR = "src";
    private static final String ALT_ATTR = "alt";
    private static final String WIDTH_ATTR = "width";
    private static final String ANCHOR_TAG = "a";
    private static final String HREF_ATTR = "href";
    private static final String ALIGN_ATTR = "align";
    private static final String CENTER_VALUE = "center";
    private static final int HEX_RADIX = 16;
    /**
     * Evaluated on the root html node, so it reaches only a direct body child; parse goes on only
     * when there is exactly one match.
     */
    private static final String BODY_XPATH = "./" + BODY_TAG;
    /**
     * Path from body to the campaign table: two nested divs, an outer table, its cell, then the
     * inner table. parse accepts the document only when exactly one table sits at this path.
     */
    private static final String CAMPAIGN_TABLE_XPATH = "div/div/" + TABLE_TAG + "/tbody/" +
            ROW_TAG + '/' + CELL_TAG + '/' + TABLE_TAG;
    /**
     * Evaluated from the element captured for a button block: an anchor with href inside a table
     * nested in the block's cell. createButtonBlock climbs back up these same levels with
     * getParent, so the two must change together.
     */
    private static final String BUTTON_LINK_XPATH = "tbody/" + ROW_TAG + '/' + CELL_TAG + '/' +
            TABLE_TAG + "/tbody/" + ROW_TAG + '/' + CELL_TAG + '/' + ANCHOR_TAG + "[@" + HREF_ATTR + "]";
    /**
     * An img with src placed directly in the block's cell; createImageBlock takes the background
     * from that cell.
     */
    private static final String IMAGE_XPATH = "tbody/" + ROW_TAG + '/' + CELL_TAG + '/' + IMG_TAG + "[@" + SRC_ATTR +
            "]";
    /**
     * An anchor inside a div in the block's cell; createLinkBlock climbs exactly two parents
     * (anchor, div, td) to reach the cell.
     */
    private static final String LINK_XPATH = "tbody/" + ROW_TAG + '/' + CELL_TAG + '/' + "div/" + ANCHOR_TAG +
            "[@" + HREF_ATTR + "]";
    /**
     * Shared by title and text blocks; selectSingleNode needs exactly one div at this path, so a
     * cell holding two divs produces no block.
     */
    private static final String TEXT_XPATH = "tbody/" + ROW_TAG + '/' + CELL_TAG + '/' + "div";
    /**
     * extractText turns br elements into NEWLINE when reading, and newlinesToBr writes BR_TAG when
     * producing HTML.
     */
    private static final String BR_TAG = "<br/>";
    private static final String NEWLINE = "\n";
    /**
     * Both isKeplerDocument and parse look for this marker as a plain substring anywhere in the
     * raw text, not as a parsed comment node.
     */
    private static final String VERSION_COMMENT = "<!--kepler.version.1-->";
    /**
     * Kinds of marker comment; each begin kind pairs with the end kind of the same name, and
     * UNKNOWN_COMMENT covers any other comment as well as the state where no block is open.
     */
    private enum COMMENT_TYPE {
        UNKNOWN_COMMENT, BEGIN_TITLE_COMMENT, BEGIN_TEXT_COMMENT, BEGIN_IMAGE_COMMENT, BEGIN_LINK_COMMENT,
        BEGIN_BUTTON_COMMENT, END_TITLE_COMMENT, END_TEXT_COMMENT, END_IMAGE_COMMENT, END_LINK_COMMENT,
        END_BUTTON_COMMENT
    }

    /**
     * All members are static and no instance state exists; because the constructor is protected,
     * only subclasses and classes in the same package can create an instance.
     */
    protected CampaignHtmlFactory() { /* Empty */}

    /**
     * Check if the HTML string provided contains the correct version comment.
     * @param campaignHtml HTML string to check.
     * @return True if the passed HTML string contains the correct version comment, false otherwise.
     */
    public static boolean isKeplerDocument(String campaignHtml) {
        // The same substring check that parse makes before cleaning; the argument must be
        // non-null, because contains is called on it.
        return campaignHtml.contains(VERSION_COMMENT);
    }

    /**
     * Given a stream that corresponds to an HTML document, create a CampaignHtml model. We will traverse all TDs looking
     * for comment blocks that contain the begin and end tags for block information. The final result should be
     * a CampaignHtml model containing all successfully constructed CampaignHtmlBlocks.
     * @param documentStream stream of the HTML document to parse.
     * @return CampaignHtml parsed from the provided document or null if there is an error.
     */
    public static CampaignHtml parse(InputStream documentStream) {
        // Stays null on every failure path. It is created only once the campaign table has been
        // found, so a document with the right layout but no valid blocks yields an empty model,
        // not null.
        CampaignHtml campaignHtml = null;

        if (documentStream != null) {
            HtmlCleaner cleaner = new HtmlCleaner();
            CleanerProperties properties = cleaner.getProperties();
            // The block structure lives in marker comments, so comments must be kept; if they were
            // omitted the cell would hold no CommentNodes and no block would ever be built.
            properties.setOmitComments(false);
            properties.setAllowHtmlInsideAttributes(true);
            properties.setAllowMultiWordAttributes(true);

            try {
                // Reads the whole stream into memory using IOUtils.toString without an explicit
                // encoding; an IOException here leaves the result null.
                String documentString = IOUtils.toString(documentStream);
                // Only the v1 HTML document format can be parsed
                if (-1 == documentString.indexOf(VERSION_COMMENT)) {
                    Ln.d("Cannot process the HTML document because of document version");
                    return null;
                }
                // Cleaning happens only after the version check, so documents in other formats are
                // never parsed.
                TagNode htmlNode = cleaner.clean(documentString);

                String backgroundColor = null;

                try {
                    Object[] body = htmlNode.evaluateXPath(BODY_XPATH);
                    // With zero or several body matches nothing below runs and the method returns
                    // null.
                    if (body.length == 1) {
                        TagNode bodyNode = (TagNode)body[0];
                        // The body's bgcolor becomes the model's background; it is null when the
                        // attribute is missing or empty.
                        backgroundColor = extractAttribute(bodyNode, BGCOLOR_ATTR);

                        Object[] tables = bodyNode.evaluateXPath(CAMPAIGN_TABLE_XPATH);
                        if (tables.length == 1) {
                            TagNode campaignTable = (TagNode)tables[0];

                            campaignHtml = new CampaignHtml(backgroundColor);
                            // Cells in the rows of the campaign table. Processing continues only
                            // when there is exactly one, so every block must live in that single
                            // cell and the loop below runs once.
                            Object[] cells = campaignTable.evaluateXPath("tbody/" + ROW_TAG + '/' + CELL_TAG);

                            if (cells != null && cells.length == 1) {
                                Object cell;
                                for (Object o : cells) {
                                    cell = o;
                                    if (cell instanceof TagNode) {
                                        TagNode cellNode = (TagNode) cell;
                                        TagNode begin = null;

                                        // Children are visited in document order. Text nodes, such
                                        // as whitespace between markers, are neither comments nor
                                        // elements and are skipped.
                                        List children = cellNode.getAllChildren();

                                        // commentType and begin hold the state of one block: a
                                        // begin comment opens it, the first element after that is
                                        // captured, and the matching end comment closes it.
                                        COMMENT_TYPE commentType = COMMENT_TYPE.UNKNOWN_COMMENT;
                                        for (Object bt : children) {
                                            if (bt instanceof CommentNode) {

                                                CommentNode commentNode = (CommentNode) bt;
                                                COMMENT_TYPE newCommentType = getCommentType(commentNode);

                                                // A second begin comment before an end only replaces
                                                // the open kind and keeps any element already
                                                // captured. For example, begin text, div, begin
                                                // image, end image calls createBlock(image kind,
                                                // div).
                                                if (isBeginComment(newCommentType)) {
                                                    commentType = newCommentType;
                                                } else if (isEndComment(newCommentType)) {
                                                    // An end comment with no block open fails here,
                                                    // because UNKNOWN_COMMENT pairs with no end kind,
                                                    // and it is only logged.
                                                    if (isMatchingPair(commentType, newCommentType)) {
                                                        CampaignHtmlBlock block = createBlock(commentType, begin);
                                                        if (block != null) {
                                                            campaignHtml.addBlock(block);
                                                        } else {
                                                            Ln.d("Could not create a " + getBlockName(commentType));
                                                        }
                                                    } else {
                                                        Ln.d("The begin (" + commentType + ") and end (" + newCommentType +
                                                                ") comment does not match.");
                                                    }
                                                    // reset everything for next block
                                                    begin = null;
                                                    commentType = COMMENT_TYPE.UNKNOWN_COMMENT;
                                                }
                                            } else if (bt instanceof TagNode) {
                                                TagNode tagNode = (TagNode) bt;

                                                // Elements that appear before any begin comment make
                                                // both conditions false and are ignored.
                                                if ((commentType != COMMENT_TYPE.UNKNOWN_COMMENT) && (begin == null)) {
                                                    begin = tagNode;
                                                } else if (begin != null) {
                                                    Ln.d("Too many " + getBlockName(commentType) + "s within the begin and end comment.");
                                                    // reset everything for next block
                                                    commentType = COMMENT_TYPE.UNKNOWN_COMMENT;
                                                    begin = null;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (XPatherException e) {
                    // the document does not have the expected layout
                    campaignHtml = null;
                }
            } catch (IOException e) {
            }
        }
        return campaignHtml;
    }

    /**
     * Reads a button from its anchor: href as the url, the text color from the anchor's style, and
     * the anchor's text. It then climbs the tree: the first parent's bgcolor is the button color,
     * and five parents up, at the cell that holds the nested table, the bgcolor is the block
     * background. These parents exist whenever the anchor was found through BUTTON_LINK_XPATH.
     */
    private static CampaignHtmlBlock createButtonBlock(TagNode button) {
        String url = extractAttribute(button, HREF_ATTR);
        // extractStyleValue keeps only the part from '#' up to the next ';', so a style of
        // "color:#ffffff;" gives "#ffffff".
        String textColor = extractStyleValue(button, STYLE_ATTR, COLOR_ATTR);
        // Child text is flattened with br as a newline and then entity-decoded, so "Buy &amp;
        // save" becomes "Buy & save".
        String text = unescapeHtml(extractText(button.getAllChildren()));
        TagNode buttonTable = button.getParent();
        String buttonColor = extractAttribute(buttonTable, BGCOLOR_ATTR);
        TagNode row = buttonTable.getParent();
        TagNode cell = row.getParent();
        TagNode outerTable = cell.getParent();
        TagNode outerRow = outerTable.getParent();
        String backgroundColor = extractAttribute(outerRow, BGCOLOR_ATTR);

        logAttribute("Button block url attribute", url);
        logAttribute("Button block text attribute", text);
        logAttribute("Button block background color attribute", backgroundColor);
        logAttribute("Button block foreground color attribute", textColor);
        logAttribute("Button block button color attribute", buttonColor);

        // The constructor takes buttonColor before textColor, which differs from the order of the
        // logging above.
        return new CampaignHtmlButtonBlock(url, buttonColor, textColor, backgroundColor, text);
    }

    /**
     * Builds an image block from the img element: src as the url, the width attribute or a
     * default, and the bgcolor of the img's parent td.
     */
    private static CampaignHtmlBlock createImageBlock(TagNode image) {
        String url = extractAttribute(image, SRC_ATTR);
        String width = extractAttribute(image, WIDTH_ATTR);
        // extractAttribute reports a missing or empty width as null, so either case falls back to
        // the default.
        if (TextUtils.isEmpty(width)) {
            width = "600px"; // default image width is 600
        }

        TagNode row = image.getParent();
        String backgroundColor = extractAttribute(row, BGCOLOR_ATTR);

        logAttribute("Image block url attribute", url);
        logAttribute("Image block width attribute", width);
        logAttribute("Image block background color attribute", backgroundColor);

        return new CampaignHtmlImageBlock(url, backgroundColor, width);
    }

    /**
     * Reads a link from its anchor: href and text come from the anchor itself, while the
     * background and text color come from the td two levels up (anchor, div, td, per LINK_XPATH).
     */
    private static CampaignHtmlBlock createLinkBlock(TagNode link) {
        String url = extractAttribute(link, HREF_ATTR);
        String text = unescapeHtml(extractText(link.getAllChildren()));

        TagNode row = link.getParent().getParent();

        String backgroundColor = extractAttribute(row, BGCOLOR_ATTR);
        // The text color is read from the cell's style, not the anchor's, unlike
        // createButtonBlock.
        String textColor = extractStyleValue(row, STYLE_ATTR, COLOR_ATTR);

        logAttribute("Link block url attribute", url);
        logAttribute("Link block text attribute", text);
        logAttribute("Link block background color attribute", backgroundColor);
        logAttribute("Link block foreground color attribute", textColor);

        return new CampaignHtmlLinkBlock(url, textColor, backgroundColor, text);
    }

    /**
     * Title and text blocks share one layout. The kind is decided here by the cell's align
     * attribute, not by which marker comment opened the block, and the text comes from the div's
     * children.
     */
    private static CampaignHtmlBlock createTextOrTitleBlock(TagNode textOrTitle) {
        TagNode row = textOrTitle.getParent();

        String backgroundColor = extractAttribute(row, BGCOLOR_ATTR);
        String textColor = extractStyleValue(row, STYLE_ATTR, COLOR_ATTR);

        String align = extractAttribute(row, ALIGN_ATTR);

        String text = unescapeHtml(extractText(textOrTitle.getAllChildren()));

        logAttribute("Text or title block text attribute", text);
        logAttribute("Text or title block background color attribute", backgroundColor);
        logAttribute("Text or title block foreground color attribute", textColor);

        // Exact, case-sensitive match: align="center" gives a title block, while "CENTER", "left"
        // or no align gives a text block.
        if ((align != null) && CENTER_VALUE.equals(align)) {
            return new CampaignHtmlTitleBlock(textColor, backgroundColor, text);
        } else {
            return new CampaignHtmlTextBlock(textColor, backgroundColor, text);
        }
    }

    /**
     * Flattens a node's direct children into one string. Content nodes are copied verbatim, br
     * becomes a newline, and any other element becomes an empty tag with only its name, so its
     * attributes and children are dropped. For example, the children Hi, br, there, and b(bold)
     * give "Hi\nthere<b/>". An empty list gives null, not "", and comment nodes add nothing.
     */
    private static String extractText(List<? extends BaseToken> contents) {
        String text = null;

        if (contents.size() > 0) {
            StringBuilder sb = new StringBuilder();

            for (Object o : contents) {
                if (o instanceof ContentNode) {
                    ContentNode contentNode = (ContentNode) o;
                    sb.append(contentNode.getContent());
                } else if (o instanceof TagNode) {
                    TagNode tag = (TagNode) o;
                    String tagName = tag.getName();

                    if (tagName.equals("br")) {
                        sb.append(NEWLINE);
                    } else {
                        // This is not a new line so treat it like literal HTML text
                        sb.append('<' + tagName + "/>");
                    }
                }
            }

            text = sb.toString();
        }

        return text;
    }

    /**
     * Pulls one value out of an attribute; only a key of "style" is handled, and value names what
     * to look for ("color" or "solid"). Any other key or value, or a missing or empty attribute,
     * gives null.
     */
    private static String extractStyleValue(TagNode node, String key, String value) {
        String styleValue = null;

        String extractedValue = node.getAttributeByName(key);
        if ((extractedValue != null) && (extractedValue.length() > 0) && STYLE_ATTR.equals(key)) {
            // Value is a style attribute

            if (COLOR_ATTR.equals(value)) {
                // Style attribute has a color

                int colorIndex = extractedValue.indexOf(value);
                // Finds "color", then the first ':' after it, the first '#' after that and the
                // first ';' after the '#', and returns the trimmed text from '#' up to the ';'.
                // "font-size:12px; color: #333333;" gives "#333333", while "color:#333333" with no
                // ';' gives null.
                if (colorIndex > -1) {
                    int colonIndex = extractedValue.indexOf(":", colorIndex);
                    if (colonIndex > -1) {
                        int hashIndex = extractedValue.indexOf("#", colonIndex);
                        if (hashIndex > -1) {
                            int semicolonIndex = extractedValue.indexOf(";", hashIndex);
                            if (semicolonIndex > hashIndex) {
                                styleValue = extractedValue.substring(hashIndex, semicolonIndex).trim();
                            }
                        }
                    }
                }
            } else if (SOLID_VALUE.equals(value)) {
                // Style attribute has a border

                int borderSubstringIndex = extractedValue.indexOf(value);
                // The first '#' after "solid" starts the color, so "border:1px solid #cc0000"
                // gives "#cc0000".
                if (borderSubstringIndex > -1) {
                    int borderColorIndex = extractedValue.indexOf("#", borderSubstringIndex);
                    if (borderColorIndex > -1) {
                        // First 6 chars in hex color is the border color (7 with the # prefix)
                        styleValue = extractedValue.substring(borderColorIndex, borderColorIndex + 7);
                    }
                }
            }
        }

        return styleValue;
    }

    /**
     * Returns the raw attribute value, or null when the node is null, the attribute is missing or
     * empty, or the name is not one of bgcolor, style, href, src, width and align. A style value
     * is returned whole, and only when a '#' follows a ':' that follows "color": "color:#000" is
     * returned as it is, while "font-weight:bold" gives null.
     */
    private static String extractAttribute(TagNode node, String attribute) {
        String value = null;

        if (node != null) {
            // Read the raw value of the attribute
            String rawValue = node.getAttributeByName(attribute);
            if ((rawValue != null) && (rawValue.length() > 0)) {

                if (BGCOLOR_ATTR.equals(attribute)) {
                    // bgcolor attribute is just the color so this is simple
                    value = rawValue;
                } else if (STYLE_ATTR.equals(attribute)) {
                    // style attribute is only accepted when it contains a color

                    int colorIndex = rawValue.indexOf(COLOR_ATTR);
                    if (colorIndex > -1) {
                        int colonIndex = rawValue.indexOf(":", colorIndex);
                        if (colonIndex > -1) {
                            int hashIndex = rawValue.indexOf("#", colonIndex);
                            if (hashIndex > -1) {
                                value = rawValue;
                            }
                        }
                    }
                } else if (HREF_ATTR.equals(attribute) || SRC_ATTR.equals(attribute)) {
                    value = rawValue;
                } else if (WIDTH_ATTR.equals(attribute)) {
                    value = rawValue;
                } else if (ALIGN_ATTR.equals(attribute)) {
                    value = rawValue;
                }
            }
        }
        return value;
    }

    /**
     * Debug-logs one extracted value and writes NULL for a missing one, so absent attributes are
     * visible in the log.
     */
    private static void logAttribute(String name, String value) {
        if (value == null) {
            Ln.d(name + " : NULL");
        } else {
            Ln.d(name + " : " + value);
        }
    }

    /**
     * Replaces newline characters with "&lt;br/&gt;" HTML break code.
     * @param locationText text that may contain newline characters.
     * @return the passed string with all newline characters replaced with break codes.
     */
    public static String newlinesToBr(String locationText) {
        // Null passes through unchanged. Only "\n" is replaced, so "a\nb" gives "a<br/>b", while
        // "\r\n" leaves a "\r" before each tag unless normalizeText has run first.
        String campaignBody = locationText;
        if (locationText != null) {
            campaignBody = locationText.replace(NEWLINE, BR_TAG);
        }
        return campaignBody;
    }

    /**
     * Normalizes the given URL string to ensure it is properly formatted.
     * @param urlToNormalize URL to normalize.
     * @return the normalized URL, or null if it cannot be parsed.
     */
    public static String normalizeUrl(String urlToNormalize) {
        String normalizedUrl;

        try {
            // Parsing into a URL splits the string into parts. The multi-argument URI constructor
            // then quotes characters that are illegal in each part, so for example a space in the
            // path becomes "%20".
            URL url = new URL(urlToNormalize);
            normalizedUrl = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
                    url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL().toString();
        } catch (MalformedURLException | URISyntaxException e) {
            normalizedUrl = null;
        }

        return normalizedUrl;
    }

    /**
     * Makes every line break a plain "\n", whether it came as "\r\n" or "\r".
     */
    public static String normalizeText(String text) {
        // "\r\n" must be replaced before a lone "\r", or each such pair would turn into two
        // newlines; "a\r\nb\rc" gives "a\nb\nc".
        return text.replace("\r\n", NEWLINE).replace("\r", NEWLINE);
    }

    /**
     * Text as HTML: special characters escaped and line breaks as break tags; extractText reverses
     * it.
     */
    public static String toHtmlText(String text) {
        // Escaping runs first so that the inserted break tags are not escaped themselves; "a <
        // b\nc" gives "a &lt; b<br/>c".
        return newlinesToBr(escapeHtml(text));
    }

    /**
     * Writes named entities as numeric references, which every mail client reads.
     */
    public static String cleanUpText(String text) {
        return encodeEntities(text);
    }

    /**
     * The link normalised by normalizeUrl, or as given when it is not a URL that can be parsed.
     */
    public static String normalizeHref(String href) {
        String normalized = normalizeUrl(href);
        return normalized == null ? href : normalized;
    }

    public static String escapeHtml(String unescapedHtml) {
        // Null gives null; otherwise commons-lang replaces markup characters with entities, for
        // example "&" with "&amp;" and "<" with "&lt;".
        return unescapedHtml == null ? null : StringEscapeUtils.escapeHtml(unescapedHtml);
    }

    public static String unescapeHtml(String escapedHtml) {
        // Reverse of escapeHtml and applied to every block's text after extractText. Null passes
        // through, which happens when the node had no children.
        return escapedHtml == null ? null : StringEscapeUtils.unescapeHtml(escapedHtml);
    }

    /**
     * Evaluates xpath relative to parentNode and returns the match only when there is exactly one
     * and it is an element. Zero matches, several matches, a non-element result or an XPath error
     * all give null, which createBlock logs as an invalid block.
     */
    private static TagNode selectSingleNode(TagNode parentNode, String xpath) {
        TagNode selectedNode = null;

        try {
            Object[] result = parentNode.evaluateXPath(xpath);
            if (result.length == 1) {
                Object node = result[0];
                if (node instanceof TagNode) {
                    selectedNode = (TagNode) node;
                }
            }
        } catch (XPatherException e) {
            // selectedNode will already be null
        }

        return selectedNode;
    }

    /**
     * Dispatches on the begin kind that parse still has open. Each kind finds its key element
     * under the captured tag with its own XPath and passes it to the matching builder; title and
     * text share TEXT_XPATH and one builder. Any other kind, including UNKNOWN_COMMENT, is logged
     * and returns null, and parse then logs the failure again under the block's name.
     */
    private static CampaignHtmlBlock createBlock(COMMENT_TYPE type, TagNode tag) {
        CampaignHtmlBlock block = null;

        if ((type == COMMENT_TYPE.BEGIN_TITLE_COMMENT) || (type == COMMENT_TYPE.BEGIN_TEXT_COMMENT)) {
            TagNode titleOrText = selectSingleNode(tag, TEXT_XPATH);
            if (titleOrText != null) {
                block = createTextOrTitleBlock(titleOrText);
                if (block == null) {
                    Ln.e("Could not create either the text or title block");
                }
            } else {
                Ln.e("Invalid title or text block");
            }
        } else if (type == COMMENT_TYPE.BEGIN_IMAGE_COMMENT) {
            TagNode image = selectSingleNode(tag, IMAGE_XPATH);
            if (image != null) {
                block = createImageBlock(image);
                if (block == null) {
                    Ln.e("Could not create the image block");
                }
            } else {
                Ln.e("Invalid image block");
            }
        } else if (type == COMMENT_TYPE.BEGIN_LINK_COMMENT) {
            TagNode link = selectSingleNode(tag, LINK_XPATH);
            if (link != null) {
                block = createLinkBlock(link);
                if (block == null) {
                    Ln.e("Could not create the link block");
                }
            } else {
                Ln.e("Invalid link block");
            }
        } else if (type == COMMENT_TYPE.BEGIN_BUTTON_COMMENT) {
            TagNode button = selectSingleNode(tag, BUTTON_LINK_XPATH);
            if (button != null) {
                block = createButtonBlock(button);
                if (block == null) {
                    Ln.e("Could not create the button block");
                }
            } else {
                Ln.e("Invalid button block");
            }
        } else {
            Ln.d("Trying to create block that unknown type.");
        }

        return block;
    }

    /**
     * Maps a begin or end kind to a readable name for parse's log messages, with both kinds of a
     * pair sharing one name; UNKNOWN_COMMENT gives "unknown block".
     */
    private static String getBlockName(COMMENT_TYPE type) {
        String name = "unknown block";
        if ((type == COMMENT_TYPE.BEGIN_IMAGE_COMMENT) || (type == COMMENT_TYPE.END_IMAGE_COMMENT)) {
            name = "image block";
        } else if ((type == COMMENT_TYPE.BEGIN_LINK_COMMENT) || (type == COMMENT_TYPE.END_LINK_COMMENT)) {
            name = "link block";
        } else if ((type == COMMENT_TYPE.BEGIN_BUTTON_COMMENT) || (type == COMMENT_TYPE.END_BUTTON_COMMENT)) {
            name = "button block";
        } else if ((type == COMMENT_TYPE.BEGIN_TITLE_COMMENT) || (type == COMMENT_TYPE.END_TITLE_COMMENT)) {
            name = "title block";
        } else if ((type == COMMENT_TYPE.BEGIN_TEXT_COMMENT) || (type == COMMENT_TYPE.END_TEXT_COMMENT)) {
            name = "text block";
        }
        return name;
    }

    /**
     * True for the five begin kinds; parse uses it to open a block.
     */
    private static boolean isBeginComment(COMMENT_TYPE type) {
        return (type == COMMENT_TYPE.BEGIN_IMAGE_COMMENT)
                || (type == COMMENT_TYPE.BEGIN_LINK_COMMENT)
                || (type == COMMENT_TYPE.BEGIN_BUTTON_COMMENT)
                || (type == COMMENT_TYPE.BEGIN_TITLE_COMMENT)
                || (type == COMMENT_TYPE.BEGIN_TEXT_COMMENT);
    }

    /**
     * True for the five end kinds; parse uses it to close whatever block is open.
     */
    private static boolean isEndComment(COMMENT_TYPE type) {
        return (type == COMMENT_TYPE.END_IMAGE_COMMENT)
                || (type == COMMENT_TYPE.END_LINK_COMMENT)
                || (type == COMMENT_TYPE.END_BUTTON_COMMENT)
                || (type == COMMENT_TYPE.END_TITLE_COMMENT)
                || (type == COMMENT_TYPE.END_TEXT_COMMENT);
    }

    /**
     * True only for a begin kind followed by the end kind of the same name, so UNKNOWN_COMMENT as
     * the begin kind never matches.
     */
    private static boolean isMatchingPair(COMMENT_TYPE begin, COMMENT_TYPE end) {
        return (((begin ==  COMMENT_TYPE.BEGIN_IMAGE_COMMENT) && (end == COMMENT_TYPE.END_IMAGE_COMMENT))
                || ((begin == COMMENT_TYPE.BEGIN_LINK_COMMENT) && (end == COMMENT_TYPE.END_LINK_COMMENT))
                || ((begin == COMMENT_TYPE.BEGIN_BUTTON_COMMENT) && (end == COMMENT_TYPE.END_BUTTON_COMMENT))
                || ((begin == COMMENT_TYPE.BEGIN_TITLE_COMMENT) && (end == COMMENT_TYPE.END_TITLE_COMMENT))
                || ((begin == COMMENT_TYPE.BEGIN_TEXT_COMMENT) && (end == COMMENT_TYPE.END_TEXT_COMMENT)));
    }

    /**
     * Classifies a comment by its trimmed content using exact, case-sensitive equality.
     * Surrounding spaces are allowed, so "<!-- kepler.text -->" opens a text block, and a leading
     * '/' marks an end. Any other text, including the version comment, gives UNKNOWN_COMMENT.
     */
    private static COMMENT_TYPE getCommentType(CommentNode tag) {
        COMMENT_TYPE commentType = COMMENT_TYPE.UNKNOWN_COMMENT;
        if (tag != null) {
            String comment = tag.getContent();
            String trimmedComment = comment.trim();
            if (trimmedComment.equals("/kepler.title")) {
                commentType = COMMENT_TYPE.END_TITLE_COMMENT;
            } else if (trimmedComment.equals("/kepler.text")) {
                commentType = COMMENT_TYPE.END_TEXT_COMMENT;
            } else if (trimmedComment.equals("/kepler.image")) {
                commentType = COMMENT_TYPE.END_IMAGE_COMMENT;
            } else if (trimmedComment.equals("/kepler.link")) {
                commentType = COMMENT_TYPE.END_LINK_COMMENT;
            } else if (trimmedComment.equals("/kepler.button")) {
                commentType = COMMENT_TYPE.END_BUTTON_COMMENT;
            } else if (trimmedComment.equals("kepler.title")) {
                commentType = COMMENT_TYPE.BEGIN_TITLE_COMMENT;
            } else if (trimmedComment.equals("kepler.text")) {
                commentType = COMMENT_TYPE.BEGIN_TEXT_COMMENT;
            } else if (trimmedComment.equals("kepler.image")) {
                commentType = COMMENT_TYPE.BEGIN_IMAGE_COMMENT;
            } else if (trimmedComment.equals("kepler.link")) {
                commentType = COMMENT_TYPE.BEGIN_LINK_COMMENT;
            } else if (trimmedComment.equals("kepler.button")) {
                commentType = COMMENT_TYPE.BEGIN_BUTTON_COMMENT;
            }
        }
        return commentType;
    }

    /**
     * Set by ensureSorted once ENTITY_CODES has been sorted in place; it is static, so the table
     * is sorted once for all callers.
     */
    private static boolean entitiesSorted = false;

    /**
     * Rows of {entity name including '&' and ';', Unicode code point}. The rows are grouped by
     * character block, not by name, so the table becomes searchable only after ensureSorted. A new
     * row can go anywhere, because sorting places it.
     */
    private static Object[][] ENTITY_CODES = {
        // Latin-1
        {"&iexcl;", (Integer)161}, {"&cent;", (Integer)162}, {"&pound;", (Integer)163},{"&curren;", (Integer)164},
        {"&yen;", (Integer)165}, {"&brvbar;", (Integer)166}, {"&sect;", (Integer)167}, {"&uml;", (Integer)168},
        {"&copy;", (Integer)169}, {"&ordf;", (Integer)170}, {"&laquo;", (Integer)171}, {"&not;", (Integer)172},
        {"&shy;", (Integer)173}, {"&reg;", (Integer)174}, {"&macr;", (Integer)175}, {"&deg;", (Integer)176},
        {"&plusmn;", (Integer)177}, {"&sup2;", (Integer)178}, {"&sup3;", (Integer)179}, {"&acute;", (Integer)180},
        {"&micro;", (Integer)181}, {"&para;", (Integer)182}, {"&middot;", (Integer)183}, {"&cedil;", (Integer)184},
        {"&sup1;", (Integer)185}, {"&ordm;", (Integer)186}, {"&raquo;", (Integer)187}, {"&frac14;", (Integer)188},
        {"&frac12;", (Integer)189}, {"&frac34;", (Integer)190}, {"&iquest;", (Integer)191}, {"&Agrave;", (Integer)192},
        {"&Aacute;", (Integer)193}, {"&Acirc;", (Integer)194}, {"&Atilde;", (Integer)195}, {"&Auml;", (Integer)196},
        {"&Aring;", (Integer)197}, {"&AElig;", (Integer)198}, {"&Ccedil;", (Integer)199}, {"&Egrave;", (Integer)200},
        {"&Eacute;", (Integer)201}, {"&Ecirc;", (Integer)202}, {"&Euml;", (Integer)203}, {"&Igrave;", (Integer)204},
        {"&Iacute;", (Integer)205}, {"&Icirc;", (Integer)206}, {"&Iuml;", (Integer)207}, {"&ETH;", (Integer)208},
        {"&Ntilde;", (Integer)209}, {"&Ograve;", (Integer)210}, {"&Oacute;", (Integer)211}, {"&Ocirc;", (Integer)212},
        {"&Otilde;", (Integer)213}, {"&Ouml;", (Integer)214}, {"&times;", (Integer)215},{"&Oslash;", (Integer)216},
        {"&Ugrave;", (Integer)217}, {"&Uacute;", (Integer)218}, {"&Ucirc;", (Integer)219}, {"&Uuml;", (Integer)220},
        {"&Yacute;", (Integer)221}, {"&THORN;", (Integer)222}, {"&szlig;", (Integer)223}, {"&agrave;", (Integer)224},
        {"&aacute;", (Integer)225}, {"&acirc;", (Integer)226}, {"&atilde;", (Integer)227}, {"&auml;", (Integer)228},
        {"&aring;", (Integer)229}, {"&aelig;", (Integer)230}, {"&ccedil;", (Integer)231}, {"&egrave;", (Integer)232},
        {"&eacute;", (Integer)233}, {"&ecirc;", (Integer)234}, {"&euml;", (Integer)235}, {"&igrave;", (Integer)236},
        {"&iacute;", (Integer)237}, {"&icirc;", (Integer)238}, {"&iuml;", (Integer)239}, {"&eth;", (Integer)240},
        {"&ntilde;", (Integer)241}, {"&ograve;", (Integer)242}, {"&oacute;", (Integer)243}, {"&ocirc;", (Integer)244},
        {"&otilde;", (Integer)245}, {"&ouml;", (Integer)246}, {"&divide;", (Integer)247}, {"&oslash;", (Integer)248},
        {"&ugrave;", (Integer)249}, {"&uacute;", (Integer)250}, {"&ucirc;", (Integer)251}, {"&uuml;", (Integer)252},
        {"&yacute;", (Integer)253}, {"&thorn;", (Integer)254}, {"&yuml;", (Integer)255},
        // Latin Extended-A
        {"&OElig;", (Integer)338}, {"&oelig;", (Integer)339}, {"&Scaron;", (Integer)352}, {"&scaron;", (Integer)353},
        {"&Yuml;", (Integer)376},
        // Latin Extended-B
        {"&fnof;", (Integer)402},
        // Spacing Modifier Letters
        {"&circ;", (Integer)710}, {"&tilde;", (Integer)732},
        // Greek
        {"&Alpha;", (Integer)913}, {"&Beta;", (Integer)914}, {"&Gamma;", (Integer)915}, {"&Delta;", (Integer)916},
        {"&Epsilon;", (Integer)917}, {"&Zeta;", (Integer)918}, {"&Eta;", (Integer)919}, {"&Theta;", (Integer)920},
        {"&Iota;", (Integer)921}, {"&Kappa;", (Integer)922}, {"&Lambda;", (Integer)923}, {"&Mu;", (Integer)924},
        {"&Nu;", (Integer)925}, {"&Xi;", (Integer)926}, {"&Omicron;", (Integer)927}, {"&Pi;", (Integer)928},
        {"&Rho;", (Integer)929}, {"&Sigma;", (Integer)931}, {"&Tau;", (Integer)932}, {"&Upsilon;", (Integer)933},
        {"&Phi;", (Integer)934}, {"&Chi;", (Integer)935}, {"&Psi;", (Integer)936}, {"&Omega;", (Integer)937},
        {"&alpha;", (Integer)945}, {"&beta;", (Integer)946}, {"&gamma;", (Integer)947},{"&delta;", (Integer)948},
        {"&epsilon;", (Integer)949}, {"&zeta;", (Integer)950}, {"&eta;", (Integer)951}, {"&theta;", (Integer)952},
        {"&iota;", (Integer)953}, {"&kappa;", (Integer)954}, {"&lambda;", (Integer)955}, {"&mu;", (Integer)956},
        {"&nu;", (Integer)957}, {"&xi;", (Integer)958}, {"&omicron;", (Integer)959}, {"&pi;", (Integer)960},
        {"&rho;", (Integer)961}, {"&sigmaf;", (Integer)962}, {"&sigma;", (Integer)963}, {"&tau;", (Integer)964},
        {"&upsilon;", (Integer)965}, {"&phi;", (Integer)966}, {"&chi;", (Integer)967}, {"&psi;", (Integer)968},
        {"&omega;", (Integer)969}, {"&thetasym;", (Integer)977}, {"&upsih;", (Integer)978}, {"&piv;", (Integer)982},
        // General Punctuation
        {"&ensp;", (Integer)8194}, {"&emsp;", (Integer)8195}, {"&thinsp;", (Integer)8201}, {"&zwnj;", (Integer)8204},
        {"&zwj;", (Integer)8205}, {"&lrm;", (Integer)8206}, {"&rlm;", (Integer)8207}, {"&ndash;", (Integer)8211},
        {"&mdash;", (Integer)8212}, {"&lsquo;", (Integer)8216}, {"&rsquo;", (Integer)8217}, {"&sbquo;", (Integer)8218},
        {"&ldquo;", (Integer)8220}, {"&rdquo;", (Integer)8221}, {"&bdquo;", (Integer)8222}, {"&dagger;", (Integer)8224},
        {"&Dagger;", (Integer)8225}, {"&bull;", (Integer)8226}, {"&hellip;", (Integer)8230},{"&permil;", (Integer)8240},
        {"&prime;", (Integer)8242}, {"&Prime;", (Integer)8243}, {"&lsaquo;", (Integer)8249}, {"&rsaquo;", (Integer)8250},
        {"&oline;", (Integer)8254}, {"&frasl;", (Integer)8260},
        // Currency and Letterlike Symbols
        {"&euro;", (Integer)8364}, {"&image;", (Integer)8465}, {"&weierp;", (Integer)8472}, {"&real;", (Integer)8476},
        {"&trade;", (Integer)8482}, {"&alefsym;", (Integer)8501},
        // Arrows
        {"&larr;", (Integer)8592}, {"&uarr;", (Integer)8593}, {"&rarr;", (Integer)8594}, {"&darr;", (Integer)8595},
        {"&harr;", (Integer)8596}, {"&crarr;", (Integer)8629}, {"&lArr;", (Integer)8656},{"&uArr;", (Integer)8657},
        {"&rArr;", (Integer)8658}, {"&dArr;", (Integer)8659}, {"&hArr;", (Integer)8660},
        // Mathematical Operators
        {"&forall;", (Integer)8704}, {"&part;", (Integer)8706}, {"&exist;", (Integer)8707}, {"&empty;", (Integer)8709},
        {"&nabla;", (Integer)8711}, {"&isin;", (Integer)8712}, {"&notin;", (Integer)8713}, {"&ni;", (Integer)8715},
        {"&prod;", (Integer)8719}, {"&sum;", (Integer)8721}, {"&minus;", (Integer)8722}, {"&lowast;", (Integer)8727},
        {"&radic;", (Integer)8730}, {"&prop;", (Integer)8733}, {"&infin;", (Integer)8734}, {"&ang;", (Integer)8736},
        {"&and;", (Integer)8743}, {"&or;", (Integer)8744}, {"&cap;", (Integer)8745}, {"&cup;", (Integer)8746},
        {"&int;", (Integer)8747}, {"&there4;", (Integer)8756}, {"&sim;", (Integer)8764}, {"&cong;", (Integer)8773},
        {"&asymp;", (Integer)8776}, {"&ne;", (Integer)8800}, {"&equiv;", (Integer)8801}, {"&le;", (Integer)8804},
        {"&ge;", (Integer)8805}, {"&sub;", (Integer)8834}, {"&sup;", (Integer)8835}, {"&nsub;", (Integer)8836},
        {"&sube;", (Integer)8838}, {"&supe;", (Integer)8839}, {"&oplus;", (Integer)8853}, {"&otimes;", (Integer)8855},
        {"&perp;", (Integer)8869}, {"&sdot;", (Integer)8901},
        // Miscellaneous Technical
        {"&lceil;", (Integer)8968}, {"&rceil;", (Integer)8969}, {"&lfloor;", (Integer)8970}, {"&rfloor;", (Integer)8971},
        {"&lang;", (Integer)9001}, {"&rang;", (Integer)9002},
        // Geometric Shapes
        {"&loz;", (Integer)9674},
        // Miscellaneous Symbols
        {"&spades;", (Integer)9824}, {"&clubs;", (Integer)9827}, {"&hearts;", (Integer)9829}, {"&diams;", (Integer)9830}
    };

    /**
     * Orders rows by entity name, e.g. "&AElig;" before "&Aacute;", with upper case before lower
     * case. This is the order the binary search in replaceEntity relies on.
     */
    private static class SortComparator implements Comparator<Object[]> {
        public int compare(Object[] e1, Object[] e2) {
            return (((String) e1[0]).compareTo((String) e2[0]));
        }
    }

    /**
     * Compares a table row with the wrapped search key built in replaceEntity, using the same
     * String order as SortComparator so that the search sees the order the sort produced.
     */
    private static class BinarySearchComparator implements Comparator<Object[]> {
        // e2 is the search key: an array whose first element holds the entity entry
        public int compare(Object[] e1, Object[] e2) {
            // Arrays.binarySearch passes the table row as e1 and the key as e2.
            return (((String) e1[0]).compareTo((String) ((Object[]) e2[0])[0]));
        }
    }

    /**
     * Sorts the shared table in place on the first call, and later calls return at once. Each
     * lookup calls it first, because a binary search on an unsorted array gives undefined results.
     */
    private static void ensureSorted()
    {
        if (!entitiesSorted) {
            entitiesSorted = true;
            Arrays.sort(ENTITY_CODES, new SortComparator());
        }
    }

    /**
     * Turns a named entity into its numeric form, e.g. "&eacute;" becomes "&#233;". Names not in
     * the table, numeric references, and anything the pattern wrongly took for an entity are all
     * left as they are.
     */
    private static String replaceEntity(String entity, String entityImg) {
        String ret = entityImg;

        ensureSorted();
        // The key is wrapped as {{entity}} because BinarySearchComparator reads the name from
        // e2[0][0].
        Object[][] key = new Object[1][];
        key[0] = new Object[1];
        key[0][0] = entity;
        // A non-negative index means the name was found. A miss returns a negative insertion
        // point, and ret keeps the text unchanged.
        int index = Arrays.binarySearch(ENTITY_CODES, key, new BinarySearchComparator());
        if (index >= 0) {
            // This replaces every occurrence of the entity in the whole text, not just the one
            // that was matched. For example, both "&copy;" in "&copy; x &copy;" become "&#169;".
            ret = entityImg.replace((String)ENTITY_CODES[index][0], "&#" + ((Integer) ENTITY_CODES[index][1]).toString() + ";");
        }
        return ret;
    }

    /**
     * Finds entity-like runs in src and converts each known named entity to its numeric form
     * through replaceEntity; "&eacute;t&eacute; &lt;" gives "&#233;t&#233; &lt;". A '&' with no
     * later ';' matches nothing, and "a & b;" matches "& b;", which is not in the table and stays
     * as it is.
     */
    public static String encodeEntities(String src)
    {
        // The lazy match runs from an '&' to the first ';' after it. In "a &amp; b &copy;" the
        // matches are "&amp;" and "&copy;". "&amp;" is not in the table, so it stays.
        Pattern p = Pattern.compile("\\&.*?;");
        // The matcher keeps reading the original string while src collects the replacements. A
        // name that appears again has already been converted by its first match, so the later
        // replace finds nothing to change.
        Matcher m = p.matcher(src);
        String replaceStr;
        while (m.find()) {
            replaceStr = m.group();
            src = replaceEntity(replaceStr, src);
        }
        return src;
    }
}
