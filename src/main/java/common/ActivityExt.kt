package common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.valnonix.LauncherActivity

/** Opens the launcher; reuseDeviceKey false makes it ask for a new device key. */
fun Activity.navigateToLauncher(reuseDeviceKey: Boolean, clearTask: Boolean) {
    val intent = Intent(this, LauncherActivity::class.java)
        .putExtra(LauncherActivity.EXTRA_REUSE_DEVICE_KEY, reuseDeviceKey)
    if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
}

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
