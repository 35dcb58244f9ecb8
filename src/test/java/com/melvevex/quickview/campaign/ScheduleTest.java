/*
 * Drives the flows that send, schedule and save a campaign: test sends, scheduling with its
 * postal-address detour, unscheduling, resending, new campaigns built in the editor, the send
 * settings and sender verification. Each test starts the service, seeds account "ann" with a
 * "Customers" list holding bea, opens a screen and taps through it as a user would. click idles
 * the main looper after each tap, so that posted work such as dialogs runs before the next lookup.
 * Results are read back from the service: through the request log, filtered by its "METHOD path"
 * prefix with count and waitForRequests, or by reading the campaign or account again. The
 * newCampaign, next and listChooser helpers must be called in that order to get from the
 * dashboard's add action to a filled-in send settings form.
 */
package com.melvevex.quickview.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.quickview.R;
import com.melvevex.quickview.dashboard.DashboardActivity;
import com.melvevex.testing.Screens;
import com.melvevex.testing.Seed;
import com.melvevex.testing.Session;
import com.melvevex.testing.StandIn;
import com.melvevex.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private ServiceStandIn standIn;
    private Seed seed;
    private ContactList list;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        seed = new Seed(standIn, "ann");
        list = seed.list("Customers");
        seed.contact("bea@mail.example", list);
    }

    @After
    public void tearDown() {
        // Lets the click debounce re-enable itself; it is shared by every later test.
        ShadowLooper.idleMainLooper();
        standIn.stop();
    }

    /**
     * Idling after the tap matters because most of these taps post their result, a dialog or a
     * started screen, and do not act at once.
     */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Counts the logged requests that begin with the prefix, for example "POST
     * /v2/emailmarketing/campaigns/<id>/tests"; every request is checked and each match adds one.
     */
    private int count(String prefix) {
        int n = 0;
        for (String request : standIn.requests()) {
            n += request.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /**
     * The condition asks for exactly n, so a count that goes past n never satisfies it.
     */
    private void waitForRequests(final String prefix, final int n) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(prefix) == n;
            }
        });
    }

    private void waitForStatus(final String campaignId, final CampaignStatus status) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The campaign is fetched again on every check, so the status seen is the
                // service's current one.
                return seed.api.getCampaign(campaignId, false).getResult().getStatus() == status;
            }
        });
    }

    @Test
    public void aTestSendIsCheckedThenSent() throws Exception {
        Campaign draft = seed.draft("Draft one", list);
        CampaignDetailActivity detail = Screens.detail(seed, draft);
        click(detail, R.id.action_send_test);
        SendTestEmailActivity send = Screens.follow(detail, SendTestEmailActivity.class);
        EditText first = (EditText) send.findViewById(R.id.test_email_1);

        // An empty first field gives the missing-address error; "nobody" then gives the invalid
        // one, so the blank case is reported before the format case.
        click(send, R.id.send_test_button);
        assertEquals(send.getString(R.string.test_email_warning_email_missing), first.getError().toString());
        first.setText("nobody");
        click(send, R.id.send_test_button);
        assertEquals(send.getString(R.string.test_email_warning_email_invalid), first.getError().toString());

        first.setText("qa@mail.example");
        // The add tap reveals the second address field, which is hidden until then.
        click(send, R.id.add_email);
        EditText second = (EditText) send.findViewById(R.id.test_email_2);
        assertEquals(View.VISIBLE, second.getVisibility());
        second.setText("ops@mail.example");
        String path = "POST /v2/emailmarketing/campaigns/" + draft.getId() + "/tests";
        // No test-send request exists before the valid tap, so the two rejected taps sent nothing.
        assertFalse(standIn.requests().toString().contains(path));
        click(send, R.id.send_test_button);
        // Exactly one request carries both addresses; a separate request for each would give two
        // and fail the wait.
        waitForRequests(path, 1);
    }

    @Test
    public void schedulingAsksForTheAccountAddressFirstThenSchedules() throws Exception {
        final Campaign draft = seed.draft("Draft one", list);
        CampaignDetailActivity detail = Screens.detail(seed, draft);
        click(detail, R.id.action_schedule);
        final ScheduleActivity schedule = Screens.follow(detail, ScheduleActivity.class);
        // The name field opens filled with the draft's name.
        assertEquals("Draft one", ((EditText) schedule.findViewById(R.id.email_name)).getText().toString());

        // The account has no postal address yet, so the address editor opens first.
        click(schedule, R.id.schedule);
        // peek leaves the intent queued for Screens.follow, and keeps it so that the result can be
        // delivered for this request later.
        Intent forAddress = shadowOf(schedule).peekNextStartedActivityForResult().intent;
        final PhysicalAddressEditorActivity editor = Screens.follow(schedule, PhysicalAddressEditorActivity.class);
        ((Spinner) editor.findViewById(R.id.country)).setSelection(indexOf(editor, "US"));
        ShadowLooper.idleMainLooper();
        Screens.type(editor, R.id.address1, "1 Main Street");
        Screens.type(editor, R.id.city, "Springfield");
        ((Spinner) editor.findViewById(R.id.state_picker)).setSelection(
                java.util.Arrays.asList(editor.getResources().getStringArray(R.array.us_states)).indexOf("Connecticut"));
        Screens.type(editor, R.id.zip, "80302");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // The result code is final only after the editor finishes, so the wait comes before the
        // check.
        Wait.untilFinished(editor);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        com.melvevex.appconnect.v2.account.AccountAddress[] addresses = seed.api.getAccountInfo().getResult().getAddresses();
        // The account had no address before, so saving leaves exactly one.
        assertEquals(1, addresses.length);
        assertEquals("80302", addresses[0].getPostalCode());
        assertEquals("CT", addresses[0].getState());

        // Back on the form, the schedule goes on to the date picker.
        shadowOf(schedule).receiveResult(forAddress, Activity.RESULT_OK, null);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The same dialog's positive button is pressed twice, accepting the choice it offers each
        // time.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForStatus(draft.getId(), CampaignStatus.SCHEDULED);
        // The first schedule of the campaign must now carry a date.
        assertNotNull(seed.api.getCampaignSchedules(draft.getId()).getResult()[0].getScheduledDate());
    }

    @Test
    public void aScheduledCampaignIsUnscheduled() throws Exception {
        // Scheduled one day ahead (86400000 ms is 24 hours), so the campaign stays scheduled while
        // the test runs.
        Campaign scheduled = seed.scheduled("Later", list, new Date(System.currentTimeMillis() + 86400000L));
        CampaignDetailActivity detail = Screens.detail(seed, scheduled);
        click(detail, R.id.action_schedule);
        ScheduleActivity schedule = Screens.follow(detail, ScheduleActivity.class);
        // The unschedule button is visible for a campaign that is already scheduled.
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.unschedule).getVisibility());
        click(schedule, R.id.unschedule);
        // Unscheduling takes the campaign back to DRAFT on the service.
        waitForStatus(scheduled.getId(), CampaignStatus.DRAFT);
    }

    @Test
    public void aSentCampaignIsResentLater() throws Exception {
        Campaign sent = seed.sent("Spring news", list);
        CampaignDetailActivity detail = Screens.detail(seed, sent);
        click(detail, R.id.action_resend);
        ResendActivity resend = Screens.follow(detail, ResendActivity.class);
        android.widget.LinearLayout lists = (android.widget.LinearLayout) resend.findViewById(R.id.lists);
        // The first child of the lists layout shows the name of the list the campaign was sent to.
        assertEquals("Customers", ((android.widget.TextView) lists.getChildAt(0)).getText().toString());

        String path = "POST /v2/emailmarketing/campaigns/" + sent.getId() + "/schedules";
        // One schedules request is already logged before the resend tap, so a second one is the
        // resend.
        assertEquals(1, count(path));
        click(resend, R.id.schedule);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The picker offers from now to 85 days after the last run; taking now asks for one more run.
        waitForRequests(path, 2);
    }

    /**
     * Gives the account a US postal address with no state, so scheduling goes straight to the date
     * picker and skips the address editor.
     */
    private void giveTheAccountAnAddress() {
        com.melvevex.appconnect.v2.account.AccountSummaryInformation info = seed.api.getAccountInfo().getResult();
        com.melvevex.appconnect.v2.account.AccountAddress address = new com.melvevex.appconnect.v2.account.AccountAddress();
        address.setLine1("1 Main Street");
        address.setCity("Springfield");
        address.setPostalCode("12345");
        address.setCountry("US");
        // The whole address array is replaced with the one new address.
        info.setAddresses(new com.melvevex.appconnect.v2.account.AccountAddress[]{address});
        seed.api.updateAccountInfo(info);
    }

    /** A new campaign with a text block, from the dashboard's add action. */
    private CampaignEditorActivity newCampaign() throws Exception {
        giveTheAccountAnAddress();
        Session.relaunch(0, seed.account);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until Session reports one ContactLists row for ann, matching the single
                // list seeded, before the add action is used.
                return Session.rows("ann", "ContactLists") == 1;
            }
        });
        shadowOf(dashboard).clickMenuItem(R.id.action_add);
        CampaignEditorActivity editor = Robolectric.buildActivity(CampaignEditorActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().visible().get();
        // The add menu is opened, then its text entry is chosen, which leaves the new campaign
        // with a text block.
        click(editor, R.id.add_imageview);
        click(editor, R.id.add_text_textview);
        return editor;
    }

    /** The editor's Next, then the send settings filled in. */
    private ScheduleActivity next(CampaignEditorActivity editor, String name) {
        shadowOf(editor).clickMenuItem(R.id.action_next);
        // Next starts the send settings screen for a result; that intent builds the screen, which
        // is then filled in directly.
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) schedule.findViewById(R.id.email_name)).setText(name);
        ((EditText) schedule.findViewById(R.id.email_subject)).setText(name + " subject");
        ((EditText) schedule.findViewById(R.id.from_name)).setText("Ann");
        return schedule;
    }

    /** The send settings' list chooser, opened by its add-list row. */
    private AlertDialog listChooser(ScheduleActivity schedule) {
        click(schedule, R.id.add_list);
        // The chooser is found through its fragment's "choose_list" tag; a tap that did not show
        // it leaves no fragment, and the cast then throws.
        return (AlertDialog) ((android.support.v4.app.DialogFragment) schedule.getSupportFragmentManager()
                .findFragmentByTag("choose_list")).getDialog();
    }

    private Campaign campaignNamed(String name) {
        // Looks through every campaign since the epoch, Date(0), and returns the first whose name
        // matches, read again in full; it returns null when none matches.
        for (com.melvevex.appconnect.v2.campaigns.CampaignCollectionItem item
                : seed.api.getCampaigns(new Date(0)).getResult().getCampaignCollectionItems()) {
            if (name.equals(item.getName())) {
                return seed.api.getCampaign(item.getId(), false).getResult();
            }
        }
        return null;
    }

    @Test
    public void aNewCampaignWithADevicePhotoIsSavedAsADraftFromTheEditor() throws Exception {
        CampaignEditorActivity editor = newCampaign();
        AdapterView<?> blocks = (AdapterView<?>) editor.findViewById(R.id.dynamic_grid);
        click(editor, R.id.add_imageview);
        click(editor, R.id.add_image_textview);
        // The last block is the image block just added, so tapping it opens that block's actions.
        int last = blocks.getAdapter().getCount() - 1;
        blocks.performItemClick(blocks.getChildAt(last), last, blocks.getAdapter().getItemId(last));
        // Runs one second of queued main-looper work, so the delayed steps after the tap finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        android.support.v4.app.Fragment fragment = editor.getSupportFragmentManager().findFragmentById(R.id.campaign_editor_container);
        // Chooses "from gallery" by calling the fragment's context-menu handler with that item
        // directly.
        fragment.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_choose_gallery));
        java.io.File photo = java.io.File.createTempFile("cake", ".png");
        photo.deleteOnExit();
        // Writes a real 8 by 6 PNG, so the file can be decoded as an image.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Answers the gallery request with the file's URI, as a picker app would.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        // Leaves block editing, then idles again so its work completes before Next is pressed.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ScheduleActivity schedule = next(editor, "Fresh news");
        shadowOf(schedule).clickMenuItem(R.id.action_save_draft);
        // The host does not carry out navigateUpTo; the success step's own event shows it ran.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
                    // The "Save Draft {" entry under the Analytics tag is the sign that the save
                    // went through.
                    if (item.msg.contains("Save Draft {")) {
                        return true;
                    }
                }
                return false;
            }
        });
        Campaign saved = campaignNamed("Fresh news");
        assertEquals(CampaignStatus.DRAFT, saved.getStatus());
        // The saved content must point at the service's /files/ address, which shows the photo was
        // uploaded and linked in; on failure the content is printed.
        assertTrue(saved.getEmailContent(), saved.getEmailContent().contains(standIn.baseUrl() + "/files/"));
    }

    @Test
    public void aNewCampaignIsScheduledFromTheEditor() throws Exception {
        ScheduleActivity schedule = next(newCampaign(), "Fresh news");
        AlertDialog lists = listChooser(schedule);
        // Checks the first list, then confirms the chooser.
        lists.getListView().performItemClick(lists.getListView().getChildAt(0), 0, 0);
        lists.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        click(schedule, R.id.schedule);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Campaign scheduled = campaignNamed("Fresh news");
                // A null check is needed because the campaign may not exist yet on the first
                // checks.
                return scheduled != null && scheduled.getStatus() == CampaignStatus.SCHEDULED;
            }
        });
    }

    @Test
    public void anEmptyNameBlocksTheSaveAndANamedDraftIsSaved() throws Exception {
        giveTheAccountAnAddress();
        Campaign draft = seed.draft("Draft one", list);
        CampaignDetailActivity detail = Screens.detail(seed, draft);
        click(detail, R.id.action_schedule);
        ScheduleActivity schedule = Screens.follow(detail, ScheduleActivity.class);
        EditText name = (EditText) schedule.findViewById(R.id.email_name);
        name.setText("");
        shadowOf(schedule).clickMenuItem(R.id.action_save_draft);
        ShadowLooper.idleMainLooper();
        assertEquals(schedule.getString(R.string.error_empty_email_name), String.valueOf(name.getError()));
        assertNull(shadowOf(schedule).peekNextStartedActivity());

        // The same draft id is renamed, so saving updates the existing campaign and does not add a
        // new one.
        name.setText("Draft two");
        shadowOf(schedule).clickMenuItem(R.id.action_save_draft);
        final String id = draft.getId();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Draft two".equals(seed.api.getCampaign(id, false).getResult().getName());
            }
        });
    }

    @Test
    public void theSendSettingsSaveWhatTheUserChose() throws Exception {
        giveTheAccountAnAddress();
        Campaign draft = seed.draft("Draft one", list);
        // The reminder text and forward-to-friend footer are saved on the service before the form
        // opens, so the form starts from them.
        draft.setPermissionReminder(true);
        draft.setPermissionReminderText("You signed up at our shop.");
        com.melvevex.appconnect.v2.campaigns.MessageFooter footer = new com.melvevex.appconnect.v2.campaigns.MessageFooter();
        footer.setForwardToFriend(true);
        draft.setMessageFooter(footer);
        seed.api.updateCampaign(draft);
        CampaignDetailActivity detail = Screens.detail(seed, draft);
        click(detail, R.id.action_schedule);
        ScheduleActivity schedule = Screens.follow(detail, ScheduleActivity.class);

        // A list unchecked and then cancelled stays chosen.
        AlertDialog lists = listChooser(schedule);
        lists.getListView().performItemClick(lists.getListView().getChildAt(0), 0, 0);
        lists.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        lists = listChooser(schedule);
        // The list unchecked before the cancel is still checked when the chooser opens again.
        assertTrue(lists.getListView().isItemChecked(0));
        lists.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        ((android.widget.Switch) schedule.findViewById(R.id.forward_to_friend)).setChecked(false);
        shadowOf(schedule).clickMenuItem(R.id.action_save_draft);
        final String id = draft.getId();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the saved footer has forward-to-friend off, the only setting changed
                // on the form.
                return !seed.api.getCampaign(id, false).getResult().getMessageFooter().isForwardToFriend();
            }
        });
        Campaign saved = seed.api.getCampaign(id, false).getResult();
        // The reminder text, which was not touched, and the chosen list must both survive the
        // save.
        assertEquals("You signed up at our shop.", saved.getPermissionReminderText());
        assertEquals(list.getId(), saved.getSentToLists()[0].getId());
    }

    @Test
    public void aSenderTheAccountNoLongerKnowsIsReplacedByAConfirmedOne() throws Exception {
        // The account's address is changed and the draft's sender and reply address are set to one
        // the account does not list.
        com.melvevex.appconnect.v2.account.AccountSummaryInformation info = seed.api.getAccountInfo().getResult();
        info.setEmail("owner@home.example");
        seed.api.updateAccountInfo(info);
        Campaign draft = seed.draft("Draft one", list);
        draft.setFromEmail("old@shop.example");
        draft.setReplyEmail("old@shop.example");
        seed.api.updateCampaign(draft);
        CampaignDetailActivity detail = Screens.detail(seed, draft);
        click(detail, R.id.action_schedule);
        ScheduleActivity schedule = Screens.follow(detail, ScheduleActivity.class);

        for (int field : new int[]{R.id.from_email, R.id.reply_email}) {
            click(schedule, field);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("ann@shop.example", ((android.widget.TextView) schedule.findViewById(field)).getText().toString());
        }
    }

    @Test
    public void anUnconfirmedSenderIsSentToVerification() throws Exception {
        // A second account, dan, is seeded with false as its third argument; tapping the sender
        // below then opens the verification dialog.
        Seed signUp = new Seed(standIn, "dan", false);
        ContactList customers = signUp.list("Customers");
        CampaignDetailActivity detail = Screens.detail(signUp, signUp.draft("First news", customers));
        click(detail, R.id.action_schedule);
        ScheduleActivity schedule = Screens.follow(detail, ScheduleActivity.class);

        click(schedule, R.id.from_email);
        android.support.v4.app.DialogFragment verify = (android.support.v4.app.DialogFragment) schedule.getSupportFragmentManager()
                .findFragmentByTag("EmailVerificationDialogFragment");
        AlertDialog dialog = (AlertDialog) verify.getDialog();
        EditText email = (EditText) dialog.findViewById(R.id.email);
        // The verification dialog opens filled with dan's own address.
        assertEquals("dan@shop.example", email.getText().toString());
        email.setText("news@shop");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // "news@shop" is refused with verify_email_error and the dialog stays open.
        assertEquals(schedule.getString(R.string.verify_email_error), String.valueOf(email.getError()));

        email.setText("news@shop.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String checkEmail = schedule.getString(R.string.check_email_for_verify_title);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && checkEmail.equals(String.valueOf(shadowOf(latest).getTitle()));
            }
        });
        // The second entry in the verified list is the address just submitted, and it is still
        // UNCONFIRMED.
        assertEquals("UNCONFIRMED", signUp.api.getVerifiedEmailAddresses().getResult()[1].getStatus().name());
    }

    private static int indexOf(Activity activity, String countryCode) {
        // Returns the position of the code in country_codes, or -1 if the code is not there.
        return java.util.Arrays.asList(activity.getResources().getStringArray(R.array.country_codes)).indexOf(countryCode);
    }
}
