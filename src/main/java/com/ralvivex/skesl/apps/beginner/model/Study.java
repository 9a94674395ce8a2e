package com.ralvivex.skesl.apps.beginner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One study item of a lesson (a listening clip or an exercise word): its order, image, text and
 * audio file names.
 */
public class Study implements Parcelable {

    public static final Parcelable.Creator<Study> CREATOR = new Parcelable.Creator<Study>() {
        @Override
        public Study createFromParcel(Parcel in) {
            return new Study(in);
        }

        @Override
        public Study[] newArray(int size) {
            return new Study[size];
        }
    };

    private int order;
    private String image;
    private String text;
    private String audio;

    public Study() {
    }

    protected Study(Parcel in) {
        order = in.readInt();
        image = in.readString();
        text = in.readString();
        audio = in.readString();
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(order);
        dest.writeString(image);
        dest.writeString(text);
        dest.writeString(audio);
    }
}
