/*
 * How the current user is signed in; NONE means signed out, and the login tests treat both NONE
 * and GUEST as not signed in to an account.
 */
package tortafen.octomobsdk.shared

enum class LoginState {
    NONE, GUEST, EMAIL, GOOGLE, GOOGLE_PLAY, FACEBOOK, VKONTAKTE, HUAWEI, TWITCH
}
