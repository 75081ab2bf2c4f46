/*
 * Groups optional Degree and DegreeFunction lists; either list may be null.
 */
package com.xh.common.bean

data class UserDegreeConfig(val degrees: List<Degree>?, val functions: List<DegreeFunction>?)
