/*
 * HttpClient response interceptor that swaps a gzip-encoded entity for a decompressing wrapper.
 * Callers then read plain content.
 */
package com.eltevio.dgc.util.http;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

/**
 * 解压 gzip 压缩的结果
 */
class ResponseInterceptor implements HttpResponseInterceptor {

    final ApacheHttpRequest owner;

    ResponseInterceptor(ApacheHttpRequest owner) {
        this.owner = owner;
    }

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        // A response with no entity, or with no Content-Encoding header, is left as it is.
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding != null) {
            // A header such as "gzip" or "GZIP" matches. Any other coding, such as deflate, is not
            // decoded here.
            for (HeaderElement element : encoding.getElements()) {
                if (element.getName().equalsIgnoreCase("gzip")) {
                    response.setEntity(new GzipDecompressingEntity(entity));
                    // Stops after the first wrap so the entity is never wrapped twice.
                    return;
                }
            }
        }
    }
}
