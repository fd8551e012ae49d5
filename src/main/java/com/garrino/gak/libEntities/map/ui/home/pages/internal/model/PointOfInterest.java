/*
 * Holds one point of interest's details for display and for map marker clustering, and is built
 * only through the nested Builder. Identity rests on the id alone: equals and hashCode ignore
 * every other field. Fields stay mutable through setters after building, and lists passed in are
 * stored as given, not copied here.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.model;

import com.garrino.api.whatsAround.ws.model.responses.Address;
import com.garrino.api.whatsAround.ws.model.responses.Comment;
import com.garrino.api.whatsAround.ws.model.responses.Image;
import com.garrino.api.whatsAround.ws.model.responses.Price;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.List;

/**
 * Model of a point of interest.
 */
public class PointOfInterest implements ClusterItem {
    private int id;
    private String name;
    private String phoneNumber;
    /**
     * Stays -1 when built without a distance, because Builder starts it there; the other int
     * fields default to 0.
     */
    private int distanceFromUser;
    private int nbReviews;
    private int rank;
    private int successRate;
    private boolean isPremium;
    private Address address;
    /**
     * Returned by getPosition for clustering; null if the builder or setter never set it.
     */
    private LatLng position;
    /**
     * Lists are kept by reference as handed to the builder or setter, so later changes to the
     * caller's list show here.
     */
    private List<Image> images;
    private List<Comment> comments;
    private List<Price> prices;

    /**
     * Only Builder can call this, so every instance comes from build(); each field is copied from
     * the builder one by one.
     */
    private PointOfInterest(Builder builder) {
        id = builder.id;
        name = builder.name;
        phoneNumber = builder.phoneNumber;
        distanceFromUser = builder.distanceFromUser;
        nbReviews = builder.nbReviews;
        rank = builder.rank;
        successRate = builder.successRate;
        address = builder.address;
        position = builder.position;
        images = builder.images;
        comments = builder.comments;
        prices = builder.prices;
        isPremium = builder.isPremium;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing the id changes equality and hash code, so an instance already in a hash-based
     * collection can no longer be found there.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getDistanceFromUser() {
        return distanceFromUser;
    }

    public int getNbReviews() {
        return nbReviews;
    }

    public int getRank() {
        return rank;
    }

    public int getSuccessRate() {
        return successRate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDistanceFromUser(int distanceFromUser) {
        this.distanceFromUser = distanceFromUser;
    }

    public void setNbReviews(int nbReviews) {
        this.nbReviews = nbReviews;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSuccessRate(int successRate) {
        this.successRate = successRate;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public List<Price> getPrices() {
        return prices;
    }

    public void setPrices(List<Price> prices) {
        this.prices = prices;
    }

    //<editor-fold desc="ClusterItem">
    @Override
    public LatLng getPosition() {
        // ClusterItem requires this; it is the only reader of the position field, which may be
        // null.
        return position;
    }
    //</editor-fold desc="ClusterItem">

    //<editor-fold desc="Object">
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a PointOfInterest.
        if (o == null || getClass() != o.getClass()) return false;

        PointOfInterest that = (PointOfInterest) o;

        // Only the id is compared; two instances with the same id but different names or positions
        // are equal.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Matches equals by using the id alone as the hash.
        return id;
    }
    //</editor-fold desc="Object">

    //<editor-fold desc="Builder">
    public static class Builder {
        private int id;
        private String name;
        private String phoneNumber;
        /**
         * -1 is the distance when distanceFromUser is never called, while the other ints start at
         * 0 and isPremium at false.
         */
        private int distanceFromUser = -1;
        private int nbReviews;
        private int rank;
        private int successRate;
        private boolean isPremium;
        private Address address;
        private LatLng position;
        private List<Image> images;
        private List<Comment> comments;
        private List<Price> prices;

        /**
         * Each setter returns this so calls can be chained before build().
         */
        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder distanceFromUser(int distanceFromUser) {
            this.distanceFromUser = distanceFromUser;
            return this;
        }

        public Builder nbReviews(int nbReviews) {
            this.nbReviews = nbReviews;
            return this;
        }

        public Builder rank(int rank) {
            this.rank = rank;
            return this;
        }

        public Builder successRate(int successRate) {
            this.successRate = successRate;
            return this;
        }

        public Builder address(Address address) {
            this.address = address;
            return this;
        }

        public Builder position(LatLng position) {
            this.position = position;
            return this;
        }

        public Builder images(List<Image> images) {
            this.images = images;
            return this;
        }

        public Builder comments(List<Comment> comments) {
            this.comments = comments;
            return this;
        }

        public Builder prices(List<Price> prices) {
            this.prices = prices;
            return this;
        }

        public Builder isPremium(boolean isPremium) {
            this.isPremium = isPremium;
            return this;
        }

        /**
         * Each call returns a new instance from the current values, so two calls give equal
         * objects that share the same list references.
         */
        public PointOfInterest build() {
            return new PointOfInterest(this);
        }
    }
    //</editor-fold desc="Builder">
}
