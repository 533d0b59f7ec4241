/*
 * Serializable location: address, nullable boxed latitude and longitude, and city.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;

public class Place implements Serializable {
    public String address;
    public Double lat;
    public Double lng;
    public String city;
}
