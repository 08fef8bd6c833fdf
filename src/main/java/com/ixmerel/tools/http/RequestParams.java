/*
 * Collects name-value pairs and files for a request, plus its executor priority. HttpRequest reads
 * the pairs as a query string for GET or calls getEntity for POST. Files switch the body from a
 * UTF-8 form to multipart.
 */
package com.ixmerel.tools.http;

import com.ixmerel.tools.task.executor.Priority;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请求参数：名值对（UTF-8 表单），加了文件时整个请求体为 multipart；另带请求的优先级。
 */
public class RequestParams {

    /**
     * Shared by the query string and the body, so the same pairs serve both GET and POST.
     */
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();
    /**
     * Read only by getEntity, so files have no effect on a GET request.
     */
    private final List<Map.Entry<String, File>> files = new ArrayList<Map.Entry<String, File>>();
    private Priority priority = Priority.DEFAULT;

    /**
     * 按 名, 值, 名, 值… 依次加入，值取 String.valueOf。值为 null 的一对不发送（服务端看到的是没有这个参数，
     * 与空字符串可以区分）；末尾落单的名也不发送。
     */
    public void addParams(Object... keyValues) {
        // The bound i + 1 < length stops before an unpaired name: ("a", 1, "b", null, "c") adds
        // only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value != null) {
                params.add(new BasicNameValuePair(String.valueOf(keyValues[i]), String.valueOf(value)));
            }
        }
    }

    public void addFile(String name, File file) {
        // Duplicate names are kept, and each becomes its own part.
        files.add(new AbstractMap.SimpleEntry<String, File>(name, file));
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }

    /** 放进 URL 查询串的名值对（GET 时用；文件不在其中）。 */
    public List<NameValuePair> getQueryStringParams() {
        // Returns the live list, so later addParams calls show up in it.
        return params;
    }

    /** 请求体：没有文件时为 UTF-8 的表单，有文件时为 multipart（名值对在前，文件在后）。 */
    public HttpEntity getEntity() {
        if (files.isEmpty()) {
            // With no pairs this is an empty form body.
            return new UrlEncodedFormEntity(params, Consts.UTF_8);
        }
        // Each call builds a new entity; a null boundary lets the library generate one.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Consts.UTF_8);
        ContentType text = ContentType.create("text/plain", Consts.UTF_8);
        for (NameValuePair pair : params) {
            entity.addPart(pair.getName(), new StringBody(pair.getValue(), text));
        }
        for (Map.Entry<String, File> file : files) {
            entity.addPart(file.getKey(), new FileBody(file.getValue()));
        }
        return entity;
    }
}
