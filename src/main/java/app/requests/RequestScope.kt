package app.requests

import network.ApiService

/**
 * What a request block runs in: the API client it was built with.
 */
class RequestScope(val api: ApiService)
