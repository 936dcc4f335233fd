/*
 * Carries one filter choice as its name, null until set.
 */
package com.app.pureple.data.models;

public class FilterModel {

    private String name;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }
}
