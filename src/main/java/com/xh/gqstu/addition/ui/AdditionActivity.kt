/*
 * Edits an answer or an experience note for one question, made of text plus an optional picture
 * and an optional handwriting file. onCreate reads the launch extras and fills the form. picPath
 * and handwritingPath are then changed by onNewIntent, by the handwriting launcher result and by
 * the delete button. On save, a new entry goes back to the caller as an AdditionBean result. An
 * edit first uploads any local files through the view model, then sends an AdditionReq whose
 * response is handled by listener. When handwriting is present, picPath holds its thumbnail rather
 * than a full image.
 */
package com.xh.gqstu.addition.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.google.android.material.internal.ViewUtils
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.PermissionHelper
import com.xh.android.utils.ToastUtils
import com.xh.common.base.BaseVmActivity
import com.xh.common.bean.OfflineQuestionAnswer
import com.xh.common.bean.QuestionExperience
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.JavaUtils
import com.xh.gqstu.PhotoRouter
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionBean
import com.xh.gqstu.addition.bean.AdditionReq
import com.xh.gqstu.addition.model.AdditionViewModel
import com.xh.gqstu.addition.util.UpDownLoadUtils
import com.xh.gqstu.addition.widget.AddPicPopWindow
import kotlinx.android.synthetic.main.activity_addition.*

/*
* 答案和心得的信息
* */
class AdditionActivity : BaseVmActivity<AdditionViewModel>() {

    //图片或者手写板路径
    private var picPath: String? = null
    // Path or URL of the handwriting file. When it is non-empty, picPath is read as its thumbnail,
    // and clicking the picture opens the handwriting editor instead of the photo viewer.
    private var handwritingPath: String? = null
    private var additionBean: AdditionBean? = null
    // True when an existing entry is being edited. save uses it to choose between returning the
    // result to the caller and uploading and saving through the view model.
    private var update = false
    // Either TYPE_ANSWER (0) or TYPE_EXPERIENCE (1). Any other value, including the -1 default
    // read in onCreate, gets the experience hint and builds a QuestionExperience in update.
    private var type: Int = TYPE_ANSWER
    private var questionId: String = ""
    private var subjectId: Int = -1

    // Intent extra keys and type codes that callers use to launch this activity. Each public
    // property returns the matching private constant.
    companion object {
        private const val KEY_ADDITION_TITLE = "ADDITION_TITLE"

        /**
         * Key of the title extra, which onCreate reads as a String and shows in tv_title.
         */
        val ADDITION_TITLE =
            KEY_ADDITION_TITLE

        private const val KEY_ADDITION_BEAN = "ADDITION_BEAN"
        val ADDITION_BEAN
            get() = KEY_ADDITION_BEAN

        private const val KEY_ADDITION_UPDATE = "ADDITION_UPDATE"
        val ADDITION_UPDATE
            get() = KEY_ADDITION_UPDATE

        private const val KEY_ADDITION_TYPE = "ADDITION_TYPE"
        val ADDITION_TYPE
            get() = KEY_ADDITION_TYPE

        private const val KEY_QUESTION_ID = "questionId"
        val QUESTION_ID
            get() = KEY_QUESTION_ID

        private const val KEY_SUBJECT_ID = "subjectId"
        val SUBJECT_ID
            get() = KEY_SUBJECT_ID

        private const val CODE_TYPE_ANSWER = 0
        val TYPE_ANSWER
            get() = CODE_TYPE_ANSWER

        private const val CODE_TYPE_EXPERIENCE = 1
        val TYPE_EXPERIENCE
            get() = CODE_TYPE_EXPERIENCE
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_addition
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookups that follow fall back to type -1, questionId "" and subjectId -1 when a key
        // is missing from the extras.
        additionBean = intent.extras?.get(KEY_ADDITION_BEAN) as AdditionBean?
        update = intent.extras != null && intent.extras!!.getBoolean(KEY_ADDITION_UPDATE)
        type = intent.extras!!.getInt(KEY_ADDITION_TYPE, -1)
        questionId = intent.extras!!.getString(KEY_QUESTION_ID, "")
        subjectId = intent.extras!!.getInt(KEY_SUBJECT_ID, -1)
        Log.d("devtag", "update:$update,type:$type,questionId:$questionId,subjectId:$subjectId")

        val title = intent.extras?.get(KEY_ADDITION_TITLE) as String
        tv_title?.text = title
        if (additionBean != null) {
            Log.d("devtag", "传入的bean:${additionBean}")
            if (!TextUtils.isEmpty(additionBean!!.content)) {
                et_content?.setText(additionBean!!.content)
            }
            //显式替代的缩略图，其实选择原图也是显式原图
            if (!TextUtils.isEmpty(additionBean!!.imgUrl)) {
                showPic(additionBean!!.imgUrl)
                picPath = additionBean!!.imgUrl!!
            }
            if (!TextUtils.isEmpty(additionBean!!.thumbnailUrl)) {
                showPic(additionBean!!.thumbnailUrl)
                picPath = additionBean!!.thumbnailUrl!!
            }
            // Keeping the handwriting URL makes save treat picPath as a thumbnail and lets a
            // picture click reopen the editor.
            if (!TextUtils.isEmpty(additionBean!!.handwritingUrl)) {
                handwritingPath = additionBean!!.handwritingUrl
            }
        }
        //改变提示
        et_content?.hint =
            if (type == TYPE_ANSWER) "请输入题目答案…" else "请输入题目心得…"
    }

