package unnamed

import android.content.Intent
import com.zalnotec.androidx.videoplayer.activities.CustomLoginActivity
import com.zalnotec.androidx.videoplayer.activities.NewTVLoginOptionActivity

/** Home after a login: the default connection, or the saved ones to choose from. */
fun CustomLoginActivity.openHome(refresh: Boolean) {
    startActivity(SessionManager.homeIntent(this).putExtra("isrefresh", refresh))
}

/** The sign-in options, to add a connection. */
fun CustomLoginActivity.openConnectionSetup() {
    startActivity(Intent(this, NewTVLoginOptionActivity::class.java))
}
