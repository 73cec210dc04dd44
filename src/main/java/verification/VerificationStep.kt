package verification

import android.os.Parcelable

/**
 * Base of every step of a verification flow. Each step parcels itself, so a flow can hold and
 * parcel steps of any kind.
 */
abstract class VerificationStep : Parcelable
