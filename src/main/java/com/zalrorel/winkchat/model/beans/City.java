package com.zalrorel.winkchat.model.beans;

import java.util.List;

public class City {
    public String code;
    public String name;

    public List<City> city;

}
