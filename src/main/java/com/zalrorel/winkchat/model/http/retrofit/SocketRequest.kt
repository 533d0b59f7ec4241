/*
 * Sends Retrofit-style interface calls over the TCP socket instead of HTTP. The Retrofit instance
 * built in getPostRequest2 gives each non-multipart method a SocketServiceMethod backed by
 * socketAdapter. The adapter turns the resolved URL and parameters into a TcpSendData packet keyed
 * by its request_id. Replies are decrypted and reduced to an id and body bytes so the adapter can
 * match them to the waiting call, and callbacks are posted through HandlerPool. PostRequestHandler
 * is a reflection proxy that maps @Field/@Query parameters and @POST/@GET paths straight to
 * SocketCall or SocketObservable, and hands anything else to PostRequest.getPostRequest().
 */
package com.zalrorel.winkchat.model.http.retrofit

import com.zalrorel.winkchat.constant.Urls
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.beans.initStaticConfig
import com.zalrorel.winkchat.socket.Encryption
import com.zalrorel.winkchat.socket.SocketManage
import com.zalrorel.winkchat.socket.TcpSendData
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.w
import com.lt.retrofit.socketcalladapter.SocketAdapter
import com.lt.retrofit.socketcalladapter.SocketServiceMethod
import com.lt.retrofit.socketcalladapter.SocketServiceMethodFactory
import com.xuhao.didi.core.iocore.interfaces.ISendable
import com.xuhao.didi.core.pojo.OriginalData
import io.reactivex.Observable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import okhttp3.HttpUrl
import org.json.JSONObject
import retrofit2.Call
import retrofit2.OtherServiceMethod
import retrofit2.RequestFactory
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.call.RetryCall
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Query

object SocketRequest {

    val socketAdapter: SocketAdapter by lazy {
        object : SocketAdapter(SocketManage.manager, false) {

            /**
             * Both the SocketManage status check and the manager's own connection flag must hold
             * before the adapter treats the socket as usable.
             */
            override fun socketIsConnect() = SocketManage.currConnStatus == 3 && manager.isConnect

            override fun createSendDataAndId(
                url: String, requestParametersMap: HashMap<String, Any>,
                returns: (ISendable, requestId: Int) -> Unit
            ) {

                // Cuts the base URL but keeps its last character. With a base ending in '/', the
                // result is a path starting with "/". This assumes url begins with Urls.HTTP_URL.
                val url2 = url.substring(Urls.HTTP_URL.length - 1)
                val tcpSendData = TcpSendData(url2, requestParametersMap)
                "Socket请求:$url2 ${tcpSendData.request_id} ${requestParametersMap.toJson()}".w("SocketManage2")

                // Until StaticConfig is loaded, sending waits for initStaticConfig on a pooled
                // thread. The config request itself is exempt, because waiting on it would block
                // its own load.
                if (StaticConfig.get == null && url2 != "/v1/redirect/scfg") {
                    ThreadPool.submitToCacheThreadPool {
                        // The class lock plus the inner null check mean concurrent early requests
                        // run initStaticConfig once; the others wait, then see it loaded.
                        synchronized(SocketRequest::class.java) {
                            try {
                                if (StaticConfig.get == null) {
                                    initStaticConfig()
                                }
                            } finally {
                                // Sits in finally, so the packet is still handed over if loading
                                // the config throws, and the request does not hang unsent.
                                returns(tcpSendData, tcpSendData.request_id)
                            }
                        }
                    }
                } else {
                    returns(tcpSendData, tcpSendData.request_id)
                }
            }

            override fun getResponseIdAndBodyBytes(data: OriginalData): Pair<Int, ByteArray>? {
                val sockJsonObj = try {
                    // Frames that decrypt to null or empty text return null, so the adapter
                    // ignores them.
                    val jsonStr = Encryption.desEncrypt(data.bodyBytes)
                    if (jsonStr.isNullOrEmpty()) return null

                    "Socket响应:$jsonStr".w("SocketManage2")
                    JSONObject(jsonStr)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }

                // Only frames with a positive request_id are returned as responses; a missing,
                // zero or negative id yields null.
                if (!sockJsonObj.has("request_id")) return null

                val requestId = sockJsonObj.getInt("request_id")
                if (requestId > 0) {
                    // optString yields "" when body is absent, so a reply without a body still
                    // completes its request with empty bytes.
                    val body = sockJsonObj.optString("body")
                    val bodyBytes = body.toByteArray()
                    return requestId to bodyBytes
                }
                return null
            }

            override fun handlerCallbackRunnable(runnable: Runnable) {
                HandlerPool.post(runnable = runnable)
            }

            /**
             * Existing listeners are cancelled before SocketManage.connect() opens a new
             * connection.
             */
            override fun connectSocket() {
                cancelAllListener()
                SocketManage.connect()
            }
        }
    }

    /**
     * Built eagerly when SocketRequest is first touched, so the Retrofit setup below runs at that
     * moment.
     */
    val instance: IPostRequest = getPostRequest2()

