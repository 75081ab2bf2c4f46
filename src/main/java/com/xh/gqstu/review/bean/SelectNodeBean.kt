package com.xh.gqstu.review.bean

/**
 * Defaults give number 1 with preset display texts and an unselected state, so the no-argument
 * constructor yields a usable first option.
 */
data class SelectNodeBean(var num:Int=1,var numDay:String="1天后",var numCount:String="首次复习",var isSelect:Boolean=false)
