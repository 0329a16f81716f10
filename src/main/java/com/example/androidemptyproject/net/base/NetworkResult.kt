/*
 * The outcome of one content load: either the data, or a message the screen can show.
 */
package com.example.androidemptyproject.net.base

sealed class NetworkResult<out T> {
    data class Success<T>(val data: T) : NetworkResult<T>()
    data class Failure(val message: String) : NetworkResult<Nothing>()
}