    private fun getPostRequest2(): IPostRequest {

        // Called for its effect before the builder reads PostRequest.client; its return value is
        // discarded.
        PostRequest.getPostRequest()
        val postRequest =
            Retrofit.Builder().baseUrl(Urls.HTTP_URL).addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callFactory(PostRequest.client).setHandlerUrlListener { url, method ->

                    when {
                        // Absolute URLs and "/v1/" paths pass unchanged. For example "v1/a"
                        // becomes "/v1/a", "/a" becomes "/v1/a", and "a" becomes "/v1/a".
                        url.startsWith("https://") || url.startsWith("http://") || url.startsWith("/v1/") -> url
                        url.startsWith("v1/") -> "/${url}"
                        url.startsWith("/") -> "/v1${url}"
                        else -> "/v1/${url}"
                    }
                }.setMethodDelimiter("_").setServiceMethodFactory(object : SocketServiceMethodFactory(
                    manager = SocketManage.manager,
                    adapter = socketAdapter.setThreadPoolExecutor(ThreadPool.cacheThreadExecutor)
                ) {
                    override fun createServiceMethod(
                        retrofit: Retrofit,
                        method: Method,
                        requestFactory: RequestFactory
                    ): OtherServiceMethod<Any>? {
                        // Multipart methods get no socket service method (null) and are left out
                        // of the socket path.
                        if (method.getAnnotation(Multipart::class.java) != null) return null
                        return object : SocketServiceMethod(
                            SocketManage.manager, socketAdapter, retrofit, method, requestFactory
                        ) {
                            //创建 Call 的实现对象，Call 对应一个任务
                            override fun createCall(
                                url: HttpUrl, requestParameterMap: Map<String, Any>?, args: Array<Any?>
                            ): Call<Any> {
                                val call = super.createCall(url, requestParameterMap, args)
                                val headers = method.getAnnotation(Headers::class.java)?.value
                                // A header such as "retry:3" gives 3 and wraps the call in
                                // RetryCall. A non-numeric value like "retry:x" gives null, so the
                                // plain call is returned.
                                val retryCount = headers?.firstOrNull { it.startsWith("retry:") }?.split(':')?.getOrNull(1)?.toIntOrNull()
                                if (retryCount != null) {
                                    return RetryCall(call, retryCount)
                                }
                                return call
                            }
                        }
                    }
                }).build()
        return postRequest.create<IPostRequest>(IPostRequest::class.java)
    }


    private fun getPostRequest() = Proxy.newProxyInstance(
        IPostRequest::class.java.classLoader, arrayOf(IPostRequest::class.java), PostRequestHandler()
    ) as IPostRequest

    /**
     * Returns the generic argument at index. A wildcard such as "? extends Foo" resolves to its
     * upper bound Foo, and an out-of-range index fails the require.
     */
    private fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
        val types = type.actualTypeArguments
        require(index >= 0 && index < types.size) { "Index $index not in range [0," + types.size + ") for $type" }
        val paramType = types[index]
        return if (paramType is WildcardType) {
            paramType.upperBounds[0]
        } else paramType
    }

    /**
     * For a return type Observable<Foo>, Foo becomes the SocketCall response type. The call is run
     * by CallExecuteObservable and wrapped in SocketObservable. A raw return type fails the
     * ParameterizedType cast.
     */
    private fun createObservable(url: String, tMap: HashMap<String, Any?>, method: Method): Observable<Any?> {
        var type = method.genericReturnType
        type = getParameterUpperBound(0, type as ParameterizedType)
        val call: Call<*> = SocketCall(url, tMap, type)
        val observable: Observable<*> = SocketObservable.CallExecuteObservable(call)
        return SocketObservable(observable)
    }

    class PostRequestHandler : InvocationHandler {
        override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {
            // Methods declared on Any, such as toString or hashCode, run on the handler itself
            // rather than as requests.
            if (method.declaringClass == Any::class.java) {
                return if (args == null) method.invoke(this)
                else method.invoke(this, *args)
            }
            val tMap = hashMapOf<String, Any?>()
            for ((index, parameterAnnotations) in method.parameterAnnotations.withIndex()) {
                // @Field takes precedence over @Query when a parameter carries both.
                var key = parameterAnnotations.filterIsInstance<Field>().firstOrNull()?.value
                if (key == null) {
                    key = parameterAnnotations.filterIsInstance<Query>().firstOrNull()?.value
                }
                // A single unannotated parameter sends the whole call to the default
                // implementation, not just that argument.
                if (key == null) {
                    //参数必须加 @Field 或 @Query
                    return useDefaultMethod(method, args)
                }
                // Null arguments are stored as "" so every annotated key is present in the map.
                tMap[key] = args?.get(index) ?: ""
            }
            // @POST wins over @GET. A method with neither is delegated.
            val path = method.getAnnotation(POST::class.java)?.value ?: method.getAnnotation(GET::class.java)?.value
            if (path == null) {
                //方法必须 POST或者GET
                return useDefaultMethod(method, args)
            }

            // "a/b" becomes "/a/b"; paths already starting with '/' are kept.
            val url = if (path.startsWith(char = '/')) path else "/${path}"
            // Only raw Call or Observable return types are served over the socket; any other
            // return type is delegated.
            return when (method.returnType) {
                Call::class.java -> {
                    val type = method.genericReturnType
                    SocketCall(url, tMap, getParameterUpperBound(0, type as ParameterizedType))
                }

                Observable::class.java -> {
                    createObservable(url, tMap, method)
                }

                else -> useDefaultMethod(method, args)
            }
        }


        /**
         * Passes the original arguments to the same method on the object from
         * PostRequest.getPostRequest().
         */
        private fun useDefaultMethod(method: Method, args: Array<Any?>?) = if (args == null) method.invoke(PostRequest.getPostRequest()) else method.invoke(
            PostRequest.getPostRequest(), *args
        )
    }

}
