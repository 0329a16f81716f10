/*
 * Shared by the tests: each test gets a fresh database, and waitFor lets Room's threads answer.
 */
package com.example.androidemptyproject

import android.content.Context
import android.os.Looper
import com.example.androidemptyproject.data.local.AppDatabase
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
