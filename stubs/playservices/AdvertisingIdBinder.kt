// Stand-in for Google Play services' advertising-id service, which AdvertisingIdClient binds to:
// it answers its two transactions, the id (1) and the limit-tracking flag (2), from the id and
// flag that it is given. The example and the tests register it with Robolectric.
package playservices

import android.os.Binder
import android.os.Parcel

class AdvertisingIdBinder(private val id: String?, private val limitAdTracking: Boolean) : Binder() {

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        data.enforceInterface(DESCRIPTOR)
        when (code) {
            TRANSACTION_ID -> {
                reply?.writeNoException()
                reply?.writeString(id)
            }
            TRANSACTION_LIMIT_TRACKING -> {
                reply?.writeNoException()
                reply?.writeInt(if (limitAdTracking) 1 else 0)
            }
            else -> return super.onTransact(code, data, reply, flags)
        }
        return true
    }

    companion object {
        const val DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
        const val ACTION = "com.google.android.gms.ads.identifier.service.START"
        const val PACKAGE = "com.google.android.gms"
        private const val TRANSACTION_ID = 1
        private const val TRANSACTION_LIMIT_TRACKING = 2
    }
}
