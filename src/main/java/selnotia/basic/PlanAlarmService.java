/*
 * Background service that schedules and fires reminders for stored plans and makes periodic
 * database backups. onCreate opens the DataStore, builds one shared Notification template and
 * starts a backup timer whose first run is 60000 ms after creation. A start intent carrying
 * backup-db or recover-db runs DbBackup and shows a toast; any other start calls
 * scheduleNextAlarm, which asks the store for the earliest pending time and arms AlarmTask on
 * alarmTimer for it. When AlarmTask fires, it notifies each plan due now, writes each one's next
 * time, then calls scheduleNextAlarm again. The fields nextAlarmTime, alarmTimer, notification,
 * pendingIntent and notifyId are shared between the main thread and the timer threads.
 */
package selnotia.basic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import selnotia.db.DataStore;
import selnotia.db.LocalDb;
import selnotia.imgtop.R;
import selnotia.util.ChatMessage;
import selnotia.util.DateUtil;
import selnotia.util.Logger;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PlanAlarmService extends Service {	
	
	protected static String logTag = "PlanAlarmService-TAG";
	protected Toast toast = null;
	
	protected DataStore planDb = null;

	protected NotificationManager notificationManager = null;
	
	protected PendingIntent pendingIntent = null;
	
	protected Notification notification = null;
	protected Intent planIntent = null;

	/**
	 * Time the currently armed AlarmTask will fire; scheduleNextAlarm treats a past value like
	 * null, meaning nothing is pending.
	 */
	protected Date nextAlarmTime = null;
	
	/**
	 * A cancelled Timer cannot take new tasks, so scheduleNextAlarm replaces this object on each
	 * reschedule instead of reusing it.
	 */
	protected Timer alarmTimer = new Timer();
	protected Timer backupTimer = new Timer();

	/**
	 * Each notification first does (notifyId + 1) % 1000, so the first id used is 1 and ids cycle
	 * through 0..999; after 1000 notifications a new one replaces an older one with the same id.
	 */
	protected int notifyId = 1000;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind, so the service is driven only through start
		// intents.
		return null;
	}
	
	@Override
	public void onCreate() {
		Logger.debug(logTag,"into onCreate");
		
		planDb = new DataStore(this);

		toast=Toast.makeText(getApplicationContext(), "AlarmTask:", Toast.LENGTH_LONG);	
		
		initNotification();
	
		// backup task, every 12 hours
		backupTimer.schedule(new BackupTask(),60000,12 * 60 * 60 * 1000 );

	}
	
	/**
	 * Runs on the caller's thread: from onStart that is the main thread.
	 */
	public static boolean recoverData(){
		Logger.debug(logTag,"into recoverData");
		return DbBackup.recover();
	}

	/**
	 * Called both from onStart (main thread) and from BackupTask on the backup timer thread.
	 */
	public static boolean backupData(){
		Logger.debug(logTag,"into backupData");
		return DbBackup.backup();
	}
	
	  @Override
	public void onDestroy() {
		Logger.debug(logTag,"into onDestroy");
		// Both timers are cancelled so no alarm or backup task runs after the service is gone.
		alarmTimer.cancel();
		backupTimer.cancel();
	}
	
	protected void initNotification()
	{
		notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Built once as a template; notifyPlan rebuilds from it with
		// Notification.Builder.recoverBuilder, so the light, sound, vibrate and auto-cancel
		// settings below carry into every reminder.
		notification = new Notification(R.drawable.ic_launcher,"日程提醒",System.currentTimeMillis());

		notification.ledARGB=Color.GREEN;
		notification.ledOffMS=1000;
		notification.ledOnMS=300;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_SOUND ;

		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Pattern is wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
		notification.vibrate = new long[]{0, 100 , 200, 300};


	}
	
	  /**
	   * Result goes into the pendingIntent field, which notifyPlan reads right afterwards, so it
	   * must be called just before building each notification.
	   */
	  public void buildPendingIntent(int planId){
		planIntent = new Intent(this,NewPlanActivity.class);
		
		planIntent.putExtra("unlock",true);
		planIntent.putExtra("check_passwd",true);
		planIntent.putExtra("edit",true);
		planIntent.putExtra("id",planId);
		planIntent.putExtra("notify",true);

		// Using planId as the request code gives each plan its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes the extras when one already exists for that plan.
		pendingIntent=PendingIntent.getActivity(getApplicationContext(), planId, planIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
	  }
	
	
	protected void scheduleNextAlarm(){
		
		Logger.debug(logTag,"into getNextAlarmTime");

		String nextTime = planDb.getNextTime(DateUtil.currentDateTime());
		
		Logger.debug(logTag,"nextTime:"+nextTime+"   nextAlarmTime:"+nextAlarmTime);
		
		if ( nextAlarmTime != null )
			Logger.debug(logTag,"nextAlarmTime:"+nextAlarmTime.getTime()+"   Systemtime:"+System.currentTimeMillis());

		// Drop a pending time that has already passed, so any time the store returns is compared
		// only against a still-future alarm.
		nextAlarmTime = ( nextAlarmTime == null || 
				nextAlarmTime.getTime() < System.currentTimeMillis() ) ?
				null : nextAlarmTime	;

		if ( nextTime != null ){

			Date tmpTime = DateUtil.parseDateTime(nextTime);
			
			// Reschedule only when the store's time differs from the armed one; if the store
			// returns 10:00 and 10:00 is already armed, the existing task is kept, while 09:30 or
			// 10:30 replaces it.
			if ( tmpTime != null && 
					!tmpTime.equals(nextAlarmTime) ){
	
				if ( nextAlarmTime == null || 
						tmpTime.getTime() < nextAlarmTime.getTime() ){
					Logger.debug(logTag,"new timer:"+tmpTime+" last nextTime:"+nextAlarmTime);
							
				} else if ( nextAlarmTime != null ){
					if ( tmpTime.getTime() > nextAlarmTime.getTime() )
						Logger.debug(logTag,"old plan-time:"+nextAlarmTime+" delete!");
				}
				
				// Cancelling discards the previously armed AlarmTask, so at most one alarm is
				// pending at a time.
				alarmTimer.cancel();
				alarmTimer = new Timer();
			
				nextAlarmTime = tmpTime;
		
				// Timer runs a task whose Date is already past immediately, so overdue plans fire
				// at once.
				alarmTimer.schedule(new AlarmTask(), nextAlarmTime);				
			
			} else {
				Logger.debug(logTag,"alarmTime:"+tmpTime+" already run!");
			}
		} 

		return;
	} 
	
	@Override
  	public void onStart(Intent intent, int startId) {

		if ( intent != null ){
			
			Logger.debug("dbg","PlanAlarmService - onStart!");
			

			if ( intent != null ){
				Bundle bundle = intent.getExtras(); 
			}
			
			// The two database flags are checked in order and both skip rescheduling; only a start
			// without either flag calls scheduleNextAlarm.
			if ( intent.getBooleanExtra("backup-db",false) ){
				boolean bRet = backupData();
				Toast.makeText(this, this.getResources().getString(
						bRet?R.string.backup_success:R.string.backup_failed
						),Toast.LENGTH_SHORT).show();

			} else if ( intent.getBooleanExtra("recover-db",false) ){
				boolean bRet = recoverData();
				Toast.makeText(this, this.getResources().getString(
						bRet?R.string.recover_success:R.string.recover_failed
						),Toast.LENGTH_SHORT).show();
			} else {
				scheduleNextAlarm();
			}
			
		}
	} 
	
	class BackupTask extends TimerTask {

		@Override
	    public void run() {
			
			Logger.debug(logTag,"into BackupTask-run");
			backupData();
		}	
	}

	class AlarmTask extends TimerTask {

		/**
		 * Rows due at the moment of the current checkAlarms pass, replaced on every pass.
		 */
		Vector<ChatMessage> planList = null;

		public void notifyPlan(int id,String content,String dateStr){
			String tmpStr = LocalDb.getBrief(content);

		    buildPendingIntent(id);

			// The rebuilt notification replaces the shared field, so the next call starts from
			// this one with the new title, text and intent.
			notification = Notification.Builder.recoverBuilder(getApplicationContext(), notification)
					.setContentTitle("日程提醒："+tmpStr).setContentText(content).setContentIntent(pendingIntent).build();	
			
			notification.tickerText = "日程提醒："+tmpStr;

			notifyId = (notifyId + 1 ) % 1000;

			notificationManager.notify(notifyId, notification);

		}
		
		/**
		 * The next time is counted from fireDate, the moment the check ran, so a daily plan fired
		 * at 08:00 is stored for 08:00 the following day; case 0 stores "0" for a one-off plan.
		 */
		public void updateNextTime(int id,Date fireDate,int dupStyle){
			
			Date nextDate = null;

			boolean bRet = false;
			
			switch ( dupStyle ){
			
			case 0://一次
				bRet = planDb.setNextTime(id,"0");
				break;
				
			case 1://日重复
				nextDate = DateUtil.addDays(fireDate,1);

				bRet = planDb.setNextTime(id,DateUtil.toDbString(nextDate));
				break;
			
			case 2://周重复
				
				nextDate = DateUtil.addDays(fireDate, 7);

				bRet = planDb.setNextTime(id,DateUtil.toDbString(nextDate));
				break;
			
			case 3://月重复

				nextDate = DateUtil.addMonths(fireDate,1);

				bRet = planDb.setNextTime(id,DateUtil.toDbString(nextDate));
				break;
			
			case 4://年重复
				
				nextDate = DateUtil.addYears(fireDate,1);

				bRet = planDb.setNextTime(id,DateUtil.toDbString(nextDate));
				break;
				
			// An unknown style leaves the stored time as it was and bRet stays false, so the
			// failure log below is also written.
			default:
				
				Logger.error(logTag,"Error dupStyle:"+dupStyle);
				
				break;
			}
			
			Logger.debug(logTag,"update-bRet:"+bRet+" dupStyle:"+dupStyle+" last-alarm-time:"+fireDate+
					"  next-alarm-time:"+nextDate);
			
			if ( !bRet ){
				Logger.error(logTag,"updateNextTime failed! dupStyle:"+dupStyle + " last-alarm-time:"+fireDate+
						"  next-alarm-time:"+nextDate);
			}

		}

		public void checkAlarms(){
	        
			String dateStr = DateUtil.currentDateTime();
			// fireDate is parsed from the same string used as the query key, so next times are
			// derived from exactly the time queried.
			Date fireDate = DateUtil.parseDateTime(dateStr);
			
			planList = planDb.getPlanListOfTime(dateStr);
			
			// An empty result only logs; run still calls scheduleNextAlarm afterwards.
			if ( planList == null || planList.size() == 0){
				Logger.error(logTag,"nowPlanList is NULL!");
			} else {
				
				for ( int i = 0 ; i < planList.size(); i++ ){
					ChatMessage one = planList.get(i);

					String content = one.getString("content");
					// Unboxing casts: a missing or non-Integer id or dup_style throws and stops
					// the rest of this pass.
					int id = (Integer)one.get("id");

					int dupStyle = (Integer)one.get("dup_style");

					notifyPlan(id,content,dateStr);
					
					updateNextTime(id,fireDate,dupStyle);
				}
			}
		}

	     @Override
	    public void run() {
	        // checkAlarms must run first so the fired plans' next times are advanced before
	        // scheduleNextAlarm reads the earliest time; otherwise the same moment could be
	        // returned again.
	        checkAlarms();
	        scheduleNextAlarm();
	        
	        Logger.debug("dbg","AlarmTask-------------------: at:" + DateUtil.currentDateTime());
	    }
	}
}
