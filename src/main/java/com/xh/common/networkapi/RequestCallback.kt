/*
 * Delivers a request's outcome to overridable hooks, switching to the main thread when asked. Each
 * callback method checks the mainThread flag and the current looper. When the flag is set and the
 * caller is off the main thread, it posts the work to XhBaseApplication.mMainHandler. Otherwise it
 * runs the hooks inline. Success calls both onSuccess overloads and then onFinally. Failure builds
 * a string array from the code and messages, then calls the three onFail overloads and onFinally.
 * Progress methods reach only their own hook. Every hook is empty by default, so subclasses
 * override just the ones they need.
 */
package com.xh.common.networkapi

import android.os.Looper
import com.xh.xhcore.common.base.XhBaseApplication
import java.util.Locale

/**
 *  封装请求回调接口,执行回调时自动切换线程
 */
@Suppress("unused")
open class RequestCallback<T>
/**
 * JvmOverloads adds a no-argument constructor for Java callers, which defaults to main-thread
 * delivery.
 */
@JvmOverloads
constructor(private var mainThread: Boolean = true) {
    /**
     * mainThread true 请求结束后默认处于主线程 false 请求结束后默认处于子线程
     */
    open fun callbackSuccess(t: T) {
        // Forwards an empty tip so the full success sequence, including onFinally, still runs.
        callbackSuccess(t, "")
    }

    open fun callbackSuccess(t: T, tip: String = "") {
        // When mainThread is false, or the caller is already on the main looper, the hooks run
        // synchronously on the calling thread.
        if (mainThread && Looper.myLooper() != Looper.getMainLooper()) {
            XhBaseApplication.mMainHandler.post {
                onSuccess(t)
                // Both overloads fire in this order, so a subclass that overrides both is notified
                // twice.
                onSuccess(t, tip)
                onFinally()
            }
        } else {
            onSuccess(t)
            onSuccess(t, tip)
            onFinally()
        }
    }

    /**
     * 执行
     * @param message 进度信息
     */
    open fun callbackShowProgress(message: String) {
        if (mainThread && Looper.myLooper() != Looper.getMainLooper()) {
            XhBaseApplication.mMainHandler.post { showInnerProgress(message) }
        } else
            showInnerProgress(message)
    }

    open fun callbackProgress(progress: Int, message: String) {
        if (mainThread && Looper.myLooper() != Looper.getMainLooper()) {
            XhBaseApplication.mMainHandler.post {
                onProgress(progress, message)
            }
        } else
            onProgress(progress, message)
    }

    open fun callbackHideProgress() {
        if (mainThread && Looper.myLooper() != Looper.getMainLooper()) {
            XhBaseApplication.mMainHandler.post {
                hideInnerProgress()
            }
        } else
            hideInnerProgress()
    }

    open fun callbackFail(code: Int) {
        callbackFail(code, "", "", "")
    }

    open fun callbackFail(code: Int, tip: String?) {
        callbackFail(code, "", "", tip)
    }

    open fun callbackFail(code: Int, msg: String? = "", httpMsg: String? = "", tip: String? = "") {
        // The array is built before any posting, and the same instance reaches both array-taking
        // onFail overloads.
        val bundle = getFailedContent(code, msg, httpMsg, tip)
        if (mainThread && Looper.myLooper() != Looper.getMainLooper()) {
            XhBaseApplication.mMainHandler.post {
                onFail(code, msg, httpMsg, tip)
                // A null tip becomes an empty string because this overload takes a non-null
                // String.
                onFail(bundle, tip ?: "")
                onFail(bundle)
                onFinally()
            }
        } else {
            onFail(code, msg, httpMsg, tip)
            onFail(bundle, tip ?: "")
            onFail(bundle)
            onFinally()
        }
    }


    /*
    * ------------------------------
    * 请求回调接口方法定义
    * ------------------------------
    * */

    /**
     * 获取失败返回的content:{0-code;1-tip;2-http请求错误信息;3-格式化后的请求信息},包含http请求错误码信息
     * @param code 状态码
     * @param msg message
     * @param httpMsg 仅在http请求错误时有值
     * @param tip 服务端返回的消息
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun getFailedContent(code: Int, msg: String?, httpMsg: String?, tip: String?): Array<String> {
        return Companion.getFailedContent(code, msg, httpMsg, tip)
    }


    /**
     * 请求成功
     * @param t
     */
    protected open fun onSuccess(t: T) {

    }


    /**
     * 请求成功 带消息
     * @param t
     */
    protected open fun onSuccess(t: T, tip: String) {

    }

    /**
     * 显示基础的正在加载的对话框，仅显示,执行时机由子类定
     * @param message 进度内容 可为空
     */
    protected open fun showInnerProgress(message: String) {

    }

    protected open fun onProgress(progress: Int, message: String) {
    }

    /**
     * 隐藏基础的正在加载的对话框，仅隐藏,执行时机由子类定
     */
    protected open fun hideInnerProgress() {

    }

    /**
     * 请求失败
     * @param code http 状态码
     * @param msg 消息
     * @param httpMsg  http请求错误信息
     * @param tip  服务器返回的错误信息,http为200时有可能为空
     */
    protected open fun onFail(code: Int, msg: String?, httpMsg: String?, tip: String?) {
    }

    /**
     * 请求失败# content:{0-code;1-tip;2-http请求错误信息;3-格式化后的请求信息},包含http请求错误码信息
     * @param messages 错误信息，一般为http请求错误信息
     * @param tip  服务器返回的错误信息,http为200时有可能为空
     */
    protected open fun onFail(messages: Array<String>, tip: String) {
    }

    /**
     * 请求失败所有逻辑执行完成
     * @param messages 错误信息，一般为http请求错误信息
     */
    protected open fun onFail(messages: Array<String>) {}

    /**
     * 请求所有执行完毕，此操作在所有callback后执行
     */
    protected open fun onFinally() {

    }

    companion object {
        /**
         * Nulls become empty strings. For code 500, msg "m", httpMsg null and tip "t", the result
         * is "500", "t", an empty string, and a fourth element holding t, then code:500, then
         * message:m, each on its own CRLF-separated line.
         */
        private fun getFailedContent(code: Int, msg: String?, httpMsg: String?, tip: String?): Array<String> {
            val message = msg ?: ""
            val http = httpMsg ?: ""
            val server = tip ?: ""
            return arrayOf(code.toString(), server, http, messageFormat(server, code, message))
        }

        private fun messageFormat(text: String?, code: Int, serverMessage: String?): String {
            // The default locale applies to the %d digits, and null arguments print as empty text.
            return String.format(Locale.getDefault(), "%s\r\ncode:%d\r\nmessage:%s", text
                    ?: "", code, serverMessage
                    ?: "")
        }
    }
}
