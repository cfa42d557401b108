/*
 * Declares the backend HTTP endpoints as Retrofit suspend functions, each pairing an HTTP verb
 * with a path resolved against the client's base URL. Each call runs in a coroutine and returns
 * the decoded body directly; a failed response is thrown rather than returned. Replies come as
 * typed payloads, as ApiEnvelope wrappers or as raw string-keyed maps that callers read by key.
 */
package com.prilafen.chat.network

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PrilafenApiService {
    /**
     * All six auth calls send the same AuthRequest type and decode the same AuthResponse type, so
     * changing either class affects login, registration, password reset and OTP alike.
     */
    @POST("auth/login")
    suspend fun login(@Body request: AuthRequest): AuthResponse

    @POST("auth/register")
    suspend fun register(@Body request: AuthRequest): AuthResponse

    @POST("auth/forgot-password")
    suspend fun forgotPassword(@Body request: AuthRequest): AuthResponse

    @POST("auth/reset-password")
    suspend fun resetPassword(@Body request: AuthRequest): AuthResponse

    @POST("auth/verify-otp")
    suspend fun verifyOtp(@Body request: AuthRequest): AuthResponse

    @POST("auth/resend-otp")
    suspend fun resendOtp(@Body request: AuthRequest): AuthResponse

    @GET("app/bootstrap")
    suspend fun bootstrap(): Map<String, Any?>

    @GET("app/about")
    suspend fun about(): Map<String, Any?>

    @GET("legal/{slug}")
    suspend fun legal(@Path("slug") slug: String): Map<String, Any?>

    /**
     * Retrofit leaves out any query whose value is null, so passing only lastNotificationId = 7
     * requests ping?last_notification_id=7 with no lat or lng.
     */
    @GET("ping")
    suspend fun ping(@Query("lat") lat: Double? = null, @Query("lng") lng: Double? = null, @Query("last_notification_id") lastNotificationId: Int? = null): PingPayload

    /**
     * Kotlin prefers the overload that needs no default arguments, so a bare ping() call resolves
     * to this POST; the GET above is reached only when at least one argument is passed.
     */
    @POST("ping")
    suspend fun ping(): ApiEnvelope<PingPayload>

    @GET("profile")
    suspend fun profile(): ProfilePayload

    @PUT("profile")
    suspend fun updateProfile(@Body payload: ProfilePayload): ProfilePayload

    @GET("settings")
    suspend fun settings(): SettingsPayload

    @PUT("settings")
    suspend fun updateSettings(@Body payload: SettingsPayload): SettingsPayload

    @GET("support/contact-info")
    suspend fun contactInfo(): Map<String, Any?>

    @GET("support/faq")
    suspend fun faq(): List<Map<String, Any?>>

    @POST("support/contact-messages")
    suspend fun sendContactMessage(@Body payload: ContactMessageRequest): Map<String, Any?>

    @GET("premium/plans")
    suspend fun premiumPlans(): List<PremiumPlanPayload>

    /**
     * The map's values are non-null Any, so every entry needs a value; the converter turns the map
     * into the JSON request body.
     */
    @POST("premium/checkout")
    suspend fun checkoutPremium(@Body payload: Map<String, Any>): CheckoutResponse

    @GET("transactions")
    suspend fun transactions(@Query("page") page: Int = 1): ApiEnvelope<List<Map<String, Any?>>>

    /**
     * With userId null the user_id query is dropped, so posts() fetches page 1 unfiltered and
     * posts(2, 5) fetches ?page=2&user_id=5.
     */
    @GET("posts")
    suspend fun posts(@Query("page") page: Int = 1, @Query("user_id") userId: Int? = null): ApiEnvelope<List<PostPayload>>

    @POST("posts")
    suspend fun createPost(@Body payload: PostPayload): PostPayload

    @GET("posts/{postId}")
    suspend fun getPost(@Path("postId") postId: Int): PostPayload

    /**
     * Like and unlike share the path posts/{postId}/likes; only the verb, POST or DELETE, tells
     * them apart.
     */
    @POST("posts/{postId}/likes")
    suspend fun likePost(@Path("postId") postId: Int): Map<String, Any?>

    @DELETE("posts/{postId}/likes")
    suspend fun unlikePost(@Path("postId") postId: Int): Map<String, Any?>

    @GET("posts/{postId}/comments")
    suspend fun getComments(@Path("postId") postId: Int): ApiEnvelope<List<CommentPayload>>

    @POST("posts/{postId}/comments")
    suspend fun postComment(@Path("postId") postId: Int, @Body payload: CommentPayload): CommentPayload

    @GET("notifications")
    suspend fun notifications(): ApiEnvelope<List<NotificationPayload>>

    @POST("notifications/{notificationId}/read")
    suspend fun markNotificationRead(@Path("notificationId") notificationId: Int): ApiEnvelope<NotificationPayload>

    @GET("notifications/poll")
    suspend fun pollNotifications(@Query("since_id") sinceId: Int? = null): NotificationPollResponse

    @GET("chats")
    suspend fun chats(@Query("page") page: Int = 1): ApiEnvelope<List<ChatPayload>>

    @POST("chats")
    suspend fun startChat(@Body payload: StartChatRequest): ChatPayload

    @GET("chats/{chatId}/messages")
    suspend fun messages(@Path("chatId") chatId: Int): MessagePollResponse

    @POST("chats/{chatId}/messages")
    suspend fun sendMessage(@Path("chatId") chatId: Int, @Body payload: MessagePayload): MessagePayload

    /**
     * With no arguments this sends radius=5&page=1 and omits lat, lng and filter; passing radius =
     * null drops radius as well.
     */
    @GET("nearby-users")
    suspend fun nearbyUsers(@Query("lat") lat: Double? = null, @Query("lng") lng: Double? = null, @Query("radius") radius: Int? = 5, @Query("page") page: Int = 1, @Query("filter") filter: String? = null): ApiEnvelope<List<NearbyUserPayload>>

    @GET("users/online")
    suspend fun onlineUsers(@Query("limit") limit: Int = 5): ApiEnvelope<List<OnlineUserPayload>>

    @GET("users/search")
    suspend fun searchUsers(@Query("q") q: String): ApiEnvelope<List<UserSearchPayload>>

    @GET("users/{userId}")
    suspend fun userProfile(@Path("userId") userId: Int): ProfilePayload

    @POST("users/{userId}/follow")
    suspend fun followUser(@Path("userId") userId: Int): Map<String, Any>

    @POST("app/crash-logs")
    suspend fun sendCrashLog(@Body payload: CrashLogPayload): Map<String, Any?>

    @DELETE("account")
    suspend fun deleteAccount(): Map<String, Any?>
}
