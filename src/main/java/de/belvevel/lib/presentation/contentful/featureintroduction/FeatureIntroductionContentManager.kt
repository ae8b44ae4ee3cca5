/*
 * Fetches feature introduction entries for the current brand, a fixed Android version and a given
 * locale from Contentful, and reports them to a listener. loadFeatureIntroductionContent starts
 * the request. The query runs on the IO scheduler and its callbacks run on the Android main
 * thread. The subscriber keeps the last non-empty array and turns it into FeatureIntroduction
 * records only when the stream completes.
 */
package de.belvevel.lib.presentation.contentful.featureintroduction

import com.contentful.java.cda.CDAArray
import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry

import de.belvevel.lib.presentation.contentful.ClientProvider

import config.BrandProvider

import io.reactivex.subscribers.DisposableSubscriber

class FeatureIntroductionContentManager(val listener: FeatureIntroductionListener) {

    /**
     * Assigned only in onComplete; reading it before a download has completed throws.
     */
    lateinit var featureContent: ArrayList<FeatureIntroduction>

    private fun downloadFeatureIntroductionFeed(currentLocale: String) {

        ClientProvider.getClient()
            .observe(CDAEntry::class.java)
            .where("content_type", "featureIntroduction")
            .where("fields.versionAndroid", "14.4.0")
            .where("fields.brand", BrandProvider.getBrand())
            .withLocale(currentLocale)
            .all()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribeWith(object : DisposableSubscriber<CDAArray>() {
                var result: CDAArray? = null
                // Set when an empty result has been reported, so onComplete does not report the
                // same download a second time as completed.
                var failed = false
                override fun onComplete() {
                    if (failed) return
                    // The list is rebuilt on every completion not already reported as failed; if no
                    // array was kept, the listener receives an empty list.
                    featureContent = ArrayList()
                    result?.let {
                        it.items()?.forEach { entry ->
                            val entryData = entry as CDAEntry

                            val image = entryData.getField<CDAAsset>("image")
                            val title = entryData.getField<String>("title")
                            val description = entryData.getField<String>("description")

                            val featureIntroduction = FeatureIntroduction(image, title, description)
                            featureContent.add(featureIntroduction)
                        }
                    }
                    listener.onFeatureIntroductionContentDownloadCompleted(featureContent)
                }

                override fun onError(e: Throwable?) {
                    // Errors only notify the listener; featureContent keeps its previous value or
                    // stays uninitialized.
                    listener.onFeatureIntroductionContentDownloadFailed()
                }

                override fun onNext(t: CDAArray?) {

                    // A result without entries is reported as a failure
                    if (t?.entries()?.size != 0) {

                        result = t
                    } else {
                        failed = true
                        listener.onFeatureIntroductionContentDownloadFailed()
                    }
                }
            })
    }

    data class FeatureIntroduction(
        val image: CDAAsset?,
        val title: String?,
        val description: String?,
    )

    interface FeatureIntroductionListener {
        fun onFeatureIntroductionContentDownloadCompleted(featureArray: ArrayList<FeatureIntroduction>)
        fun onFeatureIntroductionContentDownloadFailed()
    }

    fun loadFeatureIntroductionContent(language: String) {
        // Each call starts a new request. The subscriber returned by subscribeWith is not kept, so
        // the request cannot be cancelled from here.
        downloadFeatureIntroductionFeed(language)
    }

}
