/*
 * Mutable holder pairing a wrong-reason label with its update time.
 */
package com.xh.common.networkapi.response

class WrongReasonResp {


    var updateTime: Long = 0

    var wrongLabel: String = ""
}
