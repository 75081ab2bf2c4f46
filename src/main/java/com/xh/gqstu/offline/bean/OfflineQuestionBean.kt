/*
 * Carries one reassignable path string across Android Parcels: writeToParcel writes only path, and
 * CREATOR reads that single string back in the same order.
 */
package com.xh.gqstu.offline.bean

import android.os.Parcel
import android.os.Parcelable

data class OfflineQuestionBean(var path:String) :Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OfflineQuestionBean> {
            override fun createFromParcel(parcel: Parcel): OfflineQuestionBean {
                // The non-null assertion makes unparcelling throw if the parcel holds a null
                // string.
                val offlineQuestionBean = OfflineQuestionBean(parcel.readString()!!)
                return offlineQuestionBean
            }

            override fun newArray(size: Int): Array<OfflineQuestionBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
