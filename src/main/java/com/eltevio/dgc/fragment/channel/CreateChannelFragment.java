/*
 * Channel-creation screen: the user enters a name and description, picks a location in another
 * activity and picks a logo image, then submits them to the server. Picking a logo shows a
 * thumbnail, writes a PNG copy to the app image directory and uploads that file at once.
 * submitChannel will not post until uploadedImageId is set, and CreateChannelCallback resets the
 * form after a successful create. Login state is read from AppPrefs and read again whenever a
 * LoginStatusEvent arrives over EventBus, which shows or hides a login prompt.
 */
package com.eltevio.dgc.fragment.channel;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotia.imagecache.CutImageLoader;
import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.util.DrawableUtil;
import com.eltevio.dgc.util.ImageFileUtil;
import com.eltevio.dgc.util.ImageUtil;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;
import com.ixmerel.tools.util.DebugLog;

import de.greenrobot.event.EventBus;

import selnotia.imgtop.R;
import selnotia.widget.ImageUploadLayout;
import selnotia.widget.MyAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;

/**
 * 创建频道
 */
public class CreateChannelFragment extends BaseFragment {
    /**
     * Session values copied from AppPrefs by refreshLoginState; userId is sent both as uid and as
     * s_udid, and it also names the saved thumbnail file.
     */
    String userName;
    String userId;
    String userSid;
    private RelativeLayout rootView;
    private final LinkedHashMap<String, Integer> kindMap = new LinkedHashMap<>();
    public TextView locationNameText;
    public TextView addressText;
    private String locationAddress;
    private double gpsLng;
    private double gpsLat;
    private LinearLayout loginLayout;
    private LinearLayout loginClickLayout;
    private TextView loginInfoText;
    EditText nameEdit;
    EditText descEdit;
    private TextView settingsText;
    ImageView logoImage;
    Drawable defaultLogo = null;
    CutImageLoader imageLoader = null;
    private Button submitButton;
    /**
     * Parallel arrays indexed alike, three entries each; for every statusChecked[i] that is true,
     * submitChannel ORs kindFlags[i] into k_status.
     */
    int[] statusViewIds = new int[]{R.id.nm_status, R.id.img_status, R.id.audio_status};
    CheckBox[] statusCheckBoxes = new CheckBox[statusViewIds.length];
    boolean[] statusChecked = new boolean[statusViewIds.length];
    int[] kindFlags = new int[]{1, 2, 4};
    MyAlertDialog progressDialog = null;
    ImageUploadLayout uploadLayout = null;
    /**
     * Server id of the uploaded logo; while it is null submitChannel refuses to post, and
     * CreateChannelCallback sets it back to null after a successful create.
     */
    String uploadedImageId = null;

