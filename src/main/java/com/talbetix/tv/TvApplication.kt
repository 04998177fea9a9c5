package com.talbetix.tv

import android.app.Application

class TvApplication : Application() {
    val container by lazy { AppContainer(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: TvApplication
            private set
    }
}
