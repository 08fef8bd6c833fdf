/*
 * Screen for editing an existing forum post. onCreate reads the post, author and audio data from
 * the launching intent, builds the views, preloads the AudioTextRecord widget with the old content
 * and audio, then checks login. The send button leads to submitPost, which re-checks login,
 * validates the input and posts eight name/value pairs to the edit URL through EditPostCallback.
 * handleSaveResult reports the outcome held in saveResult. A back press goes through
 * hasUnsavedContent, so edited input is not dropped without a confirmation dialog.
 */
package selnotia.lbbs;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.http.HttpAsyncClient;
import selnotia.imageparser.EmojiParser;
import selnotia.imgtop.R;
import selnotia.util.Logger;
import selnotia.util.PrefStore;
import selnotia.util.StringUtils;
import selnotia.widget.AudioTextRecord;
import selnotia.widget.EmojiInputLayout;

import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.util.DebugLog;

import org.json.JSONObject;

public class LbbsPostEditActivity extends SelnotiaBaseActivity {
  public static String LOG_TAG = "LbbsPostEditActivity-TAG";

  /**
   * Filled from the launching intent; validateInput overwrites subject and content with the edited
   * values.
   */
  String postId, subject, content, kind;
  /**
   * Stored udid, refreshed by every checkLoggedIn call and sent as uid with the edit request.
   */
  String loginUid;

  View  newPostButton = null;
  EditText subjectInput = null;
  /**
   * Uid of the post's author from the intent, sent as user_id, separate from the logged-in uid.
   */
  String authorUid = null;

  AudioTextRecord textRecord = null;
  /**
   * Audio attachment id and length start from the intent and are replaced by the widget's current
   * values in validateInput.
   */
  String audioId = null;
  long audioLen = 0;

  EmojiParser imageHelper = null;
  EmojiInputLayout emojiLayout = null;

  LinearLayout loadingLayout = null;
  TextView loadText = null;

  View loadResultView = null;
  TextView retInfo = null;
  View refreshButton = null;

  PrefStore draftStore = null;

  /**
   * Set before the request goes out; submitPost returns early while it is true, so repeated taps
   * send only one request.
   */
  boolean submitting = false;
  JSONObject saveResult = null;

  final Handler handler = new Handler();
  static boolean initDone = false;

  final Runnable saveResultRunnable = new SaveResultRunnable(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView, or the framework throws.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.new_post);

    loginUid = AppPrefs.getInstance().getUdid();
    
    Intent intent = getIntent();

    if(intent != null) {
      postId = intent.getStringExtra("post_id");
      audioId = intent.getStringExtra("audio_id");
      audioLen = intent.getLongExtra("audio_len", 0);
      authorUid = intent.getStringExtra("uid");
      subject = intent.getStringExtra("subject");
      content = intent.getStringExtra("content");
      kind = intent.getStringExtra("kind");
    }

    draftStore = new PrefStore(this, getString(R.string.user_new_post_edit_sec));
    // The intent fields must be read first, because initViews and initTextRecord fill the widgets
    // from subject, content and audio values.
    initViews();
    initTextRecord();

    initTitleBar();

