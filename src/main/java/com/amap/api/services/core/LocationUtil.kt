/*
 * Runs AMap place searches on a cached worker thread, parses the JSON reply into LocationBean and
 * turns each POI into a PoiItem. The finished list goes to the listener through HandlerPool.
 * getLocations does a keyword search in a city. getLocations2 searches within 50000 of a
 * coordinate. If the request fails, a toast is shown, the error is uploaded and the listener is
 * never called. An empty reply, or one with no pois, also produces no callback.
 */
package com.amap.api.services.core

import android.text.TextUtils
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.upload
import java.net.URL
import java.net.URLEncoder

object  LocationUtil {


    @JvmStatic
    fun getLocations(word:String?,city:String?,poi:String?,listener:(MutableList<PoiItem>)->Unit){
        ThreadPool.submitToCacheThreadPool {
            try {
                val url =
                    "https://restapi.amap.com/v3/place/text?key=YOUR_AMAP_KEY" +
                            "&keywords=${encode(word)}&city=${encode(city)}&types=$poi&extensions=all";
                val url1= URL(url)
                val text = url1.readText()
                // This parse is inside the try, so malformed JSON is also reported as a network
                // failure.
                if (TextUtils.isEmpty(text)) null else Gson().fromJson<LocationBean>(text, LocationBean::class.java)
            } catch (e:Throwable){
                showToast(R.string.App_NetworkLinkFailed)
                upload(e)
                null
            }?.let { resp->
                resp.pois?.map {
                    // The location field is read as "lng,lat". For "116.48,39.99", the point
                    // becomes LatLonPoint(39.99, 116.48). A part that cannot be parsed falls back
                    // to 0.0.
                    val locations = (it?.location?.split(',')) as List<String>?
                    if(it!=null&&locations!=null&&locations.nullSize() >= 2){
                         PoiItem(null, LatLonPoint(
                            locations[1].toDoubleOrNull() ?: 0.0,
                            locations[0].toDoubleOrNull() ?: 0.0
                        ), it.name ?: "", it?.address).apply {
                             adCode = it?.adcode
                             cityName = it?.cityname
                             provinceName = it?.pname
                             adName = it?.adname
                         }
                    }else{
                        // A null POI, or a location with fewer than two parts, gives a PoiItem
                        // with no point. Its text fields may be empty or null.
                        PoiItem(null, null, it?.name ?: "", it?.address).apply {
                            adCode = it?.adcode
                            cityName = it?.cityname
                            provinceName = it?.pname
                            adName = it?.adname
                        }
                    }
                }?.toMutableList()?.apply {
                    // The listener runs through HandlerPool, not on the worker thread, and gets
                    // the same list that was built.
                    HandlerPool.post {
                        listener(this)
                    }
                }
            }

        }
    }


    @JvmStatic
    fun getLocations2(word:String?,city:String?,poi:String?,lng:Double,lat:Double,listener:(MutableList<PoiItem>)->Unit){
        ThreadPool.submitToCacheThreadPool {
            // The coordinates are shortened to at most six decimals before they go into the query.
            val lng1 = getDouble6(lng)
            val lat1 = getDouble6(lat)
            try {
                val url =
                    "https://restapi.amap.com/v3/place/around?key=YOUR_AMAP_KEY" +
                            "&keywords=${encode(word)}&city=${encode(city)}&location=${lng1},${lat1}&" +
                            "radius=50000&types=${poi}&extensions=all";
                val url1= URL(url)
                url1.readText()
            } catch (e:Exception){
                showToast(R.string.App_NetworkLinkFailed)
                upload(e)
                null
            }?.let { ret ->
         val resp=   try {
        // Unlike getLocations, a parse failure here only prints the stack trace. There is no
        // toast, no upload and no callback.
        if (TextUtils.isEmpty(ret)) null else Gson().fromJson<LocationBean>(   ret, LocationBean::class.java)
            }catch (e:Exception){
                e.printStackTrace()
             null
             }
                resp?.pois?.map {
                    val locations = (it?.location?.split(',')) as List<String>?
                    if(it!=null&&locations!=null&&locations.nullSize() >= 2){
                        PoiItem(null, LatLonPoint(
                            locations[1].toDoubleOrNull() ?: 0.0,
                            locations[0].toDoubleOrNull() ?: 0.0
                        ), it.name ?: "", it?.address).apply {
                            adCode = it?.adcode
                            cityName = it?.cityname
                            provinceName = it?.pname
                            adName = it?.adname
                        }
                    }else{
                        PoiItem(null, null, it?.name ?: "", it?.address).apply {
                            adCode = it?.adcode
                            cityName = it?.cityname
                            provinceName = it?.pname
                            adName = it?.adname
                        }
                    }
                }?.toMutableList()?.apply {
                    HandlerPool.post {
                        listener(this)
                    }
                }
            }

        }
    }

    /**
     * A null value is sent as an empty parameter instead of the text "null".
     */
    private fun encode(value: String?): String {
        return if (value == null) "" else URLEncoder.encode(value, "UTF-8")
    }

    private fun getDouble6(lng: Double):String{
        var lng0 = lng.toString()
        // The string is cut only when more than six characters follow the dot. For example,
        // "116.4812345678" becomes "116.481234", and "116.48" is kept as it is.
        if(lng0.indexOf('.')+7<lng0.length){
            lng0=lng0.substring(startIndex = 0, endIndex = lng0.indexOf('.') + 7
            )
        }
        return lng0;
    }
}
