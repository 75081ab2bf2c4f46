/*
 * Loads questions and stores the question font-size setting for a font-size settings screen. A
 * question comes from one of two places: the local question store, looked up by id, or a bundled
 * JSON raw resource parsed with Gson. The size is saved as a string in MMKV under one key and read
 * back as an integer. It falls back to 22 when the value is missing or not numeric.
 */
package com.xh.gqstu.main.model

import android.app.Activity
import android.text.TextUtils
import com.google.gson.Gson
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.R
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionContent
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class FontSizeSettingModel : IFontSizeSettingModel {

    override fun getQtQuestion(questionId: String?): QTQuestion? {
        var bean: QTQuestion? = null
        val questionContentBean = QuestionUtils.queryQuestionContentById(questionId)
        // Returns null when no content is stored for the id; the id is passed to the query as
        // given, including null.
        if (questionContentBean == null) return bean

        bean = QuestionUtils.getQtQuestion(questionContentBean as QTQuestionContent, ArrayList()) //题目信息

        return bean
    }

    override fun getCachedQuestionViewTextSizeType(): Int {
        val sizeString = MmkvUtils.getValueByKey("KEY_FONT_SIZE_SETTING")
        return try {
            // Any parse failure, including a missing value, is caught and yields 22; for example,
            // a stored "18" gives 18 and a stored "abc" gives 22.
            Integer.parseInt(sizeString)
        } catch (e: Exception) {
            e.printStackTrace()
            22
        }

    }

    override fun saveQuestionViewTextSize(currentTextSizeType: Int) {
        MmkvUtils.updateValueByKey("KEY_FONT_SIZE_SETTING", currentTextSizeType.toString())
    }

    override fun getSampleQuestion(activity: Activity): QTQuestion? {
        var bean: QTQuestion? = null
        val resultString = getRawResourceString(activity)
        // An empty resource, or a read failure that leaves the builder empty, returns null without
        // calling Gson.
        if (!TextUtils.isEmpty(resultString)) {
            bean = Gson().fromJson<QTQuestion>(resultString, QTQuestion::class.java)
        }

        return bean
    }

    private fun getRawResourceString(activity: Activity): String {
        val builder = StringBuilder()

        try {
            val inputStream = activity.resources.openRawResource(R.raw.question_sample)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            var line: String? = null
            bufferedReader.use {
                // Appends lines without separators, so line breaks are dropped, which JSON
                // tolerates because newlines there are only whitespace; `use` closes the reader
                // when the loop ends.
                while ({ line = bufferedReader.readLine();line }() != null) {
                    builder.append(line)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return builder.toString()
    }

}
