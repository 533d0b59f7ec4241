/*
 * Stands in for the socket call adapter's SocketServiceMethodFactory (not served), as
 * SocketRequest.kt extends it and passes it to Retrofit.Builder.setServiceMethodFactory: serves
 * each service method with a SocketServiceMethod; an override may return null to leave a method to
 * HTTP (the app does so for @Multipart).
 */
package com.lt.retrofit.socketcalladapter

import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager
import java.lang.reflect.Method
import retrofit2.OtherServiceMethod
import retrofit2.RequestFactory
import retrofit2.Retrofit
import retrofit2.ServiceMethodFactory

open class SocketServiceMethodFactory(
    val manager: IConnectionManager,
    val adapter: SocketAdapter
) : ServiceMethodFactory {

    override fun createServiceMethod(
        retrofit: Retrofit,
        method: Method,
        requestFactory: RequestFactory
    ): OtherServiceMethod<Any>? = SocketServiceMethod(manager, adapter, retrofit, method, requestFactory)
}
