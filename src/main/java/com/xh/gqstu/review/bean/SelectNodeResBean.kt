/*
 * Wraps a nullable, mutable list of per-subject selected node records.
 */
package com.xh.gqstu.review.bean

data class SelectNodeResBean(
     val selectedNodeInfoList:MutableList<SelectedNodeInfo>?
)
