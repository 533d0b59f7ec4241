package com.zalrorel.winkchat.model.http

import com.zalrorel.winkchat.model.http.retrofit.IPostRequest
import com.zalrorel.winkchat.model.http.retrofit.PostRequest

/**
 * The shared request service, callable as IPost.xxx(...).
 */
object IPost : IPostRequest by PostRequest.getPostRequest()
