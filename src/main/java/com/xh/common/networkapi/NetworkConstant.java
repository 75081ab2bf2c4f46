/*
 * Path templates for the app's REST endpoints, meant to be filled in with String.format. All but
 * two take a single argument: URL_OPTION_REASON needs two, and URL_SITUATION_STATISTIC needs
 * three, including a query string. HomeApiImpl builds its own paths inline rather than reading
 * them from here.
 */
package com.xh.common.networkapi;

/**
 * Several constants hold identical strings. URL_GET_REVIEW_STATE equals URL_REMOVE_REVIEW, and
 * URL_REVIEW_LIST, URL_COMPLETE_REVIEW and URL_ADD_REVIEW are the same path, so choosing one over
 * another does not change the URL. In URL_SITUATION_STATISTIC, String.format inserts the start and
 * end times into the query string exactly as given, with no URL encoding.
 */
public class NetworkConstant {
  //获取配置信息
  public static final String URL_CONFIG_INFO = "/api/v1/config/student/%s/config/info";

  /**
   * Formatting with one id, for example "42", gives "/api/v1/config/student/42/info". Too few
   * arguments make String.format throw MissingFormatArgumentException, while extra arguments are
   * ignored.
   */
  public static final String URL_GET_USER_INFO = "/api/v1/config/student/%s/info";

  //字典接口
  public static final String URL_DICTIONARIES = "/api/v1/config/%s/dictionaries";

  //获取重复学习状态
  public static final String URL_GET_REVIEW_STATE = "/api/v1/repeat/learn/studentId/%s/status";

  //移除重复学习状态
  public static final String URL_REMOVE_REVIEW = "/api/v1/repeat/learn/studentId/%s/status";

  //列表查询
  public static final String URL_REVIEW_LIST = "/api/v1/repeat/learn/studentId/%s";

  //完成重复学习
  public static final String URL_COMPLETE_REVIEW = "/api/v1/repeat/learn/studentId/%s";

  //更新节点
  public static final String URL_HANDLE_REVIEW_NODE = "/api/v1/repeat/learn/studentId/%s/node";

  //获取问题详情
  public static final String URL_QUESTION_DETAIL = "/api/v1/repeat/learn/studentId/%s/question/detail";

  //添加重复学习
  public static final String URL_ADD_REVIEW = "/api/v1/repeat/learn/studentId/%s";


  //批量添加重复学习
  public static final String URL_ADD_REVIEW_BATCH = "/api/v1/repeat/learn/studentId/%s/batch";

  //发邮件
  public static final String URL_SEND_MAIL = "/api/v1/mail/users/%s";

  //统计
  public static final String URL_REVIEW_STATISTICS = "/api/v1/repeat/learn/studentId/%s/statistics";

  //提交申诉
  public static final String URL_APPEAL_SUBMIT = "/api/v1/collect/user/%s/appeal";

  //获取申诉次数
  public static final String URL_GET_APPEAL_COUNT = "/api/v1/collect/user/%s/appeal/count";

  //获取题目正确率
  public static final String URL_GET_QUESTION_CONTENT = "/api/v1/question/user/%s/content";

  //上报逻辑错误
  public static final String URL_REPORT_ERROR = "/api/v1/question/user/%s/report/error";

  //是否存在触发逻辑的微课视频习题
  public static final String URL_GET_MICRO_LECTURE_QUESTIONS = "/api/v1/lecture/users/%s/exist";

  //获取微课列表
  public static final String URL_LECTURES_LIST = "/api/v1/lecture/user/%s/info";

  //获取不出现在试卷中错题
  public static final String URL_WRONG_QUESTION_CONTROL_DATA = "/api/v1/collect/student/%s/questions/check";

  //错题导出接口
  public static final String URL_EXPORT_USER = "/api/v1/export/users/%s";

  //错题导出列表接口
  public static final String URL_EXPORT_LIST = "/api/v1/export/users/%s/list";

  //错题导出详情接口
  public static final String URL_EXPORT_DETAIL = "/api/v1/export/users/%s/detail";

  //获取历史的每日推送试卷列表
  public static final String URL_HISTORY_WRONG_QUESTIONS = "/api/v1/wrong/question/user/%s/infos";

  //历史云作业列表
  public static final String URL_HISTORY_CLOUD_HOMEWORKS = "/api/v1/wrong/question/user/%s/homework/list";

  //提交每日练习答案
  public static final String URL_RE_DO_QUESTION_SUBMIT = "/api/v1/game/students/%s/redo/submit";

  //获取首页掌握度
  public static final String URL_MASTERY_LEVEL = "/api/v1/statistics/user/%s/mastery/statistic";

  //获取每周进度
  public static final String URL_WEEK_STATISTIC = "/api/v1/statistics/user/%s/week/statistic";

  //获取选项推理
  public static final String URL_OPTION_REASON = "/api/v1/question/users/%s/option/%s/reason";

  //学习情况统计
  public static final String URL_SITUATION_STATISTIC = "/api/v1/statistics/user/%s/learning/situation/statistic?startTime=%s&endTime=%s";

  //智能推荐接口
  public static final String URL_RECOMMEND = "/api/v1/question/users/%s/recommend";

  /**
   * Private and empty, so the class cannot be instantiated from outside and only its static
   * constants are used.
   */
  private NetworkConstant() {
  }
}
