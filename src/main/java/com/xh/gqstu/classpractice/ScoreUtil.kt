/*
 * Maps one character of a score string to an image resource for rendering a score.
 */
package com.xh.gqstu.classpractice

import com.xh.gqstu.R

object ScoreUtil{

    /**
     * The argument must be a single character; for example, ("7", false) gives s_seven. "." has
     * one image regardless of isBig, and anything else, such as "10", returns null.
     */
    fun getItem(item:String,isBig : Boolean):Int?{
        return when(item){
            "0"-> if (isBig)R.mipmap.b_zero else R.mipmap.s_zero
            "1"-> if (isBig)R.mipmap.b_one else R.mipmap.s_one
            "2"-> if (isBig)R.mipmap.b_two else R.mipmap.s_two
            "3"-> if (isBig)R.mipmap.b_three else R.mipmap.s_three
            "4"-> if (isBig)R.mipmap.b_four else R.mipmap.s_four
            "5"-> if (isBig)R.mipmap.b_five else R.mipmap.s_five
            "6"-> if (isBig)R.mipmap.b_six else R.mipmap.s_six
            "7"-> if (isBig)R.mipmap.b_seven else R.mipmap.s_seven
            "8"-> if (isBig)R.mipmap.b_eight else R.mipmap.s_eight
            "9"-> if (isBig)R.mipmap.b_nine else R.mipmap.s_nine
            "."->R.mipmap.point
            else -> null
        }
    }

}
