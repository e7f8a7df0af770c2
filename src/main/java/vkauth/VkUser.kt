/*
 * Holds the VK profile fields used in a login result and makes them Parcelable by hand.
 * writeToParcel and VkUserCreator must keep the same field order: nine values (an int and eight
 * strings) followed by one byte for deactivated. Every field has a default, so a VkUser can be
 * built with only some values supplied.
 */
package vkauth

import android.os.Parcel
import android.os.Parcelable

data class VkUser(
    val userId: Int = 0,
    val firstName: String = "",
    val lastName: String = "",
    val photo: String = "",
    val nickname: String = "",
    val screenName: String = "",
    val birthDate: String = "",
    val city: String = "",
    val photoMax: String = "",
    val deactivated: Boolean = false
) : Parcelable {

    /**
     * Uses the API's key names, such as screen_name and bdate, rather than the property names.
     */
    override fun toString() =
        "VKUser(id=$userId, firstName=$firstName, lastName=$lastName, photo=$photo, nickname=$nickname, " +
            "screen_name=$screenName, bdate=$birthDate, city=$city, photo_max=$photoMax, deactivated=$deactivated)"

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(userId)
        writeString(firstName)
        writeString(lastName)
        writeString(photo)
        writeString(nickname)
        writeString(screenName)
        writeString(birthDate)
        writeString(city)
        writeString(photoMax)
        // deactivated is stored as a byte: 1 for true, 0 for false.
        writeByte((if (deactivated) 1 else 0).toByte())
    }

    class VkUserCreator : Parcelable.Creator<VkUser> {

        /**
         * The !! calls depend on writeToParcel never writing a null string, which holds because
         * every string property is non-null.
         */
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // Any non-zero byte reads back as deactivated = true.
            VkUser(
                readInt(),
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
                readByte() != 0.toByte()
            )
        }

        override fun newArray(size: Int): Array<VkUser?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = VkUserCreator()
    }
}
