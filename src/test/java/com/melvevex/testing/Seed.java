/*
 * Builds an account's data on a running ServiceStandIn for tests. The constructor creates the user
 * by posting to /standin/accounts, signs in to get an Account carrying a token, and wraps that
 * account in an AppConnectApi. list, contact, draft, scheduled and sent then create data through
 * that API, the way the app's client would. Each HTTP step is asserted, so a failing step stops
 * the test at once. The calls depend on one another: contact and draft need a list, scheduled
 * builds on draft, and sent builds on scheduled.
 */
package com.melvevex.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvevex.appconnect.Account;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.SentToContactList;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.appconnect.v2.contactlist.ContactListStatus;
import com.melvevex.appconnect.v2.contacts.ActionBy;
import com.melvevex.appconnect.v2.contacts.Contact;
import com.melvevex.appconnect.v2.contacts.ContactListMetaData;
import com.melvevex.appconnect.v2.contacts.EmailAddress;

import java.io.IOException;
import java.util.Date;

import standin.ServiceStandIn;

/**
 * Puts data into a stand-in account the way its owner (through the service) and its recipients
 * (through the stand-in-only endpoint) would.
 */
public final class Seed {

    public final ServiceStandIn standIn;
    public final String user;
    public final Account account;
    public final AppConnectApi api;

    public Seed(ServiceStandIn standIn, String user) throws IOException {
        this(standIn, user, true);
    }

    /** An account whose own address is confirmed or, like a new sign-up's, not yet. */
    public Seed(ServiceStandIn standIn, String user, boolean confirmed) throws IOException {
        this.standIn = standIn;
        this.user = user;
        // The service answers 204 for a new account and 409 when the user name is taken, so
        // seeding the same user twice on one service fails here. The JSON is built by
        // concatenating strings, so user must not contain quotes.
        assertEquals(204, StandIn.post(standIn, "/standin/accounts", "{\"username\":\"" + user + "\",\"password\":\"secret\",\"email\":\""
                + user + "@shop.example\",\"organization_name\":\"" + user + "'s Shop\",\"confirmed\":" + confirmed + "}"));
        account = StandIn.signIn(standIn, user, "secret");
        api = new AppConnectApi("key", account);
    }

    public ContactList list(String name) {
        // The result carries the id assigned by the service, which contact and draft refer to.
        return api.createContactList(name, ContactListStatus.ACTIVE).getResult();
    }

    public Contact contact(String email, ContactList list) {
        Contact contact = new Contact();
        EmailAddress address = new EmailAddress();
        address.setEmailAddress(email);
        contact.setEmailAddresses(new EmailAddress[]{address});
        contact.setFirstName("First");
        contact.setLastName(email.substring(0, email.indexOf('@')));
        ContactListMetaData membership = new ContactListMetaData();
        membership.setId(list.getId());
        // The service refuses a contact that is on no list, so membership in the given list is
        // required.
        contact.setLists(new ContactListMetaData[]{membership});
        return api.createContact(ActionBy.ACTION_BY_OWNER, contact).getResult();
    }

    /** A draft to the list, ready to be scheduled. */
    public Campaign draft(String name, ContactList list) {
        Campaign campaign = new Campaign();
        campaign.setName(name);
        campaign.setSubject(name + " subject");
        campaign.setFromEmail(user + "@shop.example");
        campaign.setReplyEmail(user + "@shop.example");
        campaign.setFromName(user);
        // Written the way the app's editor writes it, so the editor can open it again.
        com.melvevex.campaignhtml.CampaignHtml html = new com.melvevex.campaignhtml.CampaignHtml("#ffffff");
        html.addBlock(new com.melvevex.campaignhtml.CampaignHtmlTitleBlock("#1a237e", "#ffffff", name));
        html.addBlock(new com.melvevex.campaignhtml.CampaignHtmlLinkBlock("http://shop.example/sale", "#1565c0", "#ffffff", "Sale"));
        campaign.setEmailContent(html.toHtml());
        campaign.setTextContent("Sale");
        SentToContactList to = new SentToContactList();
        to.setId(list.getId());
        // Scheduling checks the lists, the subject, the content and a confirmed from address. The
        // from address here is the account's own, so a Seed made with confirmed false can draft a
        // campaign but cannot schedule one.
        campaign.setSentToLists(new SentToContactList[]{to});
        return api.createCampaign(campaign).getResult();
    }

    public Campaign scheduled(String name, ContactList list, Date when) {
        Campaign draft = draft(name, list);
        // An unsendable campaign fails this assertion instead of returning a campaign that is
        // still a draft.
        assertTrue(api.createCampaignSchedule(draft.getId(), when).isSuccess());
        // The campaign is read back so that the result carries the SCHEDULED status and the next
        // run date that the schedule set.
        return api.getCampaign(draft.getId(), false).getResult();
    }

    /** A campaign scheduled a moment ago, so the service has sent it. */
    public Campaign sent(String name, ContactList list) {
        // Scheduling one second in the past makes the campaign due at once. The service sends due
        // campaigns at the start of an account's next authorized request, and the getCampaign call
        // below is that request.
        Campaign campaign = scheduled(name, list, new Date(System.currentTimeMillis() - 1000));
        return api.getCampaign(campaign.getId(), true).getResult();
    }

    /** A recipient's activity on a sent campaign: EMAIL_OPEN, EMAIL_CLICK (with a link) and so on. */
    public void activity(String campaignId, String type, String email, String linkUrl) throws IOException {
        // The service accepts only an existing campaign that was sent to this email, and it
        // refuses EMAIL_SEND, so call this after sent. linkUrl matters only for EMAIL_CLICK; a
        // null linkUrl leaves the field out.
        assertEquals(201, StandIn.post(standIn, "/standin/activities", "{\"username\":\"" + user + "\",\"campaign_id\":\"" + campaignId
                + "\",\"activity_type\":\"" + type + "\",\"email_address\":\"" + email + "\""
                + (linkUrl == null ? "" : ",\"link_url\":\"" + linkUrl + "\"") + "}"));
    }

    public void folder(String name) throws IOException {
        // No parent_id is sent, so the folder is created at the top level.
        assertEquals(201, StandIn.post(standIn, "/standin/folders", "{\"username\":\"" + user + "\",\"name\":\"" + name + "\"}"));
    }
}
