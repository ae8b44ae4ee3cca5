/*
 * Fetches the signed-in customer's profile asynchronously and turns it into analytics context data
 * sent with MobileCore.trackAction. fetchProfile stores the Activity and enqueues a request. On a
 * successful body, the callback first calls sendProfileData, then may store an inferred pet type
 * through PetTypes. sendProfileData fills one map in this order: order count, a pet-profile code
 * built from the ipt (pptr) and mpp (pppr) templates, and churn info. Both template codes index
 * their slots by PetType ordinal, so the enum order must match the template key order.
 */
package app.analytics

import android.app.Activity
import api.CustomerProfileClient
import app.core.HttpClientFactory
import app.imageurl.DateUtils
import app.ui.PetTypes
import auth.session.SessionManager
import com.adobe.marketing.mobile.MobileCore
import de.belvevel.lib.api.model.contextapi.ServicesObject
import de.belvevel.lib.api.model.customerprofile.CustomerProfileResponse
import de.belvevel.lib.api.model.customerprofile.Ipt
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import retrofit2.Response

class CustomerProfileTracker {
    /**
     * Set by fetchProfile whenever it gets a non-null Activity. The response callback reads it to
     * store the pet type and skips that step while it is null.
     */
    private var activity: Activity? = null

    /**
     * Yields "^iper:X^lod:Y" only when both parts exist. If either the percentile or the last
     * order date is missing, the result is empty and putChurnInfo adds no key.
     */
    private fun buildChurnInfo(response: CustomerProfileResponse): String {
        return run {
            val iperString = buildIperString(response)
            val lodString = buildLodString(response)
            if (iperString.isNotEmpty() && lodString.isNotEmpty()) {
                return@run iperString + lodString
            }
            return@run ""
        }
    }

    /**
     * Picks the percentile whose until-date is the first, in list order, that is not before today,
     * comparing the dates as strings. Example: for dates [a, b, c], if today is after a but not
     * after b, it returns churnFactor[1]. Returns empty when either list is null or every date is
     * before today.
     */
    private fun buildIperChunk(response: CustomerProfileResponse): String {
        val formatted = DateUtils.formatTodayGerman()
        val churnFactor = response.churnFactorPercentiles
        val dates = response.churnFactorUntilDates

        if (dates != null && churnFactor != null) {
            for (date in dates) {
                if (formatted <= date) {
                    return churnFactor[dates.indexOf(date)].toString()
                }
            }
        }

        return ""
    }

    private fun formatLastOrderDate(response: CustomerProfileResponse): String {
        val lastOrderDate = response.lastOrderDate ?: return ""
        return DateUtils.daysSinceDate(lastOrderDate)
    }

    private fun createProfileCallback(): ApiCallback<CustomerProfileResponse> {
        return object : ApiCallback<CustomerProfileResponse> {
            override fun onFailure(call: ApiCall<CustomerProfileResponse>, t: Throwable) {
                val tag = this@CustomerProfileTracker.javaClass
                t.message
            }

            override fun onResponse(
                call: ApiCall<CustomerProfileResponse>,
                response: Response<CustomerProfileResponse>
            ) {
                // The profile is sent before any pet data is read. The pet-type update needs
                // petProfile, ipt with a known type and a stored Activity; if any is missing it is
                // skipped.
                if (!response.isSuccessful || response.body() == null) {
                    this@CustomerProfileTracker.javaClass
                } else {
                    val resultData = response.body() ?: return
                    sendProfileData(resultData)

                    val petProfileResponse = resultData.petProfile ?: return
                    val iptList = petProfileResponse.ipt ?: return
                    // This check guarantees that pickPetType gets at least one known type; its
                    // final keys.first() would throw on an empty map.
                    if (iptList.none { isKnownPetType(it.type) }) return
                    var activity = activity ?: return

                    val iptTypeName = pickPetType(iptList)
                    PetTypes.setInferredPetType(activity, PetTypes.fromApiName(iptTypeName).name)
                    PetTypes.setPetType(activity, PetTypes.fromApiName(iptTypeName).name)
                }
            }
        }
    }

