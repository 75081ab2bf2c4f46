/*
 * Shows a web page whose URL comes from the launching intent, in a WebView with JavaScript and DOM
 * storage on and caching off, after replacing every WebView cookie with the user's token and id
 * for that URL. initView reads the extras, configures the view through initWebView, sets the
 * cookies and then loads the page. MyWebViewClient and MyWebChromeClient drive the title text, the
 * progress bar and failure handling, and every detected main-frame failure goes through
 * loadFailedShowTitleBar. Page script calls back into WebJsInterface under the name zalnerex to
 * open similar-question practice, micro lectures or redo screens, each keyed by subjectId.
 */
package com.xh.gqstu.classpractice.ui

import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi

import com.google.gson.reflect.TypeToken
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.android.base.BaseActivity
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.ext.gone
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.ext.show
import com.xh.common.ext.toast
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.common.networkapi.response.SimilarTopicBean
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xh.xhcore.common.util.JsonUtil
import com.zalnerex.provider.core.db.CPVDUserData
import kotlinx.android.synthetic.main.act_web_view.*

/**
 * 通过WebView加载URL地址
 */
class WebViewActivity : BaseActivity() {

    // Filled from the KEY_SUBJECT_ID extra (0 when absent) and passed to every recommend and
    // navigation call made from page script.
    @JvmField
    internal var subjectId = 0
    // Fallback title, used in onPageFinished only when the page's own title is null or blank.
    @JvmField
    var pageTitle: String? = ""
    @JvmField
    var pageUrl: String? = ""
    // The initializer is always overwritten in initView by an extra that defaults to false, so a
    // caller that omits PARAMS_NEED_TITLEBAR gets a hidden title bar and progress bar.
    // loadFailedShowTitleBar may later force it back to true.
    @JvmField
    var needTitleBarAndProgress = true
    // 访问的URL地址是否加载失败
    private var isLoadWebFailed = false

    /**
     * 自定义Presenter
     */
    override fun initPresenter(): DefaultPresenter<BaseView?> {
        return DefaultPresenter<BaseView?>()
    }

    override fun initView() {
        // A null or empty URL ends the activity with a toast before any view setup, so nothing
        // below runs for it.
        pageUrl = intent.getStringExtra("PARAMS_URL")
        pageTitle = intent.getStringExtra("PARAMS_TITLE")
        subjectId = intent.getIntExtra("KEY_SUBJECT_ID", 0)
        needTitleBarAndProgress = intent.getBooleanExtra("PARAMS_NEED_TITLEBAR", false)
        if (pageUrl.isNullOrEmpty()) {
            toast("无效参数").also { finish() }
            return
        }
        ivLeftImage?.shakeClickNoMsg {
            onBackPressed()
        }
        // Copied to a local so the smart cast to non-null holds for initCookie and loadUrl.
        // Cookies are set before loadUrl so the first request already carries them.
        val curUrl = pageUrl
        initWebView()
        if (curUrl != null) {
            initCookie(curUrl)
            web_view?.let {
                it.loadUrl(curUrl)
                SensorsDataAutoTrackHelper.loadUrl2(it, curUrl)
            }
        }
        // The loading text stays until onPageFinished replaces it with the page or fallback title.
        showTitleBar()
        tvTitleText?.text = "加载中"
    }

    // The true branch only reveals the title bar; the progress bar's visibility is then left to
    // MyWebChromeClient.onProgressChanged.
    private fun showTitleBar() {
        if (!needTitleBarAndProgress) {
            llTitleBar?.gone()
            myProgressBar?.gone()
        } else {
            llTitleBar?.show()
        }
    }

    // 页面加载失败时，显示TitleBar处理
    private fun loadFailedShowTitleBar(view: WebView?) {
        // Replacing the page with about:blank hides the WebView's own error page. A hidden title
        // bar is then forced visible, so the user still has the back button wired in initView.
        isLoadWebFailed = true
        view?.let {
            it.loadUrl("about:blank")
            SensorsDataAutoTrackHelper.loadUrl2(it, "about:blank")
        }
        if (!needTitleBarAndProgress) {
            needTitleBarAndProgress = true
            showTitleBar()
        }
    }

