/*
 * A document with an id, a name and three nested parts, written to a Parcel and read back field by
 * field. The Parcel constructor must read in exactly the order writeToParcel writes: id, name,
 * category list, media, metadata. A change to one side alone misreads every field after it. Each
 * nested part is itself Parcelable, so it reads and writes its own content.
 */
package com.garrino.bts.screens.home.pages.categories.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One past paper as returned by the documents request, with its embedded categories, file and
 * metadata. Parcelable so a category's documents can be handed to PastPapersFragment in a Bundle.
 */
public class Document implements Parcelable {

    public int id;

    public String name;

    private List<Category> categories;

    private Media media;

    private Metadata metadata;

    public Document() {
    }

    protected Document(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Pairs with writeTypedList. A null list that was written comes back as null, and an empty
        // list comes back as an empty list.
        categories = in.createTypedArrayList(Category.CREATOR);
        // Each nested Parcelable is read with its own class loader so that its CREATOR can be
        // found. A null written by writeParcelable reads back as null.
        media = in.readParcelable(Media.class.getClassLoader());
        metadata = in.readParcelable(Metadata.class.getClassLoader());
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this document.
     */
    public List<Category> getCategories() {
        return categories;
    }

    public Media getMedia() {
        return media;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeTypedList(categories);
        // The flags are passed down to the nested parcelables unchanged.
        dest.writeParcelable(media, flags);
        dest.writeParcelable(metadata, flags);
    }

    public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };
}