    private fun putChurnInfo(map: HashMap<String, String>, response: CustomerProfileResponse) {
        return run {
            val churnInfo = buildChurnInfo(response)
            if (churnInfo.isNotEmpty()) {
                map["app.customer.churninfo"] = churnInfo
            }
        }
    }

    /**
     * The codes are joined with nothing between them, ipt first. When ipt is an empty list,
     * buildIptCode returns its template with every slot still "n", so the key is set; it is left
     * out only when both codes are empty.
     */
    private fun putPetProfile(map: HashMap<String, String>, response: CustomerProfileResponse) {
        return run {
            val iptCode = buildIptCode(response)
            val mppCode = buildMppCode(response)
            if (iptCode.isNotEmpty() || mppCode.isNotEmpty()) {
                map["app.customer.petprofile"] = iptCode + mppCode
            }
        }
    }

    fun buildIperString(response: CustomerProfileResponse): String {
        return run {
            val iperChunk = buildIperChunk(response)
            if (iperChunk.isNotEmpty()) {
                return@run "^iper:$iperChunk"
            }
            return@run ""
        }
    }

    private fun buildLodString(response: CustomerProfileResponse): String {
        return run {
            val lodChunk = formatLastOrderDate(response)
            if (lodChunk.isNotEmpty()) {
                return@run "^lod:$lodChunk"
            }
            return@run ""
        }
    }

    /**
     * Counts pets per type. The template is split on commas into seven slots, one per PetType in
     * ordinal order (c, d, s, b, h, a, o). Each slot's 0 becomes the number of distinct (id, type)
     * pairs of that type. Example: (1, CAT), (1, CAT), (2, DOG) gives c 1 and d 1, because the
     * duplicate counts once. A null or empty mpp, or any type that fails isKnownPetType (checked
     * before PetType.valueOf, which throws), returns empty.
     */
    fun buildMppCode(response: CustomerProfileResponse): String {
        val templateParts = "^pppr:{\"c\":0,\"d\":0,\"s\":0,\"b\":0,\"h\":0,\"a\":0,\"o\":0}".split(",")
        val petParts = templateParts as MutableList<String>

        val mppList = response.petProfile?.mpp
        val uniquePetKeys = mppList?.map { it.id to it.type }?.toHashSet()
        val mppResults = response.petProfile?.mpp

        if (!mppResults.isNullOrEmpty()) {
            for (mppItem in mppResults) {
                if (!isKnownPetType(mppItem.type)) {
                    return ""
                }

                val petType = PetType.valueOf(mppItem.type)
                val typeIndex = petType.ordinal

                val formatted = petParts[PetType.valueOf(mppItem.type).ordinal].replace(
                    "0",
                    uniquePetKeys?.count { it.second == mppItem.type }.toString()
                )
                petParts[typeIndex] = formatted
            }

            // joinToString puts ", " between slots, and removing every whitespace character turns
            // that back into a plain comma.
            val joined = petParts.joinToString()
            return Regex("\\s").replace(joined, "")
        }

        return ""
    }

    /**
     * Writes each ipt entry's criteria into its type's slot in place of "n"; types with no entry
     * keep "n". Example: one DOG entry with criteria "C" gives
     * ^pptr:{"c":"n","d":"C","s":"n",...}. A null ipt list or any unknown type returns empty.
     */
    fun buildIptCode(response: CustomerProfileResponse): String {
        val templateParts = "^pptr:{\"c\":\"n\",\"d\":\"n\",\"s\":\"n\",\"b\":\"n\",\"h\":\"n\",\"a\":\"n\",\"o\":\"n\"}".split(",")
        val petParts = templateParts as MutableList<String>

        for (ipt in response.petProfile?.ipt ?: return "") {
            if (!isKnownPetType(ipt.type)) {
                return ""
            }

            var petType = PetType.valueOf(ipt.type)
            var typeIndex = petType.ordinal

            val updated = petParts[PetType.valueOf(ipt.type).ordinal].replace("n", ipt.criteria)
            petParts[typeIndex] = updated
        }

        val joined = petParts.joinToString()
        return Regex("\\s").replace(joined, "")
    }