    checkLoggedIn();
  }

  void initViews() {
    subjectInput = (EditText)findViewById(R.id.subject);
    newPostButton = findViewById(R.id.new_post_btn);
    // With no subject extra the field shows the text null, since concatenating null with an empty
    // string yields that word.
    subjectInput.setText(""+subject);

    newPostButton.setOnClickListener(new NewPostButtonListener(this));

    loadingLayout = (LinearLayout)findViewById(R.id.loading);
    loadText = (TextView)findViewById(R.id.loadText);
    loadResultView = findViewById(R.id.load_result);
    retInfo = (TextView)findViewById(R.id.ret_info);

    refreshButton = findViewById(R.id.refresh);

    refreshButton.setOnClickListener(new RefreshClickListener(this));
  }

  /**
   * Counts as unsaved when the subject field has text, the widget text is non-empty, or the widget
   * holds audio with a non-empty id other than "0" and a positive length. For example, audio id
   * "0" with length 12 and empty fields lets back exit directly.
   */
  public boolean hasUnsavedContent() {
	  String audioId = textRecord.getAudioId();
	  String content = textRecord.getText();
	  
	  if (  subjectInput.getText().length() > 0
	        ||  (StringUtils.isNotEmpty(audioId)&&(textRecord.getAudioLen() > 0) && !audioId.equals("0")  )
		  || content.length() > 0){
		 return true;
	  }
	  return false;
  }
  
  void showExitDialog() {
    new AlertDialog.Builder(this)
    .setTitle("确定离开吗？").setMessage("您编辑有内容，如离开将会丢失您编辑纪录")
    .setPositiveButton("离开", new ExitConfirmListener(this))
    .setNeutralButton("取消", null).create().show();
  }
  
  @Override
  public void onBackPressed() {
	  if (hasUnsavedContent()) showExitDialog(); else super.onBackPressed();
  }
  
  @Override
  public void onActivityResult(int reqCode, int resultCode, Intent data) {
    Logger.debug(LOG_TAG, "onActivityResult: req:"+reqCode+" ret:"+resultCode+" intent:"+data);
    // Request codes above 100 reopen the image upload dialog when its layout does not exist yet;
    // an OK result with an existing layout is forwarded to that layout, and the dialog is shown
    // again.
    if(reqCode > 100 && textRecord.getImgUploadWidget().getImgUploadLayout() == null) {
      textRecord.getImgUploadWidget().showDialog();
    } 

    if(resultCode == RESULT_OK && textRecord.getImgUploadWidget().getImgUploadLayout() != null) {
      textRecord.getImgUploadWidget().getImgUploadLayout().onActivityResult(reqCode, resultCode, data);
      textRecord.getImgUploadWidget().showDialog();
    }
  }

  void initTextRecord() {
    textRecord = (AudioTextRecord)findViewById(R.id.text_record);
    
    textRecord = (AudioTextRecord)findViewById(R.id.text_record);

    textRecord.setInitInfo(new AudioTextRecord.AudioInfo2(
			loginUid, "post", true, false));
    
    textRecord.showUploadWidget(this);
    
    // write the old post into the widget
    DebugLog.setEnabled(false);
    DebugLog.log(""+content);
    // Puts the old text and audio into the widget, so editing starts from the current post.
    textRecord.loadAudio(content, audioId, audioLen);
  }

  void initTitleBar() {
    View rootLayout = findViewById(R.id.title_area);

    if(rootLayout != null) rootLayout.setVisibility(View.VISIBLE);

    View retLayout = findViewById(R.id.inner_ret_btn);
    TextView titleView = (TextView)findViewById(R.id.inner_title);

    if(titleView != null) titleView.setText(subject+">>"+getString(R.string.lbbs_edit_post));

    if(retLayout != null) {
      retLayout.setOnClickListener(new BackClickListener(this));
    }
  } 

  /**
   * Copies the subject, text and audio from the widgets into the fields before checking, so the
   * fields change even when validation fails. Text is checked only when there is no usable audio:
   * audio id "a1" with length 5 passes even with empty text. Each failure shows its own dialog.
   */
  boolean validateInput() {
    boolean ret = false;

    subject = subjectInput.getText().toString();
    content = textRecord.getText();
    audioId = textRecord.getAudioId();
    audioLen = textRecord.getAudioLen();

    if(PostValidator.isValidSubject(subject) == false) {
      new AlertDialog.Builder(this)
        .setTitle("标题格式错误").setMessage("必须为两个字符以上！")
        .setPositiveButton("确定", null).create().show();
      return false; 
    }

    if( StringUtils.isNotEmpty(audioId) && !audioId.equals("0") && audioLen > 0 ) {
      ret = true;
    }
    else if(PostValidator.isValidContent(content) == false) {
      ret = false;
      new AlertDialog.Builder(this)
        .setTitle("文字内容不能为空").setMessage("必须为两个字符以上！")
        .setPositiveButton("确定", null).create().show();
    }
    else {
      ret = true;
    }
    return ret;
  }	

  @Override
  public void onPause() {
    super.onPause();

    textRecord.getAudioPlay().stop();
  }

  void submitPost() {
    // Short-circuit order matters. checkLoggedIn refreshes loginUid before it goes into the
    // request, and validateInput refreshes the content fields. When logged out, validation never
    // runs.
    if(checkLoggedIn() == false
        || validateInput() == false || submitting) return;
    submitting = true;
    loadingLayout.setVisibility(View.VISIBLE);
    loadResultView.setVisibility(View.GONE);

    // Names and values alternate in slots 0 to 15; xlen is sent as a boxed long, and xkind is
    // always audio.
    Object[] paramsArray = new Object[16];
    paramsArray[0] = "post_id";
    paramsArray[1] = postId;

    paramsArray[2] = "uid";
    paramsArray[3] = loginUid;

    paramsArray[4] = "user_id";
    paramsArray[5] = authorUid;

    paramsArray[6] = "subject";
    paramsArray[7] = subject;

    paramsArray[8] = "content";
    paramsArray[9] = content;

    paramsArray[10] = "xid";
    paramsArray[11] = audioId;

    paramsArray[12] = "xlen";
    paramsArray[13] = audioLen;

    paramsArray[14] = "xkind";
    paramsArray[15] = "audio";

    HttpAsyncClient httpClient = new HttpAsyncClient(this.dataStore);

    httpClient.postJsonById(R.string.edit_post_plus_url, new EditPostCallback(this), paramsArray);
 }

  /**
   * On ret true it toasts and finishes. A null response or ret false shows the failure panel,
   * adding the server msg when a response exists. A missing ret or msg key throws a JSONException,
   * which is only printed, so the panel is not shown.
   */
  void handleSaveResult() {
    JSONObject ret = saveResult;
    try {
      if(ret != null && ret.getBoolean("ret")) {
        Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
        finish();
      }
      else {
        String retInfoStr = "";

        if(ret != null) {
          retInfoStr = "原因："+ret.getString("msg");
        }

        retInfo.setText("保存失败！"+retInfoStr);
        loadResultView.setVisibility(View.VISIBLE);

      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A null or empty stored user name counts as logged out and brings up a login prompt whose
   * button is handled by LoginPromptListener; loginUid is refreshed on every call, even when
   * logged out.
   */
  boolean checkLoggedIn() {
    String login_state = AppPrefs.getInstance().getUserName();
    loginUid = AppPrefs.getInstance().getUdid();
    
    boolean isLoggedIn = false;
    if(login_state == null || login_state.length() <= 0) {
      new AlertDialog.Builder(this)
        .setTitle("请先登录帐号")
        .setMessage(getResources().getString(R.string.not_login_info2))
        .setPositiveButton("确定", new LoginPromptListener(this))
        .create().show();


    } else {
      isLoggedIn = true;
    }
    return isLoggedIn;
  }
}
