/*
 * Plain bean with a getter and setter per field, Serializable so a route travels through Java
 * serialization as one object.
 */
package com.galnero.tickets.entity;

import java.io.Serializable;

/**
 * A route of the bus company: its name and its start and end cities.
 */
public class BusEnterpiseLineInfo implements Serializable {

    private String name;
    /**
     * City codes and city names are set independently, and nothing keeps a code matching its name.
     */
    private String startCityCode;
    private String startCityName;
    private String endCityCode;
    private String endCityName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartCityCode() {
        return startCityCode;
    }

    public void setStartCityCode(String startCityCode) {
        this.startCityCode = startCityCode;
    }

    public String getStartCityName() {
        return startCityName;
    }

    public void setStartCityName(String startCityName) {
        this.startCityName = startCityName;
    }

    public String getEndCityCode() {
        return endCityCode;
    }

    public void setEndCityCode(String endCityCode) {
        this.endCityCode = endCityCode;
    }

    public String getEndCityName() {
        return endCityName;
    }

    public void setEndCityName(String endCityName) {
        this.endCityName = endCityName;
    }
}
