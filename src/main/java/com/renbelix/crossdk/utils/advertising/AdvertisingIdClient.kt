/*
 * Fetches the device's advertising id and limit-ad-tracking flag by binding to the Google Play
 * services identifier service and calling it through raw binder transactions. getAdvertisingIdInfo
 * binds with an AdvertisingConnection, whose binder getter blocks until onServiceConnected passes
 * the IBinder through a one-slot queue. AdvertisingInterface then wraps that binder and issues one
 * transaction per value. The call must run off the main thread, and the finally block unbinds the
 * connection after both values are read or an exception escapes.
 */
package com.renbelix.crossdk.utils.advertising

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import com.renbelix.crossdk.utils.log.DebugLogger
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue

/**
 * Reads the advertising id from the Google Play services advertising id service
 */
object AdvertisingIdClient {

    fun getAdvertisingIdInfo(context: Context): AdInfo {
        // Service connection callbacks are delivered on the main thread, so blocking on
        // connection.binder from that thread would wait for a callback that could never run.
        if (Looper.myLooper() == Looper.getMainLooper())
            throw IllegalStateException("Cannot be called from the main thread")

        // The result is unused: getPackageInfo throws PackageManager.NameNotFoundException when
        // that package is not installed, so this line only checks that it is present.
        context.packageManager.getPackageInfo("com.android.vending", 0)

        val connection = AdvertisingConnection()

        val intent = Intent("com.google.android.gms.ads.identifier.service.START")
        intent.setPackage("com.google.android.gms")

        try {
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                // connection.binder blocks here until onServiceConnected has queued the service
                // binder.
                val adInterface = AdvertisingInterface(connection.binder)
                return AdInfo(adInterface.id,
                        adInterface.isLimitAdTrackingEnabled(true))
            } else {
                throw IOException("Google Play connection failed")
            }

        } finally {
            context.unbindService(connection)
        }
    }

    class AdInfo(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    class AdvertisingConnection : ServiceConnection {

        /**
         * With capacity one, only the first delivered binder is held, and a further put would
         * block until take empties the queue.
         */
        private val queue = LinkedBlockingQueue<IBinder>(1)
        var retrieved = false

        // Blocks until the service is connected; may only be read once
        val binder: IBinder
            @Throws(InterruptedException::class)
            get() {
                // A second read throws IllegalStateException instead of waiting forever on the
                // queue that the first read emptied.
                check(!retrieved)
                retrieved = true
                return queue.take()
            }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                queue.put(service)
            } catch (e: InterruptedException) {
                DebugLogger.e(e)
            }

        }

        override fun onServiceDisconnected(name: ComponentName) {
            DebugLogger.v("onServiceDisconnected")
        }

    }

    internal class AdvertisingInterface(private val binder: IBinder) : IInterface {

        override fun asBinder(): IBinder {
            return binder
        }

        val id: String?
            @Throws(RemoteException::class)
            get() {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                    // Transaction 1 carries only the interface token. readException rethrows any
                    // exception the service wrote into the reply before the string is read, and a
                    // null string comes back as a null id.
                    binder.transact(1, data, reply, 0)
                    reply.readException()
                    return reply.readString()
                } finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    reply.recycle()
                    data.recycle()
                }
            }

        @Throws(RemoteException::class)
        fun isLimitAdTrackingEnabled(defaultHint: Boolean): Boolean {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                // The hint is sent as 1 or 0, and any nonzero reply int counts as true, so a reply
                // of 2 also gives true.
                data.writeInt(if (defaultHint) 1 else 0)
                binder.transact(2, data, reply, 0)
                reply.readException()
                return reply.readInt() != 0
            } finally {
                reply.recycle()
                data.recycle()
            }
        }
    }

}
