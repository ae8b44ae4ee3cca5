package inflation

/**
 * One step of a view inflation: it answers the request itself or passes it on along the chain.
 */
interface Interceptor {
    fun intercept(chain: Chain): Response

    interface Chain {
        fun request(): Request

        fun proceed(request: Request): Response
    }
}
