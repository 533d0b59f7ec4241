/*
 * Fastjson type token for parsing JSON into GiftLineInfo.
 */
package com.zalrorel.winkchat.view.audio.room

import com.alibaba.fastjson.TypeReference
import com.zalrorel.winkchat.model.beans.GiftLineInfo

class GiftLineInfoType : TypeReference<GiftLineInfo>()
