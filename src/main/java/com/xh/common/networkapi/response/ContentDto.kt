/*
 * Carries optional text together with its list of images.
 */
package com.xh.common.networkapi.response

/**
 * imgList defaults to an empty list, while words defaults to null.
 */
data class ContentDto(var imgList: List<ImgList> = arrayListOf(), var words: String? = null)
