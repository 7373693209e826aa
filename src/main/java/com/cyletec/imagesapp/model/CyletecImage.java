/*
 * An image id and url, parcelable so that it can pass through Intents and fragment arguments.
 */
package com.cyletec.imagesapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has no equals or hashCode, so two instances with the same id and url are different list elements
 * and map keys, and an unparcelled copy is a new instance.
 */
public class CyletecImage implements Parcelable {

    public static final Creator<CyletecImage> CREATOR = new Creator<CyletecImage>() {
        @Override
        public CyletecImage createFromParcel(Parcel in) {
            CyletecImage cyletecImage = new CyletecImage();
            // The id is read before the url, which is the order writeToParcel writes them in.
            cyletecImage.setId(in.readInt());
            cyletecImage.setUrl(in.readString());
            return cyletecImage;
        }

        @Override
        public CyletecImage[] newArray(int size) {
            return new CyletecImage[size];
        }
    };

    private int id;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
    }
}
