/*
 * Gathers the filter screen's shared constants and lookups: sort modes, storage keys, time-range
 * codes, mastery levels and error causes, each grouped in a nested interface's companion. A stored
 * filter configuration is read back from MMKV and parsed with Gson. Numeric subject and tag ids
 * are turned into drawable resources, so screens only pass ids and get back icons.
 */
package com.xh.gqstu.main.view.condition.bean

import com.google.gson.Gson
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.response.WrongBookParametersResponse
import com.xh.gqstu.R

/**
 * Description: 筛选常量
 */
class SelectionsConstant {

    companion object {

        //排序相关
        //默认排序
        const val FILTER_DEFAULT = 0

        //显示排序
        const val FILTER_SORT = FILTER_DEFAULT + 1

        /**
         * Key under which getFilterConfigData looks up the saved filter configuration JSON.
         */
        const val KEY_FILTER_CONFIG = "wrongQuestionHistoryResponse"

        //SortBean的key
        const val SORT_KEY = "CollectCategoryBean"

        //SelectionsBean的key
        const val WRONG_BOOK_KEY = "SelectionsBean"

        //游戏ALL
        const val GAME_TYPE_ALL = 0

        const val HISTORY_GAME_TYPE_ALL = 0

        @JvmStatic
        fun getFilterConfigData(): WrongBookParametersResponse {
            // The key is fixed, so every call reads the same stored entry and parses it again with
            // a new Gson instance.
            val filterJson = MmkvUtils.getValueByKey(KEY_FILTER_CONFIG)
            // If Gson returns null (for example on null input), the elvis supplies a
            // default-constructed response, so callers never receive null. Malformed JSON throws
            // from fromJson and is not caught here.
            return Gson().fromJson(filterJson, WrongBookParametersResponse::class.java)
                    ?: WrongBookParametersResponse()
        }

        @JvmStatic
        fun getPicBySubjectId(subjectId: Int): Int {
            // Ids 1 through 16 each have their own icon, so getPicBySubjectId(7) returns
            // R.mipmap.wuli. Any other value, including 0 or negatives, gets R.mipmap.qita.
            return when (subjectId) {
                1 -> R.mipmap.yuwen
                2 -> R.mipmap.shuxue
                3 -> R.mipmap.yingyu
                4 -> R.mipmap.kexue
                5 -> R.mipmap.lishiyushehui
                6 -> R.mipmap.daodeyufazhi
                7 -> R.mipmap.wuli
                8 -> R.mipmap.huaxue
                9 -> R.mipmap.shengwu
                10 -> R.mipmap.dili
                11 -> R.mipmap.wenzong
                12 -> R.mipmap.lizong
                13 -> R.mipmap.tongyongjishu
                14 -> R.mipmap.zhengzhi
                15 -> R.mipmap.xinxijishu
                16 -> R.mipmap.lishi
                else -> R.mipmap.qita
            }
        }


        @JvmStatic
        fun getTagPic(id: Int, isSelect: Boolean): Int {
            // Each tag id 1 through 5 has a selected and a grey icon, so getTagPic(3, true)
            // returns wtb_btn_aixin_red. Unknown ids always return the grey star, whatever
            // isSelect is.
            return when (id) {
                1 -> {
                    if (isSelect) R.mipmap.wtb_btn_star_yellow else R.mipmap.wtb_btn_star_grey
                }
                2 -> {
                    if (isSelect) R.mipmap.wtb_btn_guding_blue else R.mipmap.wtb_btn_guding_grey
                }
                3 -> {
                    if (isSelect) R.mipmap.wtb_btn_aixin_red else R.mipmap.wtb_btn_aixin_grey
                }
                4 -> {
                    if (isSelect) R.mipmap.wtb_btn_yiwen_orange else R.mipmap.wtb_btn_yiwen_grey
                }
                5 -> {
                    if (isSelect) R.mipmap.wtb_btn_dui_green else R.mipmap.wtb_btn_dui_grey
                }
                else -> R.mipmap.wtb_btn_star_grey
            }
        }
    }

    /**
     * Codes telling apart a click on the scene filter from a click on the time filter.
     */
    interface ClickConst {
        companion object {
            //场景选择
            const val FILTER_CLICK_SCENE = 1

            //时间选择
            const val FILTER_CLICK_TIME = 2
        }
    }

    /**
     * The negative values are mode markers (no time chosen, custom interval). Each positive value
     * equals its day count, so the two kinds cannot collide.
     */
    interface TimeConst {
        companion object {
            //不选择时间
            const val NOT_SELECT_TIME = -2

            //自定义时间区间
            const val CUSTOM_TIME_INTERVAL = -1

            //过去7天
            const val PAST_7_DAYS = 7

            //过去14天
            const val PAST_14_DAYS = 14

            //过去30天
            const val PAST_30_DAYS = 30

            //过去120天
            const val PAST_120_DAYS = 120
        }
    }

    interface MasteryConst {
        companion object {
            /**
             * Builds a new list on each call in ascending id order, 1 to 4. Labels come from
             * toName, so the text is defined once.
             */
            fun getList(): List<Pair<Int, String>> {
                return arrayListOf(
                        //不懂
                        Pair(IGNORANT, toName(IGNORANT)),
                        //生疏
                        Pair(DISACQUAINTANCE, toName(DISACQUAINTANCE)),
                        //基本掌握
                        Pair(ALMOST_MASTER, toName(ALMOST_MASTER)),
                        //完全掌握
                        Pair(PERFECT_MASTER, toName(PERFECT_MASTER))
                )
            }

            /**
             * Every id other than 1, 2 or 3 falls to the last branch, so toName(99) returns the
             * same label as toName(PERFECT_MASTER).
             */
            fun toName(id: Int): String {
                return when (id) {
                    IGNORANT -> {
                        "不懂"
                    }
                    DISACQUAINTANCE -> {
                        "生疏"
                    }
                    ALMOST_MASTER -> {
                        "基本掌握"
                    }
                    else -> {
                        "完全掌握"
                    }
                }
            }

            //不懂
            const val IGNORANT: Int = 1

            //生疏
            const val DISACQUAINTANCE: Int = 2

            //基本掌握
            const val ALMOST_MASTER: Int = 3

            //完全掌握
            const val PERFECT_MASTER: Int = 4
        }
    }

    interface ErrorCauseConst {
        companion object {
            //粗心
            const val CARELESSNESS: String = "粗心"

            //概念不清
            const val CONCEPT_NOT_CLEAR: String = "概念不清"

            //运算错误
            const val OPERATIONAL_ERROR: String = "运算错误"

            /**
             * Returns a new list on each call. The entries are the display strings themselves, in
             * the order careless, concept unclear, operational error.
             */
            fun getList(): List<String> {
                return arrayListOf(CARELESSNESS, CONCEPT_NOT_CLEAR, OPERATIONAL_ERROR)
            }
        }
    }
}
