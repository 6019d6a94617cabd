/*
 * Robolectric tests of the hub's left drawer, built from its adapter rows, and of the language
 * setting. They check which screen a drawer item and the back button lead to, and that a language
 * chosen in settings still shows after the activity is recreated.
 */
package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The hub: its drawer, and a settings change that holds across a restart. */
@RunWith(RobolectricTestRunner.class)
public class HubTest extends AppTestBase {

    /**
     * Builds the drawer row at a position through the adapter's getView and returns its name
     * label, without needing the row to be on screen.
     */
    private static TextView drawerRow(MainSmartLockActivity activity, int position) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        return drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.textViewName);
    }

    @Test
    public void drawerItemShowsItsScreen() {
        MainSmartLockActivity activity = startApp();
        // The alert shown at startup is dismissed before the drawer is used.
        latestAlert().dismiss();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Signed out, only the settings and guest card items are visible.
        assertEquals(2, drawer.getAdapter().getCount());
        assertEquals("Settings", drawerRow(activity, 0).getText().toString());
        drawer.performItemClick(null, 0, 0);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof SettingFragment
                && MainSmartLockActivity.ActiveFragment.isResumed());
        // Back from a screen without its own way back leads to the open screen.
        activity.onBackPressed();
        // The activity must not finish on back; it returns to the open screen.
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof OpenFragment && !activity.isFinishing());
    }

    @Test
    public void languageChangeHoldsAfterRestart() {
        // Built through an ActivityController rather than startApp, so the same activity can be
        // recreated below.
        ActivityController<MainSmartLockActivity> controller = Robolectric.buildActivity(MainSmartLockActivity.class).setup();
        MainSmartLockActivity activity = controller.get();
        waitFor(() -> true);
        latestAlert().dismiss();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof SettingFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        Spinner languages = MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.spinnerLags);
        // Index 1 of the language spinner gives the Greek labels checked below.
        languages.setSelection(1);
        waitFor(() -> "Ρυθμίσεις".equals(drawerRow(activity, 0).getText().toString()));

        // Recreating rebuilds the activity, so the label below comes from the stored setting, not
        // the old views.
        controller.recreate();
        MainSmartLockActivity restarted = controller.get();
        waitFor(() -> true);
        assertEquals("Ρυθμίσεις", drawerRow(restarted, 0).getText().toString());
        // The stored language index matches the spinner position chosen.
        assertTrue(Application.getLang() == 1);
    }
}
