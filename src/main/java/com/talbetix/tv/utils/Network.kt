package com.talbetix.tv.utils

import android.net.ConnectivityManager
import com.talbetix.tv.TvApplication

/** True when the device has no connected network. */
@Suppress("DEPRECATION")
fun isOffline(): Boolean =
    TvApplication.instance.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected != true

/** True when a request failed while the device is connected, so the network or server is at fault. */
fun isNetworkError(): Boolean = !isOffline()
