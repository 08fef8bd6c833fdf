/*
 * Shows where a post was made: it reads the address, longitude and latitude from intent extras and
 * lists them as text under a title bar, with the layout built in code.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.widget.custom.OCTitleLayout;

/**
 * 帖子发出的位置：地址和经纬度。extras: loc_addr, gps_lng, gps_lat
 */
public class BaiduMapOverlayActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        OCTitleLayout title = new OCTitleLayout(this, null);
        title.setTitleText("位置");
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        TextView address = new TextView(this);
        address.setPadding(24, 24, 24, 8);
        address.setTextSize(18);
        // The concatenation shows a missing loc_addr as the text "null".
        address.setText("" + getIntent().getStringExtra("loc_addr"));
        root.addView(address);
        TextView position = new TextView(this);
        position.setPadding(24, 8, 24, 8);
        // Missing coordinates default to 0, so a bare intent shows 0.0 for both.
        position.setText("经度 " + getIntent().getDoubleExtra("gps_lng", 0) + "，纬度 " + getIntent().getDoubleExtra("gps_lat", 0));
        root.addView(position);
        setContentView(root);
    }
}
