/*
 * Models the backend environment an SDK run targets and makes it Parcelable. Production and
 * Staging are singletons that write a placeholder int and unparcel to the same object, while Devel
 * carries its own name through the parcel.
 */
package com.bravirex.metamap_sdk.metadata

import android.os.Parcel
import android.os.Parcelable

sealed class Environment(val envName: String?) : Parcelable {
    object Production : Environment(null) {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Production> {
            override fun createFromParcel(parcel: Parcel): Production {
                // The placeholder int is read only to keep the parcel position in step with
                // writeToParcel, and returning the object keeps singleton identity.
                parcel.readInt()
                return Production
            }

            override fun newArray(size: Int) = arrayOfNulls<Production>(size)
        }
    }

    object Staging : Environment("staging") {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Staging> {
            override fun createFromParcel(parcel: Parcel): Staging {
                parcel.readInt()
                return Staging
            }

            override fun newArray(size: Int) = arrayOfNulls<Staging>(size)
        }
    }

    class Devel(private val develName: String) : Environment(develName) {
        override fun describeContents() = 0

        override fun toString() = develName
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(develName)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Devel> {
                // A null string in the parcel makes the !! throw.
                override fun createFromParcel(parcel: Parcel) = Devel(parcel.readString()!!)

                override fun newArray(size: Int) = arrayOfNulls<Devel>(size)
            }
        }
    }

    companion object {
        /**
         * The exact match is checked before the substring test: "staging" gives Staging,
         * "staging-devel" gives Devel with that full string, and any other value, including an
         * empty one, gives Production.
         */
        fun parse(envString: String) = when {
            envString == "staging" -> Staging
            envString.contains("devel") -> Devel(envString)
            else -> Production
        }
    }
}
