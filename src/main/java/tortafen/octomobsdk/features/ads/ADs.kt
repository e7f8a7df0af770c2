package tortafen.octomobsdk.features.ads

/**
 * Advertising; nothing is configured for it yet.
 */
class ADs
