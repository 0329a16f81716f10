/*
 * Shared by the tests: each test gets a fresh database, waitFor lets Room's threads answer, and
 * pickPhoto answers a screen's photo picker.
 */
package com.example.androidemptyproject

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.example.androidemptyproject.data.local.AppDatabase
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Closes the app's database and forgets the instance, so the next test opens a new one. */
fun closeAppDatabase(ctx: Context) {
    AppDatabase.get(ctx).close()
    AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/** Idles the main looper until [cond] holds, giving Room's threads time to answer. */
fun waitFor(what: String, cond: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out: $what")
}

/** Answers the pending GetContent launch of [activity] with a real image file. */
fun pickPhoto(activity: Activity) {
    val f = File(activity.cacheDir, "pick.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
    val req = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, req.intent.action)
    shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
    shadowOf(Looper.getMainLooper()).idle()
}
