/*
 * Creates, edits or displays one scheduled plan stored through DataStore. readIntent picks the
 * mode from the unlock, edit, id and notify extras and loads the plan being edited. initViews
 * fills the date, time and content from that plan or from defaults, and the later init steps wire
 * the spinner, date/time pickers and buttons by mode. savePlan checks the lock, the content and
 * that the time lies in the future, then updates or inserts the row and starts PlanAlarmService. A
 * Timer posts to ClockHandler every 10 seconds to refresh the current-time label until onDestroy
 * cancels it.
 */
package selnotia.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.db.DataStore;
import selnotia.imgtop.R;
import selnotia.util.ChatMessage;
import selnotia.util.DateUtil;
import selnotia.util.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NewPlanActivity extends Activity {
	protected String logTag = "NewPlanActivity-TAG";
	
	/**
	 * When true, the screen works on the existing row named by planId; a successful first insert
	 * also switches it on.
	 */
	protected boolean editMode = false;
	
    protected int planId = 0;
    
    /**
     * Without unlocked, savePlan refuses to write anything.
     */
    protected boolean unlocked = false;
    
    /**
     * A read-only view: save and delete get no listeners, and back press skips saving.
     */
    protected boolean notifyMode = false;
    
    protected boolean saved = false;
    
    protected ArrayAdapter<String> dupStyleAdapter = null;
	
	protected DataStore planDb = null;
	
	protected Spinner dupStyleSpinner = null;
	
	protected EditText contentEdit = null;
	
	 /**
	  * Parts of the shown plan time; month is zero-based as Date.getMonth returns it.
	  */
	 int year = 0;
     int month = 0;
     int day = 0;
     int hour = 0;
     int minute = 0;
	
	protected ChatMessage plan = null;
	
	protected String content = null;
	protected String dupStyle = null;
	protected Date planDate = null;
	
	protected Intent intent = null;
	
	protected TextView planDateView;
	protected TextView planTimeView;
	
	protected String[] dupStyles;
	
	/**
	 * Created together with the activity, so it delivers messages on the main thread, where views
	 * may be touched.
	 */
	protected Handler uiHandler = new ClockHandler();
	
	protected Timer clockTimer = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
    	setContentView(R.layout.new_plan);
          
        planDb = new DataStore(this);
        
        readIntent();
        
        initViews();
        
        initSpinner();
        
        // Must follow initSpinner, which installs the adapter; in edit mode the stored dup_style
        // is used directly as the spinner index.
        dupStyleSpinner.setSelection(editMode ? (Integer)plan.get("dup_style") : 0, true);
       
        initNewPlanButton();
        
        // Runs after initViews because it underlines the date and time text that initViews already
        // wrote.
        initDateTimeViews();
        initSaveDeleteButtons();
        
        
        clockTimer = new Timer();
        // A delay of 0 and a period of 10000 ms update the label at once and then every 10
        // seconds.
        clockTimer.schedule(new ClockTask(), 0, 10000);
        
        if (editMode && notifyMode) 
           this.setTitle(this.getResources().getString(R.string.view_plan));
        
        else if (editMode)
           this.setTitle(this.getResources().getString(R.string.edit_plan));
    }
	
	protected void readIntent()
	{	
      intent = this.getIntent();
      unlocked = intent.getBooleanExtra("unlock", false);
      editMode = intent.getBooleanExtra("edit", false);
      planId = intent.getIntExtra("id", 0);
      notifyMode = intent.getBooleanExtra("notify", false); 
       
      // A missing row turns the screen back into create mode rather than failing later on a null
      // plan.
      if (editMode)
      {
        plan = planDb.getPlan(planId);
        
        if (plan == null)
        {
          editMode = false;
          Log.e("error", "id:" + planId + " info is null!");
        }
      }
	}
	
	protected void initViews()
	{
	   planDateView = (TextView)findViewById(R.id.plan_date);
	   planTimeView = (TextView)findViewById(R.id.plan_time);
	  
       dupStyleSpinner = (Spinner)findViewById(R.id.spinner1);
	  
       contentEdit = (EditText)findViewById(R.id.editText1);
      
       //默认情况下，时间取明天此时的时间 
       Date now = !editMode ? DateUtil.addDays(Calendar.getInstance().getTime(), 1) :  
    	   plan.getString("next_time").equals("0") ? Calendar.getInstance().getTime() : 
    	   DateUtil.parseDateTime(plan.getString("next_time"));
       
       // A new plan defaults to 24 hours from now; an edited plan uses next_time, or the current
       // time when next_time is "0". Date.getYear counts from 1900, hence the +1900.
       year = now.getYear() + 1900;
       month = now.getMonth();
       day = now.getDate();
       
       hour =  now.getHours();
       minute =  now.getMinutes();
     
       planDateView.setText(DateUtil.formatDate(now));
       planTimeView.setText(DateUtil.padZero(hour) + ":" + DateUtil.padZero(minute));
      
       content = editMode ? plan.getString("content") : "";
       // The stored dup_style indexes the same resource array the spinner uses, so both stay
       // aligned.
       dupStyle = this.getResources().getStringArray(R.array.plan_dup_styles)[editMode ? 
    		   (Integer)plan.get("dup_style") : 0];
      
       contentEdit.setText(content);
	}
	
	protected void showNowTime()
	{ 
	  TextView now = (TextView)findViewById(R.id.textNowTime);
	  String nowTime = DateUtil.currentDateTime(); 
	  now.setText(this.getResources().getString(R.string.nowtime_label) + nowTime);
	}
	 
	protected void initSpinner()
	{
		Spinner spinner = (Spinner)findViewById(R.id.spinner1);
		
		dupStyles = this.getResources().getStringArray(R.array.plan_dup_styles);
		
		//生成一个ArrayAdapter对象  
		dupStyleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dupStyles);
		 
		spinner.setAdapter(dupStyleAdapter); //定义Spinner的数据来自ArrayAdapter.
		 
		dupStyleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//设定下拉的样式.
		 
		spinner.setOnItemSelectedListener(null);
		spinner.setVisibility(View.VISIBLE);  //设定显示
	}
	
	/**
	 * Saves with backPress set, so problems are reported by toast rather than by dialog while the
	 * activity closes.
	 */
	public void onBackPressed() {
        if (!notifyMode)
          savePlan(true);
        
        super.onBackPressed();
       }
	
	public void onPause()
	{
		Logger.log("dbg", "into onPause");
	       
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// Stops the Timer thread so no further clock messages are posted after destruction.
		clockTimer.cancel();
		super.onDestroy();
	}
	
	protected void initNewPlanButton()
	{
	   Button newPlan =  (Button)findViewById(R.id.new_plan);	
	   newPlan.setOnClickListener(new NewPlanButtonListener(this));
	   
	   // The new-plan button is offered only when creating a fresh plan outside notify mode.
	   if (!editMode && !notifyMode)
	      newPlan.setVisibility(View.VISIBLE);
	   
	   else 
	      newPlan.setVisibility(View.GONE);
	}
	
	protected void initSaveDeleteButtons()
	{
		 Button saveBtn = (Button)findViewById(R.id.saveBtn);
		 if (!notifyMode)
		   saveBtn.setOnClickListener(new SavePlanClickListener(this));
		 
		 // Save and delete are shown only in edit mode.
		 if (editMode)
		    saveBtn.setVisibility(View.VISIBLE);
		 else
		   	saveBtn.setVisibility(View.GONE);
		 
		 Button delBtn = (Button)findViewById(R.id.delBtn);
		 
		 if (!notifyMode)
		   delBtn.setOnClickListener(new DeletePlanClickListener(this));
		 
		 if (editMode)
			 delBtn.setVisibility(View.VISIBLE);
	     else	
	    	 delBtn.setVisibility(View.GONE);
	}
	
	protected void showDeleteConfirm()
	{
		new AlertDialog.Builder(this).setTitle("警告")
           .setMessage(this.getResources().getString(R.string.delete_note))
           .setPositiveButton("确定", new DeleteConfirmListener(this))
           .setNegativeButton("取消", new DeleteCancelListener(this)).create().show();	
	}
	
	protected void savePlan(boolean backPress)
	{
	      // Cleared first, so a rejected or failed attempt leaves saved false.
	      saved = false;
		
	      String alarmText = this.getResources().getString(R.string.alarm);
	      String okText = this.getResources().getString(R.string.ok);
		
		  // Each rejection path uses a toast when called from back press and an alert dialog
		  // otherwise.
		  if (!unlocked)
		  {
			if (backPress)
			   Toast.makeText(this.getApplicationContext(), "请您先解锁！", Toast.LENGTH_SHORT).show();
			else
		       new AlertDialog.Builder(this).setTitle(alarmText).setMessage("请您先解锁！")
			   .setPositiveButton(okText, new AlarmOkListener(this)).show();
		  }
		  else  
		  {   
			   String contentVal = NewPlanActivity.this.contentEdit.getText().toString();
			   
			   Logger.log("dbg", "plan-content:" + contentVal); 
			  
			   if ( contentVal == null || contentVal.length() == 0 )
			   {
				   if (backPress)
				     Toast.makeText(this.getApplicationContext(), "您输入的日程内容为空，保存失败！", Toast.LENGTH_SHORT).show();
			       else
			       {
				     String newplanAlarmText = this.getResources().getString(R.string.newplan_alarm);
				     new AlertDialog.Builder(this).setTitle(alarmText).setMessage(newplanAlarmText)
				     .setPositiveButton(okText, new SaveAlarmOkListener(this)).show();
			       }
				 
			   }
			   else
			   { 
               // Rebuilds the chosen moment from the displayed date and time text, so what the
               // views show is what gets saved.
               String beginTime = planDateView.getText() + " " + planTimeView.getText();
			   
			   //加上该处的判断，避免用户设定早于当前时间的时间
			   Date time = DateUtil.parseDateTime(beginTime);
			   
			   // A time equal to now also fails, so a plan must lie strictly in the future.
			   if (time.getTime() <= System.currentTimeMillis())
			   {
				  Toast.makeText(this.getApplicationContext(), "创建日程失败，日程时间不能小于当前时间！", 
						  Toast.LENGTH_LONG).show();
			   }
			   else
			   {
			   String dupStyle = NewPlanActivity.this.dupStyleSpinner.getSelectedItem().toString();
			   int dupStyleInt = 0;
			   
			   int i=0;
			   // Maps the spinner text back to its index by scanning the resource array; with no
			   // match the index stays 0.
			   for(String style : this.getResources().getStringArray(R.array.plan_dup_styles))
	    	   {
				 if (dupStyle.equals(style))
					dupStyleInt = i;
				 
				 i += 1;
	    	   }
	    	   
	    	   Logger.log("dbg", "save----dupStyle:" + dupStyle + " dupStyleInt:" + dupStyleInt);
	    	   
			   // Parsed again and rewritten in the string format the database calls take.
			   beginTime = DateUtil.toDbString(DateUtil.parseDateTime(beginTime));
			   
			   Logger.log("dbg", "plan-beginTime:" + beginTime + " dup-style:" + dupStyle);
		
			   boolean bRet  = this.editMode ? 
				       this.planDb.updatePlan(this.planId, contentVal, null, beginTime, dupStyleInt, 0) :
				       this.planDb.insertPlan(beginTime, dupStyleInt, 0, contentVal, null); 
			      
			   this.saved = bRet;
			   
			   String opName = this.editMode ? "保存" : "创建";
			   
			   Logger.log("dbg", "bRet:" + bRet);
				   
			   String msg = bRet ? (opName + "日程成功！") : opName + "日程失败！";
			       
			   Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			   
			   // After a successful insert the screen switches to edit mode on the new row, so the
			   // next save updates that row instead of inserting a duplicate.
			   if (bRet && !this.editMode) { this.editMode = true; this.planId = this.planDb.lastInsertId(); }
			   
			   // The alarm service is started after every successful write, whether it was an
			   // insert or an update.
			   if (bRet)
				  this.startService(new Intent(this, PlanAlarmService.class));
			 }
			   }
	  }
     }
	
	protected void initDateTimeViews()
	{  
		 TextView date = (TextView)findViewById(R.id.plan_date);
		 date.setText(Html.fromHtml("<u>" + date.getText().toString() + "</u>"));
		
		 TextView time = (TextView)findViewById(R.id.plan_time);
		 time.setText(Html.fromHtml("<u>" + time.getText().toString() + "</u>"));
		 
		 date.setOnClickListener(new PlanDatePickerListener(this));
		 time.setOnClickListener(new PlanTimePickerListener(this));
	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts message 0 instead of touching views.
	 */
	class ClockTask extends TimerTask {
    	       public void run() {
    	    	 
    	           Message m = uiHandler.obtainMessage(0);
    	           uiHandler.sendMessage(m);
    	       }
    }
    	    
    class ClockHandler extends Handler {
    	      @Override
    	      public void handleMessage(Message msg) {
    	          super.handleMessage(msg);
    	              // Message 0 is the only one handled; it refreshes the current-time label.
    	              switch (msg.what) {
    	                  case 0:
    	                	  showNowTime();
    	                      break;
    	              }
    	      }
    }
}
