/*
 * Bundles a status code, message and typed payload into one serializable value.
 */
package com.cytevex.pandatools.net

import java.io.Serializable

 /**
  * Serializing an instance also needs the actual data value to be serializable.
  */
 data class Response<T>(val code: Int,val msg: String,val data: T): Serializable
