/*
 * The login providers; ModuleRegistry builds modules only for VKONTAKTE, GOOGLE_PLAY and TWITCH.
 */
package app.login

enum class LoginProvider {
    GOOGLE, GOOGLE_PLAY, FACEBOOK, VKONTAKTE, HUAWEI, TWITCH
}
