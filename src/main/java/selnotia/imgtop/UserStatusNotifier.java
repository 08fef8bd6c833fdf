package selnotia.imgtop;

import android.content.Context;
import android.content.Intent;

import com.eltevio.dgc.entity.event.DynamicInfoEvent;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.selnotia.NetworkTask;

import de.greenrobot.event.EventBus;

import selnotia.db.LocalDb;
import selnotia.util.Logger;

import org.json.JSONObject;

public class UserStatusNotifier implements NetworkTask.ApiCallback {
    
    Context context;
    JSONObject userStatus;
    int[]  counts; 
    
    NetworkTask client;
    RefreshThread refreshThread;
    LocalDb   cache;
    
    public UserStatusNotifier(Context ctx, NetworkTask client, int[]  cnt){
        context = ctx;
        this.client = client;
        counts = cnt;
        refreshThread = new RefreshThread(this);
        cache = new LocalDb(ctx);
    }

    public synchronized void startRefresh(){
        try{
        if( refreshThread != null && ! refreshThread.isAlive() ){
            if( refreshThread.getState() == Thread.State.TERMINATED ) refreshThread = new RefreshThread(this);
            refreshThread.start();
        }else{
            refreshThread.beginRefresh();
        }
        }catch(Exception e){
        	e.printStackTrace();
        }
        return;
    }
    
    public synchronized boolean hasUnreadCounts(){
        boolean hasFlag = false;
        for(int i=0; i<counts.length; i++){
            if( counts[ i ] > 0 ){
                hasFlag = true;
                break;
            }
        }
        return hasFlag;
    }
    
    public static JSONObject loadCachedStatus(Context ctx){
        JSONObject   json = null;
        if( ctx == null ) return json;
        LocalDb   cache = new LocalDb(ctx);
        String  status = cache.getValue("user-status-all-json");
        try{
            json = new JSONObject(status);
        }catch(Exception e){
        }
        
        return json;
    }
    
    public void requestUserStatus(){
        String uid = cache.getValue("ibg_udid");
        client.request(R.string.user_status_all_url, "uid" , uid, "app", context.getString(R.string.ibg_kind));
    }
    
    class RefreshThread extends Thread {
        UserStatusNotifier notifier;
        long        interval;
        int         remainTimes;
        boolean     running;
        public RefreshThread(UserStatusNotifier notifier){
            this.notifier = notifier;
            interval = 20000;
            running = false;
        }
        
        public void beginRefresh(){
            running = true;
            remainTimes = 6;
            Logger.info("HuashuoNotifyCenter-TAG", "into GetNewsThread-refreshQuery()");
        }

        @Override
        public void run() {
            Logger.debug("HuashuoNotifyCenter-TAG", "NewsThread-run");
            beginRefresh();
            while( running && remainTimes > 0){
                notifier.requestUserStatus();
                remainTimes--;
                try{
                    sleep(interval);
                }catch(Exception e){
                    
                }
            }
            synchronized( notifier ){// a refresh asked for after the loop ended goes to a new thread
                notifier.refreshThread = new RefreshThread(notifier);
                if( running && remainTimes > 0 ) notifier.refreshThread.start();
            }
        }
        
    }
    
    @Override
    public boolean updateView(JSONObject json) {
        return false;
    }

    @Override
    public boolean parseData(JSONObject json) {
        userStatus = json;
        MenuState.notifier = this;
        
        if( json != null ){
            try{
                if( ! json.has("connect_failed") && ! json.has("session_failed"))
                cache.setValue("user-status-all-json", json+"", "");
            }catch(Exception e){
            	e.printStackTrace();
            }
            
        }

        Logger.debug("HuashuoNotifyCenter-TAG", "getUserFeedsCnt-json:"+json);
        if( json != null  ){
            // message.
            try{
                if( json != null && json.getBoolean("ret")){
                    int newUmsgCnt = json.has("umsg_new") ? json.getInt("umsg_new"):0;
                    counts[ 0 ] = newUmsgCnt;
                    int newFreqCnt = json.has("freq_cnt") ? json.getInt("freq_cnt"):0;
                    counts[ 1 ] = newFreqCnt;
                    int newCircleCnt = json.has("circle_cnt") ? json.getInt("circle_cnt"):0;
                    counts[ 2 ] = newCircleCnt;
                    AppPrefs prefs = AppPrefs.getInstance();
                    prefs.setUmsgNew("" + newUmsgCnt);
                    prefs.setFreqCnt("" + newFreqCnt);
                    prefs.setCircleCnt("" + newCircleCnt);
                    prefs.setAllChartUdid(newUmsgCnt + newFreqCnt);
                }
            }catch(Exception e){
            	e.printStackTrace();
            }
            try{
                if( json != null && json.has("feed_cnt") ){
                    int  feedCnt = json.getInt("feed_cnt");
                    counts[ 11 ] = feedCnt;
                    AppPrefs.getInstance().setFeedCnt("" + feedCnt);
                }

            }catch(Exception e){
            	e.printStackTrace();
            }
            try{
                int  newPdCnt=json.getInt("pd_new");
                counts[ 15 ] = newPdCnt;
                AppPrefs.getInstance().setPdNew("" + newPdCnt);
            }catch(Exception e){
            }
            
            try{
                if( json != null && json.has("app_ver")){
                    int appVer = json.getInt("app_ver");
                    int localVer = Integer.parseInt(context.getString(R.string.version));
                    AppPrefs.getInstance().setNewAppVer("" + appVer);
                    if(appVer > localVer){
                        counts[ 13 ] = appVer;
                    }
                    else{
                        counts[ 13 ] = 0;
                    }
                }
            }catch(Exception e){
            	e.printStackTrace();
            }
            
            broadcastNewsNotify(context);
            context.sendBroadcast(new Intent("com.dgc.notifi.broad"));
            EventBus.getDefault().post(new DynamicInfoEvent());
        }

        return false;
    }

    @Override
    public void onPrepare() {
    }
    
    public static void  broadcastNewsNotify(Context ctx){
        Logger.debug("HuashuoNotifyCenter-TAG", "into sendNewsNotifyBroadcast!");
        ctx.sendBroadcast(new Intent("notify-center:action"));
    }

}
