/*
 * Mirrors the nested JSON response: one outer object holds a weatherinfo object whose weather and
 * temp1 strings are read as they are. A temperature such as "12℃" therefore keeps its unit suffix.
 */
package com.eltevio.dgc.entity.api;

/**
 * dgc_weather2_url 的返回：{"weatherinfo":{"weather":"多云","temp1":"12℃"}}
 */
public class WeatherInfoApi {

    private WeatherInfo weatherinfo;

    public WeatherInfo getWeatherinfo() {
        return weatherinfo;
    }

    public static class WeatherInfo {
        private String weather;
        private String temp1;

        public String getWeather() {
            return weather;
        }

        public String getTemp1() {
            return temp1;
        }
    }
}
