// Stands in for the gift-video config model of the AlphaPlayer sample (package
// com.ss.ugc.android.alphavideoplayer), which no registry serves. The app only parses a gift's
// config.json into it with Gson (JsonUtil.parseConfigModel) and reads no field of it, so it holds
// none: Gson fills an empty object.
package com.ss.ugc.android.alphavideoplayer.model;

public class ConfigModel {
}
