/*
 * Holds, for one image, a list of chosen FilterModel values for each of ten properties, with a
 * getter and setter per list; nothing here checks or deduplicates the entries.
 */
package com.app.pureple.data.models;

import java.util.List;

/** The filter choices made for one image, one group per property. */
public class EntityModel {

    /**
     * Every list is null on a new instance, and the setters keep the caller's list itself rather
     * than a copy. A caller that sets only some properties leaves the others null, and later
     * changes to a passed list show through here.
     */
    private List<FilterModel> categories, occasions, seasons, colors, brands, sizes, locations, materials,
            statuses, patterns;

    public List<FilterModel> getCategories() { return categories; }

    public void setCategories(List<FilterModel> categories) { this.categories = categories; }

    public List<FilterModel> getOccasions() { return occasions; }

    public void setOccasions(List<FilterModel> occasions) { this.occasions = occasions; }

    public List<FilterModel> getSeasons() { return seasons; }

    public void setSeasons(List<FilterModel> seasons) { this.seasons = seasons; }

    public List<FilterModel> getColors() { return colors; }

    public void setColors(List<FilterModel> colors) { this.colors = colors; }

    public List<FilterModel> getBrands() { return brands; }

    public void setBrands(List<FilterModel> brands) { this.brands = brands; }

    public List<FilterModel> getSizes() { return sizes; }

    public void setSizes(List<FilterModel> sizes) { this.sizes = sizes; }

    public List<FilterModel> getLocations() { return locations; }

    public void setLocations(List<FilterModel> locations) { this.locations = locations; }

    public List<FilterModel> getMaterials() { return materials; }

    public void setMaterials(List<FilterModel> materials) { this.materials = materials; }

    public List<FilterModel> getStatuses() { return statuses; }

    public void setStatuses(List<FilterModel> statuses) { this.statuses = statuses; }

    public List<FilterModel> getPatterns() { return patterns; }

    public void setPatterns(List<FilterModel> patterns) { this.patterns = patterns; }
}
