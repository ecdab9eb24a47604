/*
 * Public Exception subclass whose only content is the message the caller supplies.
 */
package com.renbelix.crossdk.exception

class NetworkException(message: String) : Exception(message)
