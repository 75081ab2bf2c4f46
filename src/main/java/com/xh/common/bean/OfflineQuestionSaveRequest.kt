/*
 * Holds the fields of a request to save an offline question and makes it Parcelable so it can be
 * passed between Android components. writeToParcel writes every field in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order. Nullable numbers and nested objects
 * are written as a 0/1 presence flag followed by the value. The writer and reader must always be
 * changed together, or every later field is misread.
 */
package com.xh.common.bean

import android.os.Parcel
import android.os.Parcelable
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * offlineUrl has no default, so callers must pass it even when it is null; updateOfflineUrl is the
 * only non-null String.
 */
data class OfflineQuestionSaveRequest(
    var originalQuestionId: String? = null,
    var categoryIdList: List<String>? = null,
    val gradeTime: Int? = null,
    var masteryId: Int? = null,
    var offlineQuestionAnswer: OfflineQuestionAnswer? = null,
    var offlineUrl: String?,
    var questionExperience: QuestionExperience? = null,
    var subjectId: Int? = null,
    var updateOfflineUrl:String,
    var wrongLabelList: List<String>? = null,
    var repeatLearnJoin:Int = 0,
    var tagList:List<QuestionTag>? = null
) : Parcelable {

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        AppMethodBeat.i(57993)
        parcel.writeString(originalQuestionId)
        parcel.writeStringList(categoryIdList)
        // Presence flag example: gradeTime = 5 writes 1 then 5, while null writes only 0.
        if (gradeTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // gradeTime is a val, so it smart-casts here; the var fields below need !!.
            parcel.writeInt(gradeTime)
        }
        if (masteryId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(masteryId!!)
        }
        if (offlineQuestionAnswer == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested answer writes its own fields inline, so the reader must call
            // OfflineQuestionAnswer.CREATOR at exactly this point.
            offlineQuestionAnswer!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(offlineUrl)
        if (questionExperience == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            questionExperience!!.writeToParcel(parcel, flags)
        }
        if (subjectId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(subjectId!!)
        }
        // Written without a presence flag because the property is non-null.
        parcel.writeString(updateOfflineUrl)
        parcel.writeStringList(wrongLabelList)
        parcel.writeInt(repeatLearnJoin)
        // Encoded as flag, count, then each tag. Two tags give 1, 2, then the tags' fields; an
        // empty list gives 1, 0, which keeps it distinct from null.
        if (tagList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(tagList!!.size)
            for (i in tagList!!) {
                i.writeToParcel(parcel, flags)
            }
        }
        AppMethodBeat.o(57993)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OfflineQuestionSaveRequest> {
            override fun createFromParcel(parcel: Parcel): OfflineQuestionSaveRequest {
                AppMethodBeat.i(92959)
                val originalQuestionId = parcel.readString()
                // A null list written by writeStringList comes back as null here.
                val categoryIdList = parcel.createStringArrayList()
                // The value is read only when the preceding flag is nonzero, mirroring the writer.
                val gradeTime = if (parcel.readInt() == 0) null else parcel.readInt()
                val masteryId = if (parcel.readInt() == 0) null else parcel.readInt()
                val offlineQuestionAnswer = if (parcel.readInt() == 0) {
                    null
                } else {
                    OfflineQuestionAnswer.CREATOR.createFromParcel(parcel)
                }
                val offlineUrl = parcel.readString()
                val questionExperience = if (parcel.readInt() == 0) {
                    null
                } else {
                    QuestionExperience.CREATOR.createFromParcel(parcel)
                }
                val subjectId = if (parcel.readInt() == 0) null else parcel.readInt()
                // The !! below relies on the writer having taken this string from a non-null
                // property.
                val updateOfflineUrl = parcel.readString()
                val wrongLabelList = parcel.createStringArrayList()
                val repeatLearnJoin = parcel.readInt()
                // Mirrors the tag list encoding, presizing the list with the stored count.
                val tagList = if (parcel.readInt() == 0) {
                    null
                } else {
                    val count = parcel.readInt()
                    val result = ArrayList<QuestionTag>(count)
                    for (index in 0 until count) {
                        result.add(QuestionTag.CREATOR.createFromParcel(parcel))
                    }
                    result
                }
                // Arguments are positional and must follow the constructor's declaration order.
                val r = OfflineQuestionSaveRequest(
                        originalQuestionId,
                        categoryIdList,
                        gradeTime,
                        masteryId,
                        offlineQuestionAnswer,
                        offlineUrl,
                        questionExperience,
                        subjectId,
                        updateOfflineUrl!!,
                        wrongLabelList,
                        repeatLearnJoin,
                        tagList)
                AppMethodBeat.o(92959)
                return r
            }

            // The framework fills this null-initialised array itself.
            override fun newArray(size: Int): Array<OfflineQuestionSaveRequest?> {
                AppMethodBeat.i(92961)
                val array = arrayOfNulls<OfflineQuestionSaveRequest>(size)
                AppMethodBeat.o(92961)
                return array
            }
        }

        /**
         * Runs once, when the companion is first initialised, and only records trace markers.
         */
        init {
            AppMethodBeat.i(57995)
            AppMethodBeat.o(57995)
        }
    }

    /**
     * Runs on every construction and, like the companion init, only emits trace markers.
     */
    init {
        AppMethodBeat.i(57626)
        AppMethodBeat.o(57626)
    }
}
