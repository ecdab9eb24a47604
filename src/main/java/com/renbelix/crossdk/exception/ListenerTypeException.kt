/*
 * Internal unchecked exception carrying a fixed message about a null network-call listener.
 */
package com.renbelix.crossdk.exception

internal class ListenerTypeException :
    RuntimeException("Null listener for network call")
