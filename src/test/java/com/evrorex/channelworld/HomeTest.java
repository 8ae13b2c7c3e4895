/*
 * Exercises the Home tab of MainActivityNew under Robolectric against the data the test server
 * serves. The tests check the latest issue's price and name, the description dialog, where each
 * banner and the app-store button lead, the share intent, and that the Articles tab disappears
 * when the magazine has no articles. They also check the record sent and the ad campaign stored
 * when the app starts. Tests that change the served data do so before starting a new activity, so
 * the Home tab loads the edited data.
 */
package com.evrorex.channelworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {

    /**
     * The buy label is empty until the latest issue is bound, so a non-empty label means Home has
     * loaded; asserting any earlier would read blank views.
     */
    private static MainActivityNew startHome() {
        MainActivityNew activity = startMain();
        waitUntil(() -> activity.<TextView>findViewById(R.id.home_buy).getText().length() > 0);
        return activity;
    }

    @Test
    public void homeShowsLatestIssueDescriptionAndBanners() {
        MainActivityNew activity = startHome();
        assertEquals("INR 199", activity.<TextView>findViewById(R.id.home_buy).getText().toString());
        assertEquals("December 2026", activity.<TextView>findViewById(R.id.home_name).getText().toString());
        activity.findViewById(R.id.home_description).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ViewGroup banners = activity.findViewById(R.id.home_banners);
        // Banners are tried from last to first: index 2 opens WebPageActivity with the about URL
        // and index 1 opens the login screen. Index 0 opens no activity but adds the subscription
        // fragment, so that one is checked by fragment tag.
        banners.getChildAt(2).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:18473/web/about", web.getStringExtra("url"));
        banners.getChildAt(1).performClick();
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        banners.getChildAt(0).performClick();
        // Fragment transactions run later than the click, so the test waits for the tag rather
        // than asserting at once.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("SubscriptionFragment") != null);
        activity.findViewById(R.id.home_download_app).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertTrue(app.getDataString().startsWith("https://play.google.com/"));
    }

    /**
     * The share button starts a chooser, and the intent actually sent is wrapped in its
     * EXTRA_INTENT. Each call starts a fresh Home, so data edits made between calls take effect.
     */
    private static Intent share() {
        MainActivityNew activity = startHome();
        activity.findViewById(R.id.home_share).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsCoverImageOrTextWithoutCover() throws Exception {
        Intent send = share();
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Channel World\n\nhttps://play.google"));
        assertEquals("content", send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
        // Blanking the first issue's cover means the second share() has no image to attach and
        // falls back to a plain-text send.
        server.data().getJSONArray("issues").getJSONObject(0).put("cover", "");
        assertEquals("text/plain", share().getType());
    }

    @Test
    public void noArticlesRemovesArticlesTab() throws Exception {
        // articleCount is served as a string, so the zero is written as "0".
        server.data().getJSONObject("magazine").put("articleCount", "0");
        MainActivityNew activity = startHome();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        assertNull(tabs.getMenu().findItem(R.id.navigation_articles));
        assertFalse(activity.findViewById(R.id.home_more_articles).isShown());
    }

    @Test
    public void startWritesKinesisRecordAndStoresCampaign() {
        DbHelper db = new DbHelper(startMain());
        db.open();
        // Both conditions must hold: exactly one record has been written and a campaign is stored
        // for the magazine.
        waitUntil(() -> server.kinesisRecords().size() == 1 && !db.getAdCampaign("8473").isEmpty());
        assertTrue(server.kinesisRecords().get(0).optString("decoded").startsWith("8473,0,Mobile,Android,"));
    }
}
