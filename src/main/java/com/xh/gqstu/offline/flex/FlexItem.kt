/*
 * Pairs an optional id with a display name; FlexLayoutAdapter styles each tag by its id.
 */
package com.xh.gqstu.offline.flex

data class FlexItem(val id: String? = null, val name: String? = null)
