/*
 * Holds a study-experience note as an offline package address, its text and a page address, and
 * passes it between Android components as a Parcelable. The three nullable strings are written and
 * read in declaration order, so both sides must change together.
 */
package com.xh.common.bean

import android.os.Parcel
import android.os.Parcelable

data class QuestionExperience(
    var experienceNoteFile: String? = null, //拍学经验笔记离线包下载地址
    var experienceText: String? = null,     //文字版拍学经验笔记内容
    var experienceUrl: String? = null       //文字版拍学经验笔记页面地址
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeString accepts null, so these fields need no presence flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(experienceNoteFile)
        parcel.writeString(experienceText)
        parcel.writeString(experienceUrl)
    }

    companion object CREATOR : Parcelable.Creator<QuestionExperience> {
        override fun createFromParcel(parcel: Parcel): QuestionExperience {
            return QuestionExperience(
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<QuestionExperience?> {
            return arrayOfNulls(size)
        }
    }

}
