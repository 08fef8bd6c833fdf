/*
 * Runnable that, each time it runs, makes the given weather layout fetch weather from the network.
 */
package com.eltevio.dgc.widget.custom;

/**
 * 到时间后向服务器取天气
 */
class WeatherRequestRunnable implements Runnable {

    final WeatherLayout layout;

    WeatherRequestRunnable(WeatherLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.getWeatherInfoFromNet();
    }
}
