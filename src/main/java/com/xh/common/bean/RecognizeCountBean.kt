/*
 * Carries a non-null list of PicOptimizationDto entries and no other fields.
 */
package com.xh.common.bean

data class RecognizeCountBean (val picOptimizationDtoList:List<PicOptimizationDto>)
