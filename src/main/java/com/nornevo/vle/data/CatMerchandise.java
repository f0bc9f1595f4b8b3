/*
 * Holds one merchandise item's display values, fixed at construction and read only through
 * getters.
 */
package com.nornevo.vle.data;

/** A CAT merchandise item of the merchandise grid. */
public class CatMerchandise {
    private final String code;
    private final String description;
    private final double price;
    private final String imageName;

    /**
     * Values are stored as given. price stays a raw double, so formatting it for display is left
     * to the reader.
     */
    public CatMerchandise(int id, String category, String code, String description, double price, String imageName) {
        this.code = code;
        this.description = description;
        this.price = price;
        this.imageName = imageName;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public String getImageName() {
        return imageName;
    }
}
