/*
 * Turns controller results into JSON response bodies with JsonUtils.successfulJson, and parses
 * JSON request bodies into the requested type with JsonUtils.parseJson.
 */
package com.zalrorel.winkchat.module.webService.component;

import com.zalrorel.winkchat.module.webService.util.JsonUtils;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.util.IOUtils;
import com.yanzhenjie.andserver.util.MediaType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * <p>Json type message converter.</p>
 */
public class AppMessageConverter implements MessageConverter {

    @Override
    public ResponseBody convert(Object output, MediaType contentType) {
        // 转换成Json，并包装上统一返回格式。
        String content = JsonUtils.successfulJson(output);
        return new JsonBody(content);
    }

    @Override
    public <T> T convert(InputStream content, MediaType contentType, Type type) throws IOException {
        // Decodes with the charset declared in the content type when there is one; a missing
        // content type or a missing charset falls back to IOUtils.toString without a charset.
        Charset charset = contentType == null ? null : contentType.getCharset();
        if (charset == null)
            return JsonUtils.parseJson(IOUtils.toString(content), type);
        else {
            return JsonUtils.parseJson(IOUtils.toString(content, charset), type);
        }
    }
}
