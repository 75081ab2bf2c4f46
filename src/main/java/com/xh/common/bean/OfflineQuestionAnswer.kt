/*
 * Carries one offline question's answer (note package address, text and picture address) between
 * Android components in a Parcel. writeToParcel writes the fields and CREATOR rebuilds them, so
 * both sides must keep the same field order.
 */
package com.xh.common.bean

import android.os.Parcel
import android.os.Parcelable

data class OfflineQuestionAnswer(
    var answerNoteFile: String? = null, //答案笔记离线包下载地址
    var answerText: String? = null,     //文字版答案内容
    var answerUrl: String? = null       //答案图片地址
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * All three are nullable strings, written in declaration order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(answerNoteFile)
        parcel.writeString(answerText)
        parcel.writeString(answerUrl)
    }

    companion object CREATOR : Parcelable.Creator<OfflineQuestionAnswer> {
        override fun createFromParcel(parcel: Parcel): OfflineQuestionAnswer {
            // Reads the strings back in the order they were written; reordering either side would
            // swap the fields.
            return OfflineQuestionAnswer(
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<OfflineQuestionAnswer?> {
            return arrayOfNulls(size)
        }
    }

}
