/*
 * Holds the interceptor list and a position in it. proceed builds the next link at index + 1 and
 * passes it to the current interceptor, so the interceptors run in list order.
 */
package view.inflate

import inflation.Interceptor
import inflation.Request
import inflation.Response

class InterceptorChain(
    private val interceptors: List<Interceptor>,
    private val index: Int,
    private val request: Request
) : Interceptor.Chain {

    override fun request(): Request = request

    override fun proceed(request: Request): Response {
        // Thrown when the last interceptor calls proceed, because the index has then reached the
        // list size.
        if (index >= interceptors.size) throw AssertionError("no interceptors added to the chain")

        val next = InterceptorChain(interceptors, index + 1, request)
        val interceptor = interceptors[index]

        return interceptor.intercept(next)
    }
}
