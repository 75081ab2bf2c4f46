/*
 * Holds one option's text and index and can be passed through an Android Parcel; toString prints
 * both fields.
 */
package com.xh.common.networkapi.response;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionContentFile implements Parcelable {
    private String optionContent;
    private int optionIndex;

    public String getOptionContent() {
        return optionContent;
    }

    public void setOptionContent(String optionContent) {
        this.optionContent = optionContent;
    }

    public int getOptionIndex() {
        return optionIndex;
    }

    public void setOptionIndex(int optionIndex) {
        this.optionIndex = optionIndex;
    }

    @Override
    public String toString() {
        // A null optionContent prints as optionContent='null'.
        return "OptionContentFile{" +
                "optionContent='" + optionContent + '\'' +
                ", optionIndex=" + optionIndex +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the string and then the int, the same order the Parcel constructor reads them in,
        // so the two must change together.
        dest.writeString(this.optionContent);
        dest.writeInt(this.optionIndex);
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-arg constructor.
     */
    public OptionContentFile() {
    }

    protected OptionContentFile(Parcel in) {
        this.optionContent = in.readString();
        this.optionIndex = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<OptionContentFile> CREATOR = new Parcelable.Creator<OptionContentFile>() {
        @Override
        public OptionContentFile createFromParcel(Parcel source) {
            return new OptionContentFile(source);
        }

        @Override
        public OptionContentFile[] newArray(int size) {
            return new OptionContentFile[size];
        }
    };
}
