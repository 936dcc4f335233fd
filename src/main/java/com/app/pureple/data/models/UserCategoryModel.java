/*
 * Holds one stored image's properties as plain strings: ten lists, one per property, beside the
 * name.
 */
package com.app.pureple.data.models;

import java.util.List;

/** The stored properties of one image; name is the image id. */
public class UserCategoryModel {

    private String name;
    /**
     * A list left unset reads back as null, which differs from an empty list set on purpose;
     * setters keep the given list itself, not a copy.
     */
    private List<String> category, occasion, season, color, brand, size, location, material, status, pattern;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public List<String> getCategory() { return category; }

    public void setCategory(List<String> category) { this.category = category; }

    public List<String> getOccasion() { return occasion; }

    public void setOccasion(List<String> occasion) { this.occasion = occasion; }

    public List<String> getSeason() { return season; }

    public void setSeason(List<String> season) { this.season = season; }

    public List<String> getColor() { return color; }

    public void setColor(List<String> color) { this.color = color; }

    public List<String> getBrand() { return brand; }

    public void setBrand(List<String> brand) { this.brand = brand; }

    public List<String> getSize() { return size; }

    public void setSize(List<String> size) { this.size = size; }

    public List<String> getLocation() { return location; }

    public void setLocation(List<String> location) { this.location = location; }

    public List<String> getMaterial() { return material; }

    public void setMaterial(List<String> material) { this.material = material; }

    public List<String> getStatus() { return status; }

    public void setStatus(List<String> status) { this.status = status; }

    public List<String> getPattern() { return pattern; }

    public void setPattern(List<String> pattern) { this.pattern = pattern; }
}
