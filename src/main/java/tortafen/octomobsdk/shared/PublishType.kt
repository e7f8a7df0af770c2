/*
 * Lists the publishing targets the SDK tells apart.
 */
package tortafen.octomobsdk.shared

enum class PublishType {
    GOOGLE, HUAWEI, XIAOMI, RUSTORE, STANDALONE
}
