/*
 * Asks the request's factory to create the view and wraps the result in a Response. The Response
 * gets the created view's class name, or the requested name when the factory returns null.
 */
package view.inflate

import inflation.Interceptor
import inflation.Response

/**
 * Interceptor which creates view.
 */
class InflateInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val view = request.factory.onCreateView(request.parent, request.name, request.context, request.attrs)
        return Response(view, view?.javaClass?.name ?: request.name, request.context, request.attrs)
    }
}
