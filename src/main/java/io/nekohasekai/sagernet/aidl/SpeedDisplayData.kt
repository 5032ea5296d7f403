/*
 * Parcelable that carries the per-second upload and download byte counts from the service process
 * to a bound client.
 */
package io.nekohasekai.sagernet.aidl

import android.os.Parcel
import android.os.Parcelable

/** Current rates in bytes per second. */
class SpeedDisplayData(var txRateProxy: Long = 0L, var rxRateProxy: Long = 0L) : Parcelable {

    /**
     * Written tx then rx; createFromParcel reads positionally in the same order, so the two sides
     * must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(txRateProxy)
        parcel.writeLong(rxRateProxy)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SpeedDisplayData> {
            override fun createFromParcel(parcel: Parcel) =
                SpeedDisplayData(parcel.readLong(), parcel.readLong())

            override fun newArray(size: Int) = arrayOfNulls<SpeedDisplayData>(size)
        }
    }
}
