/*
 * Runs one Robolectric case per file in the binding source folder, named by the file name without
 * its .java suffix. Each case loads that class by reflection and inflates it into a FrameLayout
 * owned by a set-up activity, without attaching it. It then passes the root to the static bind and
 * fails, naming the field, if any public instance field of the binding is null.
 */
package com.garlevo.app.res

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters
import org.robolectric.Robolectric
import java.io.File
import java.lang.reflect.Modifier

/** Each hand-kept binding inflates its layout through its own inflate, whose bind finds every view. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class BindingInflateTest(private val name: String) {
    companion object {
        /**
         * The parameterized runner needs a static method, hence JvmStatic; the relative path
         * resolves from the working directory, and File.list returns null if that path is not a
         * directory, so the !! throws.
         */
        @JvmStatic
        @Parameters(name = "{0}")
        fun bindings() = File("src/main/java/com/garlevo/app/databinding").list()!!.sorted().map { arrayOf(it.removeSuffix(".java")) }
    }

    @Test
    fun inflatesAndBindsEveryView() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val cls = Class.forName("com.garlevo.app.databinding.$name")
        val inflater = LayoutInflater.from(activity)
        val parent = FrameLayout(activity)
        // A three-argument inflate is preferred and called with attachToParent false; if the class
        // has none, the two-argument inflate with the parent is used.
        val binding = cls.methods.firstOrNull { it.name == "inflate" && it.parameterCount == 3 }
            ?.invoke(null, inflater, parent, false)
            ?: cls.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java).invoke(null, inflater, parent)
        val root = cls.getMethod("getRoot").invoke(binding) as View
        // The static bind is called on the same root as well, so a bind that cannot find one of
        // its views throws here; its returned binding is not checked.
        cls.getMethod("bind", View::class.java).invoke(null, root)
        // Class.fields lists only public members, and static ones such as constants are filtered
        // out, so only public view fields are checked.
        cls.fields.filter { !Modifier.isStatic(it.modifiers) }.forEach { assertNotNull(it.name, it.get(binding)) }
    }
}
