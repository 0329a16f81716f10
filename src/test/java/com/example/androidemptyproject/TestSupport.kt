/*
 * Shared by the tests: each test gets a fresh database, idle and waitFor let the main looper and
 * Room's threads answer, itemViews lays a list out, and pickPhoto answers a screen's photo picker.
 */
package com.example.androidemptyproject

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.LocalDataRepository
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A test over the app's data: the application, its LocalDataRepository, and a new database each test. */
abstract class AppDataTest {

    protected val ctx = RuntimeEnvironment.getApplication()
    protected val repo = LocalDataRepository(ctx)

    /** Closes the app's database and forgets the instance, so the next test opens a new one. */
    @After
    fun closeDb() {
        AppDatabase.get(ctx).close()
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
}

/** Runs what is queued on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lays [rv] out 1080 wide and as tall as its items, so every item has a view; returns those views. */
fun itemViews(rv: RecyclerView): List<View> {
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
    rv.layout(0, 0, 1080, rv.measuredHeight)
    return rv.children.toList()
}

/** Idles the main looper until [cond] holds, giving Room's threads time to answer. */
fun waitFor(what: String, cond: () -> Boolean) {
    repeat(300) {
        idle()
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
    idle()
}
