package app

import android.app.Dialog
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.testing.TestSupport
import com.elverel.stepcount.activitys.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (not part of the test run): starts the API server replacement, launches
 * MainActivity under Robolectric and prints what the screen shows. -Demail=... signs in first.
 *   mvn -B -ntp test -Dtest=StartApp [-Demail=alice@example.com]
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        TestSupport.startServer()
        try {
            System.getProperty("email")?.takeIf { it.isNotEmpty() }
                ?.let { TestSupport.signIn(RuntimeEnvironment.getApplication(), it) }
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            TestSupport.idle()
            println("==== screen: ${activity.javaClass.simpleName}")
            print(activity.window.decorView, "  ")
            val dialog: Dialog? = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing) {
                println("==== open on top: ${dialog.javaClass.simpleName}")
                print(dialog.window!!.decorView, "  ")
            }
        } finally {
            TestSupport.stopServer()
        }
    }

    /** Prints the texts of a view tree that are on the screen, one per line. */
    private fun print(view: View, indent: String) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank() && view.getGlobalVisibleRect(Rect())) {
            println("$indent[${view.javaClass.simpleName}] ${view.text.toString().replace('\n', ' ')}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), indent)
    }
}
