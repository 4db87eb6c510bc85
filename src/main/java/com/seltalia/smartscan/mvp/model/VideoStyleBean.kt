/*
 * Holds a video style's title, url, video url and tempId, and can be passed through an Android
 * Parcel or Java serialization. writeToParcel writes the three strings and then a flagged tempId,
 * and the companion CREATOR reads them back in that same order.
 */
package com.seltalia.smartscan.mvp.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

@SuppressLint("ParcelCreator")
data class VideoStyleBean(
    var title: String? = null,
    var url: String? = null,
    var videourl: String? = null,
    var tempId: Int? = 0
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(title)
            writeString(url)
            writeString(videourl)
            // A null tempId writes just 0, and tempId=7 writes 1 then 7.
            if (tempId == null) writeInt(0) else {
                writeInt(1)
                writeInt(tempId!!)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<VideoStyleBean> {
        override fun createFromParcel(parcel: Parcel): VideoStyleBean {
            return with(parcel) {
                VideoStyleBean(
                    readString(), readString(),
                    readString(), if (readInt() == 0) null else readInt()
                )
            }
        }

        override fun newArray(size: Int) = arrayOfNulls<VideoStyleBean?>(size)
    }
}
