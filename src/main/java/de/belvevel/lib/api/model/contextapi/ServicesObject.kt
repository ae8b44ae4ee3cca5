package de.belvevel.lib.api.model.contextapi

/**
 *  These Hosts are used to make API calls to specific endpoints.
 */
data class ServicesObject(
    val firebaseDynamicLinkDomain : String,
    val feedbackService : String,
    val shopProductApi : String,
    val shopCategoriesApi : String?,
    val pushNotificationService : String,
    val customerSettingsService : String,
    val keycloak : KeycloakService,
    val seoCampaignTrackingApiV3 : String?,
    val zendeskHelpCenter : String?,
    val basePictureUrl : String,
    val bonusPointsApi : String?,
    val recommendationApi : String?,
    val zootopiaTrackingApi : String?,
    val couponProviderService : String?,
    val myPetProfileService : String?,
    val referAFriendApi : String?,
    val certonaService : CertonaServiceInfo?,
    val contentful : ContentfulServiceInfo?,
    var magazineService : String?,
    var orderQueryApi : String?,
    var stampCardApi : String?,
    var customerProfilingApi : String?,
    var cartApi : String?,
    val orderDeliveryStatusApi: String?,
    val shippingFeesApi: String?
)
