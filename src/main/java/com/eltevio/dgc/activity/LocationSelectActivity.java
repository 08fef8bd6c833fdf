/*
 * Lets the user confirm a location. The coordinates and address come from application extras when
 * both coordinates are set there, and otherwise from AppPrefs. The same address fills both the
 * name field and the address field. On confirm, the edited texts and the coordinates, as strings,
 * are returned with result code 88.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.custom.OCTitleLayout;

import selnotia.global.SelnotiaApplication;
import selnotia.imgtop.R;

/**
 * 选一个位置（创建频道时）：应用记下的我的位置，可改地点名称和地址。
 * 确定后以结果码 88 返回 location_name、address、gps_lat、gps_lng（都是字符串）。
 */
public class LocationSelectActivity extends Activity {

    EditText nameEdit;
    EditText addressEdit;
    double gpsLng;
    double gpsLat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelnotiaApplication app = (SelnotiaApplication) getApplication();
        // Replaced below when the application extras lack coordinates.
        String address = (String) app.getExtra("loc_addr");
        // Both coordinates must be present; if only one is set, all three values come from
        // AppPrefs, the address included.
        if (app.getExtra("gps_lng") != null && app.getExtra("gps_lat") != null) {
            // The extras must hold Double objects for these casts.
            gpsLng = (Double) app.getExtra("gps_lng");
            gpsLat = (Double) app.getExtra("gps_lat");
        } else {
            // Missing or unparseable preference values become 0.
            gpsLng = parse(AppPrefs.getInstance().getLongitude());
            gpsLat = parse(AppPrefs.getInstance().getLatitude());
            address = AppPrefs.getInstance().getAddress();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        OCTitleLayout title = new OCTitleLayout(this, null);
        title.setTitleText("选择位置");
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        nameEdit = new EditText(this);
        nameEdit.setId(R.id.location_name);
        nameEdit.setHint("地点名称");
        // Both fields start with the same address text; a null address leaves them empty.
        nameEdit.setText(address == null ? "" : address);
        root.addView(nameEdit);
        addressEdit = new EditText(this);
        addressEdit.setId(R.id.location_address);
        addressEdit.setHint("地址");
        addressEdit.setText(address == null ? "" : address);
        root.addView(addressEdit);
        TextView position = new TextView(this);
        position.setText("经度 " + gpsLng + "，纬度 " + gpsLat);
        root.addView(position);
        Button confirm = new Button(this);
        confirm.setId(R.id.location_confirm);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("location_name", nameEdit.getText().toString());
                data.putExtra("address", addressEdit.getText().toString());
                // The coordinates go back as strings, so 31.5 becomes "31.5".
                data.putExtra("gps_lat", String.valueOf(gpsLat));
                data.putExtra("gps_lng", String.valueOf(gpsLng));
                // Result code 88, not RESULT_OK.
                setResult(88, data);
                finish();
            }
        });
        root.addView(confirm);
        setContentView(root);
    }

    /**
     * Catching RuntimeException makes both a null value (NullPointerException) and bad text
     * (NumberFormatException) return 0.
     */
    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
