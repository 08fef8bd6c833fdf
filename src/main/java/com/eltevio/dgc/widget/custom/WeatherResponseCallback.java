/*
 * Handles the weather reply for WeatherLayout. It hides the loading view, parses the body with
 * Gson, and discards replies that fail to parse or lack weatherinfo. A valid reply is saved raw in
 * preferences under "weather", then shown.
 */
package com.eltevio.dgc.widget.custom;

import android.view.View;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.WeatherInfoApi;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.util.DebugLog;

/**
 * 服务器返回的天气：显示出来，并存为下次先显示的天气
 */
class WeatherResponseCallback extends RequestCallback<String> {

    final WeatherLayout layout;

    WeatherResponseCallback(WeatherLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // Hidden first, so loading ends whatever the outcome.
        layout.loadingLayout.setVisibility(View.GONE);
        WeatherInfoApi weatherInfo;
        try {
            weatherInfo = new Gson().fromJson(responseInfo.result, WeatherInfoApi.class);
        } catch (Exception e) {
            DebugLog.error(e.getMessage(), e);
            return;
        }
        // A parsable reply without weatherinfo is logged and is neither stored nor shown.
        if (weatherInfo == null || weatherInfo.getWeatherinfo() == null) {
            DebugLog.debug("weather:" + responseInfo.result);
            return;
        }
        // Saved only after the check, so a bad reply never replaces the stored weather; commit
        // writes synchronously.
        layout.preferences.edit().putString("weather", responseInfo.result).commit();
        layout.setWeatherInfo(weatherInfo);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // On failure, the old display and the stored weather stay as they are.
        layout.loadingLayout.setVisibility(View.GONE);
        DebugLog.debug("weather failure:" + msg);
    }
}
