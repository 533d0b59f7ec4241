package com.amap.api.services.core

/**
 * The place search reply that LocationUtil reads with Gson: the list of places, each with its
 * name, address, "lng,lat" location and the region names and code it lies in.
 */
class LocationBean {
    var pois: List<Poi?>? = null

    class Poi {
        var name: String? = null
        var address: String? = null
        var location: String? = null
        var adcode: String? = null
        var cityname: String? = null
        var pname: String? = null
        var adname: String? = null
    }
}
