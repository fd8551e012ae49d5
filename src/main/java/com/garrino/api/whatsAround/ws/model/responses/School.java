/*
 * Response model for one school record, filled by Gson from JSON. Each field is bound to its JSON
 * key through @SerializedName, so Gson sets fields directly and the getter and setter names play
 * no part in parsing. Nested objects (Address, Price, Image, Comment) are mapped the same way in
 * their own classes. The accessors only read or replace fields and do not copy anything.
 */
package com.garrino.api.whatsAround.ws.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson creates instances with this implicit no-arg constructor. Because of that, the list
 * initializers below still run, and a key missing from the JSON leaves its list empty rather than
 * null.
 */
public class School {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("slug")
    private String slug;

    @SerializedName("address")
    private Address address;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("website")
    private String website;

    @SerializedName("email")
    private String email;

    @SerializedName("origin")
    private String origin;

    /**
     * The two success percentages are doubles but yearPercentage is an int. A fractional JSON
     * value such as 12.5 therefore parses here, but the same value under "year_percentage" makes
     * Gson's int parsing fail.
     */
    @SerializedName("test_success_percentage")
    private double testSuccessPercentage;

    @SerializedName("year_percentage")
    private int yearPercentage;

    @SerializedName("license_success_percentage")
    private double licenseSuccessPercentage;

    @SerializedName("premium")
    private boolean premium;

    @SerializedName("validated")
    private boolean validated;

    /**
     * Unlike the other fields, nbVote and note are public. Gson reads them the same way, and they
     * can also be written directly, bypassing setNbVote and setNote.
     */
    @SerializedName("nb_vote")
    public int nbVote;

    @SerializedName("note")
    public int note;

    /**
     * The three lists start empty so callers can iterate them without a null check. The setters
     * can still replace them with null, and an explicit JSON null also overwrites them.
     */
    @SerializedName("prices")
    private List<Price> prices = new ArrayList<>();

    @SerializedName("images")
    private List<Image> images = new ArrayList<>();

    @SerializedName("comments")
    private List<Comment> comments = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes to it change this School.
     */
    public List<Price> getPrices() {
        return prices;
    }

    public void setPrices(List<Price> prices) {
        this.prices = prices;
    }

    public double getTestSuccessPercentage() {
        return testSuccessPercentage;
    }

    public void setTestSuccessPercentage(double testSuccessPercentage) {
        this.testSuccessPercentage = testSuccessPercentage;
    }

    public int getYearPercentage() {
        return yearPercentage;
    }

    public void setYearPercentage(int yearPercentage) {
        this.yearPercentage = yearPercentage;
    }

    public double getLicenseSuccessPercentage() {
        return licenseSuccessPercentage;
    }

    public void setLicenseSuccessPercentage(double licenseSuccessPercentage) {
        this.licenseSuccessPercentage = licenseSuccessPercentage;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * Named setIsPremium, so it does not pair with isPremium under the JavaBeans naming
     * convention. This has no effect on Gson, which binds the "premium" field directly.
     */
    public void setIsPremium(boolean isPremium) {
        this.premium = isPremium;
    }

    public boolean isValidated() {
        return validated;
    }

    public void setIsValidated(boolean isValidated) {
        this.validated = isValidated;
    }

    public int getNote() {
        return note;
    }

    public void setNote(int note) {
        this.note = note;
    }

    public int getNbVote() {
        return nbVote;
    }

    public void setNbVote(int nbVote) {
        this.nbVote = nbVote;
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
}
