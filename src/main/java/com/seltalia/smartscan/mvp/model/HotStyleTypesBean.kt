/*
 * Holds one style type, with its title, id, image count and selection flag, and can be parcelled
 * or serialized. Fields are written as Int, String, Int, Int, and CREATOR reads them back in that
 * same order. imageCount defaults to -1.
 */
package com.seltalia.smartscan.mvp.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

@SuppressLint("ParcelCreator")
data class HotStyleTypesBean(
    var isChecked: Boolean = false,
    var title: String = "",
    var id: Int = 0,
    var imageCount: Int = -1
):Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isChecked) 1 else 0)
        parcel.writeString(title)
        parcel.writeInt(id)
        parcel.writeInt(imageCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HotStyleTypesBean> {
            override fun createFromParcel(parcel: Parcel): HotStyleTypesBean {
                return HotStyleTypesBean(
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<HotStyleTypesBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
