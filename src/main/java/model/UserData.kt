/*
 * Holds user and device details that Gson serializes under the snake_case keys given in the
 * SerializedName annotations. It has setters for most fields, value equality over all eight fields
 * and a readable dump.
 */
package model

import com.google.gson.annotations.SerializedName

/**
 * userId has no setter, so it can only be given through the constructor; every field defaults to
 * null.
 */
class UserData(
    @SerializedName("country") private var country: String? = null,
    @SerializedName("user_id") private var userId: String? = null,
    @SerializedName("city") private var city: String? = null,
    @SerializedName("ads_id") private var adsId: String? = null,
    @SerializedName("bundle_id") private var bundleId: String? = null,
    @SerializedName("platform_name") private var platformName: String? = null,
    @SerializedName("lang") private var lang: String? = null,
    @SerializedName("user_agent") private var userAgent: String? = null
) {

    fun setCountry(country: String?) {
        this.country = country
    }

    /**
     * After construction, platformName can only be set to "Android"; there is no general setter.
     */
    fun useAndroidPlatform() {
        this.platformName = "Android"
    }

    fun setAdsId(adsId: String?) {
        this.adsId = adsId
    }

    fun setBundleId(bundleId: String?) {
        this.bundleId = bundleId
    }

    fun setCity(city: String?) {
        this.city = city
    }

    fun setLang(lang: String?) {
        this.lang = lang
    }

    fun setUserAgent(userAgent: String?) {
        this.userAgent = userAgent
    }

    override fun toString(): String {
        return "User(" +
                "country=" + country +
                ", userId=" + userId +
                ", city=" + city +
                ", adsId=" + adsId +
                ", bundleId=" + bundleId +
                ", platformName=" + platformName +
                ", lang=" + lang +
                ", userAgent=" + userAgent + ')'
    }

    /**
     * Fields are compared with ==, so two nulls count as equal and a null against a value does
     * not.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is UserData) return false
        if (country != o.country) return false
        if (userId != o.userId) return false
        if (city != o.city) return false
        if (adsId != o.adsId) return false
        if (bundleId != o.bundleId) return false
        if (platformName != o.platformName) return false
        if (lang != o.lang) return false
        if (userAgent != o.userAgent) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the same eight fields as equals, so equal objects hash alike. Null fields add 0, so
        // an all-null instance hashes to 0. With only country set, the result is
        // country.hashCode() times 31 to the seventh power, with Int overflow wrapping.
        var result = country?.hashCode() ?: 0
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (adsId?.hashCode() ?: 0)
        result = 31 * result + (bundleId?.hashCode() ?: 0)
        result = 31 * result + (platformName?.hashCode() ?: 0)
        result = 31 * result + (lang?.hashCode() ?: 0)
        result = 31 * result + (userAgent?.hashCode() ?: 0)
        return result
    }
}
