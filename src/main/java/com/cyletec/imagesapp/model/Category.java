/*
 * A titled list of images that can travel inside an Intent as a Parcelable.
 */
package com.cyletec.imagesapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Category implements Parcelable {

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            // Reads the fields in the order writeToParcel writes them: the title first, then the
            // typed image list through CyletecImage.CREATOR. Changing one order without the other
            // misreads the parcel.
            return new Category(in.readString(), in.createTypedArrayList(CyletecImage.CREATOR));
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    private final String title;
    private final List<CyletecImage> cyletecImages;

    public Category(String title, List<CyletecImage> cyletecImages) {
        this.title = title;
        // The list is kept as given, and getCyletecImages returns this same list.
        this.cyletecImages = cyletecImages;
    }

    public String getTitle() {
        return title;
    }

    public List<CyletecImage> getCyletecImages() {
        return cyletecImages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(cyletecImages);
    }
}
