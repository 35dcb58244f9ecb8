/*
 * Checks the app's API clients against a service started by StandIn.start() before each test and
 * stopped after it. The Seed object signs a user in and creates the lists, contacts, sent
 * campaigns and activities that the tests build on. Most tests call the v2 AppConnectApi and go
 * through create, read, update, delete and tracking, plus the failure codes the service returns.
 * One test uses the v1 client and reads its XML replies as text. Some records are posted straight
 * to the service's own paths to set up cases.
 */
package com.melvevex.appconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvevex.appconnect.v1.eventspot.AttendanceStatus;
import com.melvevex.appconnect.v1.eventspot.AttendanceStatusStatusType;
import com.melvevex.appconnect.v1.eventspot.AttendanceStatusTypeType;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.account.AccountEmailAddress;
import com.melvevex.appconnect.v2.account.AccountSummaryInformation;
import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignCollection;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.appconnect.v2.campaigns.EmailFormat;
import com.melvevex.appconnect.v2.campaigns.SentToContactList;
import com.melvevex.appconnect.v2.campaigns.TestSend;
import com.melvevex.appconnect.v2.campaigns.schedule.Schedule;
import com.melvevex.appconnect.v2.campaigns.tracking.ClickEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.OpenEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingSummary;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.appconnect.v2.contactlist.ContactListStatus;
import com.melvevex.appconnect.v2.contacts.ActionBy;
import com.melvevex.appconnect.v2.contacts.Contact;
import com.melvevex.appconnect.v2.contacts.ContactCollection;
import com.melvevex.appconnect.v2.contacts.ContactListMetaData;
import com.melvevex.appconnect.v2.contacts.EmailAddress;
import com.melvevex.appconnect.v2.contacts.tracking.AllEmailActivities;
import com.melvevex.appconnect.v2.library.File;
import com.melvevex.appconnect.v2.library.FileSource;
import com.melvevex.appconnect.v2.library.FileStatus;
import com.melvevex.appconnect.v2.library.FileType;
import com.melvevex.appconnect.v2.library.LibraryFolders;
import com.melvevex.appconnect.v2.library.UploadFileStatus;
import com.melvevex.appconnect.v2.savelocal.Coupon;
import com.melvevex.appconnect.v2.selfservice.SelfServiceListData;
import com.melvevex.exception.MelveVexApiError;
import com.melvevex.testing.Seed;
import com.melvevex.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import standin.ServiceStandIn;

