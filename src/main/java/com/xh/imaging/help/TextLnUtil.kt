package com.xh.imaging.help

/**
 * Reply shapes of the TextIn image services (handwriting erase, dewarp).
 */
object TextLnUtil {

    /**
     * The processed image as Base64 text.
     */
    class Result {
        var image: String? = null
    }

    /**
     * A reply: code and message, and the result when the call succeeded.
     */
    class Data {
        var code: Int = 0
        var message: String? = null
        var result: Result? = null
    }
}
