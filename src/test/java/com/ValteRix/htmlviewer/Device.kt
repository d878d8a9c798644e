package com.ValteRix.htmlviewer

import android.app.AppOpsManager
import android.os.Process
import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** What the device decides in the tests: storage access. */
object Device {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Sets up the device's external storage, a new empty folder, with or without access to it. */
    fun storageAccess(granted: Boolean): File {
        val storage = ShadowEnvironment.addExternalDir("storage")
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        val appOps = app.getSystemService(AppOpsManager::class.java)
        val mode = if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, mode)
        return storage
    }
}
