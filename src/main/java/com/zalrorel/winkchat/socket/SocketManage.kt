/*
 * Keeps one long-lived TCP connection built on OkSocket and routes each decrypted packet by its
 * request_id: zero feeds the heartbeat, positive ids answer pending requests, and -201, -301 and
 * other ids carry pushed config, coin totals or notifications. Callers register a typed callback
 * with addListener under a request id. The read handler removes that callback, parses the body
 * with its type and posts the result through HandlerPool, while handlerTimeOutedListener expires
 * entries older than 30 seconds. After a connection comes up, startSendData sends the version and
 * header packets, starts the pulse and logs in with the stored token. currConnStatus is the shared
 * state that connect, checkConnect, disconnect and the failure callbacks read and move between 0
 * and 3.
 */
package com.zalrorel.winkchat.socket

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.constant.Urls
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.manager.KeyStoreManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.http.ServerException
import com.zalrorel.winkchat.model.http.retrofit.SSLSocketFactoryImp
import com.zalrorel.winkchat.model.http.retrofit.SocketRequest
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.Pair3
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.i
import com.zalrorel.winkchat.utils.extend.w
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.tencent.bugly.crashreport.CrashReport
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable
import com.xuhao.didi.core.iocore.interfaces.ISendable
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions
import com.xuhao.didi.socket.client.sdk.client.OkSocketSSLConfig
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager
import org.json.JSONObject
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

/**
 * 长链接管理
 */
object SocketManage {
    const val version: Int = 2
    @JvmStatic
    fun getSocket() = this
    /**
     * Endpoint built once from Urls when the object is first touched; switchConnectInfo builds a
     * fresh one from the same constants instead of reusing this instance.
     */
    val info = ConnectionInfo(Urls.TCP_URL, Urls.TCP_PORT)
    /**
     * The single connection manager opened for info; every send, pulse and connect in this object
     * goes through it, and setManager configures it during init.
     */
    val manager: IConnectionManager = OkSocket.open(info)
    @Volatile
    var currConnStatus = 0      //tcp状态:  0:已断开 1:正在连接 2:已连接 3:已发送TCP版本检测
    var receiver: SocketActionAdapter? = null

    /**
     * init runs on first access to SocketManage, so the receiver and options are in place before
     * any connect call reaches manager.
     */
    init {
        "socket open".e("SocketManage")
        setManager()
    }

    private fun setManager() {
        receiver = object : SocketActionAdapter() {
            // Every packet body is decrypted first; a null packet or an empty decryption result is
            // dropped silently, and any parse or handler error below goes to CrashReport instead
            // of escaping into the socket library.
            override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData?) {
                if (data == null) return
                val s = Encryption.desEncrypt(data.bodyBytes)
                if (s.isNullOrEmpty()) return
                try {
                    val json = JSONObject(s)
                    val requestId = json.getInt("request_id")
                    when {
                        //心跳回包
                        requestId == 0 -> {
                            // Feeding the pulse manager resets its missed-reply count; with
                            // setPulseFeedLoseTimes(3) below, three unanswered pulses in a row
                            // count as a lost connection.
                            manager.pulseManager?.feed()
                            handlerTimeOutedListener()
                            "ping: $s".i("SocketManage2")
                        }
                        requestId > 0 -> {
                            val body: String = json.getJSONObject("body").toString()
                            "Socket响应:$s".w("SocketManage2")
                            // The raw body bytes go to SocketRequest's adapter first, whether or
                            // not a listener was registered through addListener for the same id.
                            SocketRequest.socketAdapter.handlerCallback(requestId, body.toByteArray())

                            //body处理结果返回
                            val pair3: Pair3<Long, Type, (result: Any?, thr: Throwable?) -> Unit> = listenerMap.remove(requestId)
                                    ?: return
                            // The entry was already taken out of the map, so a second response
                            // with the same id finds no listener and returns early; the stored
                            // time is not used here.
                            val (_, type, callback) = pair3
                            try {
                                // Parsed with the Type given to addListener; a body that parses to
                                // null becomes a ServerException, and a parse failure is handed to
                                // the callback as the throwable, both delivered through
                                // HandlerPool.
                                val result: Any? = Gson().fromJson(body, type)
                                HandlerPool.post {
                                    if (result == null) {
                                        callback.invoke(null, ServerException("服务端返回的result是空"))
                                    } else {
                                        callback.invoke(result, null)
                                    }
                                }
                            } catch (thr: Throwable) {
                                HandlerPool.post {
                                    callback.invoke(null, thr)
                                }
                            }
                            // Each response also sweeps the map, so stale listeners expire even
                            // when no new request is added.
                            handlerTimeOutedListener()
                        }
                        //下发配置
                        requestId == -201 -> {
                            // The body is parsed with fastjson into Config.result, wrapped in a
                            // Config marked ok, and the save time is stored in whole seconds, e.g.
                            // 12345678 ms becomes 12345.
                            val result: Config.result? = JSON.parseObject(json.getJSONObject("body").toString(), object : TypeReference<Config.result>() {})
                            if (result != null) {
                                Config().also {
                                    it.ok = "true"
                                    it.result = result
                                }.apply {
                                    C.configSuccessTime = (System.currentTimeMillis() / 1000).toInt()
                                    Config.saveConfig(com.alibaba.fastjson.JSONObject.toJSONString(this))
                                }
                            }
                        }
                        //金币更新
                        requestId == -301 -> {
                            "SocketManage.onSocketReadResponse 113 : ".e()
                            // Coin pushes are ignored unless the user is logged in; the coin
                            // string is stored as received, but CoinBean is posted only when it
                            // parses as an Int, so "12.5" updates userInfo without an event.
                            if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
                                val coinStr: String = json.getString("body") ?: "0"
                                "SocketManage.onSocketReadResponse 116 : $coinStr".e()
                                UserManager.getInstance()?.userInfo?.coin = coinStr
                                coinStr.toIntOrNull()?.let {
                                    RxBus2.getInstance().post(CoinBean(it))
                                }
                            }
                        }
                        else -> {
                            // Any other id, including negative ones not listed above, is passed
                            // with its body to YxUtil as a server-initiated notification.
                            LogUtil.e("SocketManage", "-requestId3=$requestId ,dataStr=$s")
                            //服务器主动发送的通知
                            YxUtil.getInstance()
                                .socketNotification(requestId, json.getJSONObject("body").toString())
                        }
                    }
                } catch (thr: Throwable) {
                    CrashReport.postCatchedException(thr)
                }
            }

