/*
 * Checks that each bottom-navigation item puts its fragment into the main container, that the
 * Settings back button returns to Home, and that back from another tab goes Home before a second
 * back finishes the activity.
 */
package com.evrorex.channelworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.newstand.fragment.ArticleListFragment;
import com.newstand.fragmentsnew.HomeFragment;
import com.newstand.fragmentsnew.IssueFragmentNew;
import com.newstand.fragmentsnew.MyCollectionFragment;
import com.newstand.fragmentsnew.SettingsFragment;

import org.junit.Test;

public class MainActivityNewTest extends AppTest {

    /**
     * Waits before reading the container, since a fragment transaction started by a click has not
     * yet been committed when the click returns.
     */
    private static Fragment shown(MainActivityNew activity) {
        waitUntil(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout);
    }

    @Test
    public void tabsShowTheirFragmentsAndBackGoesHome() {
        MainActivityNew activity = startMain();
        assertTrue(shown(activity) instanceof HomeFragment);
        // Items and fragment classes are paired by index; Home comes last so the loop ends where
        // it began.
        int[] items = {R.id.navigation_articles, R.id.navigation_issues, R.id.navigation_settings,
                R.id.navigation_my_collection, R.id.navigation_home};
        Class<?>[] fragments = {ArticleListFragment.class, IssueFragmentNew.class, SettingsFragment.class,
                MyCollectionFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            assertEquals(fragments[i], shown(activity).getClass());
        }
        activity.findViewById(R.id.navigation_settings).performClick();
        shown(activity).getView().findViewById(R.id.settings_back).performClick();
        assertTrue(shown(activity) instanceof HomeFragment);
        activity.findViewById(R.id.navigation_issues).performClick();
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());
        // Only when Home is showing does back finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
