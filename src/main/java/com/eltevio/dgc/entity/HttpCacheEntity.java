/*
 * Stores a request key in url and the response text in result. buildHttpKey makes that key from an
 * address and its parameters.
 */
package com.eltevio.dgc.entity;

/**
 * 网络请求结果的缓存，按请求的地址和参数保存
 */
public class HttpCacheEntity {

    private String url;
    private String result;

    /**
     * 由地址和参数生成缓存的键
     */
    public static String buildHttpKey(String url, Object... keyValues) {
        StringBuilder key = new StringBuilder(url);
        // Pairs are read two at a time. For example, "u" with ("a", 1, "b", 2) gives "u?a=1&b=2".
        // An odd last key is dropped, and no pairs gives the url alone.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            key.append(i == 0 ? '?' : '&').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        return key.toString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
