package com.zalrorel.winkchat.model.http.retrofit;

import android.text.TextUtils;

import com.zalrorel.winkchat.utils.StringUtil;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultiPartUtil {


    public static final String MULTIPART_FORM_DATA = "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW";

    /**
     * create partBodyMap
     *
     * @param key
     * @param value
     */
    public static void putRequestBodyMap(Map params, String key, String value) {
        putRequestBodyMap(params, key, createPartFromString(value));
    }

    /**
     * A null value becomes an empty string, so a part is always created.
     */
    public static RequestBody createPartFromString(String value) {
        if (value == null) {
            value = "";
        }
        return RequestBody.create(MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW"), value);
    }

    /**
     * create partBodyMap
     *
     * @param key
     * @param value
     */
    public static void putRequestBodyMap(Map params, String key, RequestBody value) {
        // An empty key or a null body is skipped silently and leaves the map unchanged.
        if (!TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
    }

    /**
     * 将文件转为multipart
     *
     * @param partName partName
     * @param s        file path
     * @return RequestBody
     */
    public static MultipartBody.Part prepareFilePart(String partName, String s) {
        // The path is not checked here; okhttp reads the file only when the body is written, so a
        // missing file fails during the request.
        File file = new File(s);
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), file);

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    /**
     * 将文件转为multipart,可监听进度
     *
     * @param partName
     * @param s
     * @return RequestBody
     */
    public static MultipartBody.Part prepareFilePartWithProgress(String partName, String s, ProgressUIListener listener) {
        File file = new File(s);
        // create RequestBody instance from file

        RequestBody requestFile = ProgressHelper.withProgress(RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), file), listener);

        // Unlike prepareFilePart, the name sent for the part is the getFullSpell result, not the
        // file's own name.
        String fileName = StringUtil.getFullSpell(file.getName());

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, fileName, requestFile);
    }
}
