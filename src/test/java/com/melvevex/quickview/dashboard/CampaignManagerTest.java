/*
 * Exercises the CampaignManager held by a DashboardActivity against the service that setUp starts
 * and seeds for the account "ann". The results are checked both through the manager's own counts
 * and by reading the service directly through seed.api. Each manager operation is awaited with
 * toBlocking().single(), so every step finishes before the next check runs.
 */
package com.melvevex.quickview.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.appconnect.v2.campaigns.EmailFormat;
import com.melvevex.appconnect.v2.campaigns.SentToContactList;
import com.melvevex.appconnect.v2.campaigns.TestSend;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.appconnect.v2.library.File;
import com.melvevex.appconnect.v2.library.FileStatus;
import com.melvevex.campaignhtml.CampaignHtmlFactory;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.testing.Seed;
import com.melvevex.testing.Session;
import com.melvevex.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import javax.imageio.ImageIO;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class CampaignManagerTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own service with freshly
     * seeded data.
     */
    private ServiceStandIn standIn;
    private Seed seed;
    private CampaignManager campaigns;
    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        seed = new Seed(standIn, "ann");
        // The session is relaunched with the seeded account before the dashboard is built, so the
        // dashboard's manager works with that account.
        Session.relaunch(0, seed.account);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The tests use the manager the activity holds, not a separately built one.
        campaigns = dashboard._campaignManager;
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Starts from createDefaultCampaign, sets the name, subject, sender and reply addresses and
     * one target list, then saves. It returns the saved campaign, whose id the later calls rely
     * on.
     */
    private Campaign newDraft(ContactList list) {
        Campaign campaign = campaigns.createDefaultCampaign(dashboard);
        campaign.setName("Bake sale");
        campaign.setSubject("Cakes on Friday");
        campaign.setFromEmail("ann@shop.example");
        campaign.setReplyEmail("ann@shop.example");
        SentToContactList to = new SentToContactList();
        to.setId(list.getId());
        campaign.setSentToLists(new SentToContactList[]{to});
        return campaigns.saveCampaign(campaign).toBlocking().single();
    }

    @Test
    public void aDraftIsSavedScheduledUnscheduledSentAndDeleted() {
        ContactList list = seed.list("Customers");
        seed.contact("bea@mail.example", list);
        Campaign draft = newDraft(list);
        // The default content comes out as a document the campaign HTML factory recognises as
        // Kepler.
        assertTrue(CampaignHtmlFactory.isKeplerDocument(draft.getEmailContent()));
        assertEquals(1, campaigns.getDraftCount());
        // The status is read from the service rather than from the manager, so this confirms the
        // save reached the service.
        assertEquals(CampaignStatus.DRAFT, seed.api.getCampaign(draft.getId(), false).getResult().getStatus());

        // 86400000 ms is 24 hours, so the campaign is scheduled one day ahead.
        campaigns.scheduleCampaign(draft.getId(), new Date(System.currentTimeMillis() + 86400000L)).toBlocking().single();
        assertEquals(1, campaigns.getScheduledCount());
        assertEquals(1, campaigns.getSchedules(draft.getId()).length);
        // Unscheduling puts the campaign back to DRAFT and the draft count back to 1.
        Campaign unscheduled = campaigns.unscheduleCampaign(draft.getId()).toBlocking().single();
        assertEquals(CampaignStatus.DRAFT, unscheduled.getStatus());
        assertEquals(1, campaigns.getDraftCount());

        // The campaign is scheduled again before sending, so the send starts from the scheduled
        // state.
        campaigns.scheduleCampaign(draft.getId(), new Date(System.currentTimeMillis() + 86400000L)).toBlocking().single();
        Campaign sent = campaigns.sendCampaign(draft.getId()).toBlocking().single();
        assertEquals(CampaignStatus.SENT, sent.getStatus());
        assertEquals(1, campaigns.getSentCount());
        // One send is tracked, matching the single contact in the list.
        assertEquals(1, seed.api.getCampaignTrackingSummary(draft.getId(), true).getResult().getSends());

        assertTrue(campaigns.removeCampaign(sent).toBlocking().single());
        assertEquals(0, campaigns.getSentCount());
        // After removal the service answers 404 for the id, so removeCampaign deletes the campaign
        // on the service as well.
        assertEquals(404, seed.api.getCampaign(draft.getId(), false).getResponseCode());
    }

    @Test
    public void aTestIsSentAndAnImageIsUploadedToTheLibrary() throws Exception {
        Campaign draft = newDraft(seed.list("Customers"));
        TestSend test = new TestSend();
        test.setEmailAddresses(new String[]{"me@mail.example"});
        test.setFormat(EmailFormat.HTML);
        // A test send only has to give a non-null result.
        assertNotNull(campaigns.sendTestEmail(draft, test).toBlocking().single());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a blank 8x6 RGB image as PNG in memory, so the upload has real image bytes.
        ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        File uploaded = campaigns.uploadImage("cake", "png", new ByteArrayInputStream(png.toByteArray())).toBlocking().single();
        assertEquals(FileStatus.ACTIVE, uploaded.getStatus());
        // The width reported by the library matches the 8-pixel image.
        assertEquals(8, uploaded.getWidth());
    }
}
