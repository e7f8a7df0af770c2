/*
 * A process-wide holder with one mutable token slot. It is shared by every caller and is null
 * until set.
 */
package tortafen.authsocial.intenal.oauth

/**
 * The last OAuth access token a login module got.
 */
object AccessTokenProvider {
    var accessToken: String? = null
}
