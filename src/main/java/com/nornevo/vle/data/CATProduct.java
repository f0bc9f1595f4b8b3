/*
 * Holds one CAT product's texts for display. Every field is final and set once in the constructor,
 * with getters and no setters, so an instance never changes after creation. Being Serializable, it
 * can be passed whole between screens.
 */
package com.nornevo.vle.data;

import java.io.Serializable;

/** A CAT product card; it travels to the detail screen as an intent extra. */
public class CATProduct implements Serializable {
    private final String product;
    private final String model;
    private final String specifications;
    private final String features;
    private final String image;
    private final String videolink;
    private final String specialoffer;

    /**
     * Each kept argument is stored as given, with no null checks or trimming, so a getter returns
     * null wherever null was passed in.
     */
    public CATProduct(int catProductID, String product, String model, String specifications, String features,
                      String image, String videolink, String specialoffer) {
        this.product = product;
        this.model = model;
        this.specifications = specifications;
        this.features = features;
        this.image = image;
        this.videolink = videolink;
        this.specialoffer = specialoffer;
    }

    public String getProduct() {
        return product;
    }

    public String getModel() {
        return model;
    }

    public String getSpecifications() {
        return specifications;
    }

    public String getFeatures() {
        return features;
    }

    public String getImage() {
        return image;
    }

    public String getVideolink() {
        return videolink;
    }

    public String getSpecialoffer() {
        return specialoffer;
    }
}
