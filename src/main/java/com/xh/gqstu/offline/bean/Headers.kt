/*
 * Holds HTTP response header values as strings, with backtick names keeping hyphenated header keys
 * verbatim.
 */
package com.xh.gqstu.offline.bean

data class Headers(
    val `Access-Control-Allow-Origin`: String,
    val Connection: String,
    val `Content-Length`: String,
    val `Content-Type`: String,
    val Date: String,
    val Vary: String,
    val `x-acs-request-id`: String,
    val `x-acs-trace-id`: String
)
