package com.xh.common.networkapi.response

//exportList : Option! , 备注: 导出列表
data class ExportList(var createTime: Long = 0, // <integer> 创建时间 , <optional>
                      var fileName: String?, // <string> 文件名 , <optional>
                      var mail: String?, // <string> 邮箱地址 , <optional>
                      var exportId: String?, // <integer> id , <optional>
                      var isSelect: Boolean) // 是否选中多选框(备注: 判断导出还是删除)
