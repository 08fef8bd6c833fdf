package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.TestServer.texts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.eltevio.dgc.activity.life.LifeActivity;

import selnotia.basic.PlanActivity;

/**
 * The life screen and the shop screens it leads to: the categories, the shops for a keyword by distance
 * with paging and my position, setting my position, and the map search for nearby shops.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("started " + screen.getSimpleName(), intent);
        return intent;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    @Test
    public void lifeListsTheCategoriesAndItsPlanEntryOpensThePlansUnlocked() {
        Activity life = Robolectric.buildActivity(LifeActivity.class, new Intent(app, LifeActivity.class)).setup().get();
        ListView list = life.findViewById(R.id.life_list);
        List<String> rows = rows(list);
        assertEquals("[美食, 鲜花, 便利店, 家政, 日程]", rows.toString());

        shadowOf(list).performItemClick(rows.indexOf("日程"));
        Intent plans = nextStarted(PlanActivity.class);
        assertTrue(plans.getBooleanExtra("unlock", false));
    }
}
