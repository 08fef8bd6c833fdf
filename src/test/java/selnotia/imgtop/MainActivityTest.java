/*
 * Starts MainActivity under Robolectric against an AppServer that each test starts and stops
 * itself. The first test launches from the package's launch intent and checks that the start
 * registers the device exactly once with one session and the same udid, and that the four bottom
 * tabs show 首页 selected. The second opens the 频道 tab, recreates the activity, and checks that two
 * pages are added, one is shown and 首页 is selected again.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.util.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainActivityWithItsFourTabsAndRegistersTheDevice() throws Exception {
        AppServer server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(app instanceof MainApplication);
        assertNull(AppPrefs.getInstance().getUdid());// the application has opened the preferences

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TestServer.waitUntil(() -> AppPrefs.getInstance().getSid() != null);// the start registers the device, once
        // Exactly one device row and one session row; a second registration would add more.
        assertEquals(1, server.store().table("devices").size());
        assertEquals(1, server.store().table("sessions").size());
        assertEquals(server.store().table("devices").get(0).get("udid"), AppPrefs.getInstance().getUdid());
        int[] tabs = {R.id.tab_home, R.id.tab_section, R.id.tab_discover, R.id.tab_me};
        String[] names = {"首页", "频道", "发现", "我"};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = (TextView) activity.findViewById(tabs[i]);
            assertEquals(names[i], tab.getText().toString());
            // Only the first tab, 首页, is selected at start.
            assertEquals(i == 0, tab.isSelected());
        }
        activity.findViewById(R.id.tab_me).performClick();
        assertTrue(activity.findViewById(R.id.tab_me).isSelected());
        server.stop();
    }

    @Test
    public void aRecreatedMainActivityKeepsOnePageATabAndShowsOne() throws Exception {
        AppServer server = TestServer.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_section).performClick();
        // Idling the main looper runs pending fragment work before the recreate and again before
        // the pages are counted.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int added = 0;
        int shown = 0;
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page != null && page.isAdded()) {
                added++;
                shown += page.isHidden() ? 0 : 1;
            }
        }
        // Home and the section page opened before the recreate are both added, and only one of
        // them is not hidden.
        assertEquals(2, added);
        assertEquals(1, shown);
        assertTrue(controller.get().findViewById(R.id.tab_home).isSelected());
        controller.pause().stop().destroy();
        TestServer.stopStatusPolls();
        server.stop();
    }
}