            override fun onSocketWriteResponse(info: ConnectionInfo?, action: String?, data: ISendable?) {
                super.onSocketWriteResponse(info, action, data)
                LogUtil.e("SocketManage", "-onSocketWriteResponse-")
            }

            override fun onPulseSend(info: ConnectionInfo?, data: IPulseSendable) {
                LogUtil.i("SocketManage", "-pulse-0")
            }

            override fun onSocketConnectionFailed(info: ConnectionInfo?, action: String?, ex: Exception?) {
                "SocketManage.onSocketConnectionFailed 155 连接失败: ${Log.getStackTraceString(ex)}".e()
                // Both failure paths reset the status to 0, which lets checkConnect start a new
                // attempt.
                currConnStatus = 0
                super.onSocketConnectionFailed(info, action, ex)
            }

            override fun onSocketDisconnection(info: ConnectionInfo?, action: String?, ex: Exception?) {
                "SocketManage.onSocketDisconnection 195 Socket断开: ${Log.getStackTraceString(ex)}".e()
                currConnStatus = 0
                super.onSocketDisconnection(info, action, ex)

            }
        }
        // Options are read from the manager, changed through a builder and written back with
        // option(), so the receiver and these settings are set before the first connect.
        manager.registerReceiver(receiver)
        val options = manager.option
        val builder = OkSocketOptions.Builder(options)
        builder.setReaderProtocol(BaseReaderProtocol())
        builder.setConnectTimeoutSecond(20)
        // Read and write packages are capped at 32 * 1024 = 32768 bytes.
        builder.setReadPackageBytes(32 * 1024)
        builder.setWritePackageBytes(32 * 1024)
        // A pulse goes out every 10 * 1000 = 10000 ms, so three unfed pulses span about 30
        // seconds.
        builder.setPulseFrequency(10 * 1000)
        builder.setPulseFeedLoseTimes(3)
        builder.reconnectionManager = X2ReconnectionManager()
        // The SSL config is installed only when KeyStoreManager has a trust store; otherwise the
        // builder keeps the SSL setting of the existing options.
        KeyStoreManager.getInstance().trustStore?.apply {
            val sslSocketFactory = SSLSocketFactoryImp(this)
            val sslConfig = OkSocketSSLConfig.Builder()
            sslConfig.customSSLFactory = sslSocketFactory
            builder.sslConfig = sslConfig.build()
        }
        manager.option(builder.build())
    }

    fun switchConnectInfo() {
        // Re-reads Urls.TCP_URL and TCP_PORT, so a changed endpoint takes effect through
        // switchConnectionInfo.
        manager.switchConnectionInfo(ConnectionInfo(Urls.TCP_URL, Urls.TCP_PORT))
    }

    /**
     * Maps request id to a Pair3 of registration time in ms, expected result Type and callback; a
     * concurrent map so entries can be removed while another path iterates it.
     */
    private val listenerMap: ConcurrentHashMap<Int, Pair3<Long, Type, (result: Any?, thr: Throwable?) -> Unit>> by lazy {
        ConcurrentHashMap<Int, Pair3<Long, Type, (result: Any?, thr: Throwable?) -> Unit>>()
    }

    /**
     * Sweeps expired entries before storing; registering an id that is already pending replaces
     * the older callback, which then never fires.
     */
    fun addListener(id: Int, type: Type, listener: (result: Any?, thr: Throwable?) -> Unit) {
        handlerTimeOutedListener()
        listenerMap[id] = Pair3(System.currentTimeMillis(), type, listener)
    }

    fun removeListener(id: Int) {
        // Removes the entry without invoking its callback.
        listenerMap.remove(id)
        handlerTimeOutedListener()
    }


    /**
     * 处理30秒+超时的监听
     */
    fun handlerTimeOutedListener() {
        // Example: a listener added at t=1000 survives a sweep at t=31000, since 30000 is not more
        // than 30000, and expires on one at t=31001.
        val currTime = System.currentTimeMillis()
        val timeOutList = ArrayList<Map.Entry<Int, Pair3<Long, Type, (result: Any?, thr: Throwable?) -> Unit>>>()
        listenerMap.entries.forEach {
            // A listener expires once it has waited more than 30000 ms since addListener stored
            // its time. Its entry is removed only if it is still the same one, and then its
            // callback is posted to HandlerPool with a SocketTimeoutException.
            val isTimeout = currTime - it.value.one > 30000L && listenerMap.remove(it.key, it.value)
            if (isTimeout) {
                HandlerPool.post {
                    it.value.three.invoke(null, SocketTimeoutException())
                }
            }
            if (isTimeout) timeOutList.add(it)
        }
        timeOutList.forEach {
            listenerMap.remove(it.key, it.value)
        }
    }

    /**
     * 取消所有监听
     */
    fun cancelAllListener() {
        // Unlike the timeout sweep, each callback here is invoked directly on the calling thread
        // with a CancellationException, not posted to HandlerPool.
        val timeOutList = ArrayList<Map.Entry<Int, Pair3<Long, Type, (result: Any?, thr: Throwable?) -> Unit>>>()
        listenerMap.entries.forEach {
            it.value.three.invoke(null, CancellationException())
            timeOutList.add(it)
        }
        timeOutList.forEach {
            listenerMap.remove(it.key)
        }
    }


    /**
     * 废弃socket链接
     */
    fun deprecatedSocket() {
        // While this flag stays false, checkConnect does nothing.
        C.isTcpSocket = false
        LogUtil.e("SocketManage", "-deprecatedSocket-")
        disconnect()
    }

    /**
     * 连接后 发送相关数据
     */
    fun startSendData() {
        // Order is status 2, version packet, header packet, pulse, login, status 3. If starting
        // the pulse throws, login still runs and the status becomes 3, then one retry runs 100 ms
        // later and a second failure disconnects.
        currConnStatus = 2
        LogUtil.e("SocketManage", "-startSendData-")
        manager.send(VersionData())
        manager.send(HeaderData())
        try {
            manager.pulseManager.setPulseSendable(PluseData())
                .pulse()
        } catch (e: Exception) {
            "SocketManage.startSendData 218 : ".e()
            e.printStackTrace()
            autoLogin()
            currConnStatus = 3
            HandlerPool.postDelayed(100) {
                try {
                    manager.pulseManager.setPulseSendable(PluseData())
                        .pulse()
                } catch (e: Exception) {
                    e.printStackTrace()
                    disconnect()
                }
            }
            return
        }
        autoLogin()
        currConnStatus = 3
    }

    /**
     * 自动登录
     */
    private fun autoLogin() {
        // Without a stored token no login is sent, and the room re-entry and the SocketEvent(100)
        // post below are skipped too.
        val token = UserManager.getInstance()?.token
        if (token.isNullOrEmpty()) return
        val map = HashMap<String, String>()
        map["token"] = token
        val data = TcpSendData("/v1/account/login", map)
        Log.e("SocketManage", "-autologin-${data.request_id}")
        manager.send(data)

        // Room re-entry errors go to CrashReport so they cannot stop the SocketEvent post.
        if (RoomInfoManager.getInstance() != null) {
            try {
                RoomInfoManager.getInstance().roomEnterAndExitManager.enterServerRoom(true)
            } catch (thr: Throwable) {
                CrashReport.postCatchedException(thr)
            }
        }

        RxBus2.getInstance().post(SocketEvent(100, null))
    }

    fun connect() {
        // Skips only when the status is 1 and the manager already reports connected; myConnect
        // repeats the isConnect check, so a connected manager is never reconnected here.
        if (currConnStatus == 1 && manager.isConnect) return
        myConnect("connect")
    }

    private fun myConnect(log: String) {
        if (manager.isConnect) return
        currConnStatus = 1
        LogUtil.e("SocketManage", "-$log-")
        manager.connect()
        // Pending listeners are cancelled right after connect is requested, so a reply to a
        // request from the old connection no longer reaches its callback.
        cancelAllListener()
    }

    fun disconnect() {
        LogUtil.e("SocketManage", "-disconnect-")
        manager.disconnect()
        // The status is set to 0 at once, without waiting for the disconnection callback.
        currConnStatus = 0
    }


    fun checkConnect() {
        LogUtil.i("SocketManage", "-check connect-")
        // Reconnects only when the flag is true and the status is 0 or 1; with status 1, myConnect
        // still returns early if the manager already reports connected.
        if (C.isTcpSocket && currConnStatus < 2) {
            myConnect("check connect (未连接)- start connect")
        }
    }

}
