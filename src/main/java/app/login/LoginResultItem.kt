/*
 * A mutable result filled field by field. platform is lateinit, so reading it before a module sets
 * it throws. gender and birthday stay null when unknown.
 */
package app.login

/**
 * The profile a login module reports; fields it does not know stay empty.
 */
class LoginResultItem {
    var result: Boolean = false
    lateinit var platform: LoginProvider
    var id: String = ""
    var name: String = ""
    var email: String = ""
    var nickname: String = ""
    var firstName: String = ""
    var profilePicture: String = ""
    var thumbnailPicture: String = ""
    var emailVerified: Boolean = false
    var accessToken: String = ""
    var gender: String? = null
    var birthday: String? = null
}
