/*
 * Carries one style entry (its URLs, id, lock state, name, remark, type id and selection flag) and
 * can travel both in Android parcels and through Java serialization. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order. The nullable Int and Boolean
 * fields each get a leading presence marker so that null survives the round trip.
 */
package com.seltalia.smartscan.mvp.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

@SuppressLint("ParcelCreator")
data class HotStyleBean(
    var effectUrl: String? = null,
    var imageUrl: String? = null,
    var topUrl: String? = null,
    var imageid: Int? = 0,
    var lock: Boolean? = false,
    var name: String? = null,
    var isChecked: Boolean = false,
    var remark: String? = null,

    var typeId: Int = 0
) :
        Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(effectUrl)
        parcel.writeString(imageUrl)
        parcel.writeString(topUrl)
        // Presence marker: a lone 0 means null, otherwise 1 and then the value; for example,
        // imageid 7 writes 1, 7.
        if (imageid == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(imageid!!)
        }
        // Same marker scheme, with the value stored as 1 or 0: lock true writes 1, 1 and false
        // writes 1, 0.
        if (lock == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (lock!!) 1 else 0)
        }
        parcel.writeString(name)
        parcel.writeInt(if (isChecked) 1 else 0)
        parcel.writeString(remark)
        parcel.writeInt(typeId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HotStyleBean> {
            override fun createFromParcel(parcel: Parcel): HotStyleBean {
                // Arguments follow constructor order, which matches the write order; each marker
                // read decides whether the next Int is read at all.
                return HotStyleBean(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<HotStyleBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
