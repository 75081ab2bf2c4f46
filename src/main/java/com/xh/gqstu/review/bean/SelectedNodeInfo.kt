/*
 * Holds a subject's id, name, review count and selected node ids, and turns them into an Android
 * Parcel and back. writeToParcel and createFromParcel must keep the same field order.
 */
package com.xh.gqstu.review.bean

import android.os.Parcel
import android.os.Parcelable

data class SelectedNodeInfo(
        val reviewCount: Int,
        val selectedNode: List<Int>,
        val subjectId: Int,
        var subjectName: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(reviewCount)
        // The list length goes first so that createFromParcel knows how many ints to read; for
        // example, [3, 7] is written as 2, 3, 7.
        parcel.writeInt(selectedNode.size)
        selectedNode.forEach { i ->
            parcel.writeInt(i)
        }
        parcel.writeInt(subjectId)
        parcel.writeString(subjectName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SelectedNodeInfo> {
        override fun createFromParcel(parcel: Parcel): SelectedNodeInfo {
            val reviewCount = parcel.readInt()
            // Reads fields in the exact order writeToParcel wrote them, and any mismatch shifts
            // every later value.
            val selectedNodeSize = parcel.readInt()
            val selectedNode = ArrayList<Int>(selectedNodeSize)
            for (i in 0 until selectedNodeSize){
                selectedNode.add(parcel.readInt())
            }
            val subjectId = parcel.readInt()
            // The non-null assertion throws if the parcel holds a null string here.
            val subjectName = parcel.readString()!!
            return SelectedNodeInfo(reviewCount,selectedNode,subjectId,subjectName)
        }

        override fun newArray(size: Int): Array<SelectedNodeInfo?> {
            return arrayOfNulls(size)
        }
    }
}
