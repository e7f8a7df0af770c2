// Stand-in for the VK SDK (served versions do not fit the calls): only the members this SDK calls.
package com.vk.api.sdk.auth;

/** Access rights asked at login; the lower-case name is VK's scope string. */
public enum VKScope {
    WALL, PHOTOS, EMAIL, OFFLINE
}