    public CreateChannelFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives
        // LoginStatusEvent for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.channel_create_pindao, container, false);
        defaultLogo = getResources().getDrawable(R.drawable.shop_service_g_1);
        imageLoader = new CutImageLoader(getHostContext(), 200, 200);
        initViews();
        return rootView;
    }

    private void initViews() {
        // These labels map to the same flag values, 1 and 4, that appear in kindFlags.
        kindMap.put("匿名", 1);
        kindMap.put("管理员", 4);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.create_login_ly);
        loginInfoText = (TextView) rootView.findViewById(R.id.create_login_info);
        logoImage = (ImageView) rootView.findViewById(R.id.create_pindao_logo);
        logoImage.setOnClickListener(new LogoClickListener(this));
        nameEdit = (EditText) rootView.findViewById(R.id.create_pindao_name);
        descEdit = (EditText) rootView.findViewById(R.id.create_pindao_jj);
        settingsText = (TextView) rootView.findViewById(R.id.create_pindao_set2);
        RelativeLayout settingLayout = (RelativeLayout) rootView.findViewById(R.id.create_pindao_set);

        RelativeLayout locationLayout = (RelativeLayout) rootView.findViewById(R.id.create_pindao_loc);
        locationNameText = (TextView) rootView.findViewById(R.id.create_loc_text);
        addressText = (TextView) rootView.findViewById(R.id.create_loc_text2);
        locationLayout.setOnClickListener(new LocationClickListener(this));
        submitButton = (Button) rootView.findViewById(R.id.create_btn);
        submitButton.setBackgroundDrawable(DrawableUtil.getDrawable("oc_common_btn_selector"));
        // Runs after loginLayout has been looked up above, because refreshLoginState changes its
        // visibility.
        refreshLoginState();
        // Looks up the same view id as loginLayout, so the click handler sits on the login prompt
        // itself.
        loginClickLayout = (LinearLayout) rootView.findViewById(R.id.create_login_ly);
        loginClickLayout.setOnClickListener(new LoginClickListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
    }

    private void bindListeners() {
        // Wired in onViewCreated, after onCreateView has assigned submitButton.
        submitButton.setOnClickListener(new SubmitClickListener(this));
    }

    private void refreshLoginState() {
        userName = AppPrefs.getInstance().getUserName();
        userId = AppPrefs.getInstance().getUdid();
        userSid = AppPrefs.getInstance().getSid();
        // A null or empty stored user name counts as logged out and shows the login prompt; any
        // non-empty name hides it.
        if (userName == null || userName.length() <= 0) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
        }
    }

    public void submitChannel(){
        String apiUrl = ImageUrls.getUrl(getHostContext(),R.string.create_huashuo_pd_url);
        String kind = getString(R.string.ibg_kind);
        String name = nameEdit.getText().toString();
        String desc = descEdit.getText().toString();
        // Example: with the first and third boxes checked, status = 1 | 4 = 5; with no box checked
        // it stays 0.
        int status = 0;
        for (int i = 0 ; i < kindFlags.length ; i ++){
            if (statusChecked[i]){
                status |= kindFlags[i];
            }
        }
        // The checks run in the order name, description, logo; the first one that fails shows its
        // toast and returns without sending a request. The name needs at least 2 characters, so
        // "ab" passes and "a" fails.
        if (name == null || name.length() < 2){
            Toast.makeText(getHostContext(),"频道名称（2 个字符以上）",Toast.LENGTH_SHORT).show();
            return;
        }
        // The description needs at least 10 characters.
        if (desc == null || desc.length() < 10){
            Toast.makeText(getHostContext(),"频道简介（10 个字符以上）",Toast.LENGTH_SHORT).show();
            return;
        }
        if (uploadedImageId == null){
            Toast.makeText(getHostContext(), "频道图标未上传或上传失败，请重新上传", Toast.LENGTH_SHORT).show();
            return;
        }
        if (locationAddress != null && locationAddress.length() < 1){
            // 空地址暂不处理
        }
        ApacheHttpRequest apiRequest = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        // gpsLng and gpsLat stay 0.0, and loc_addr stays null, until onActivityResult has received
        // a location.
        params.addParams("uid",userId,"s_id",userSid,"s_udid",userId,"name",name,"desc",desc,"app_kind",kind,"k_status",status,
                "gps_lng",gpsLng,"gps_lat",gpsLat,"loc_addr",locationAddress,"img_id",uploadedImageId);
        apiRequest.send(HttpRequest.HttpMethod.POST, apiUrl, params, new CreateChannelCallback(this));
        DebugLog.log("频道信息  ------- 名称:"+name+"   简介:"+desc);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location picker must return result code 88 for request 88, with gps_lat and gps_lng
        // as decimal strings; a missing or non-numeric value makes Double.parseDouble throw.
        if (requestCode == 88 && resultCode == 88){//返回位置信息
            String locationName = data.getStringExtra("location_name");
            locationAddress = data.getStringExtra("address");
            addressText.setText(""+locationAddress);
            gpsLat = Double.parseDouble(data.getStringExtra("gps_lat"));
            gpsLng = Double.parseDouble(data.getStringExtra("gps_lng"));
        }else if(resultCode == Activity.RESULT_OK && requestCode == 2){//返回图像裁剪路径
            // Turns the returned content Uri into a file path through the MediaStore DATA column;
            // that path is used both for the on-screen thumbnail and for the uploaded file.
            Uri uri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};

            Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
            cursor.moveToFirst();

            int column_index = cursor.getColumnIndex(proj[0]);
            String path = cursor.getString(column_index);

            cursor.close();
            // Decodes a bitmap fitted to 64x64 and crops it to a 64x64 thumbnail for the logo
            // view, then recycles the decoded bitmap to free its pixels early.
            Bitmap bitmap = ImageUtil.decodeBitmap(path, 64, 64, ImageUtil.ScaleType.FIT);
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap,64,64);
            if (bitmap != null){
                bitmap.recycle();
            }
            logoImage.setImageBitmap(thumbnail);
            // The uploaded file is made from the full image at path, not from the 64x64 thumbnail
            // shown above.
            File thumbnailFile = saveThumbnail(new File(path));
            uploadImage(thumbnailFile);
        }

    }
    private void uploadImage(File imgFile){
        String apiUrl = ImageUrls.getUrl(getHostContext(), R.string.comm_up_img_url);
        ApacheHttpRequest apiRequest = new ApacheHttpRequest();
        RequestParams apiParams = new RequestParams();
        // Sent as a multipart POST with the image under "file"; ImageUploadCallback gets the
        // reply.
        apiParams.addFile("file", imgFile);
        apiParams.addParams("uid", AppPrefs.getInstance().getUdid());
        apiParams.addParams("img_fmt", "jpg");
        Log.e("path:",imgFile.getPath()+"\n"+imgFile.getName()+"\n"+imgFile.isFile());

        apiRequest.send(HttpRequest.HttpMethod.POST, apiUrl, apiParams,
                new ImageUploadCallback(this));
    }

  public File saveThumbnail(File imageFile) {
    File picFile = null;
    Bitmap thumbnail = null;
    if (imageFile != null) {
      try {
        thumbnail = ImageFileUtil.decodeFile(imageFile.getPath());
        // Writes to the image directory as userId + "_huashuopd.png", so each new logo replaces
        // the previous one for that user.
        FileOutputStream fos = new FileOutputStream(new File(new ImageFileUtil(getActivity()).getImageDir().getPath(),userId+"_huashuopd.png"));
        // Android ignores the quality value 40 for PNG, which is a lossless format.
        thumbnail.compress(Bitmap.CompressFormat.PNG, 40, fos);
        // Set only after compress has run, so a FileNotFoundException leaves the result null; a
        // null imageFile also returns null.
        picFile = new File(new ImageFileUtil(getActivity()).getImageDir(),userId+"_huashuopd.png");
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } finally {
        if (thumbnail != null) {
          // The full-size decoded bitmap is recycled whether or not the write succeeded.
          thumbnail.recycle();
        }
      }
    }
    return picFile;
  }

  /**
   * EventBus calls this on the main thread when the login status changes, so the login prompt
   * follows the current session.
   */
  public void onEventMainThread(LoginStatusEvent event) {
        refreshLoginState();
    }
}
