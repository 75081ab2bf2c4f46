/*
 * One-method callback passing an integer size and an all flag.
 */
package com.xh.gqstu.qaroom.dao

interface IActivity{
    fun check(size : Int,all : Boolean)
}
