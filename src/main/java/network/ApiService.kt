/*
 * The Retrofit interface for the platform's core, auth and misc services. Every call returns a
 * Deferred that the caller awaits or passes to callBack. The companion builds a fresh OkHttpClient
 * and Retrofit instance on each call. That client adds the secret key and, when one is stored, a
 * bearer token to every request, and the service is handed to a block. Path values fill the braces
 * in each route, and query values are appended to the URL.
 */
package network

import api.request.RegisterRequest
import api.request.SocialLoginRequest
import app.billing.BillingPingVerificationRequest
import app.billing.BillingSessionRequest
import app.billing.BillingTransactionRequest
import app.billing.BillingTransactionResponse
import app.push.PushTokenUpdateRequest
import app.remote.config.LangsResponse
import app.request.ChangeServerRequest
import app.request.ChangeServerTokenRequest
import app.requests.RequestScope
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.request.auth.DeviceRequest
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.network.response.auth.SdkKeysResponse
import tortafen.octomobsdk.network.response.billing.BillingSessionResponse
import tortafen.octomobsdk.network.response.billing.Pack
import tortafen.octomobsdk.network.response.billing.TransactionResponse
import tortafen.octomobsdk.network.response.gamedata.GameDataResponse
import tortafen.octomobsdk.shared.PrefSession

/**
 * The platform API. Each host ("https://core.", "https://auth.", "https://misc.") is the prefix put
 * before TortaFen.instance.baseUrl.
 */
interface ApiService {

    // core
    @GET("v1/{platform}/language")
    fun getLanguage(@Path("platform") platform: String, @Query("package") packageName: String, @Query("lang") lang: String): Deferred<LangsResponse>

    /**
     * The request has no body or query, so only the interceptor headers identify the caller.
     */
    @POST("v1/heartbeat")
    fun heartBeat(): Deferred<Unit>

    /**
     * Uses the game data host prefix chosen by the caller. The same response type comes back from
     * changeServer and changeServerByToken.
     */
    @GET("v1/{platform}/game-data")
    fun fetchGameData(@Path("platform") platform: String, @Query("bundle") bundle: String): Deferred<GameDataResponse>

    @GET("v1/packs")
    fun fetchPacks(@Query("user_id") userId: Long, @Query("access_token") accessToken: String?): Deferred<MutableList<Pack>>

    @GET("v1/{platform}/settings")
    fun getSettings(@Path("platform") platform: String, @Query("bundle") bundle: String): Deferred<SdkKeysResponse>

    @POST("v1/{platform}/device")
    fun checkDevice(@Path("platform") platform: String, @Body request: DeviceRequest, @Query("bundle") bundle: String): Deferred<Unit>

    @POST("v1/{platform}/purchase/{sku}")
    fun purchase(@Path("platform") platform: String, @Path("sku") sku: String, @Query("transit") transit: BillingTransitData?, @Query("bundle") bundle: String): Deferred<Unit>

    @POST("v1/{platform}/transactions")
    fun createTransaction(
        @Path("platform") platform: String,
        @Query("sku") sku: String,
        @Query("amount") amount: Int,
        @Query("currency") currency: String,
        @Query("payload") payload: String,
        @Query("bundle") bundle: String
    ): Deferred<TransactionResponse>

    @POST("v1/{platform}/verify")
    fun verifyPurchase(@Path("platform") platform: String, @Body request: BillingPingVerificationRequest, @Query("bundle") bundle: String): Deferred<Unit>

    @POST("v1/billing/sessions")
    fun billingSession(@Body request: BillingSessionRequest): Deferred<BillingSessionResponse>

    /**
     * The session id from billingSession goes into the path. The request body carries the
     * transaction.
     */
    @POST("v1/billing/sessions/{session}/transactions")
    fun billingTransaction(@Body request: BillingTransactionRequest, @Path("session") sessionId: String): Deferred<BillingTransactionResponse>

    @POST("v1/{platform}/users/{user}/server")
    fun changeServer(@Path("platform") platform: String, @Path("user") userId: String, @Query("bundle") bundle: String, @Body request: ChangeServerRequest): Deferred<GameDataResponse>

    @POST("v1/{platform}/users/{user}/server-token")
    fun changeServerByToken(@Path("platform") platform: String, @Path("user") userId: String, @Query("bundle") bundle: String, @Body request: ChangeServerTokenRequest): Deferred<GameDataResponse>

    // auth
    @POST("v1/{platform}/sign-in")
    fun signIn(@Path("platform") platform: String, @Body request: RegisterRequest, @Query("bundle") bundle: String): Deferred<AuthResponse>

    @POST("v1/{platform}/sign-up")
    fun createAccount(@Path("platform") platform: String, @Body request: RegisterRequest, @Query("bundle") bundle: String): Deferred<AuthResponse>

    @POST("v1/{platform}/guest")
    fun guestSignIn(@Path("platform") platform: String, @Body request: DeviceRequest, @Query("bundle") bundle: String): Deferred<AuthResponse>

    @POST("v1/{platform}/social/{provider}")
    fun socialLogin(
        @Path("platform") platform: String,
        @Body request: SocialLoginRequest,
        @Path("provider") provider: String,
        @Query("provider_id") providerId: String,
        @Query("bundle") bundle: String
    ): Deferred<AuthResponse>

    @POST("v1/logout")
    fun logOut(): Deferred<Unit>

    // misc
    @GET("v1/locales/{pack}")
    fun getLocales(@Path("pack") packName: String): Deferred<Map<String, Any>>

    @POST("v1/{platform}/push-token")
    fun updatePushToken(@Path("platform") platform: String, @Query("bundle") bundle: String, @Body request: PushTokenUpdateRequest): Deferred<Unit>

    companion object {
        /**
         * Runs block on the main thread with the client for prefix + baseUrl.
         */
        fun request(prefix: String, block: suspend RequestScope.() -> Unit) = create(prefix) { api ->
            GlobalScope.launch(Dispatchers.Main) { RequestScope(api).block() }
        }

        /**
         * Builds the client for prefix + baseUrl, sending the game's secret key and the stored
         * token, and hands it to block.
         */
        fun create(prefix: String, block: (ApiService) -> Unit) {
            // The interceptor captures this instance, so every request made by this client reads
            // the secret key from it.
            val sdk = TortaFen.instance
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder().header("X-Secret-Key", sdk.secretKey)
                    // The token is read on each request, not when the client is built. A token
                    // saved later is still sent, and without one there is no Authorization header.
                    PrefSession.token?.let { request.header("Authorization", "Bearer $it") }
                    chain.proceed(request.build())
                }
                .build()
            block(
                Retrofit.Builder()
                    .baseUrl("$prefix${sdk.baseUrl}/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                    .build()
                    .create(ApiService::class.java)
            )
        }
    }
}
