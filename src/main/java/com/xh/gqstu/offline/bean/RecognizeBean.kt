/*
 * Holds one recognized item's id, three float point arrays, a selection state and an index, and
 * carries it between Android components as a Parcelable. equals, hashCode and toString are written
 * out by hand, and so is the parcel round trip. In that round trip, writeToParcel and
 * CREATOR.createFromParcel must keep the same field order. Every method wraps its body in
 * AppMethodBeat.i and AppMethodBeat.o with one id per method, and calls o before each return.
 */
package com.xh.gqstu.offline.bean

import android.os.Parcel
import android.os.Parcelable
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * The FloatArray defaults have length 4, but arrays of any length survive the parcel round trip
 * because writeFloatArray stores the length along with the data.
 */
data class RecognizeBean(
    /** 唯一id */
    var onlyId: String = "",
    var imgPoints: FloatArray = FloatArray(4),
    var handPoints: FloatArray = FloatArray(4),
    var points: FloatArray = FloatArray(4),
    /** 当前选择的状态 */
    var selectState: Int = 0,
    /** 当前的索引 */
    var index: Int = 0,
) : Parcelable {

    /**
     * Returning 0 means no special objects, such as file descriptors, are flattened into the
     * parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Arrays are compared by reference, hashCode/toString use their content
    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(2616)
        // Each early return calls AppMethodBeat.o(2616) first, so the trace opened above is closed
        // on every exit path.
        if (this === other) {
            AppMethodBeat.o(2616)
            return true
        }
        if (other !is RecognizeBean) {
            AppMethodBeat.o(2616)
            return false
        }

        if (onlyId != other.onlyId) {
            AppMethodBeat.o(2616)
            return false
        }
        if (imgPoints != other.imgPoints) {
            AppMethodBeat.o(2616)
            return false
        }
        if (handPoints != other.handPoints) {
            AppMethodBeat.o(2616)
            return false
        }
        if (points != other.points) {
            AppMethodBeat.o(2616)
            return false
        }
        if (selectState != other.selectState) {
            AppMethodBeat.o(2616)
            return false
        }
        if (index != other.index) {
            AppMethodBeat.o(2616)
            return false
        }

        AppMethodBeat.o(2616)
        return true
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(2615)
        // Beans that pass equals share the same array objects, so their content hashes match too.
        // The hash starts from onlyId and folds in each field as 31 * result + field.
        var result = onlyId.hashCode()
        result = 31 * result + imgPoints.contentHashCode()
        result = 31 * result + handPoints.contentHashCode()
        result = 31 * result + points.contentHashCode()
        result = 31 * result + selectState
        result = 31 * result + index
        AppMethodBeat.o(2615)
        return result
    }

    override fun toString(): String {
        AppMethodBeat.i(2614)
        val str =
            "RecognizeBean(onlyId=$onlyId, imgPoints=${imgPoints.contentToString()}, handPoints=${handPoints.contentToString()}, points=${points.contentToString()}, selectState=$selectState, index=$index)"
        AppMethodBeat.o(2614)
        return str
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        AppMethodBeat.i(2618)
        // The write order (one string, three float arrays, two ints) must match the reads in
        // createFromParcel exactly, or values land in the wrong fields.
        parcel.writeString(onlyId)
        parcel.writeFloatArray(imgPoints)
        parcel.writeFloatArray(handPoints)
        parcel.writeFloatArray(points)
        parcel.writeInt(selectState)
        parcel.writeInt(index)
        AppMethodBeat.o(2618)
    }

    companion object CREATOR : Parcelable.Creator<RecognizeBean> {
        override fun createFromParcel(parcel: Parcel): RecognizeBean {
            AppMethodBeat.i(2602)
            // Arguments are read by position in the order they were written. The !! calls throw if
            // a null string or array is read.
            val bean = RecognizeBean(
                parcel.readString()!!,
                parcel.createFloatArray()!!,
                parcel.createFloatArray()!!,
                parcel.createFloatArray()!!,
                parcel.readInt(),
                parcel.readInt()
            )
            AppMethodBeat.o(2602)
            return bean
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<RecognizeBean?> {
            AppMethodBeat.i(2601)
            val arr = arrayOfNulls<RecognizeBean>(size)
            AppMethodBeat.o(2601)
            return arr
        }
    }

}
