/*
 * Tests the schedule feature against the app's local database. It covers the PlanActivity list,
 * creating, editing and deleting in NewPlanActivity, and the alarms, repeats and backup of
 * PlanAlarmService. Plans are seeded or read straight through DataStore, so each test checks both
 * what a screen shows and what rows it stored. All dates are built relative to today with day(),
 * so the expected groups hold on any run date. Screens only allow saving, and only show the plans,
 * when started with unlock=true.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.AccountTest.dialogButton;
import static selnotia.imgtop.TestServer.waitUntil;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.basic.NewPlanActivity;
import selnotia.basic.PlanActivity;
import selnotia.basic.PlanAlarmService;
import selnotia.db.DataStore;
import selnotia.util.ChatMessage;
import selnotia.util.DateUtil;

/** Plans: the list (opened with unlock=true), a new or edited plan, the alarms and the backup. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened on the same application the screens use, so rows inserted here are what the
     * activities and the service read.
     */
    private final DataStore db = new DataStore(app);

    private static String day(int days) {
        // Today plus the given number of days, formatted as a date string: day(1) is tomorrow,
        // day(-1) yesterday.
        return DateUtil.formatDate(DateUtil.addDays(new Date(), days));
    }

    private static String week(String day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtil.parseDateTime(day + " 00:00"));
        // DAY_OF_WEEK counts from Sunday=1, so it indexes the character string from 0. Sunday
        // gives 星期日; Wednesday (4) gives index 3, 星期三.
        return "星期" + "日一二三四五六".charAt(calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    private Intent intent(Class<?> screen) {
        return new Intent(app, screen).putExtra("unlock", true);
    }

    private static Object group(ExpandableListAdapter adapter, int i) {
        // Each group and child of the list's adapter is a map; the shown text sits under the key
        // "group" or "content".
        return ((Map<?, ?>) adapter.getGroup(i)).get("group");
    }

    private static Object child(ExpandableListAdapter adapter, int i, int j) {
        return ((Map<?, ?>) adapter.getChild(i, j)).get("content");
    }

    private Vector<ChatMessage> allPlans() {
        // The two bounds are strings that sort before and after every stored date, so every plan
        // is returned in time order.
        return db.listPlans("0000", "9999");
    }

    private static void pick(NewPlanActivity screen, String date, int hour, int minute) {
        screen.findViewById(R.id.plan_date).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Date d = DateUtil.parseDateTime(date + " 00:00");
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(d.getYear() + 1900, d.getMonth(), d.getDate());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's dismissal work, so the date field shows the chosen day before
        // the time dialog opens.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.plan_time).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker1);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PlanAlarmService startService(Intent intent) {
        return Robolectric.buildService(PlanAlarmService.class, intent).create().startCommand(0, 1).get();
    }

    /** the timer threads that are running */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number by default; only live ones
            // are counted.
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void listGroupsTheNext30DaysByDayAndOpensPlans() throws Exception {
        db.insertPlan(day(1) + " 09:30", 0, 0, "买菜", null);
        db.insertPlan(day(1) + " 08:00", 1, 0, "晨跑", null);
        db.insertPlan(day(3) + " 20:00", 2, 0, "开会", null);
        db.insertPlan(day(31) + " 10:00", 0, 0, "太远", null);
        db.insertPlan(day(-1) + " 10:00", 0, 0, "过去", null);
        // In time order yesterday's plan comes first, so index 1 is 晨跑 at 08:00, the plan the
        // child click below must open.
        int run = (Integer) allPlans().get(1).get("id");

        PlanActivity locked = Robolectric.buildActivity(PlanActivity.class, new Intent(app, PlanActivity.class)).setup().get();
        // Without unlock the list shows only its header group and none of the plans.
        assertEquals(1, locked.getExpandableListView().getExpandableListAdapter().getGroupCount());

        PlanActivity plans = Robolectric.buildActivity(PlanActivity.class, intent(PlanActivity.class)).setup().get();
        assertTrue(((TextView) plans.findViewById(R.id.textNowTime)).getText().toString().startsWith("现在时间：" + day(0)));
        ExpandableListView list = plans.getExpandableListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A header plus two day groups. The plan 31 days ahead and yesterday's plan fall outside
        // the 30-day window, and tomorrow's two plans share one group, ordered by time.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("日程表", group(adapter, 0));
        assertEquals(day(1) + "[" + week(day(1)) + "]", group(adapter, 1));
        assertEquals("[08:00] 晨跑", child(adapter, 1, 0));
        assertEquals("[09:30] 买菜", child(adapter, 1, 1));
        assertEquals(day(3) + "[" + week(day(3)) + "]", group(adapter, 2));
        assertEquals("[20:00] 开会", child(adapter, 2, 0));
        assertEquals(1, adapter.getChildrenCount(2));

        // Clicks child 0 of group 1 by converting the packed child position to the list's flat
        // position.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent edit = shadowOf(plans).getNextStartedActivity();
        assertEquals(NewPlanActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("edit", false) && edit.getBooleanExtra("unlock", false));
        assertEquals(run, edit.getIntExtra("id", 0));

        plans.findViewById(R.id.new_plan).performClick();
        Intent create = shadowOf(plans).getNextStartedActivity();
        assertEquals(NewPlanActivity.class.getName(), create.getComponent().getClassName());
        // A new plan is started with unlock but without the edit extra, which is how the screen
        // tells creating from editing.
        assertTrue(create.getBooleanExtra("unlock", false) && !create.hasExtra("edit"));
    }

    @Test
    public void theScreensClocksAndTheServicesTimersEndWhenTheyAreDestroyed() throws Exception {
        Set<Thread> before = timers();
        ActivityController<PlanActivity> list = Robolectric.buildActivity(PlanActivity.class, intent(PlanActivity.class)).setup();
        ActivityController<NewPlanActivity> create = Robolectric.buildActivity(NewPlanActivity.class, intent(NewPlanActivity.class)).setup();
        ServiceController<PlanAlarmService> service = Robolectric.buildService(PlanAlarmService.class).create();
        // Threads started since the snapshot; timer threads from other work present before it are
        // excluded.
        Set<Thread> started = timers();
        started.removeAll(before);
        assertEquals(4, started.size());// a clock each, the service's alarm and backup

        list.pause().stop().destroy();
        create.pause().stop().destroy();
        service.destroy();
        // Destroying both screens and the service must end all four timer threads; the wait fails
        // if any stays alive.
        waitUntil(() -> started.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void newPlanShowsUnderItsDayAndEditingAndDeletingChangeTheList() throws Exception {
        NewPlanActivity create = Robolectric.buildActivity(NewPlanActivity.class, intent(NewPlanActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.editText1)).setText("看电影");
        // Picks two days ahead at 19:05 through the real date and time dialogs.
        pick(create, day(2), 19, 5);
        assertEquals(day(2), ((TextView) create.findViewById(R.id.plan_date)).getText().toString());
        assertEquals("19:05", ((TextView) create.findViewById(R.id.plan_time)).getText().toString());
        ((Spinner) create.findViewById(R.id.spinner1)).setSelection(2);
        create.findViewById(R.id.new_plan).performClick();
        assertEquals("创建日程成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(PlanAlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        create.onBackPressed();// saves again: the same plan, not a second one
        assertEquals("保存日程成功！", ShadowToast.getTextOfLatestToast());
        // One row after both saves: the back press updated the plan the button had just created.
        assertEquals(1, allPlans().size());
        ChatMessage plan = allPlans().get(0);
        assertEquals(day(2) + " 19:05", plan.getString("next_time"));
        assertEquals(2, plan.get("dup_style"));

        ActivityController<PlanActivity> controller = Robolectric.buildActivity(PlanActivity.class, intent(PlanActivity.class)).setup();
        ExpandableListAdapter adapter = controller.get().getExpandableListView().getExpandableListAdapter();
        assertEquals(day(2) + "[" + week(day(2)) + "]", group(adapter, 1));
        assertEquals("[19:05] 看电影", child(adapter, 1, 0));

        Intent open = intent(NewPlanActivity.class).putExtra("edit", true).putExtra("id", (Integer) plan.get("id"));
        NewPlanActivity edit = Robolectric.buildActivity(NewPlanActivity.class, open).setup().get();
        assertEquals("看电影", ((EditText) edit.findViewById(R.id.editText1)).getText().toString());
        assertEquals("每周", ((Spinner) edit.findViewById(R.id.spinner1)).getSelectedItem());
        ((EditText) edit.findViewById(R.id.editText1)).setText("看电影和吃饭");
        pick(edit, day(4), 18, 0);
        edit.findViewById(R.id.saveBtn).performClick();
        assertEquals("保存日程成功！", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming makes the list reload the plans from the database.
        controller.pause().resume();
        adapter = controller.get().getExpandableListView().getExpandableListAdapter();
        assertEquals(day(4) + "[" + week(day(4)) + "]", group(adapter, 1));
        assertEquals("[18:00] 看电影和吃饭", child(adapter, 1, 0));

        edit.findViewById(R.id.delBtn).performClick();
        dialogButton("确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("删除日程成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        controller.pause().resume();
        // After the delete only the header group is left.
        assertEquals(1, controller.get().getExpandableListView().getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void savingNeedsTheUnlockSomeTextAndALaterTime() throws Exception {
        NewPlanActivity locked = Robolectric.buildActivity(NewPlanActivity.class, new Intent(app, NewPlanActivity.class)).setup().get();
        ((EditText) locked.findViewById(R.id.editText1)).setText("看电影");
        locked.findViewById(R.id.new_plan).performClick();
        // Without unlock a click on the button shows a dialog; the back press shows a toast
        // instead. Nothing is stored either way.
        assertEquals("请您先解锁！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        locked.onBackPressed();
        assertEquals("请您先解锁！", ShadowToast.getTextOfLatestToast());

        NewPlanActivity empty = Robolectric.buildActivity(NewPlanActivity.class, intent(NewPlanActivity.class)).setup().get();
        empty.findViewById(R.id.new_plan).performClick();
        assertEquals("请输入日程内容！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        empty.onBackPressed();
        // An empty text also fails both ways: a dialog on the button, a toast on back.
        assertEquals("您输入的日程内容为空，保存失败！", ShadowToast.getTextOfLatestToast());

        NewPlanActivity past = Robolectric.buildActivity(NewPlanActivity.class, intent(NewPlanActivity.class)).setup().get();
        ((EditText) past.findViewById(R.id.editText1)).setText("看电影");
        pick(past, day(-1), 12, 0);
        past.findViewById(R.id.new_plan).performClick();
        // Yesterday at 12:00 is earlier than now, so creating is refused and no row is written.
        assertEquals("创建日程失败，日程时间不能小于当前时间！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, allPlans().size());
    }

    @Test
    public void alarmNotifiesAdvancesEachRepeatStyleAndSchedulesTheNext() throws Exception {
        // The plans are due at the current minute; starting within the first 50 seconds keeps the
        // alarm check and the asserts in the same minute.
        while (Calendar.getInstance().get(Calendar.SECOND) > 50) {// the whole test within one minute
            Thread.sleep(1000);
        }
        String now = DateUtil.currentDateTime();
        Date fire = DateUtil.parseDateTime(now);
        for (int style = 0; style < 5; style++) {
            // Five plans due now, one for each repeat style 0 to 4, with ids 1 to 5 in insert
            // order.
            db.insertPlan(now, style, 0, "提醒" + style, null);
        }
        PlanAlarmService service = startService(new Intent(app, PlanAlarmService.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 5);

        for (Notification note : shadowOf(manager).getAllNotifications()) {// each opens its own plan
            Intent open = shadowOf(note.contentIntent).getSavedIntent();
            assertEquals(NewPlanActivity.class.getName(), open.getComponent().getClassName());
            assertTrue(open.getBooleanExtra("notify", false) && open.getBooleanExtra("edit", false));
            // Ids follow insert order, so id minus 1 is the style number in the title: id 3
            // belongs to 提醒2.
            assertEquals("日程提醒：提醒" + (open.getIntExtra("id", 0) - 1), shadowOf(note).getContentTitle().toString());
            NewPlanActivity view = Robolectric.buildActivity(NewPlanActivity.class, open).setup().get();
            assertEquals(shadowOf(note).getContentText(), ((EditText) view.findViewById(R.id.editText1)).getText().toString());
        }

        // nextAlarmTime is private, so it is read through reflection.
        Field next = PlanAlarmService.class.getDeclaredField("nextAlarmTime");
        next.setAccessible(true);
        waitUntil(() -> {
            try {
                // After firing, the earliest due plan is the daily one, one day after the fire
                // time.
                return DateUtil.addDays(fire, 1).equals(next.get(service));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Vector<ChatMessage> plans = db.getPlanListOfTime("9999");
        // Four rows remain due: the one-off plan no longer has a next time.
        assertEquals(4, plans.size());
        assertEquals(DateUtil.toDbString(DateUtil.addDays(fire, 1)), plans.get(0).getString("next_time"));
        assertEquals(DateUtil.toDbString(DateUtil.addDays(fire, 7)), plans.get(1).getString("next_time"));
        assertEquals(DateUtil.toDbString(DateUtil.addMonths(fire, 1)), plans.get(2).getString("next_time"));
        // In time order the rows are daily (+1 day), weekly (+7 days), monthly (+1 month) and
        // yearly (+1 year), so styles 1 to 4 advance by those steps.
        assertEquals(DateUtil.toDbString(DateUtil.addYears(fire, 1)), plans.get(3).getString("next_time"));
        assertEquals("提醒1", plans.get(0).getString("content"));
        // The style 0 plan, id 1, keeps its row but its next_time becomes "0".
        assertEquals("0", db.getPlan(1).getString("next_time"));
    }

    @Test
    public void backupThenRestoreGivesTheSamePlans() throws Exception {
        Intent recover = new Intent(app, PlanAlarmService.class).putExtra("recover-db", true);
        startService(recover);
        // Restoring before any backup has been written fails and says so.
        assertEquals("日程恢复失败！", ShadowToast.getTextOfLatestToast());

        db.insertPlan(day(1) + " 09:30", 0, 0, "买菜", null);
        db.insertPlan(day(2) + " 08:00", 1, 0, "晨跑", null);
        Vector<ChatMessage> saved = allPlans();
        startService(new Intent(app, PlanAlarmService.class).putExtra("backup-db", true));
        assertEquals("日程备份成功！", ShadowToast.getTextOfLatestToast());

        db.deletePlan((Integer) saved.get(0).get("id"));
        db.insertPlan(day(3) + " 20:00", 2, 0, "开会", null);
        // One plan deleted and another added, so the table differs from the saved list.
        assertFalse(saved.equals(allPlans()));
        startService(recover);
        assertEquals("日程恢复成功！", ShadowToast.getTextOfLatestToast());
        // The restore puts back exactly the rows saved at backup time and drops the one added
        // later.
        assertEquals(saved, allPlans());
    }
}
