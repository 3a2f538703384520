package unnamed

/** The sign-in of this run: how the user logged in. */
class LoginSession private constructor() {
    var loginType: String? = null

    companion object {
        private val session = LoginSession()

        fun getInstance() = session
    }
}
