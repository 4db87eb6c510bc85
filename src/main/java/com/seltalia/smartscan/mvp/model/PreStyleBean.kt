/*
 * Holds one style entry: its type, effect and image URLs, image id, lock flag, name, remark and
 * original flag. It can be copied through an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the eight fields in exactly the same order, or every later
 * field is misread. Strings use writeString/readString directly, while each Int or Boolean takes
 * one or two ints on the parcel.
 */
package com.seltalia.smartscan.mvp.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class PreStyleBean(
        var type: Int? = 1,
        var effectUrl: String? = null,
        var imageUrl: String? = null,
        var imageid: Int? = 0,
        var lock: Boolean? = false,
        var name: String? = null,
        var remark: String? = null,
        var isOriginal: Boolean? = false
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PreStyleBean> = object : Parcelable.Creator<PreStyleBean> {
            // Nullable fields are preceded by a presence flag (0 = null)
            override fun createFromParcel(parcel: Parcel): PreStyleBean = PreStyleBean(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<PreStyleBean?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        // type defaults to 1 but may be set to null. A null writes a single 0, so type=3 writes
        // 1,3.
        if (type == null) writeInt(0) else {
            writeInt(1)
            writeInt(type!!)
        }
        writeString(effectUrl)
        writeString(imageUrl)
        if (imageid == null) writeInt(0) else {
            writeInt(1)
            writeInt(imageid!!)
        }
        // Booleans are stored as 1/0 after the presence flag. lock=true writes 1,1, lock=false
        // writes 1,0, and lock=null writes only 0.
        if (lock == null) writeInt(0) else {
            writeInt(1)
            writeInt(if (lock!!) 1 else 0)
        }
        writeString(name)
        writeString(remark)
        if (isOriginal == null) writeInt(0) else {
            writeInt(1)
            writeInt(if (isOriginal!!) 1 else 0)
        }
    }
}
