package com.xh.common.networkapi.request

//班级答题记录 请求入参
data class ClassPracticeListReq(
    var subjectId: Int = -1,//科目id
    var type: List<Int> = ArrayList(),//题型
    var startTime: Long? = null,//开始时间
    var endTime: Long? = null,//结束时间
    var pageNo: Int = 1,//默认第一页
    var pageSize: Int = 20,//默认20条数据一页
    var dataSource : Int = -1//上传状态
)