    // An intent with a picPath extra replaces the picture. It also clears the handwriting, so the
    // new image is saved as a full image and not as a thumbnail.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            picPath = intent.getStringExtra("picPath")
            if (picPath != null) {
                showPic(picPath)
                handwritingPath = null
            }
        }
    }

    /*
    * 显式图片
    * */
    private fun showPic(path: String?) {
        if (!TextUtils.isEmpty(path)) {
            iv_pic?.visibility = View.VISIBLE
            iv_delete?.visibility = View.VISIBLE
            iv_add?.visibility = View.GONE
            cl_select_pic?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            Glide.with(this).load(path).into(iv_pic)
        } else {
            iv_pic?.visibility = View.INVISIBLE
            iv_delete?.visibility = View.INVISIBLE
            iv_add?.visibility = View.VISIBLE
        }
    }

    // Wires the click handlers. shakeClickNoMsg wraps each listener.
    override fun initView() {
        iv_back?.shakeClickNoMsg { finish() }

        tv_save?.shakeClickNoMsg {
            save()
        }

        iv_add?.shakeClickNoMsg {
            JavaUtils.hideKeyBoard(this@AdditionActivity)
            showPop()
        }

        // Clears both paths so save sees no picture. The container goes back to a fixed 104dp
        // height as the empty placeholder size.
        iv_delete?.shakeClickNoMsg {
            iv_pic?.visibility = View.GONE
            iv_delete?.visibility = View.GONE
            iv_add?.visibility = View.VISIBLE
            cl_select_pic?.layoutParams?.height =
                ViewUtils.dpToPx(this@AdditionActivity, 104).toInt()
            picPath = null
            handwritingPath = null
        }

        // Handwriting takes priority. Only a plain picture with no handwriting opens the photo
        // viewer.
        iv_pic?.shakeClickNoMsg {
            if (!TextUtils.isEmpty(handwritingPath)) {
                goHandwriting(handwritingPath)
            } else if (picPath != null) {
                mViewModel.showPhoteView(this@AdditionActivity, picPath!!)
            }
        }
    }

    // Needs at least one of text, picture or handwriting. A new entry is returned as is. An edit
    // reuses network addresses and uploads local files before calling update.
    private fun save() {
        val content = et_content?.text?.toString()
        //对应文字，图片和画板都没选择
        if (TextUtils.isEmpty(content) &&
            TextUtils.isEmpty(picPath) &&
            TextUtils.isEmpty(handwritingPath)
        ) {
            ToastUtils.showLong("请输入内容")
            return
        }
        //新增时直接返回结果，编辑时本地文件需先上传再保存
        if (!update) {
            // With handwriting, picPath is passed as thumbnailUrl and imgUrl is null; without it,
            // picPath is passed as imgUrl. For example, handwriting "h" with picPath "t" gives
            // goResult(content, null, "t", "h").
            goResult(content, if (!TextUtils.isEmpty(handwritingPath)) null else picPath, if (!TextUtils.isEmpty(handwritingPath))picPath else null, handwritingPath)
        } else {
            //编辑的情况分类讨论，如果图片缓存地址存在直接使用。
            if (!TextUtils.isEmpty(picPath)) {
                // No handwriting, so picPath is a full image. A network address is saved directly;
                // a local file is uploaded first, and the returned string becomes imgUrl.
                if (TextUtils.isEmpty(handwritingPath)) {
                    //不存在画板，图片是直接显示原图
                    if (UpDownLoadUtils.isInternetAddress(picPath)) {
                        update(content,picPath,null,null)
                    } else {
                        // On a failed upload only a toast is shown. No update is sent and the
                        // screen stays open.
                        mViewModel.uploadFile(picPath!!, object : AbstractOnApiListener<String>() {
                            override fun onSuccess(data: String?) {
                                Log.d("devtag", "图片上传成功：${data}")
                                update(content,data,null,null)
                            }

                            override fun onError(bean: RequestFailBean?) {
                                ToastUtils.showLong("图片上传失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
                                Log.d("devtag", "图片上传失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
                            }
                        })
                    }
                } else {
                    //直接显示的是缩略图，底层上传的是手写板，注意有可能原来就是有手写板也可以换一张图片
                    if (UpDownLoadUtils.isInternetAddress(picPath) && UpDownLoadUtils.isInternetAddress(handwritingPath)) {
                        //图片和手写板都是网络地址，直接保存
                        update(content,null,picPath,handwritingPath)
                    } else {
                        if (TextUtils.isEmpty(picPath)) {
                            ToastUtils.showLong("图片路径为空")
                            Log.d("devtag", "图片路径为空")
                            return
                        }
                        if (TextUtils.isEmpty(handwritingPath)) {
                            ToastUtils.showLong("笔迹路径为空")
                            Log.d("devtag", "笔迹路径为空")
                            return
                        }
                        //批量上传图片和笔迹文件
                        val files:ArrayList<String> = ArrayList()
                        // Index 0 is the thumbnail and index 1 is the handwriting file. onSuccess
                        // looks up the returned URLs in the map using these same local paths as
                        // keys.
                        files.add(picPath!!)
                        files.add(this.handwritingPath!!)
                        mViewModel.batchUploadFiles(
                            files,
                            object : AbstractOnApiListener<Map<String, String>>() {
                                override fun onSuccess(data: Map<String, String>?) {
                                    // Exactly two entries are required. Any other result, or a
                                    // null map, shows an error and sends no update.
                                    if (data != null && data.size == 2) {
                                        //重新保证，笔迹和上传路径一致。
                                        //进行文件重命名操作，保证原来的编辑笔迹覆盖
                                        val path: String? = data.get(handwritingPath)
                                        if (!TextUtils.isEmpty(path)) {
                                            val name =
                                                path!!.substring(path.lastIndexOf("/"))
                                            val uri: Uri = Uri.parse(name)
                                            val fileName = uri.path
                                            UpDownLoadUtils.renameFile(
                                                handwritingPath,
                                                UpDownLoadUtils.getHandwritingFileCachePath() + fileName
                                            )
                                            Log.d(
                                                "devtag",
                                                "文件从" + handwritingPath + " 重命名 " + UpDownLoadUtils.getHandwritingFileCachePath() + fileName + "，url:${path}"
                                            )
                                        }
                                        // update runs even when the handwriting URL was empty and
                                        // no rename took place.
                                        update(content,null,data.get(files[0]),data.get(files[1]))
                                    } else {
                                        ToastUtils.showLong("数据错误！")
                                        Log.d("devtag", "数据错误！")
                                    }
                                }

                                override fun onError(bean: RequestFailBean?) {
                                    ToastUtils.showLong("图片批量上传失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
                                    Log.d(
                                        "devtag",
                                        "图片批量上传失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}"
                                    )
                                }
                            })
                    }
                }
            } else {
                //没有图片只有文字
                update(content,null,null,null)
            }
        }
    }

    /*
    * 返回数据
    * */
    private fun goResult(content: String?, imgUrl: String?, thumbnailUrl: String?, handwritingPath: String?) {
        val intent = Intent()
        intent.putExtra(
            "data", AdditionBean(
                content = content,
                thumbnailUrl = thumbnailUrl,
                imgUrl = imgUrl,
                handwritingUrl = handwritingPath
            )
        )
        intent.putExtra(ADDITION_TYPE, type)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /*
    * 真正修改数据
    * */
    private fun update(content: String?, imgUrl: String?, thumbnailUrl: String?, handwritingPath: String?) {
        if (type == AdditionActivity.TYPE_ANSWER) {
            var offlineQuestionAnswer = OfflineQuestionAnswer(
                answerNoteFile = handwritingPath,
                answerText = content,
                answerUrl = if (!TextUtils.isEmpty(handwritingPath)) thumbnailUrl else imgUrl
            )
            mViewModel.update(
                AdditionReq(offlineQuestionAnswer = offlineQuestionAnswer,
                    questionId = questionId,subjectId= subjectId), listener
            )
        } else {
            var questionExperience = QuestionExperience(
                experienceNoteFile = handwritingPath,
                experienceText = content,
                experienceUrl = if (!TextUtils.isEmpty(handwritingPath)) thumbnailUrl else imgUrl
            )
            mViewModel.update(
                AdditionReq(questionExperience = questionExperience,questionId =  questionId,subjectId= subjectId), listener
            )
        }
    }

    /*
    * 跳转手写板,path有值就是编辑
    * */
    private fun goHandwriting(path: String?) {
        val intent = Intent(this, HandWriteActivity::class.java)
        if (path != null) {
            intent.putExtra(HandWriteActivity.HANDWRITING_PATH, path)
        }
        register?.launch(intent)
    }

    /*
    * 显式add 图片的选择的菜单选择
    * */
    private fun showPop() {
        AddPicPopWindow(this, object : AddPicPopWindow.IAddPicPopWindowCallback {
            override fun onPhotoClick() {
                PermissionHelper.checkCameraPermission(
                    this@AdditionActivity,
                    object : PermissionHelper.IPermissionCallBack {
                        override fun onGranted() {
                            PhotoRouter.openTake(
                                this@AdditionActivity,
                                from = "AdditionActivity"
                            )
                        }
                    })
            }

            override fun onHandwritingClick() {
                goHandwriting(null)
            }
        })
            //根布局显式
            .showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }

    // Shared by both update branches. Success sets RESULT_OK without data and closes the screen.
    // Failure shows a toast and keeps the screen open so the user can save again.
    var listener: AbstractOnApiListener<String> = object : AbstractOnApiListener<String>() {
        override fun onSuccess(data: String?) {
            ToastUtils.showLong("保存成功！")
            Log.d("devtag", "保存成功,type=${type},questionId:${questionId}")
            setResult(RESULT_OK)
            finish()
        }

        override fun onError(bean: RequestFailBean?) {
            ToastUtils.showLong("保存失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
            Log.d("devtag", "保存失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
        }
    }

    // Registered as a field initializer because AndroidX requires registerForActivityResult to be
    // called before the activity starts. A result carrying data replaces both paths, and a result
    // without data leaves the current picture untouched.
    val register: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data = it.data
            if (data != null) {
                //展现缩略图
                picPath = data.getStringExtra(HandWriteActivity.THUMBNAIL_PATH)
                //获取笔记文件
                handwritingPath = data.getStringExtra(HandWriteActivity.HANDWRITING_PATH)
                // A missing thumbnail extra leaves picPath null, which hides the picture.
                showPic(picPath)
            }
        }

}
