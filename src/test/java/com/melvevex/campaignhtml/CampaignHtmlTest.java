/*
 * Checks that the campaign HTML parser and its writer agree. A document read from the bundled
 * default email asset gets one link block added, is written back to HTML and is parsed again. Each
 * block's class and HTML, the background colour and the plain-text rendering must then match.
 */
package com.melvevex.campaignhtml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The editor's own HTML: what it writes, it reads back block for block. */
@RunWith(RobolectricTestRunner.class)
public class CampaignHtmlTest {

    private static CampaignHtml parse(String html) {
        // Encodes the string as ISO-8859-1, one byte per character, and passes the bytes to the
        // same factory entry point that the asset stream goes through.
        return CampaignHtmlFactory.parse(new ByteArrayInputStream(html.getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void theDefaultEmailSurvivesARoundTrip() throws Exception {
        InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("default_email.html");
        CampaignHtml first = CampaignHtmlFactory.parse(asset);
        // The ampersand in the label means the block's HTML holds an escaped character, so the
        // re-parsed block renders the same HTML only if the label survives both writing and
        // reading.
        first.addBlock(new CampaignHtmlLinkBlock("http://shop.example/sale", "#1565c0", "#ffffff", "Sale & more"));
        CampaignHtml again = parse(first.toHtml());

        assertEquals(first.getBlocks().size(), again.getBlocks().size());
        for (int i = 0; i < first.getBlocks().size(); i++) {
            assertEquals(first.getBlock(i).getClass(), again.getBlock(i).getClass());
            assertEquals(first.getBlock(i).toHtml(), again.getBlock(i).toHtml());
        }
        assertEquals(first.getBgColor(), again.getBgColor());
        assertEquals(first.toPlainText(), again.toPlainText());
    }
}