/**
 * The Robolectric runner lets the Android classes that the API code uses run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConnectApiTest {

    private ServiceStandIn standIn;
    private Seed seed;
    private Account account;
    private AppConnectApi api;

    @Before
    public void signIn() throws Exception {
        // Each test gets its own started service and seeded user, so no state carries over between
        // tests.
        standIn = StandIn.start();
        seed = new Seed(standIn, "ann");
        account = seed.account;
        api = seed.api;
    }

    @After
    public void stop() {
        // Stopping the service after every test keeps the next test's start from meeting a running
        // one.
        standIn.stop();
    }

    /**
     * Thin wrappers over Seed that keep the tests short. Lists and contacts are created through
     * the seed rather than through the API under test.
     */
    private ContactList newList(String name) {
        return seed.list(name);
    }

    private Contact newContact(String email, ContactList list) {
        return seed.contact(email, list);
    }

    private void activity(String campaignId, String type, String email, String extra) throws Exception {
        seed.activity(campaignId, type, email, extra);
    }

    @Test
    public void accountInformationAndSenderAddresses() {
        AccountSummaryInformation info = api.getAccountInfo().getResult();
        // The organisation name asserted here is the one the seed gives the account.
        assertEquals("ann's Shop", info.getOrganizationName());
        info.setOrganizationName("Ann's Bakery");
        assertEquals("Ann's Bakery", api.updateAccountInfo(info).getResult().getOrganizationName());

        AccountEmailAddress added = api.addVerifiedEmailAddress("news@shop.example").toBlocking().single();
        assertEquals("UNCONFIRMED", added.getStatus().name());
        // The count is 2, the seeded account's address plus the one just added.
        assertEquals(2, api.getVerifiedEmailAddresses().getResult().length);
        try {
            // The Observable form turns an API error into a thrown RuntimeException whose cause
            // holds the result. That differs from the Result-returning calls, which report failure
            // without throwing.
            api.addVerifiedEmailAddress("news@shop.example").toBlocking().single();
            // AssertionError is an Error, not a RuntimeException, so the catch below cannot
            // swallow it, and the test fails if the second add succeeds.
            throw new AssertionError("a known address was added again");
        } catch (RuntimeException e) {
            assertEquals(409, ((MelveVexApiError) e.getCause()).getResult().getResponseCode());
        }
    }

    @Test
    public void libraryFoldersFilesAndUpload() throws Exception {
        // Folders are created by posting straight to the service. 201 confirms the folder exists
        // before the API lists it.
        assertEquals(201, StandIn.post(standIn, "/standin/folders", "{\"username\":\"ann\",\"name\":\"Photos\"}"));
        LibraryFolders folders = api.getLibraryFolders().getResult();
        String folderId = folders.getFolders().get(0).getId();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Builds a real PNG, 4 by 3 pixels, in memory, so that the service can read its size. The
        // width of 4 is checked after the upload.
        ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        File upload = new File();
        upload.setName("cake.png");
        upload.setDescription("A cake");
        upload.setFolderId(folderId);
        upload.setFileType(FileType.PNG);
        upload.setSource(FileSource.MOBILE);
        // The upload returns an id for its status, not the file itself. The status lookup returns
        // an array, and its first entry carries the stored file's id.
        Result<String> uploaded = api.uploadFile(upload, new ByteArrayInputStream(png.toByteArray()), null);
        UploadFileStatus status = api.getUploadFileStatus(uploaded.getResult()).getResult()[0];
        assertEquals(FileStatus.ACTIVE, status.getStatus());

        File stored = api.observeLibraryFile(status.getFileId()).toBlocking().single();
        assertEquals(4, stored.getWidth());
        assertEquals(1, api.getLibraryFolderFiles(folderId).getResult().getFiles().size());
        // The folder's item count rises to 1 with the upload.
        assertEquals(1, api.getLibraryFolders().getResult().getFolders().get(0).getItemCount());
        // Deletion takes numeric ids, so the string id is parsed first.
        api.deleteLibraryFiles(new long[]{Long.parseLong(stored.getId())});
        assertTrue(api.getLibraryFiles(FileSource.ALL).getResult().getFiles().isEmpty());
    }

    @Test
    public void contactsAreCreatedReadUpdatedQueriedAndRemoved() {
        ContactList list = newList("Customers");
        Contact bea = newContact("bea@mail.example", list);
        // Expects the seed to set the contact's last name to the part of the address before the at
        // sign.
        assertEquals("bea", api.getContact(bea.getId()).getResult().getLastName());

        bea.setFirstName("Beatrice");
        assertEquals("Beatrice", api.updateContact(bea.getId(), ActionBy.ACTION_BY_OWNER, bea).getResult().getFirstName());

        // Creating a contact that already exists gives a failed Result with 409 and an error
        // message, not an exception.
        Result<Contact> duplicate = api.createContact(ActionBy.ACTION_BY_OWNER, bea);
        assertFalse(duplicate.isSuccess());
        assertEquals(409, duplicate.getResponseCode());
        assertNotNull(duplicate.getResponseErrors()[0].getErrorMessage());

        assertTrue(api.deleteContact(bea.getId()));
        // The query is given as a path followed by a key and value, and with the only contact
        // deleted no active contact remains.
        ContactCollection active = api.queryContacts("v2/contacts", "status", "ACTIVE").getResult();
        assertEquals(0, active.getContacts().length);
    }

    @Test
    public void contactsArePagedThroughNextLinks() {
        ContactList list = newList("Customers");
        for (int i = 0; i < 3; i++) {
            newContact("c" + i + "@mail.example", list);
        }
        // Three contacts at a page size of 2 mean two pages. Following the next links yields all
        // three.
        List<Contact> all = api.observeContactPages(new Date(0), 2, null).toList().toBlocking().single();
        assertEquals(3, all.size());
        ContactCollection first = api.getContactsModifiedSinceLimit(new Date(0), 2).getResult();
        assertEquals(2, first.getContacts().length);
        // The first page holds 2, and its next link leads to the remaining 1.
        assertEquals(1, api.queryContacts(first.getNextLink()).getResult().getContacts().length);
    }

    @Test
    public void contactListsAreCreatedRenamedCountedAndDeleted() {
        ContactList list = newList("Customers");
        newContact("bea@mail.example", list);
        assertEquals("VIPs", api.updateContactList(list.getId(), "VIPs", ContactListStatus.ACTIVE).getResult().getName());
        assertEquals(1, api.getContactList(list.getId()).getResult().getContactCount());
        assertEquals(1, api.getContactListMembership(list.getId(), null, 10).getResult().getContacts().length);
        // The renamed list has taken the name "VIPs", so creating another list by that name
        // conflicts with 409.
        assertEquals(409, api.createContactList("VIPs", ContactListStatus.ACTIVE).getResponseCode());
        assertTrue(api.deleteContactList(list.getId()));
        assertEquals(0, api.getContactLists(null).getResult().length);
    }

    @Test
    public void campaignsAreCreatedPreviewedTestedUpdatedAndDeleted() {
        Campaign campaign = new Campaign();
        campaign.setName("Draft one");
        campaign.setSubject("Hello");
        campaign.setEmailContent("<p>Hello</p>");
        Campaign created = api.observeCreateCampaign(campaign).toBlocking().single();
        // New campaigns start as drafts. The preview then returns the stored content unchanged.
        assertEquals(CampaignStatus.DRAFT, created.getStatus());

        assertEquals("<p>Hello</p>", api.getCampaignPreview(created.getId()).getResult().getPreviewHtml());
        TestSend test = new TestSend();
        test.setEmailAddresses(new String[]{"me@mail.example"});
        test.setFormat(EmailFormat.HTML);
        assertTrue(api.sendTestCampaign(test, created.getId()).isSuccess());

        created.setSubject("Hello again");
        assertEquals("Hello again", api.observeUpdateCampaign(created).toBlocking().single().getSubject());
        CampaignCollection drafts = api.getCampaignsByStatus(new Date(0), CampaignStatus.DRAFT).getResult();
        assertEquals("Draft one", drafts.getCampaignCollectionItems()[0].getName());

        assertTrue(api.observeDeleteCampaign(created.getId()).toBlocking().single());
        // After deletion the campaign can no longer be read, and the service answers 404.
        assertEquals(404, api.getCampaign(created.getId(), false).getResponseCode());
    }

    @Test
    public void schedulesAreCreatedMovedAndDeleted() throws Exception {
        ContactList list = newList("Customers");
        Campaign campaign = new Campaign();
        campaign.setName("Later");
        campaign.setSubject("Soon");
        campaign.setEmailContent("<p>Soon</p>");
        // A from address and at least one target list are needed for a schedule. The next test
        // shows a campaign without lists being refused.
        campaign.setFromEmail("ann@shop.example");
        SentToContactList to = new SentToContactList();
        to.setId(list.getId());
        campaign.setSentToLists(new SentToContactList[]{to});
        String id = api.createCampaign(campaign).getResult().getId();

        // 86400000 ms is 24 hours, so the schedule is one day ahead. Creating it moves the
        // campaign from draft to scheduled.
        Date inADay = new Date(System.currentTimeMillis() + 86400000L);
        Schedule schedule = api.observeCreateCampaignSchedule(id, inADay).toBlocking().single();
        assertEquals(CampaignStatus.SCHEDULED, api.getCampaign(id, false).getResult().getStatus());
        Date inTwoDays = new Date(System.currentTimeMillis() + 2 * 86400000L);
        Schedule moved = api.updateCampaignSchedule(id, schedule.getId(), inTwoDays).getResult();
        // Only whole minutes since the epoch are compared, so a difference of less than a minute
        // in the stored time still passes.
        assertEquals(inTwoDays.getTime() / 60000, moved.getScheduledDate().getTime() / 60000);
        assertEquals(1, api.getCampaignSchedules(id).getResult().length);

        assertTrue(api.observeDeleteCampaignSchedule(id, schedule.getId()).toBlocking().single());
        // Deleting the only schedule returns the campaign to draft.
        assertEquals(CampaignStatus.DRAFT, api.getCampaign(id, false).getResult().getStatus());
    }

    @Test
    public void aCampaignWithoutListsIsNotScheduled() {
        Campaign campaign = new Campaign();
        campaign.setName("Nowhere");
        String id = api.createCampaign(campaign).getResult().getId();
        Result<Schedule> refused = api.createCampaignSchedule(id, new Date());
        assertFalse(refused.isSuccess());
        // Scheduling a campaign that has no target lists fails with 400.
        assertEquals(400, refused.getResponseCode());
    }

    @Test
    public void trackingIsComputedFromRecipientsActivity() throws Exception {
        ContactList list = newList("Customers");
        Contact bea = newContact("bea@mail.example", list);
        newContact("cal@mail.example", list);
        // Sends a campaign to the two contacts in the list, so the summary counts 2 sends.
        Campaign sent = seed.sent("Spring news", list);
        assertEquals(CampaignStatus.SENT, sent.getStatus());

        // The first contact opens and clicks, and the second unsubscribes. That gives 1 open, 1
        // click and 1 unsubscribe.
        activity(sent.getId(), "EMAIL_OPEN", "bea@mail.example", null);
        activity(sent.getId(), "EMAIL_CLICK", "bea@mail.example", "http://shop.example/sale");
        activity(sent.getId(), "EMAIL_UNSUBSCRIBE", "cal@mail.example", null);

        TrackingSummary summary = api.getCampaignTrackingSummary(sent.getId(), true).getResult();
        assertEquals(2, summary.getSends());
        assertEquals(1, summary.getOpens());
        assertEquals(1, summary.getClicks());
        assertEquals(1, summary.getUnsubscribes());

        // The open activities are collected across pages into one list, and the only open belongs
        // to the first contact.
        List<OpenEmailActivity> opens = api.observeCampaignOpenActivities(sent.getId(), null, 500).toList().toBlocking().single();
        assertEquals(bea.getId(), opens.get(0).getContactId());
        ClickEmailActivity click = api.getCampaignLinkClicks(sent.getId(), 1, null, 50).getResult().getClickEmailActivities()[0];
        assertEquals("http://shop.example/sale", click.getLinkUrl());
        // Reading the campaign with details shows the clicked link's count of 1.
        assertEquals(1, api.getCampaign(sent.getId(), true).getResult().getClickThroughDetails()[0].getClickCount());

        AllEmailActivities ofBea = api.getContactTracking(bea.getId(), null, 50).getResult();
        // The first contact has 2 activities, its open and its click. The unsubscribe belongs to
        // the other contact.
        assertEquals(2, ofBea.getActivities().length);
        assertEquals(1, api.getCampaignUnsubscribeEvents(sent.getId(), null, 50).getResult().getActivities().length);
    }

    @Test
    public void onlyRecipientsCanActOnACampaign() throws Exception {
        ContactList list = newList("Customers");
        newContact("bea@mail.example", list);
        Campaign sent = seed.sent("Spring news", list);
        // An activity for an address that was not among the campaign's recipients is refused with
        // 400.
        assertEquals(400, StandIn.post(standIn, "/standin/activities", "{\"username\":\"ann\",\"campaign_id\":\""
                + sent.getId() + "\",\"activity_type\":\"EMAIL_OPEN\",\"email_address\":\"stranger@mail.example\"}"));
    }

    @Test
    public void dealsAndCouponsAreReadAndRedeemed() throws Exception {
        // The deal is created with two coupon codes. Only the first is redeemed here.
        assertEquals(201, StandIn.post(standIn, "/standin/deals", "{\"username\":\"ann\",\"name\":\"Cake day\",\"coupon_codes\":[\"A1\",\"A2\"]}"));
        String dealId = api.getDeals().getResult()[0].getId();
        Coupon redeemed = api.redeemCoupon("A1", 12.5f).getResult();
        assertTrue(redeemed.isRedeemed());
        assertEquals(12.5f, api.getCoupon("A1").getResult().getRevenue(), 0.001f);
        assertEquals(1, api.getDealReport(dealId).getResult().getCouponsRedeemed());
        // Redeeming the same coupon a second time conflicts with 409. The report still counts one
        // redemption.
        assertEquals(409, api.redeemCoupon("A1", 1f).getResponseCode());
    }

    @Test
    public void selfServiceListsMirrorTheContactLists() {
        ContactList list = newList("Customers");
        newContact("bea@mail.example", list);
        // The self-service data shows the seeded list's name and its single entry.
        SelfServiceListData data = api.observeSelfServiceLists().toBlocking().single();
        assertEquals("Customers", data.getListName());
        assertEquals(1, data.getEntries());
    }

    @Test
    public void eventsRegistrantsTicketsAndAttendance() throws Exception {
        assertEquals(201, StandIn.post(standIn, "/standin/events", "{\"username\":\"ann\",\"name\":\"Bake-off\","
                + "\"registrants\":[{\"first_name\":\"Bea\",\"last_name\":\"Baker\",\"email\":\"bea@mail.example\"}]}"));
        // Events use the v1 client, built from the same signed-in account, and its replies are
        // read as raw text.
        com.melvevex.appconnect.v1.AppConnectApi events = new com.melvevex.appconnect.v1.AppConnectApi(account);
        String feed = StandIn.read(events.listEvents().getResult());
        // The event id is the text between "/events/" and the next "</id>". The 8 skips the length
        // of "/events/".
        String eventId = feed.substring(feed.indexOf("/events/") + 8, feed.indexOf("</id>", feed.indexOf("/events/")));
        String registrants = StandIn.read(events.listRegistrants(eventId).getResult());
        assertTrue(registrants.contains("<FirstName>Bea</FirstName>"));
        // The 10 skips the length of "<TicketId>", leaving the ticket id that comes before the
        // closing tag.
        String ticketId = registrants.substring(registrants.indexOf("<TicketId>") + 10, registrants.indexOf("</TicketId>"));

        Result<Object> updated = events.updateAttendanceStatus(eventId, ticketId,
                new AttendanceStatus(AttendanceStatusStatusType.ATTENDED, AttendanceStatusTypeType.GROUP));
        assertTrue(updated.isSuccess());
        // Reading the ticket back shows the attendance status that was just set.
        assertTrue(StandIn.read(events.fetchTicket(eventId, ticketId).getResult()).contains("<AttendanceStatus>ATTENDED</AttendanceStatus>"));
    }

    @Test
    public void requestsWithoutAValidTokenAreRefused() {
        // The shared account's token is replaced before the client is built, so its very first
        // request carries the bad token.
        account.setAccessToken("not-a-token");
        Result<AccountSummaryInformation> refused = new AppConnectApi("key", account).getAccountInfo();
        assertFalse(refused.isSuccess());
        // The refusal comes back as a failed Result with 401 and no result, not as an exception.
        assertEquals(401, refused.getResponseCode());
        assertNull(refused.getResult());
    }
}
