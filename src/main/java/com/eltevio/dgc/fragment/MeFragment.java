/*
 * Shows the user's profile: nickname, UID and phone from AppPrefs, plus the avatar, and wires the
 * menu rows to their listeners. All display goes through refreshUi, which runs when the view is
 * built and on every LoginStatusEvent. When a phone number is stored, a POST fetches fresh user
 * info, and UserInfoCallback writes it back and either refreshes the text or posts another
 * LoginStatusEvent. Logout goes through a ConfirmDialog, and avatar changes go through
 * AddPhotosActivity and an uploader. DynamicInfoEvent toggles a new-version badge, and EventBus
 * registration spans onCreate to onDestroy.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.entity.event.DynamicInfoEvent;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.view.impl.AvatarUploader;
import com.eltevio.dgc.actions.PhotoUploader;
import com.eltevio.dgc.util.DrawableUtil;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.custom.ConfirmDialog;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;
import com.ixmerel.tools.util.DebugLog;

import de.greenrobot.event.EventBus;
import selnotia.db.LocalDb;
import selnotia.imgtop.R;

public class MeFragment extends BaseFragment{

    private LinearLayout rootView;
    private TextView nickText;
    private TextView uidText;
    private TextView phoneText;
    private Button logoutButton;
    private ImageView headImage;
    private RelativeLayout infoLayout;
    private RelativeLayout personalLayout;
    private RelativeLayout cardLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout setLayout;
    private ImageView newAppImage;
    private ImageLoader imageLoader;
    protected LocalDb helper = null;
    String nickname;

    String uid;
    private String phone;

    private String imgId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_me_new, container, false);
        rootView.setOnClickListener(new RootClickListener(this));
        // The image loader and LocalDb are created anew on each onCreateView, so each view
        // instance gets its own.
        imageLoader = new ImageLoader(getActivity());
        helper = new LocalDb(getActivity());
        // initViews must run after rootView is set, because it looks up every child there and
        // calls refreshUi, which writes to them.
        initViews();

        return rootView;
    }

    /**
     * Binds all child views and renders the current login state. Only when a phone number is
     * stored does it request fresh user info for the current udid.
     */
    private void initViews() {
        headImage = (ImageView) rootView.findViewById(R.id.touxiang);
        nickText = (TextView) rootView.findViewById(R.id.me_nick);
        uidText = (TextView) rootView.findViewById(R.id.me_uid);
        phoneText = (TextView) rootView.findViewById(R.id.me_phone);
        logoutButton = (Button) rootView.findViewById(R.id.user_home_logout_btn);
        // The button background is looked up by drawable name through DrawableUtil, not by
        // resource id.
        logoutButton.setBackgroundDrawable(DrawableUtil.getDrawable("oc_logout_btn_selector"));
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.me_info);
        personalLayout = (RelativeLayout) rootView.findViewById(R.id.me_personal_btn);
        cardLayout = (RelativeLayout) rootView.findViewById(R.id.me_card_btn);
        historyLayout = (RelativeLayout) rootView.findViewById(R.id.me_history_btn);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.me_about_btn);
        setLayout = (RelativeLayout) rootView.findViewById(R.id.me_set_btn);
        newAppImage = (ImageView) rootView.findViewById(R.id.new_app_img);

        // Passing true makes refreshUi also load the avatar when a nickname is present.
        refreshUi(true);

        // A non-null phone number is the login test here; logout sets it to null.
        if (AppPrefs.getInstance().getPhoneNum() != null){
            loadUserInfo(AppPrefs.getInstance().getUdid());
        }
    }

    /**
     * Posts phone_uid with all_info set to not. The uid is handed to the callback, which saves it
     * as the udid only when the server reports success.
     */
    private void loadUserInfo(final String uid){
        ApacheHttpRequest request = new ApacheHttpRequest();
        RequestParams params = new RequestParams();

        params.addParams("phone_uid", uid, "all_info", "not");
        String urlStr = ImageUrls.getUrl(MainApplication.getContext(), R.string.get_user_info_url);
        request.send(HttpRequest.HttpMethod.POST, urlStr, params, new UserInfoCallback(this, uid));
    }

    /**
     * Re-reads nickname, udid, phone and image id from AppPrefs. A non-empty nickname alone
     * selects the logged-in layout; anything else shows the logged-out texts. Passing false keeps
     * the current avatar, which suits a change to the nickname only.
     */
    public void refreshUi(boolean reloadPhoto){

        nickname =  AppPrefs.getInstance().getUserName();
        uid = AppPrefs.getInstance().getUdid();
        phone = AppPrefs.getInstance().getPhoneNum();
        imgId = AppPrefs.getInstance().getUserImgId();
        if(nickname!=null && nickname.length()>0){
            if (nickname == null)
                nickname = "";
            // A missing phone is shown as an empty account value rather than the text null.
            if(phone==null)
                phone="";
            nickText.setText(nickname);
            uidText.setText("UID:"+uid);
            phoneText.setText("帐号:"+phone);
            logoutButton.setText(getString(R.string.dgc_user_home_logout_tips));

            if (reloadPhoto){
                loadHeadImage(imgId);
            }
        }
        else{
            AppPrefs.getInstance().getTudid();
            nickText.setText(getString(R.string.dgc_user_home_unlogin_title));
            phoneText.setText(getString(R.string.dgc_user_home_unlogin_tips));
            uidText.setText("");
            logoutButton.setText(getString(R.string.dgc_user_home_please_login));
            // The logged-out layout always shows the default head drawable.
            headImage.setImageDrawable(getResources().getDrawable(R.drawable.default_head));
        }
    }

    /**
     * Builds the cut-image URL from imgId and hands it to the image loader. An empty id or the id
     * 0 uses the default head drawable instead, with no network call.
     */
    private void loadHeadImage(String imgId){
        if (!TextUtils.isEmpty(imgId) && !imgId.equals("0")){
            String imgUrl = ImageUrls.getUrl(getHostContext(), R.string.comm_cut_img_url, imgId);
            imageLoader.display(this.headImage, imgUrl);
        }
        else{
            headImage.setImageDrawable(getResources().getDrawable(R.drawable.default_head));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached here rather than in initViews. Each receives this fragment as its
        // host.
        logoutButton.setOnClickListener(new LogoutButtonClickListener(this));

        infoLayout.setOnClickListener(new InfoClickListener(this));

        headImage.setOnClickListener(new HeadImageClickListener(this));

        personalLayout.setOnClickListener(new PersonalClickListener(this));

        cardLayout.setOnClickListener(new CardClickListener(this));

        historyLayout.setOnClickListener(new HistoryClickListener(this));

        aboutLayout.setOnClickListener(new AboutClickListener(this));
        aboutLayout.setOnLongClickListener(new AboutLongClickListener(this));

        setLayout.setOnClickListener(new SettingClickListener(this));
        setLayout.setOnLongClickListener(new SettingLongClickListener(this));
    }

    /**
     * The dialog is passed into its own listener so the listener can dismiss it after clearing the
     * login.
     */
    public void showLogoutDialog(){
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.show(new LogoutClickListener(this, dialog));
    }

    /**
     * Request code 1 must match the check in onActivityResult. The add_head_img_action extra is
     * set to 1 for the picker.
     */
    void startPhotoPicker(){
        final Intent intent = new Intent();
        intent.setClass(getActivity(), AddPhotosActivity.class);
        intent.putExtra("add_head_img_action", 1);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy, so events are received for the whole fragment
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Re-renders with the avatar. For the register_event action it also fetches user info for the
     * current udid, and that callback may post a LoginStatusEvent built with no arguments.
     */
    public void onEventMainThread(LoginStatusEvent event){
        DebugLog.debug("-LoginStatusEvent" + event);
        refreshUi(true);
        if (event.action != null && event.action.equals("register_event")){
            DebugLog.debug("-LoginStatusEvent" + event.action);
            loadUserInfo(AppPrefs.getInstance().getUdid());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.debug("requestCode:"+requestCode+"resultCode:"+resultCode);
        // headimg selected
        if (requestCode == 1 && resultCode == AddPhotosActivity.RESULT_HEAD_PHOTO){
            // The picker returns the chosen photo as a string extra. PhotoUploader sends it with
            // the kind user, and AvatarUploader is built with headImage.
            String photoData = data.getStringExtra("chosen_head_photo_data");
            AvatarUploader avatarUploader = new AvatarUploader(getHostContext(), headImage);
            PhotoUploader uploader = new PhotoUploader(getActivity(), avatarUploader);
            uploader.uploadImage(photoData, "user", false);
        }
    }

    /**
     * Shows the badge only when the announced version parses to a larger integer than the
     * installed ibg version. Example: with 12 installed, an announced 13 shows it, while 12 or
     * null hides it. A non-numeric value throws NumberFormatException, which is caught below and
     * leaves the badge as it was.
     */
    public void onEventMainThread(DynamicInfoEvent event){
        try{
            int ibgIntVer = Integer.parseInt(AppPrefs.getInstance().getIbgVer());
            String newAppVer = AppPrefs.getInstance().getNewAppVer();
            DebugLog.info("接收应用版本："+newAppVer+" 应用版本："+ibgIntVer);
            if (newAppVer != null && Integer.parseInt(newAppVer) > ibgIntVer){
                // The null check covers events that arrive before onCreateView has bound the view.
                if (newAppImage != null)
                    newAppImage.setVisibility(View.VISIBLE);
            }
            else{
                if (newAppImage != null)
                    newAppImage.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