    private fun initCookie(url: String) {
        try {
            // All existing cookies, session or persistent, are removed first, so the page sees
            // only the three set here. For example, with no stored user the token is empty and the
            // cookie becomes "token=".
            CookieSyncManager.createInstance(this)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.removeSessionCookie() // 移除
            cookieManager.removeAllCookie()
            cookieManager.setCookie(url, "token=$token")
            cookieManager.setCookie(url, "userId=$userId")
            cookieManager.setCookie(url, "studentID=$userId")
            // From Lollipop on, CookieManager.flush persists the cookies. Older versions need the
            // CookieSyncManager instance created at the start of this try block. Any exception is
            // only printed, and the page then loads without these cookies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush()
            } else {
                CookieSyncManager.getInstance().sync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initWebView() {
        // runCatching swallows any failure here, so a failed setup still lets initView go on to
        // load the URL.
        runCatching {
            val settings = web_view?.settings
            settings?.textZoom = 100 //设置文本缩放
            // Below KitKat, images start disabled and onPageFinished turns them on once the page
            // has loaded.
            settings?.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                web_view?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            settings?.cacheMode = WebSettings.LOAD_NO_CACHE
            settings?.domStorageEnabled = true
            settings?.javaScriptEnabled = true
            settings?.defaultTextEncodingName = "UTF-8"
            settings?.javaScriptCanOpenWindowsAutomatically = true
            web_view?.webViewClient = MyWebViewClient() //设置Web视图客户端
            web_view?.webChromeClient = MyWebChromeClient()
            web_view?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            web_view?.setOnLongClickListener { true } //屏蔽长按功能
            // Exposes WebJsInterface to page script as window.zalnerex. Only its methods marked
            // @JavascriptInterface can be called from script.
            web_view?.addJavascriptInterface(WebJsInterface(), "zalnerex")
        }

    }

    // Lazy, so UserManager is first read when initCookie builds the cookies.
    private val userId: String by lazy {
        UserManager.getInstance().getUserId()
    }

    private val token by lazy {
        // A missing user or token gives an empty string rather than null.
        val user = CPVDUserData.getUser(this@WebViewActivity)
        user?.accessToken.orEmpty()
    }

    override fun getLayoutResId(): Int {
        return R.layout.act_web_view
    }

    inner class MyWebViewClient : WebViewClient() {
        /**
         * Below API 26, every URL except knowledge_base links is loaded in this same WebView. A
         * knowledge_base link is never navigated to. A null request becomes the string "null"
         * through toString, matches nothing and returns false.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (Build.VERSION.SDK_INT < 26 && request?.url?.toString()?.contains("knowledge_base") != true) {
                if (request != null && view != null) {
                    val url = request.url.toString()
                    view.loadUrl(url)
                    SensorsDataAutoTrackHelper.loadUrl2(view, url)
                }
                return true
            }
            val url = request?.url.toString()
            val fixUrl = "knowledge_base"
            if (url.contains(fixUrl)) {
                // Script finds the anchor whose href equals the clicked URL, takes the first
                // non-empty-trimmed text node of its parent's next sibling element, or an empty
                // string if there is none, and passes it to toSimilarExtractIdFrom.
                view?.evaluateJavascript("javascript:(function() { " +
                        "var links = document.getElementsByTagName('a'); " +
                        "for(var i = 0; i < links.length; i++) { " +
                        "   if(links[i].href === \"${request?.url}\") { " +
                        "       var sibling = links[i].parentNode.nextElementSibling; " +
                        "       var textContent = ''; " +
                        "       if (sibling) { " +
                        "          for (var child of sibling.childNodes) { " +
                        "              if (child.nodeType === Node.TEXT_NODE) { " +
                        "                  textContent = child.textContent.trim(); " +
                        "                   break; " +
                        "               } " +
                        "          } " +
                        "      } " +
                        "      zalnerex.toSimilarExtractIdFrom(textContent); " +
                        "       break; " +
                        "   }" +
                        "}" +
                        "})()", null)
                return true
            }
            return false
        }

        /**
         * Legacy overload: below API 26 every URL is kept in this WebView; from 26 on it returns
         * false and lets the WebView load it normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (Build.VERSION.SDK_INT < 26) {
                view.loadUrl(url) // 使用当前WebView处理跳转
                SensorsDataAutoTrackHelper.loadUrl2(view, url)
                return true //返回true
            }
            return false
        }


        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            if (!view.settings.loadsImagesAutomatically) {
                view.settings.loadsImagesAutomatically = true
            }
            // The returned cookie string is not used.
            CookieManager.getInstance().getCookie(url)
            // Example: a page titled "" or "  " shows pageTitle instead.
            var title: String? = view.title
            if (title.isNullOrBlank()) {
                title = pageTitle
            }
            tvTitleText?.text = title
        }

        @RequiresApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            LogUtils.e("onReceivedError, url = ${request.url}, errorCode = ${error.errorCode}, description = ${error.description}")
            // Subresource failures, such as an image, are only logged; only a main-frame error
            // swaps in the blank page.
            if (request.isForMainFrame) {
                loadFailedShowTitleBar(view)
            }
        }

        /**
         * API版本 < 23 时，加载失败显示标题栏
         */
        @Suppress("DEPRECATION")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String) {
            // From API 23 the platform's default request-based onReceivedError forwards main-frame
            // errors to this overload, so the description is toasted there too. The early return
            // keeps loadFailedShowTitleBar from running a second time.
            super.onReceivedError(view, errorCode, description, failingUrl)
            LogUtils.e("onReceivedError, failingUrl = $failingUrl, errorCode = $errorCode, description = $description")
            toast(description)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return
            }
            loadFailedShowTitleBar(view)
        }

        // 处理Https请求
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Any certificate error cancels the load, and no failure page or title-bar handling
            // follows.
            handler.cancel() // 证书校验失败时取消加载
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            // 404 或 500 时，需要显示标题栏
            val errorCode = errorResponse?.statusCode ?: 0
            // Only 404 and 500 on the main frame count as failures. For example, a 403, or a 404
            // on an image, does nothing, and a null response gives 0, which also does nothing.
            if ((404 == errorCode || 500 == errorCode) && request?.isForMainFrame == true) {
                loadFailedShowTitleBar(view)
            }
        }
    }

    private inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(webView: WebView, newProgress: Int) {
            super.onProgressChanged(webView, newProgress)
            // Example: 40 reveals a gone bar and sets it to 40, and 100 hides it again. This runs
            // even when needTitleBarAndProgress is false.
            if (newProgress >= 100) {
                myProgressBar?.gone()
            } else {
                if (myProgressBar?.visibility == View.GONE) {
                    myProgressBar?.show()
                }
                myProgressBar?.progress = newProgress
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // Below API 23, onReceivedHttpError is not available, so failure is guessed from title
            // keywords. Example: a title "404 Not Found" triggers the blank page and title bar.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (title != null && (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页") || title.contains("网页无法打开"))) {
                    loadFailedShowTitleBar(view)
                }
            }
        }
    }

    inner class WebJsInterface {
        /**
         * 从内容中提取 "questionId": "xxx" 的值
         */
        fun extractQuestionId(input: String): String? {
            // Needs exactly one space after the colon and an alphanumeric value. For example,
            // "questionId": "ab12" gives ab12, while "questionId":"ab12" or a value with a hyphen
            // gives null. It has no @JavascriptInterface, so script cannot call it.
            val regex = """"questionId": "([a-zA-Z0-9]+)"""".toRegex()
            val matchResult = regex.find(input)
            return matchResult?.groups?.get(1)?.value
        }

        @JavascriptInterface
        fun toSimilarExtractIdFrom(content: String) {
            LogUtils.d("toSimilarExtractIdFrom, content = $content")
            // Text without a matching id is ignored. Otherwise a one-question RecommendResponse
            // with exerciseId 0 is built locally, without the recommend request that toSimilar
            // makes.
            extractQuestionId(content)?.also {
                AppRouter.nextRecommendDoQuestion(this@WebViewActivity.context, RecommendResponse().apply {
                    this.questionIds = listOf(it)
                    this.exerciseId = 0
                    this.questions = listOf(SimilarTopicBean().apply {
                        this.questionId = it
                    })
                }, this@WebViewActivity.subjectId, it)
            }
        }

        /**
         * 相似题推荐
         */
        @JavascriptInterface
        fun toSimilar(questionId: String) {
            // The progress indicator is hidden on both the success and error callbacks, so each
            // request path closes it.
            showProgress()
            NetworkApiFactoryImpl.getInstance().commonApi.recommend(subjectId, questionId, object : AbstractOnApiListener<RecommendResponse>() {
                override fun onSuccess(data: RecommendResponse) {
                    hideProgress()
                    // A null or empty questionIds list shows "没有更多了" instead of navigating.
                    if (data.questionIds == null || data.questionIds.size == 0) {
                        showToast("没有更多了")
                    } else {
                        AppRouter.nextRecommendDoQuestion(this@WebViewActivity.context, data, subjectId, questionId)
                    }
                }

                override fun onError(failBean: RequestFailBean?) {
                    hideProgress()
                    httpFailed(failBean)
                }
            })
        }

        /**
         * 微课
         */
        @JavascriptInterface
        fun toLecture(questionId: String) {
            // The check shows its own toast when it fails, and the lecture dialog is not opened.
            if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                MicroLectureDialogFragment.newInstance(questionId).show(supportFragmentManager)
            }
        }

        /**
         * 重做题目
         *
         * @param questions 参见 [Data]， 此值是 [List<Data>]
         * @param position 当前做题位置
         */
        @JavascriptInterface
        fun toReAnswer(questions: String, position: Int) {
            if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                // questions must be a JSON array of Data objects. Each zero-based questionIndex
                // becomes one-based, so index 0 becomes 1, and every bean gets scene 3. position
                // is passed through unchanged.
                val dataList = JsonUtil.parseToList<Data>(questions, object : TypeToken<List<Data>>() {}.type)
                val beanList = arrayListOf<ReDoQuestionBean>()
                dataList.forEach {
                    val bean = ReDoQuestionBean()
                    bean.questionId = it.questionId
                    bean.questionIndex = it.questionIndex + 1
                    bean.scene = 3
                    beanList.add(bean)
                }
                AppRouter.nextRedoQuestion(this@WebViewActivity, subjectId, beanList, position)
            }
        }
    }

    /**
     * questionIndex 从0开始
     */
    data class Data(var questionId: String, var questionIndex: Int)

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }
}
