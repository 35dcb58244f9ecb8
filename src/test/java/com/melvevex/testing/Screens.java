package com.melvevex.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.CampaignDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Opens screens the way the app's own taps do. */
public final class Screens {

    private Screens() {
    }

    /** The detail screen as a dashboard card opens it, once the campaign has loaded. */
    public static CampaignDetailActivity detail(Seed seed, Campaign campaign) throws Exception {
        return detailController(seed, campaign).get();
    }

    /** The same, held by its controller so that a test can turn the device. */
    public static ActivityController<CampaignDetailActivity> detailController(Seed seed, Campaign campaign) throws Exception {
        Session.relaunch(0, seed.account);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignDetailActivity.class)
                .putExtra("campaign_id", campaign.getId()).putExtra("campaign_status", campaign.getStatus());
        ActivityController<CampaignDetailActivity> controller = Robolectric.buildActivity(CampaignDetailActivity.class, intent).setup();
        final CampaignDetailActivity activity = controller.get();
        final String name = campaign.getName();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View root = activity.findViewById(R.id.campaign_details_container);
                return name.equals(((TextView) root.findViewById(R.id.campaign_name)).getText().toString())
                        && activity.findViewById(R.id.fake_split_actionbar).getVisibility() == View.VISIBLE;
            }
        });
        return controller;
    }

    /** Opens the screen that the last tap started, as the host would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** An app on the device that handles these intents, as a mail app or dialer would. */
    public static void installApp(Intent... handled) {
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "example.app";
        app.activityInfo.name = "example.app.Main";
        app.isDefault = true;
        for (Intent intent : handled) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
        }
    }

    /** Types into one of the app's floating-label fields. */
    public static void type(Activity activity, int id, String text) {
        ((com.melvevex.widget.floatinglabel.FloatLabelEditText) activity.findViewById(id)).getEditText().setText(text);
    }
}
