/*
 * Starts Koin once when the application is created, giving it the Android context and a module
 * that supplies ReaderViewModel as an Android ViewModel.
 */
package com.torberio

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

class ReaderApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@ReaderApplication)
            modules(module { viewModel { ReaderViewModel() } })
        }
    }
}
