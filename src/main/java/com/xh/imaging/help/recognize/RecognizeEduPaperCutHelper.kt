/*
 * Sends one image stream to the Alibaba Cloud OCR paper-cut service and turns the outcome into a
 * RecognizeEduPaperBean. Each call builds its own credential provider and async client from the
 * companion keys, then submits a question-cut request for a photo. It blocks on the returned
 * future and closes the client in finally. Success gives code 200 with the raw data string. An
 * ExecutionException gives -1 for a service client error, or -2 otherwise, with the message in
 * data.
 */
package com.xh.imaging.help.recognize

import com.aliyun.auth.credentials.Credential
import com.aliyun.auth.credentials.provider.StaticCredentialProvider
import com.aliyun.sdk.gateway.pop.exception.PopClientException
import com.aliyun.sdk.service.ocr_api20210707.AsyncClient
import com.aliyun.sdk.service.ocr_api20210707.models.RecognizeEduPaperCutRequest
import com.aliyun.sdk.service.ocr_api20210707.models.RecognizeEduPaperCutResponse
import com.google.gson.Gson
import darabonba.core.client.ClientOverrideConfiguration
import java.io.InputStream
import java.util.concurrent.ExecutionException

/****************************
 * @Des: 阿里云 智能整卷
 ***************************/
class RecognizeEduPaperCutHelper {

    companion object {
        val ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID"
        val ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET"
    }

    /**
     * 智能整卷识别题目
     */
    fun recognizePaper(bodyStream: InputStream): RecognizeEduPaperBean {
        val provider = StaticCredentialProvider.create(
            Credential.builder()
                .accessKeyId(ACCESS_KEY_ID)
                .accessKeySecret(ACCESS_KEY_SECRET)
                .build()
        )

        val client = AsyncClient.builder()
            .region("cn-hangzhou") // Region ID
            // 配置 Credentials 认证信息（AccessKey ID 和 AccessKey Secret）
            .credentialsProvider(provider)
            .overrideConfiguration(
                ClientOverrideConfiguration.create()
                    .setEndpointOverride("ocr-api.cn-hangzhou.aliyuncs.com"
                    )
            )
            .build()

        val request: RecognizeEduPaperCutRequest = RecognizeEduPaperCutRequest.builder() // 图像数据
            .body(bodyStream)
            //切图类型
            .cutType("question") // 图片类型
            .imageType("photo")
            .build()
        // Asynchronously get a future object
        val response = client.recognizeEduPaperCut(request)
        // Stays null if get() throws, so the JSON log below then prints null.
        var resp: RecognizeEduPaperCutResponse? = null
        // Starts as code 0 with empty strings; success overwrites every field, and the -2 path
        // leaves requestId empty.
        val resultBean = RecognizeEduPaperBean(0, "", "")
        try {
            // Blocks until the async call finishes; failures arrive wrapped in ExecutionException.
            resp = response.get()
            resultBean.code = 200
            val data = resp.body.data
            resultBean.data = data
            resultBean.requestId = resp.body.requestId ?: ""
        } catch (e: ExecutionException) {
            val cause = e.cause
            // A PopClientException cause carries the service message and the request ID.
            if (cause is PopClientException) {
                resultBean.code = -1
                resultBean.data = cause.message ?: ""
                resultBean.requestId = (e.cause as PopClientException).requestId ?: ""

            } else {
                resultBean.code = -2
                resultBean.data = e.message ?: ""
            }
        } finally {
            // Finally, close the client
            client.close()
        }

        println(Gson().toJson(resp))

        return resultBean
    }
}
