/*
 * Parcelable that carries one profile's uploaded and downloaded bytes from the service to the
 * foreground client.
 */
package io.nekohasekai.sagernet.aidl

import android.os.Parcel
import android.os.Parcelable

/** Bytes the proxy core moved for a profile since the last report. */
class TrafficData(var id: Long = 0L, var txTotal: Long = 0L, var rxTotal: Long = 0L) : Parcelable {

    /**
     * Order is id, tx, rx; createFromParcel passes the three reads to the constructor in that
     * order, so reordering either side silently swaps values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(txTotal)
        parcel.writeLong(rxTotal)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrafficData> {
            override fun createFromParcel(parcel: Parcel) =
                TrafficData(parcel.readLong(), parcel.readLong(), parcel.readLong())

            override fun newArray(size: Int) = arrayOfNulls<TrafficData>(size)
        }
    }
}
