/*
 * Parcels a list of style types as a count, followed by each entry written by HotStyleTypesBean
 * itself. It rebuilds the list by reading that many entries back through the same type's CREATOR.
 */
package com.seltalia.smartscan.mvp.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class HotStyleTypesListBean(
    val list: List<HotStyleTypesBean>
) : Parcelable {

    // Size first, then each element's fields without null markers
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(list.size)
        for (bean in list) {
            bean.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HotStyleTypesListBean> {
            override fun createFromParcel(parcel: Parcel): HotStyleTypesListBean {
                // The count drives the loop; a stored count of 2 yields two creator calls, each
                // consuming four fields.
                val size = parcel.readInt()
                val list = ArrayList<HotStyleTypesBean>(size)
                var i = 0
                // The loop stops only on exact equality with size, so a count of zero reads no
                // entries.
                while (i != size) {
                    list.add(HotStyleTypesBean.CREATOR.createFromParcel(parcel))
                    i++
                }
                return HotStyleTypesListBean(list)
            }

            override fun newArray(size: Int): Array<HotStyleTypesListBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
