/*
 * Base activity that binds PreferenceStore to the application's preferences in onCreate, so
 * subclasses may use settings as soon as super.onCreate returns.
 */
package base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import common.PreferenceStore

open class BaseActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PreferenceStore.init(applicationContext)
    }

    fun setContentLayout(view: View) {
        setContentView(view)
    }

    fun replaceFragment(fragment: Fragment, containerId: Int) {
        // commit() runs the swap later on the main thread, not before this call returns.
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }

    fun appPrefs(): PreferenceStore = PreferenceStore
}
