/*
 * Carries a supplementary question's package download addresses, answer text, parent question id,
 * subject and tags between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle fields in the same order: two strings, a flagged subject
 * id, a flagged tag list, then three strings. If one side is reordered or a field is added on one
 * side only, every later value is read from the wrong position.
 */
package com.xh.common.bean

import android.os.Parcel
import android.os.Parcelable

data class OfflineQuestionSupplement(
    var offlineUrl: String?,                     //补充题目离线包下载地址
    var originalQuestionId: String?,             //作母题Id
    var subjectId: Int? = null,                  //学科id
    var tagList: List<QuestionTag>? = null,      //拍照补充题目标签条码对象列表
    var answerUrl: String?,                      //参考答案离线包下载地址
    var answerText: String?,                     //参考答案文本
    var analysisUrl: String?                     //文字解析离线包下载地址
): Parcelable {

    /**
     * Strings go in directly because writeString accepts null, while the Int and the list have no
     * null form and need a leading 0/1 flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(offlineUrl)
        parcel.writeString(originalQuestionId)
        val localsubjectId = subjectId
        // For example, subjectId 5 is written as the ints 1 then 5, while null is written as the
        // single int 0.
        if (localsubjectId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(localsubjectId)
        }
        val localTagList = tagList
        if (localTagList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(localTagList.size)
            localTagList.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(answerUrl)
        parcel.writeString(answerText)
        parcel.writeString(analysisUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OfflineQuestionSupplement> {
        override fun createFromParcel(parcel: Parcel): OfflineQuestionSupplement {
            val offlineUrl = parcel.readString()
            val originalQuestionId = parcel.readString()
            // Only a nonzero flag makes the reader consume the value int, mirroring the write
            // side.
            val subjectId = if (parcel.readInt() == 0) null else parcel.readInt()
            // Tags are written as a presence flag, a count, then each tag without per-item flags
            val tagList = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                val list = ArrayList<QuestionTag>(size)
                for (i in 0 until size) {
                    list.add(QuestionTag.CREATOR.createFromParcel(parcel))
                }
                list
            }
            // Kotlin evaluates arguments left to right, so these three reads fill answerUrl,
            // answerText and analysisUrl in the order they were written.
            return OfflineQuestionSupplement(
                offlineUrl,
                originalQuestionId,
                subjectId,
                tagList,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OfflineQuestionSupplement?> {
            return arrayOfNulls(size)
        }
    }

}
