/*
 * Carries a single integer type value, with no other fields or checks.
 */
package com.xh.common.bean

data class SubmitBean (val type:Int)
