/*
 * Runs the screen for writing a new forum post in one kind: a subject, text or an audio recording
 * from the AudioTextRecord widget, and an nm_post flag. onCreate reads kind_id and kind from the
 * intent, builds the views, title and recorder, refills them from the draft store and checks
 * login. Sending runs checkLogin, then validateInput, then loadLocation, then one HttpAsyncClient
 * post guarded by submitting. handleSubmitResult reads lastResult and either clears the draft and
 * opens LbbsPostViewActivity or shows the failure. Pressing back with unsaved content asks whether
 * to keep a draft.
 */
package selnotia.lbbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.util.prefs.AppPrefs;
import com.selnotia.AudioPlayLayout;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpAsyncClient;
import selnotia.imgtop.R;
import selnotia.util.PrefStore;
import selnotia.util.StringUtils;
import selnotia.widget.AudioTextRecord;
import selnotia.widget.MyAlertDialog;
import selnotia.widget.TitleSimpleLayout;

import org.json.JSONObject;

public class LbbsNewPostActivity extends SelnotiaBaseActivity 
implements AudioPlayLayout.AudioLayoutRegistry {
    /**
     * Tag passed to every Logger call in this class.
     */
    public static String logTag = "LbbsNewPostActivity-TAG";
    /**
     * Static, so it outlives each activity instance: the stale-GPS toast in loadLocation appears
     * at most once per process.
     */
    static boolean gpsToastShown = false;
    // GUI fields
    View newPostBtn = null;
    View rootView = null;
    EditText subjectEdit = null;
    CheckBox nmStatus = null;
    /**
     * Starts false to match the unchecked nmStatus box; submitPost sends it as nm_post "yes" or
     * "no".
     */
    boolean nmPost = false;
    // audio record widget
    AudioTextRecord audioRecord = null; 
    View placeholderView = null;	
    // save data
    String audioId = null;
    long audioLen = 0;
    /**
     * Preference section named by user_new_post_edit_sec, holding the keys audio_id, audio_len,
     * context and subject.
     */
    PrefStore draftStore = null;

    // loading info
    LinearLayout loadingLayout = null;
    TextView loadTextView = null;
    View loadResult = null;
    TextView retInfo = null;
    View refreshButton = null;

    // Title layout
    TitleSimpleLayout titleLayout = null;

    // form fields
    String kindId;
    String kind;	
    /**
     * While true, submitPost skips sending, so repeated taps do not fire a second request.
     */
    boolean submitting = false;
    // http support
    JSONObject lastResult = null;
    final Handler handler = new Handler();
    /**
     * Built when the field is created, holding this activity, so it can be posted through handler
     * later.
     */
    final Runnable submitResultRunnable = new HidePostProgress(this); 

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The keyboard starts hidden, and the window resizes instead of being covered when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.new_post);

        /* Pickup extra params from the caller */
        Intent intent = this.getIntent();
        // With no intent, kindId and kind stay null, and the title then reads "null>>" plus the
        // label through string concatenation.
        if (intent != null){
            kindId = intent.getStringExtra("kind_id"); 
            kind = intent.getStringExtra("kind");
        }

        // Must exist before restoreDraft runs at the end of onCreate.
        draftStore = new PrefStore(this, getString(R.string.user_new_post_edit_sec));

        /* Pretty up the UI */
        initViews();

        initTitle();

        // The recorder is created here, before restoreDraft, because restoreDraft calls
        // audioRecord.loadAudio.
        initAudio();

        restoreDraft();

        // The return value is ignored here; the call only prompts for login early and refreshes
        // udid.
        checkLogin();

    }//onCreate

    /**
     * Looks up the form and loading views and attaches their click and check listeners;
     * restoreDraft relies on subjectEdit being set here.
     */
    void initViews(){
        rootView = findViewById(R.id.root_view);
        subjectEdit = (EditText)findViewById(R.id.subject);
        newPostBtn = findViewById(R.id.new_post_btn);
        newPostBtn.setOnClickListener(new NewPostClickListener(this));

        nmStatus = (CheckBox) findViewById(R.id.nm_status);
        // Unchecked at start so the box agrees with nmPost being false.
        nmStatus.setChecked(false);
        nmStatus.setVisibility(LinearLayout.VISIBLE);
        nmStatus.setOnCheckedChangeListener(new NmStatusCheckListener(this));
        // loading info
        loadingLayout = (LinearLayout)findViewById(R.id.loading);
        loadTextView = (TextView)findViewById(R.id.loadText);
        loadResult = findViewById(R.id.load_result);
        retInfo = (TextView)findViewById(R.id.ret_info);
        refreshButton = findViewById(R.id.refresh);
        refreshButton.setOnClickListener(
                new RefreshClickListener(this));
    }

    void initTitle(){
        titleLayout = (TitleSimpleLayout)findViewById(R.id.title_area);
        // Example: kind "Music" gives a title of "Music>>" followed by the new-post label.
        titleLayout.setTitle(kind + ">>" + getString(R.string.lbbs_new_post)); 
        titleLayout.setOPListener(new SendClickListener(this));
        titleLayout.setButtonsVisible(true, true);
        titleLayout.setRetListener(new RetClickListener(this));
        titleLayout.setButtonsVisible(true, true);
    }

    @Override
    public boolean onAudioPlayRequest(AudioPlayLayout audioPlay){
        // Implements the registry callback with no action and always returns false.
        return false;
    }

    @Override
    public void onAudioPlayCompleted(boolean success,String err,AudioPlayLayout audioPlay){          
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        selnotia.util.Logger.log(logTag,"onActivityResult: req:"+reqCode+" ret:"+resultCode+" intent:"+data);
        // For request codes above 100 with no upload layout yet, the upload dialog is simply shown
        // again.
        if(reqCode > 100 
                && audioRecord.getImgUploadWidget().getImgUploadLayout() == null){
            audioRecord.getImgUploadWidget().showDialog();
        }//if

        // A successful result is forwarded only when an upload layout exists, and the dialog is
        // then reopened. Example: code 101 with RESULT_CANCELED and no layout takes only the first
        // branch.
        if( resultCode == Activity.RESULT_OK 
                && audioRecord.getImgUploadWidget().getImgUploadLayout() != null){
            audioRecord.getImgUploadWidget().getImgUploadLayout().onActivityResult(reqCode, resultCode, data);
            audioRecord.getImgUploadWidget().showDialog(); 
        }//if
    }//onActivityResult


    void initAudio(){	
        audioRecord = (AudioTextRecord)findViewById(R.id.text_record);
        audioRecord = (AudioTextRecord)findViewById(R.id.text_record);
        // udid is whatever value the activity holds at this point, because checkLogin refreshes it
        // only later in onCreate.
        audioRecord.setInitInfo(new AudioTextRecord.AudioInfo2(udid, "post", true, false));
        audioRecord.showUploadWidget(this);
    }

    //draft relative function=====================================================================
    public boolean hasContent(){
        // True if any one of three holds: a non-empty subject, usable audio (an id that is not
        // empty or "0" and a length above 0), or non-empty text. Example: subject "", id "0",
        // length 5 and text "" gives false.
        String aid = audioRecord.getAudioId(); 
        String text = audioRecord.getText();
        if(  subjectEdit.getText().length() > 0
                || (StringUtils.isNotEmpty(aid) 
                    && audioRecord.getAudioLen() > 0 
                    && !aid.equals("0"))
                || text.length() > 0
          ){
            return true;
        }//if
        return false;
    }

    /**
     * Writes all four draft keys from the current widgets; the audio id may be null.
     */
    public void saveDraft(){
        String aid = audioRecord.getAudioId(); 
        String text = audioRecord.getText();
        draftStore.put("audio_id", aid);
        draftStore.put("audio_len", audioRecord.getAudioLen());
        draftStore.put("context", text);
        draftStore.put("subject",subjectEdit.getText().toString());
    }

    /**
     * Removes exactly the keys saveDraft writes.
     */
    public void clearDraft(){
        draftStore.remove("audio_id");
        draftStore.remove("audio_len");
        draftStore.remove("context");
        draftStore.remove("subject");
    }

    public void restoreDraft(){
        // Any key may be missing, so text and aid can reach loadAudio as null.
        String aid = draftStore.get("audio_id");
        long alen = draftStore.getLong("audio_len");
        String text = draftStore.get("context"); 
        String subject = draftStore.get("subject");

        audioRecord.loadAudio(text, aid, alen);
        //aid could be null now!!!
        if(subject == null){
            // Keeps setText below from receiving null when no subject was saved.
            subject = "";
        }
        subjectEdit.setText(subject);
    }

    void confirmLeave(){
        // Save, continue editing and leave each get their own listener.
        MyAlertDialog.create(this)
            .setTitle("确定离开吗？")
            .setContent("您编辑有内容，是否保存为草稿（存放在您的手机中），方便下次继续编辑使用")
            .setButtonWithText("保存", 1, new SaveDraftClickListener(this))
            .setButtonWithText("继续编辑", 2, new ContinueEditClickListener(this))
            .setButtonWithText("离开", 4, new LeaveClickListener(this))
            .show();
    }

    @Override
    public void onBackPressed() {
        // An empty form closes at once; any content shows the draft prompt instead.
        if(hasContent()){
            confirmLeave();
        }else{
            super.onBackPressed();
        }
    }
    //draft end ==================================================================

    //new_post=======
    boolean validateInput(){
        //check subject
        subject = subjectEdit.getText().toString();
        // Reading these fields into members is a side effect that submitPost depends on, since it
        // sends the same values.
        content = audioRecord.getText().toString();
        audioId = audioRecord.getAudioId();
        audioLen = audioRecord.getAudioLen();
        // The subject is checked first, so a bad subject hides any content problem.
        if(!PostValidator.isValidSubject(subject)){
            MyAlertDialog.create(this)
                .setTitle("话题格式错误").setContent("必须为两个字符以上")
                .show();
            return false;
        }else if(!(StringUtils.isNotEmpty(audioId)  && !audioId.equals("0") && audioLen > 0)
                && !PostValidator.isValidContent(content)){
            // Text content is required only when the audio is unusable. Example: audioId "0" fails
            // the audio test, so the content must pass isValidContent.
            MyAlertDialog.create(this)
                .setTitle("话题内容不能为空").setContent("必须为两个字符以上")
                .show();
            return false;
        }
        return true;
    }

    /**
     * Filled by validateInput and loadLocation just before the request, and read again by
     * handleSubmitResult.
     */
    String subject;
    String content;
    double gpsLng,gpsLat;
    String addr;


    /**
     * Order matters: login, then input checks, then location; any failure returns before a request
     * is built.
     */
    void submitPost() {
        if(!checkLogin()){
            return;
        }//if
        if(!validateInput()){
            return;
        }//if
        // Runs before the request because gpsLng, gpsLat and addr go into the parameters.
        loadLocation();
        // send info
        if (!submitting) {
            // Set before the request goes out, so a tap made while it is in flight does nothing.
            submitting = true;
            // The loading view is shown and any earlier failure message is hidden while the
            // request runs.
            loadingLayout.setVisibility(LinearLayout.VISIBLE);
            loadResult.setVisibility(LinearLayout.GONE);
            // The client is built with the activity's dataStore; the request itself sends img_id
            // as "0" and xkind as "audio".
            HttpAsyncClient client = new HttpAsyncClient(dataStore);
            // upload the task
            client.postJsonById(R.string.new_post_plus_url, 
                    new SubmitResultCallback(this),
                    new Object[]{
                    "uid",udid,		
                    "subject",subject,
                    "kind_id",kindId,
                    "content",content,
                    "gps_lng",gpsLng,
                    "gps_lat",gpsLat,
                    "addr",addr,
                    "img_id","0",
                    "xid",audioId,
                    "xlen",audioLen,
                    "xkind","audio",			
                    "nm_post",(nmPost ? "yes" : "no")
                    });
        }
    }//submitPost

    void handleSubmitResult(){
        JSONObject result = lastResult; 
        try {
            // A null result goes to the failure branch; a missing "ret" key throws and lands in
            // the catch instead.
            if(result != null && result.getBoolean("ret")){
                Toast.makeText(this, "发表成功！", Toast.LENGTH_SHORT).show();
                // clear the fields
                audioRecord.loadAudio("","0",0);
                subjectEdit.setText("");
                // draft clear-----------------------
                saveDraft();
                // The draft keys are saved from the emptied fields and then removed, so no draft
                // is left behind.
                clearDraft();
                //end clear draft-------------------
                this.finish();
                // finish does not end this method, so the view activity is still started with the
                // post's details.
                Intent intent = new Intent(this, LbbsPostViewActivity.class);
                intent.putExtra("post_id",result.getString("post_id"));
                intent.putExtra("kind",kind);
                intent.putExtra("kind_id",kindId);
                intent.putExtra("uid",udid);
                // A missing user name is sent as an empty string.
                String uname = dataStore.getValue("user-name");
                if(uname == null){
                    uname = "";
                }//if
                intent.putExtra("user_name",uname);
                intent.putExtra("subject",subject);
                intent.putExtra("simple",content);
                startActivity(intent);
            }else{
                // The reason is added only when the server result exists; it comes from its msg
                // field.
                String reason = "";
                if(result != null){
                    reason = "原因："+result.getString("msg");
                }
                retInfo.setText("发表失败！"+reason);
                loadResult.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // JSON errors are only printed, so no message reaches the user in that case.
            e.printStackTrace();
        }//catch
    }

    @Override
    public void onPause(){
        super.onPause();
        // Playback stops whenever the screen is left.
        audioRecord.getAudioPlay().stop();
    }

    //check if login if not login after clicking send pop message and advice login return false 
    //do nothing if it is login 
    boolean checkLogin(){
        // udid is refreshed from AppPrefs on every call, even when the user is not logged in.
        boolean ret = true;
        String uname = AppPrefs.getInstance().getUserName();
        udid = AppPrefs.getInstance().getUdid();
        selnotia.util.Logger.log(logTag,"udid:"+uname+" ibg_udid:"+udid);
        // A null or empty user name counts as logged out and opens the login prompt.
        if(uname == null || uname.length() <= 0){
            MyAlertDialog.create(this)
                .setTitle("请先登录帐号").setContent("登录后才可以发表话题")
                .setButtonWithText("确定", 1, new ConfirmLoginClickListener(this))
                .setButtonWithText("取消", 4, new CancelLoginClickListener(this))
                .show();
            ret = false;
        }//if
        return ret;
    }//checkLogin()


    /* get the location from the application, falling back to the last
     * location saved in dataStore
     */
    void loadLocation(){
        // Each extra is read in its own try block, so one failure does not skip the others.
        SelnotiaApplication app = (SelnotiaApplication)this.getApplication();
        try {
            // global location -------------------------------------------------------------------
            gpsLng = (Double) app.getExtra("gps_lng");
        } catch (Exception ex) {
            selnotia.util.Logger.log(logTag,"" + (ex!=null ? ex.getLocalizedMessage() : "null"));
        }
        try {
            // global location -------------------------------------------------------------------
            gpsLat = (Double) app.getExtra("gps_lat");    
        } catch (Exception ex) {
            selnotia.util.Logger.log(logTag,"" + (ex!=null ? ex.getLocalizedMessage() : "null"));
        }
        try {
            // global location -------------------------------------------------------------------
            addr = (String) app.getExtra("loc_addr"); 
        } catch (Exception ex) {
            selnotia.util.Logger.log(logTag,"" + (ex!=null ? ex.getLocalizedMessage() : "null"));
        }
        //-------------------------------------------------------------------------------------
        if((Math.abs(gpsLng) + Math.abs(gpsLat)) < 0.1){
            selnotia.util.Logger.log(logTag,"from the selnotiaDb  get last gps_info!");
            String readLng = dataStore.getValue("gps_lng");
            String readLat = dataStore.getValue("gps_lat");
            double bLng = 0.0;
            double bLat = 0.0;
            // bLng and bLat are parsed only when numeric and are used only for the toast text.
            if(StringUtils.isNumeric(readLng)){
                bLng = Double.parseDouble(readLng);		
            }
            if(StringUtils.isNumeric(readLat)){
                bLat = Double.parseDouble(readLat);
            }
            addr = dataStore.getValue("loc_addr");

            // Both stored values must be present before they replace gpsLng and gpsLat.
            if(readLng != null && readLat != null){
                this.gpsLng = Double.parseDouble(readLng);
                this.gpsLat = Double.parseDouble(readLat);
                // A null address, the literal "null" or anything shorter than three characters
                // becomes the unknown-place text.
                if(addr == null || addr.equals("null") 
                        || addr.length() < 3){
                    addr = "未知地点";
                }
                String geo = addr + "(" + StringUtils.formatDouble(bLng,2) + "," + StringUtils.formatDouble(bLat, 2) + ")";
                // The toast appears once per process through the static gpsToastShown flag.
                if(!gpsToastShown){
                    Toast.makeText(this, "GPS定位较慢，使用上次的定位数据："+geo, Toast.LENGTH_LONG).show();
                }
                gpsToastShown = true;
            }//if
        }
        String curGeo = (addr != null && !addr.equals("null") && addr.length() >= 3 ? addr : "未知地点")
                + "(" + StringUtils.formatDouble(gpsLng,3) + "," + StringUtils.formatDouble(gpsLat, 3) + ")";
    }

}//LbbsNewPostActivity
