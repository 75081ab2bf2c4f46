/*
 * Holds a question tag's code and name and writes both strings to a Parcel, which CREATOR reads
 * back in the same order to rebuild the tag. AppMethodBeat.i and AppMethodBeat.o calls with
 * matching ids bracket the parcel work.
 */
package com.xh.common.bean

import android.os.Parcel
import android.os.Parcelable
import com.tencent.matrix.trace.core.AppMethodBeat

data class QuestionTag(var tagCode: String?, var tagName: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        AppMethodBeat.i(79301)
        // The write order must match the read order in createFromParcel: tagCode first, then
        // tagName. Either value may be null.
        out.writeString(tagCode)
        out.writeString(tagName)
        AppMethodBeat.o(79301)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionTag> = object : Parcelable.Creator<QuestionTag> {
            override fun createFromParcel(parcel: Parcel): QuestionTag {
                AppMethodBeat.i(75409)
                // Kotlin evaluates arguments left to right, so the first string read becomes
                // tagCode.
                val questionTag = QuestionTag(
                    parcel.readString(), parcel.readString()
                )
                AppMethodBeat.o(75409)
                return questionTag
            }

            override fun newArray(size: Int): Array<QuestionTag?> {
                return arrayOfNulls(size)
            }
        }
    }
}
