/*
 * Custom weather panel that shows cached weather at once and then schedules a network refresh.
 * init inflates the child views, shows the loading area and hides the info area, then calls
 * getWeatherInfoFromSP. That method renders any JSON stored under "weather" in the "weather_info"
 * preferences and posts a WeatherRequestRunnable holding this layout three seconds later.
 * getWeatherInfoFromNet posts the saved location to the weather URL and hands the reply to a
 * WeatherResponseCallback holding this layout. setWeatherInfo maps the description to an icon
 * through two parallel arrays, trims the temperature and reveals the info area.
 */
package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.WeatherInfoApi;
import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.http.RequestParams;

import selnotia.imgtop.R;

public class WeatherLayout extends RelativeLayout {

    private View weatherView;

    private RelativeLayout infoLayout;
    RelativeLayout loadingLayout;

    private TextView tempText, descText;

    private ImageView weatherIcon;

    Context context;
    SharedPreferences preferences;

    public WeatherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WeatherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Field initializers such as handler and the icon arrays run before this body, so they are
        // ready when getWeatherInfoFromSP is called.
        this.context = context;
        preferences = this.context.getSharedPreferences("weather_info", Context.MODE_PRIVATE);

        weatherView = LayoutInflater.from(context).inflate(R.layout.weather_layout, null);
        this.addView(weatherView);

        loadingLayout = (RelativeLayout) weatherView
                .findViewById(R.id.weather_loading_ll);
        loadingLayout.setVisibility(View.VISIBLE);
        infoLayout = (RelativeLayout) weatherView
                .findViewById(R.id.weather_info_ll);
        infoLayout.setVisibility(View.GONE);

        weatherIcon = (ImageView) weatherView
                .findViewById(R.id.weather_ico_iv);

        tempText = (TextView) weatherView.findViewById(R.id.weather_temp_tv);
        descText = (TextView) weatherView.findViewById(R.id.weather_desc_tv);

        getWeatherInfoFromSP();
    }

    /**
     * Parallel to weatherIconIds: both hold 32 entries, and the description at index i uses the
     * icon at index i.
     */
    private String[] weatherDescriptions = {"晴", "多云", "阴", "阵雨", "雷阵雨",
            "雷阵雨并伴有冰雹", "雨加雪", "小雨", "中雨", "大雨", "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪",
            "中雪", "大雪", "暴雪", "雾", "冻雨", "沙尘暴", "小雨-中雨", "中雨-大雨", "大雨-暴雨", "暴雨-大暴雨",
            "大暴雨-特大暴雨", "小雪-中雪", "中雪-大雪", "大雪-暴雪", "浮尘", "扬沙", "强沙尘暴",};
    private int[] weatherIconIds = {R.drawable.weather1, R.drawable.weather2,
            R.drawable.weather3, R.drawable.weather4, R.drawable.weather5,
            R.drawable.weather6, R.drawable.weather7, R.drawable.weather8,
            R.drawable.weather9, R.drawable.weather10, R.drawable.weather11,
            R.drawable.weather12, R.drawable.weather13, R.drawable.weather14,
            R.drawable.weather15, R.drawable.weather16, R.drawable.weather17,
            R.drawable.weather18, R.drawable.weather19, R.drawable.weather20,
            R.drawable.weather21, R.drawable.weather22, R.drawable.weather23,
            R.drawable.weather24, R.drawable.weather25, R.drawable.weather26,
            R.drawable.weather27, R.drawable.weather28, R.drawable.weather29,
            R.drawable.weather30, R.drawable.weather31, R.drawable.weather32};

    Handler handler = new Handler();

    /**
     * A missing or empty cached string skips rendering and leaves the loading view as it is, but
     * the delayed request is posted either way.
     */
    private void getWeatherInfoFromSP() {
        String weather = preferences.getString("weather", null);
        if (!TextUtils.isEmpty(weather)) {
            WeatherInfoApi weatherInfo = new Gson().fromJson(weather, WeatherInfoApi.class);
            setWeatherInfo(weatherInfo);
        }
        // The Handler was created on the constructing thread, so the runnable runs on that
        // thread's looper about 3000 ms later.
        handler.postDelayed(new WeatherRequestRunnable(this), 3 * 1000);
    }

    final void getWeatherInfoFromNet() {

        // Location and address come from the app-wide preferences singleton and are sent as
        // strings exactly as stored.
        String lng = AppPrefs.getInstance().getLongitude();
        String lat = AppPrefs.getInstance().getLatitude();
        String addr = AppPrefs.getInstance().getAddress();

        ApacheHttpRequest apacheHttpRequest = new ApacheHttpRequest();

        RequestParams params = new RequestParams();
        params.addParams("app_kind", context.getString(R.string.ibg_kind), "gps_lng", lng, "gps_lat", lat, "addr", addr);
        String url = ImageUrls.getUrl(context, R.string.dgc_weather2_url);

        apacheHttpRequest.send(com.ixmerel.tools.http.client.HttpRequest.HttpMethod.POST, url, params,
                new WeatherResponseCallback(this));
    }

    /**
     * Cached data and the refresh path both pass through here, and each call overwrites the icon,
     * texts and info visibility.
     */
    final void setWeatherInfo(WeatherInfoApi weatherInfo) {
        String desc = weatherInfo.getWeatherinfo().getWeather();
        weatherIcon.setBackgroundDrawable(context.getResources().getDrawable(getWeatherIconId(desc)));

        String temp = weatherInfo.getWeatherinfo().getTemp1();
        // The temperature is cut at the first ℃ sign, so "25℃" becomes "25" and "18℃~25℃" becomes
        // "18"; text without the sign is kept whole.
        int startTemp = temp.indexOf("℃");
        if (startTemp != -1) {
            temp = temp.substring(0, startTemp);
        }

        // Appending "" turns a null value into the text "null" rather than failing.
        tempText.setText(temp + "");
        descText.setText(desc + "");
        infoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the icon at the index of the first exact description match; for example "阴" is index
     * 2, giving weather3. Any other text, including null, also gives weather3.
     */
    private int getWeatherIconId(String desc) {
        int logoId = -1;
        for (int i = 0; i < weatherDescriptions.length; i++) {
            if (weatherDescriptions[i].equals(desc)) {
                logoId = i < weatherIconIds.length ? weatherIconIds[i] : -1;
                return logoId;
            }
        }
        // unknown description falls back to the overcast icon
        logoId = weatherIconIds[2];
        return logoId;
    }
}
