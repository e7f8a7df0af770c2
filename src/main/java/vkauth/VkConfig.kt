package vkauth

/**
 * The VK app id from the settings the SDK loads.
 */
class VkConfig(val appId: String)
