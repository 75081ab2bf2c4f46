/*
 * Binds each recognized offline question to a row that shows its photo, loaded by Glide from
 * offlineUrl, and its tags in a flow view. The supplement and delete views are registered in init,
 * so taps on them reach the adapter's child-click listener.
 */
package com.xh.gqstu.offline.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.adapter.TagAdapter
import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.widget.FlowTagView
import com.xh.gqstu.R

/**
 * 离线识别结果列表适配器
 */
class OfflineRecognizeListAdapter : BaseQuickAdapter<OfflineQuestionSaveRequest, BaseViewHolder>(
    R.layout.item_offline_recognize) {

    init {
        addChildClickViewIds(R.id.tv_supplement, com.xh.study_helper.R.id.iv_delete)
    }

    override fun convert(holder: BaseViewHolder, item: OfflineQuestionSaveRequest) {
        val ivQuesPhoto = holder.getView<ImageView>(R.id.iv_ques_photo)
        Glide.with(context).load(item.offlineUrl).into(ivQuesPhoto)
        val tvSupplement = holder.getView<TextView>(R.id.tv_supplement)
        val ivDelete = holder.getView<ImageView>(com.xh.study_helper.R.id.iv_delete)
        // Each tag becomes a StudentTagBean carrying its list index. A null tag list becomes
        // empty, and the fresh TagAdapter made on each bind keeps a reused row from showing old
        // tags.
        val tagList = item.tagList?.mapIndexed { index, tagBean ->
            StudentTagBean(1, tagBean.tagCode, index, tagBean.tagName)
        } ?: emptyList()

        val tagAdapter = TagAdapter<StudentTagBean>()
        holder.getView<FlowTagView>(com.syrelix.R.id.flow_tag_view).setAdapter(tagAdapter)
        tagAdapter.clearAndAddAll(tagList)
    }
}