    fun isKnownPetType(name: String): Boolean {
        for (petType in PetType.values()) {
            if (petType.name == name) {
                return true
            }
        }
        return false
    }

    /**
     * The constant order is the slot order in both templates, so moving or inserting a constant
     * shifts every slot index.
     */
    enum class PetType(private val value: String) {
        CAT("CAT"),
        DOG("DOG"),
        SMALL_PET("SMALL_PET"),
        BIRD("BIRD"),
        HORSE("HORSE"),
        AQUATIC("AQUATIC"),
        OTHER("OTHER")
    }

    /**
     * Known types go into an insertion-ordered map, so a repeated type keeps its first position
     * but takes the last criteria. A type with criteria exactly "C,S" wins, then one with "C",
     * otherwise the first known type. Example: [CAT "C", DOG "C,S"] returns DOG.
     */
    fun pickPetType(pets: List<Ipt>): String {
        val typeCriteriaMap = LinkedHashMap<String, String>()

        for (pet in pets) {
            if (isKnownPetType(pet.type)) {
                typeCriteriaMap[pet.type] = pet.criteria
            }
        }

        return when {
            typeCriteriaMap.containsValue("C,S") -> firstKeyByValue(typeCriteriaMap, "C,S")
            typeCriteriaMap.containsValue("C") -> firstKeyByValue(typeCriteriaMap, "C")
            else -> typeCriteriaMap.keys.first()
        }
    }

    /**
     * The activity is stored even when no request is made. The request is made only for a
     * logged-in session that has a profiling API and an activity, and the result arrives later in
     * the callback.
     */
    fun fetchProfile(services: ServicesObject, sessionController: SessionManager, activity: Activity?) {
        activity?.let { this.activity = it }

        if (sessionController.isLoggedIn()) {
            val api = services.customerProfilingApi ?: return
            val nonNullActivity = activity ?: return
            val httpClient = HttpClientFactory.createClient(nonNullActivity)

            CustomerProfileClient(api, httpClient)
                .fetchProfile()
                .enqueue(createProfileCallback())
        }
    }

    /**
     * 3 gives "3"; null, 0 or a negative count gives "zero". The map passed in is the one
     * returned.
     */
    fun putOrderCount(customerProfileContextData: HashMap<String, String>, response: CustomerProfileResponse): HashMap<String, String> {
        val orderCount = response.orderCount
        if (orderCount == null) {
            customerProfileContextData["app.customer.ordercount"] = "zero"
            return customerProfileContextData
        }

        val orderCountInt = orderCount.toInt()
        customerProfileContextData["app.customer.ordercount"] = if (orderCountInt > 0) orderCountInt.toString() else "zero"

        return customerProfileContextData
    }

    fun sendProfileData(response: CustomerProfileResponse) {
        val contextData: HashMap<String, String> = HashMap()

        putOrderCount(contextData, response)
        putPetProfile(contextData, response)
        putChurnInfo(contextData, response)

        MobileCore.trackAction("app.cohortapi.triggered", contextData)
    }

    companion object MapHelper {
        /**
         * Returns the first matching key in the map's iteration order, and throws
         * NoSuchElementException when none matches; pickPetType checks containsValue first.
         */
        fun <K, V> firstKeyByValue(hashMap: Map<K, V>, searchValue: V): K {
            val filtered = LinkedHashMap<K, V>()
            for ((key, value) in hashMap) {
                if (searchValue == value) {
                    filtered[key] = value
                }
            }

            return filtered.keys.first()
        }
    }
}
