/*
 * Lists upcoming plans in an expandable list: a fixed header group, then one group per day with
 * plans in the next 30 days, each child showing a plan's time and content. loadPlanList rebuilds
 * the groups and the planIds and groupStartIndex tables on create and on every resume.
 * onChildClick uses those tables to open NewPlanActivity on the tapped plan. Date groups are
 * filled only when unlocked. A Timer posts to PlanClockHandler every 10 seconds to refresh the
 * current-time label until onDestroy cancels it.
 */
package selnotia.basic;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import selnotia.db.DataStore;
import selnotia.imgtop.R;
import selnotia.util.ChatMessage;
import selnotia.util.DateUtil;
import selnotia.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PlanActivity extends ExpandableListActivity {
   protected String logTag = "PlanActivity-TAG";
    
   protected boolean unlocked = false;

   protected DataStore planDb = null;

   protected Activity activity = null;
   protected ArrayAdapter adapter = null;

   protected Intent intent = null;
  
   /**
    * Declared before groupStartIndex, so the array is sized maxDays+1 when the fields initialize;
    * it also caps the number of date groups.
    */
   int maxDays = 30;

   int childCount = 0;

   /**
    * groupStartIndex[g] is the planIds position of the first plan in list group g+1, since list
    * group 0 is the header.
    */
   int[] groupStartIndex = new int[maxDays+1];
   
   /**
    * Plan ids in display order, flattened across all date groups.
    */
   Vector<Integer> planIds = new Vector<Integer>();

   protected int groupCount = 0;
   
   protected Handler uiHandler = new PlanClockHandler();
   
   protected Timer clockTimer = null;
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

      setContentView(R.layout.plan_list);

      planDb = new DataStore(this);
      
      unlocked = this.getIntent().getBooleanExtra("unlock", false);
     
      Logger.log("dbg", "now-date:" + DateUtil.currentDate() + " monday:" + DateUtil.mondayOfWeek() + " 星期三:" + DateUtil.weekdayName(4));

      this.intent = new Intent(this.getIntent()); 
      
      startClock();

      loadPlanList();
      
      initNewPlanButton();
   }
   
   protected void startClock()
   {
	  showNowTime();
	  clockTimer = new Timer();
	  clockTimer.schedule(new PlanClockTask(), 0, 10000);
   }
   
   protected void showNowTime()
   {
	  TextView now = (TextView)findViewById(R.id.textNowTime);
	  String nowTime = DateUtil.currentDateTime();
	  now.setText(this.getResources().getString(R.string.nowtime_label) + nowTime);
   }

   protected void loadPlanList()
   {
      List groupData = new ArrayList();

      List childData = new ArrayList();

      planIds.clear();

      Map groupItem = new HashMap();

      // The header group has an empty child list and is always present, even when locked or when
      // there are no plans.
      groupItem.put("group", "日程表");
      groupData.add(groupItem);

      List<Map> oneChild = new ArrayList<Map>(); 

      childData.add(oneChild);

      Date toDate = DateUtil.parseDateTime(DateUtil.currentDateTime());

      String[] weeks = this.getResources().getStringArray(R.array.week_date_arr);

      childCount = 0;

      // The upper bound is maxDays times 24 hours from now, not the end of a calendar day.
      Date days30Later = DateUtil.addDays(Calendar.getInstance().getTime(), maxDays); //从现在延后 maxDays 个 24小时的时间
      Vector<ChatMessage> resultList = planDb.listPlans(DateUtil.currentDateTime(), 
    		                                DateUtil.toDbString(days30Later));

      Logger.log(logTag, "resultList-size:" + (resultList != null ? resultList.size() : 0));

      int planIndex = 0;

      int groupLengthIndex = 0;

      if (resultList != null && resultList.size() > 0 && unlocked)
      {  
         // Each pass builds one date group from the run of consecutive plans whose next_time
         // starts with the date of the plan at planIndex. The run stops at the first plan with
         // another date.
         while(groupLengthIndex < maxDays && planIndex < resultList.size())
         {
            Date fromDate = DateUtil.parseDateTime(resultList.get(planIndex).getString("next_time"));

            String week = weeks[fromDate.getDay()];

            String date = DateUtil.formatDate(fromDate);
            groupItem = new HashMap();
            groupItem.put("group", date + "[" + week + "]");

            oneChild = new ArrayList<Map>(); 

            String dup = DateUtil.formatDate(fromDate);
          
            int i = planIndex;
            while (i < resultList.size())
            {
              ChatMessage msg = resultList.get(i);
              
              if (msg.getString("next_time").indexOf(dup) == 0)
              {	  
                planIds.add((Integer)msg.get("id"));

                HashMap childItem = new HashMap();
                Date cDate = DateUtil.parseDateTime(msg.getString("next_time"));
                childItem.put("content", "[" + DateUtil.formatTime(cDate) + "] " + msg.getString("content"));

                oneChild.add(childItem);
                
                ++i;
              } 
              else 
            	break;
            }
 
            // Example: days with 2 and then 3 plans give groupStartIndex values 0 and 2, and a
            // childCount of 5.
            groupStartIndex[groupLengthIndex] = childCount;
            childCount += i - planIndex;
        
            
            planIndex = i;
          
            groupData.add(groupItem);
            childData.add(oneChild);

            ++groupLengthIndex;
         }
      }
      
      SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
      		                                           this,
      		                                           groupData,
      		                                           R.layout.plan_date,
      		                                           new String[] { "group" },  
      		                                           new int[] { R.id.plan_date },  
      		                                           childData,
      		                                           R.layout.plan_item,
      		                                           new String[] { "content" },
      		                                           new int[] { R.id.plan_info });

      setListAdapter(adapter);

      ExpandableListView planView = this.getExpandableListView();

      // Plus one for the header group.
      this.groupCount = groupLengthIndex + 1;
      Logger.log(logTag, "listView-group-cnt:" + this.groupCount);

      // Every group, header included, starts expanded.
      for(int i = 0; i < groupCount; i++)
         planView.expandGroup(i);
   }
   
   @Override
   public void onStart()
   {  
      super.onStart();
   }
   
   public void onResume()
   {
	  super.onResume();
	  
	  // Reloading here picks up changes saved while another activity, such as NewPlanActivity, was
	  // on top.
	  loadPlanList();
   }

   @Override
   public void onDestroy()
   {
	  clockTimer.cancel();
	  super.onDestroy();
   }

   public void onGroupCollapse(int groupPosition) 
   {
      ExpandableListView listView = this.getExpandableListView();
      // Collapsing the header collapses every date group; collapsing a date group affects only
      // that group.
      if(groupPosition==0)
      { 
        for(int i = 1; i < this.groupCount; i++)
           listView.collapseGroup(i);
      }
   }

   public void onGroupExpand(int groupPosition)
   {
      ExpandableListView listView = this.getExpandableListView();

      // Expanding the header re-expands all date groups.
      if (groupPosition==0)
      {
        for(int i = 1; i < groupCount; i++)
           listView.expandGroup(i);
      }
   }

   /**
    * Turns the group/child pair into a planIds index. With the example tables, tapping child 1 of
    * group 2 reads groupStartIndex[1]=2 and opens planIds[3] in edit mode.
    */
   public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                  int childPosition, long id)
   {
      // group 0 is the fixed header group, so date groups start at index 1
      int i = groupStartIndex[groupPosition-1] + childPosition;
      
      Intent intent = new Intent(this, NewPlanActivity.class);
      
      intent.putExtra("unlock", unlocked);
      intent.putExtra("id", this.planIds.get(i).intValue());
      intent.putExtra("edit", true);
      
      this.startActivity(intent);
      
      return false;
   }
   
   protected void initNewPlanButton()
   {
      Button newPlan =  (Button)findViewById(R.id.new_plan);	
      newPlan.setOnClickListener(new PlanListNewClickListener(this));
   }
   
   class PlanClockTask extends TimerTask {
       public void run() {
    	 
           // Posts from the Timer thread so the label update runs on the main thread.
           Message m = uiHandler.obtainMessage(0);
           uiHandler.sendMessage(m);
       }
    }
    	    
    class PlanClockHandler extends Handler {
    	      @Override
    	      public void handleMessage(Message msg) {
    	          super.handleMessage(msg);
    	              switch (msg.what) {
    	                  case 0:
    	                	  showNowTime();
    	                      break;
    	              }
    	      }
    }
}
