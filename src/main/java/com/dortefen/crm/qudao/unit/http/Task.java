/*
 * Collects the client's HTTP endpoints behind one static facade. String constants hold base URLs
 * and action names. Each public static method joins a base with an action path and passes the
 * caller's parameter map and Volley listeners to addTask, which starts a fresh OldBaseRequest
 * through BaseTaskInterface and uses the action constant as the tag. Replies return through
 * OldBaseRequest: successes are forwarded as Strings, and error bodies are parsed before the
 * caller's error listener sees them. An expired-login code clears the stored token and relaunches
 * ClientTabActivity, and a time-skew code stores a clock offset in
 * BaseTaskInterface.SERVER_TIME_OFFSET and may retry.
 */
package com.dortefen.crm.qudao.unit.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.LogUtil;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskInterface;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供网络请求
 */
public class Task {

    //全局url
    public static final String HOST_DOWLOAD = "http://crm.example";
    /**
     * Ends in a slash, so methods build URLs as HOST plus a service segment and action, such as
     * HOST + "channelaround/queryCategory". Many API_HOST_URL_* constants below hold HOST followed
     * by one of those segments, so a path can be reached either way. For example,
     * API_HOST_URL_NEARBY and HOST + "channelaround/" name the same place.
     */
    public static final String HOST = "http://crm.example/";

    /**
     * CRM30_ values are used as request tags by the channel-service wrappers. Several repeat
     * ACTION_ values further down, so two constants can produce equal tags. CRM30_ACTION_BIND_OPP
     * and ACTION_BIND_OPP are both "bindOpportunity", and CRM30_ACTION_INPUT_OPP and
     * ACTION_INPUT_OPP are both "createOpportunity".
     */
    public static final String CRM30_ACTION_GET_OPP_DETAIL_INFO = "getOpportunityDetailInfo";//查看商机详情
    public static final String CRM30_ACTION_GET_CUSTOMER_COUNT = "getCustomerCount";//【获取客资池数量】
    public static final String CRM30_ACTION_GET_PUBLIC_LIST = "getOpenseaListInfo";//【客资公海列表】
    public static final String CRM30_ACTION_GET_SALSE_OPP_LIST = "getSalesOpps";//【我的客资列表】
    /**
     * Same text as ACTION_GET_REMIND_OPP_RELEASE. getToBeReleaseListFO tags its channel-path
     * request with this constant, while getToBeReleaseList tags its opportunity-path request with
     * the other.
     */
    public static final String CRM30_ACTION_GET_TO_BE_RELIEASE_LIST = "getToBeReleaseListFO";//【我的客资待释放列表】
    public static final String CRM30_ACTION_BIND_OPP = "bindOpportunity";//【领取商机接口】
    public static final String CRM30_ACTION_RELEASE_OPP = "releaseOpportunity";//【释放商机接口】
    public static final String CRM30_ACTION_GET_CRM_MAIN_DATA = "getChannelRankService";//【获取CRM业绩接口】
    public static final String CRM30_ACTION_SEARCH_CLOSEED_OPP = "searchNearOpportunity";//【搜索客资池客资接口】
    public static final String CRM30_ACTION_GET_DATA_SOURCE = "getDataSource";//【获取数据来源接口】
    public static final String CRM30_ACTION_CANCEL_APPOINT_OPP = "cancelAppiontment";//【取消预约接口】
    public static final String CRM30_ACTION_BIND_TO_PRIVATE = "bindTmpToPrivate";//【预约客资转私有客资接口】
    public static final String CRM30_ACTION_GET_REMIND_COUNT = "getAlertCountForDLS";//【获取提醒个数接口】
    public static final String CRM30_ACTION_GET_APPOINT_LIST = "getAppiontment";//【预约看房列表】
    public static final String CRM30_ACTION_GET_SALES_ACHIEVEMENT = "getSalesAchievement";//【销售自己的个人业绩】
    public static final String CRM30_ACTION_FOLLOW_UP_OPP = "followOpportunity";//【跟进商机】
    public static final String CRM30_ACTION_INPUT_OPP = "createOpportunity";//【录入商机】
    public static final String CRM30_ACTION_APPOINT_OPP = "createAppiontment";//【预约看房】
    /**
     * Has no wrapper method in this class. It sits with the other CRM30_ names so any caller
     * building a channel request can share the spelling.
     */
    public static final String CRM30_ACTION_GET_SO_FLAG = "getSoFlag";
    public static final String CRM30_ACTION_SEARCH_OPP = "searchOpportunity";//【搜索商机列表接口】
    public static final String CRM30_ACTION_GET_PL_AND_CITIES = "getChargePlAndCity";
    public static final String CRM30_ACTION_GET_SALES_RANK = "getSalesRank";//【销售排名】
    /**
     * Its value differs from ACTION_LOGIN ("channelLogin"), and login and channelLogin both use
     * ACTION_LOGIN. Changing one of the two does not affect requests built from the other.
     */
    public static final String CRM30_ACTION_LOGIN = "channelnewLogin";
    /**
     * Holds the same text as ACTION_VALIDATE_TOKEN, which validateToken uses as its tag.
     */
    public final static String CRM30_ACTION_VALIDATE = "channelValidateToken";//  验证Token


    //bi url
    public static final String API_HOST_URL_BI = "http://crm.example/report/";//渠道bi
    /**
     * Base for the department, member and visit BI wrappers, and also for getBIIndexForCP. The
     * line-performance and payment wrappers use API_HOST_URL_BI instead.
     */
    public static final String API_HOST_URL_BI_ZXCC = "http://crm.example/bi/zxcc/";
    /**
     * Base used by getGatheringTableauURL and getViewsByWorkBookId, which append their action
     * names to it.
     */
    public static final String API_HOST_URL_TABLEAU = "http://crm.example/bi/tableau/";//租售BI

    //bi action  渠道

    public static final String ACTION_MAIN_DATA = "getPerformanceData";// 主界面数据
    public static final String ACTION_GET_BI_INDEX_FOR_CP = "getBIIndexForCP";// 获取BI首页
    public static final String ACTION_GET_BI_MONTHLY_PFM = "getMonthlyPfmForLine";// 查询域月度业绩
    public static final String ACTION_GET_BI_LINE_PFM_FOR_MONTH = "getMonthlyPfmForLineByLinesAndDate";// 查询所有月度业绩
    public static final String ACTION_GET_BI_DAY_PFM = "getPfmPreDayForLine";// 查询前一天业绩
    public static final String ACTION_GET_BI_MONTH_PFM = "getPfmPreMonthForLine";// 查询前一月业绩
    /**
     * Used as the tag by getBiPfmPreByQuar, whose path is the same "getPfmPreQuarForLine" text.
     */
    public static final String ACTION_GET_BI_YEAR_PFM = "getPfmPreQuarForLine";// 查询前一季度业绩
    public static final String ACTION_GET_UPDATE_DATE = "getMbiPfmUpdateDate";// 获取业绩中每个产品数据更新时间
    public static final String ACTION_GET_BI_MUTIL_BAR_KAITONG = "getContrastMonthlyOpenAndBlcPfmForLine";// 月度新开业绩环比
    public static final String ACTION_GET_BI_BAR_HUIKUAN = "getContrastMonthlyRecvAmountPfmForLine";// 月度回款环比
    public static final String ACTION_GET_BI_AREA_MONTHLY_PFM = "getMonthlyRecvAmountPfmForLineArea";//获取域月度回款业绩
    /**
     * Used as the tag by getMonthlyTotalPfmForLineArea; the value matches the path segment that
     * method appends to API_HOST_URL_BI.
     */
    public static final String ACTION_GET_BI_OPEN_AND_OVER_FOR_MONTH = "getMonthlyTotalPfmForLineArea";//获取域月度总业绩

    //bi
    public static final String ACTION_GET_DEPT_FM_INFO = "getDeptPfmInfo";// 根据部门ID获取业绩信息
    public static final String ACTION_GET_DEPT_PFM_TEND = "getDeptPfmTend";// 获取部门业绩趋势图
    public static final String ACTION_GET_DEPT_MONTHLY_PFM = "getDeptMonthlyPfm";// 获取部门月度业绩
    public static final String ACTION_GET_ORG_VISIT_INFO_TEND = "getOrgVisitInfoTend";// 客户拜访趋势图
    public static final String ACTION_GET_DEPT_VISIT_RANKING = "getDeptVisitRanking";// 团队拜访排行
    public static final String ACTION_GET_MEMBER_PFM_LIST = "getMemberPfmList";// 查询部门下所有员工业绩
    public static final String ACTION_GET_EMP_VISIT_RANKING = "getEmpVisitRanking";// 客户拜访员工排行
    public static final String ACTION_GET_EMP_VISIT_INFO_TEND = "getEmpVisitInfoTend";// 员工拜访趋势图
    public static final String ACTION_GET_EMP_VISIT_LIST = "getEmpVisitList";// 客户拜访员工列表
    public static final String ACTION_GET_EMP_VISIT_DETAIL = "getEmpVisitDetail";// 员工拜访详情
    public static final String ACTION_GET_VISIT_OPP_LIST = "getVisitOppList";// 拜访客户
    public static final String ACTION_GET_DEPT_SIGN_COUNT_LIST_DRILL = "getDeptSignCountListDrill";//获取部门拜访数（钻取）
    public static final String ACTION_GET_DEPT_SIGN_COUNT_LIST_INDEX = "getDeptSignCountListIndex";//获取部门拜访数
    public static final String ACTION_GET_DEPT_PFM_COMMON = "getDeptPfmCommon";
    public static final String ACTION_GET_DEPT_PFM_DRILL = "getDeptPfmDrill";
    public static final String ACTION_GET_DEPT_PFM_SPECIAL = "getDeptPfmSpecial";
    public static final String ACTION_GET_MEMBER_SIGN_COUNT_LIST_DRILL = "getMemberSignCountListDrill"; //获取某个员工拜访数（钻取）
    public static final String ACTION_GET_MEMBER_SIGN_COUNT_LIST_INDEX = "getMemberSignCountListIndex"; //获取员工拜访数
    public static final String ACTION_GET_MEMBER_PFM_DETAIL_LIST_BY_MEMBER_ID = "getMemberPfmDetailListByMemberId";
    /**
     * getSalesPfmDetailByOrg uses this tag and getSalesPfmDetails uses the next one. Both go to
     * API_HOST_URL_BI, with paths spelled like these values.
     */
    public static final String ACTION_GET_SALES_PFM_DETAIL = "getSalesPfmDetailByOrg";
    public static final String ACTION_GET_SALES_PFM_DETAILS = "getSalesPfmDetail";
    public static final String ACTION_GET_MEMBER_PFM_INFO = "getMemberPfmInfo";
    public static final String ACTION_GET_MEMBER_PFM_TEND = "getMemberPfmTend";// 获取员工业绩趋势图
    public static final String ACTION_GET_MEMBER_PFM_DETAIL_LIST_BY_ORG_ID = "getMemberPfmDetailListByOrgId";
    public static final String ACTION_GET_PFM_DETAIL = "getOrgPfmDetail";
    public static final String ACTION_GET_PAYMENT_INFO_BY_BSP_ID = "getPaymentInfoByBspId";//获取回款数据
    public static final String ACTION_GET_SALES_BY_MANAGER_ID = "getSalesByManagerId";//获取下属销售信息

    //bi租售
    public static final String ACTION_GET_VIEWS_BY_WORK_BOOK_ID = "getViewsByWorkBookId";//租售首页
    public static final String ACTION_GET_GATHERING_TABLEAU_URL = "getGatheringTableauURL";//初始化租售图表地址
    //bi shouKuan
    public static final String API_HOST_URL_BI_SHOU_KUAN = "http://crm.example/report/";
    public static final String ACTION_ADD_PAYMENT = "addPayment";//添加回款照片和备注

    /**
     * Equals HOST + "opportunity/". Wrappers such as get58UserList append to this constant, while
     * others such as getOppOtherInfo write HOST + "opportunity/..." out in full, and both reach
     * the same service.
     */
    public static final String API_HOST_URL = "http://crm.example/opportunity/";


    /**
     * [1 通用action－登录登出相关接口]
     */
    public static final String ACTION_LOGIN_INIT = "loginInit";
    public static final String ACTION_LOGIN = "channelLogin";// 用户登录
    /**
     * getIndexPermission uses this as its tag, even though its path ends in "getIndexPermission".
     */
    public static final String ACTION_LOGIN_CHECK = "loginCheck";
    public static final String ACTION_VALIDATE_TOKEN = "channelValidateToken"; //　验证token


    /**
     * [2 放心游相关接口]
     */


    public static final String API_HOST_URL_PASSPORT = "http://crm.example/passport/";
    public static final String API_HOST_URL_PERMISSION = "http://crm.example/passport/";
    /**
     * Base used only by getDicByType, which tags its request with ACTION_GET_FILTER_DIC.
     */
    public static final String API_HOST_URL_FILTER = "http://crm.example/crmdic/";

    /**
     * Same value as ACTION_GET_NEARBY_NAMES_BY_OWNID. getNamesByOwnerId sends it to the
     * opportunity path, while getNearNamesByOwnerId uses the other constant and the channelaround
     * path, so both requests carry equal tags.
     */
    public static final String ACTION_GET_NAMES_BY_OWNER_ID = "getNamesByOwnerId";//根据人的ownerId获取名字
    public static final String ACTION_QUERY_CATEGORY = "queryCategory";//查询大类
    public static final String ACTION_GET_TOP_QUERY_AROUND = "topQueryAround";

    public static final String ACTION_COUNT_TRADE_AREA = "countTradeArea";//统计商圈数量
    public static final String ACTION_DEL_OPP_TRADE_AREA = "delTradeArea";//删除商圈
    public static final String ACTION_GET_OPPLIST_BY_TRADE_AREA_ID = "getOppListByTradeAreaId";//根据商圈id获取商机列表
    public static final String ACTION_CREATE_AROUND_OPP = "createAroundOpp";//创建商机
    /**
     * The "F"-suffixed values match the opportunity-path segments that
     * getNearByOpportunityNotList, getNearByOpportunityYesList and getNearByOpportunityList append
     * to HOST.
     */
    public static final String ACTION_GET_NEARBY_OPP = "getNearByOppNotListF";//周边获取未绑定商机
    public static final String ACTION_GET_NEARBY_CLIENT = "getNearByOppYesListF";//周边获取已绑定商机
    public static final String ACTION_GET_NEARBY_OPP_LIST = "getNearByOppListF";//周边商机列表
    public static final String ACTION_GET_NEAR_BY_OPP_FROM_CRM = "getNearbyOppFromCRM";//从CRM获取周围商机
    public static final String ACTION_GET_NEAR_BY_OPP_FROM_OP = "getNearbyOppFromOP";//从OP获取周围商机
    public static final String ACTION_DEL_OPP_IN_TRADE_AREA = "delOppInTradeArea";//删除商圈下的指定商机

    public static final String ACTION_GET_BIND_HISTORY_PAGE = "getBindHistoryPage";//获取已跟进商机列表
    public static final String ACTION_GET_BROWING_HISTORY_PAGE = "getBrowingHistoryPage";//获取浏览历史商机列表
    public static final String ACTION_ADD_BROWING_HISTORY = "addBrowingHistory";//添加浏览历史商机列表
    public static final String ACTION_CLEAR_BIND_HISTROY = "clearBindHistory";//清除保存的已跟进商机
    public static final String ACTION_CLEAR_BROWING_HISTORY = "clearBrowingHistory";//清除保存的浏览历史商机

    public static final String ACTION_GET_OPP_CONTACTS = "getOppContacts";//获取商机的联系人列表
    public static final String ACTION_GET_OPP_BASIC = "getOppBasic";//获取商机的基本信息
    public static final String ACTION_GET_OPP_OTHER = "getOppOther";//获取商机的其它信息
    public static final String ACTION_GET_OPP_STATUS_FOR_OP = "getOppStatusForOP";//获取商机的是否能再操作
    /**
     * Tag for getOpp58User, which goes to the channelaround path. The opportunity-path variant,
     * getUserNameOfWuba, uses ACTION_GET_OPP_58_USERNAME.
     */
    public static final String ACTION_GET_OPP_58USER = "getOpp58User";

    public static final String ACTION_GET_DETAIL_INFO_FOR_OP = "getDetailInfoForOP";
    public static final String ACTION_ADD_CONTACT = "addContact";//添加联系人
    public static final String ACTION_JY_CALL = "jycall";
    public static final String ACTION_ADD_USER = "addGreat58UserName";//添加销售
    public static final String ACTION_GET_58_USER_LIST = "getGreat58UserList";
    public static final String ACTION_GET_OPP_58_USERNAME = "getOpportunity58User";

    public static final String ACTION_GET_NEARBY_NAMES_BY_OWNID = "getNamesByOwnerId";//根据人的NearbyOwnerId获取名字
    /**
     * This and ACTION_NEAR_BIND_OPP hold the same text. bindOpportunity sends it under HOST +
     * "channel/", and nearbindOpp sends it under HOST + "channelaround/".
     */
    public static final String ACTION_BIND_OPP = "bindOpportunity";//[商圈-]绑定未绑定商机
    public static final String ACTION_NEAR_BIND_OPP = "bindOpportunity";//[首页-]绑定未绑定商机


    public static final String ACTION_GET_NEARBY_OPP_FOLLOW_UP_PAGE_25 = "getOppFollowUpPage25";//获取已绑定商机的最近n条2.5跟进记录
    public static final String ACTION_GET_NEARBY_OPP_FOLLOW_UP_PAGE = "getOppFollowUpPage";//获取已绑定商机的最近n条跟进记录

    /**
     * Shared by inputOpp (HOST + "channel/") and inputOppNearby (API_HOST_URL_NEARBY), so both
     * create requests carry the same tag.
     */
    public static final String ACTION_INPUT_OPP = "createOpportunity";//录入商机

    /**
     * getOppListByType uses this only as the tag. The path it requests is channel/getSalesOpps.
     */
    public static final String ACTION_GET_OPP_LIST_BY_TYPE = "getOppListFO";//按商机类型获取商机
    public static final String ACTION_GET_REMIND_OPP_RECOMMEND = "getRecommendList";//提醒界面－推荐给您的商机
    public static final String ACTION_GET_REMIND_OPP_RELEASE = "getToBeReleaseListFO";//提醒界面－页签释放提醒商机
    public static final String ACTION_GET_REMIND_OPP_ORDER = "getOrderOpportunityPage";//提醒界面－页签叫单提醒商机
    public static final String ACTION_GET_REMIND_AMOUNT = "getRemindNumber";
    /**
     * Has no wrapper in this class. releaseOpportunity tags with CRM30_ACTION_RELEASE_OPP and
     * requests the channel base.
     */
    public static final String ACTION_RELEASE_OPP = "opportunityRelease";
    public static final String ACTION_ORDER_OPPORTUNITY = "orderOpportunity";//提醒界面－叫单
    public static final String ACTION_CANCEL_ORDER = "cancelOrderOpportunity";
    public static final String ACTION_MOVE_OPP_TO_PRIVATE = "moveOpportunityToPrivate";//回收界面－移入私有库

    public static final String ACTION_GET_OPP_CATEGORY_LIST = "getOppCategoryList"; //获取商机所属品类
    public static final String ACTION_ADD_OPP_CATEGORY = "addOppCategory";//添加商机品类
    public static final String ACTION_DEL_OPP_CATEGORY = "delOppCategory";//删除商机所属品类
    //经营铺通
    public static final String ACTION_CREATE_OVER_ALL_OPP = "createOverallOpp";//创建经营铺通商机
    /**
     * A short, generic action name. getOverallOppCount appends it to API_HOST_URL_ALLOPP, so the
     * full path stays under the overall-opportunity service.
     */
    public static final String ACTION_GET_OVER_ALL_OPP_COUNT = "getCount";//获取经营铺通数量
    public static final String ACTION_GET_OVER_ALL_OPP_DETAIL = "getOverallOppDetail";
    public static final String ACTION_OVER_ALL_OPP_PROFILE = "overallOppProfile";
    public static final String ACTION_OVER_ALL_OPP_BIND = "overallOppBind";//经营铺通绑定商机
    public static final String ACTION_GET_PREEMPTIVE_PAGE = "getBindableOppList";//获取经营铺通抢占列表
    // CRM跟进记录
    public static final String ACTION_GET_OPP_FOLLOW_INFO = "getOpportunityFollowUpPage";//获取商机的跟进详细信息
    public static final String ACTION_GET_FOLLOW_UP_PAGE_25 = "getOpportunityFollowUpPage25";
    public static final String ACTION_GET_FOLLOWUP_BY_STAGE_ID_25 = "getLastStageDetailByStageId";
    public static final String ACTION_RADAR_SALER_SELF_OPP = "suggestForOppList";//列出推荐给自己的商机
    //----------------------
    public static final String ACTION_OVER_ALL_LIST_STATUS = "getOverallListStatus";//经营铺通列表是否能进行操作
    public static final String ACTION_GET_BIND_OPP_LIST = "getBindedOppList";//经营铺通绑定列表
    public static final String ACTION_GET_COO_PAGE = "getCOOPage";//经营铺通回收列表

    /**
     * followUpOpp uses this only as the tag. The path it requests is "followOpportunity" under
     * API_HOST_URL_CHANNEL.
     */
    public static final String ACTION_FOLLOW_UP_OPP = "opportunityFollowUp";//跟进商机
    public static final String ACTION_FOLLOW_UP_4_25 = "opportunityFollowUp25";
    public static final String ACTION_GET_LAST_CONTACT_PHONE_INFO = "getLastContactPhoneInfo";

    public static final String ACTION_SEARCH_OPP = "searchOpportunityList";//搜索界面－查询商机

    public static final String ACTION_CREATE_PLATE = "createChannelPlate";//创建板块

    /**
     * Tag for getDicByType, the one wrapper built on API_HOST_URL_FILTER.
     */
    public static final String ACTION_GET_FILTER_DIC = "getDicByType";

    public static final String ACTION_GET_OPPLIST_BY_PLATE_ID = "getOppChannelListByPlateId";//根据板块id获取该板块下面的商机
    public static final String ACTION_GET_OPP_BASE = "getOpportunityBasic";//根据商机id获取商机基本信息
    public static final String ACTION_GET_OPP_OTHER_INFO = "getOpportunityOther";//根据商机id获取其它信息
    public static final String ACTION_GET_OPP_CONTACT = "getOpportunityContacts";//根据商机id获取联系人信息
    /**
     * Tags for getAllOppFollowUpPage and getAllOppFollowUpPage25, which send these values as path
     * segments under API_HOST_URL_ALLOPP.
     */
    public static final String ACTION_GET_OPP_FOLLOW_UP_PAGE = "getOpportunityTracePage";//根据商机id获取跟进记录
    public static final String ACTION_GET_OPP_FOLLOW_UP_PAGE_25 = "getOpportunityTracePage25";//跟进记录2.5
    public static final String ACTION_GET_ORDER_OPP_OTHER_INFO = "getOpportunityOtherForOrder";
    public static final String ACTION_GET_OPP_TRACE_INFO = "getOppTraceInfo";

    public static final String ACTION_CRM_CALL = "crmCall";//打电话
    public static final String ACTION_CSC_CALL = "cscCall";//CSC打电话
    public static final String ACTION_EDIT_CUSTOMER_INFO = "updateCustomerInfo";//编辑客户信息

    public final static String ACTION_GET_TREND_CHART = "getTrendChart";
    public final static String ACTION_GET_SALES_MONTH_PAYMENT_LIST = "getSalesMonthPaymentList";// 获取下属销售新开业绩的回款信息
    public final static String ACTION_GET_MEMBER_PAYMENT_LIST = "getMemberPaymentList";
    public final static String ACTION_GET_OPP_PAYMENT_LIST = "getOppPaymentList";
    public final static String ACTION_GET_OPP_MONTH_PAYMENT_LIST = "getOppMonthPaymentList";
    /**
     * Shared by cscGetMemberRemindCout and radarGetMemberRemindCout, whose paths differ only in
     * their base: the CSC sign-manager base versus the sign-manager base.
     */
    public final static String ACTION_GET_MEMBER_REMIND_COUNT = "getMemberRemindCout";// 获取各提醒个数
    public final static String ACTION_GET_SALES_PFM = "getSalesPfm";

    /**
     * Each sign action serves a csc wrapper under API_HOST_URL_CSC_SIGN and a radar wrapper under
     * API_HOST_URL_SIGN. The value is also the path segment, so both calls send identical action
     * names to different bases.
     */
    public final static String ACTION_RADAR_SIGN_OUT_BEGIN = "outBegin";//上班
    public final static String ACTION_RADAR_SIGN_END = "outEndContinue";//下班
    public final static String ACTION_RADAR_SIGN_BACK_CORP = "backToCorpBegin";//返回公司
    public final static String ACTION_RADAR_SIGN_OUT_ARRIVAL = "outArrival";//到达
    public final static String ACTION_RADAR_SIGN_ARRIVAL_CORP = "outEndCorp";//公司
    public final static String ACTION_RADAR_SIGN_OUT_LEAVE = "outLeave";//离开
    public final static String ACTION_RADAR_SIGN_END_HOME = "outEndHome";//结束

    /**
     * radar
     */
    public static final String API_HOST_URL_MESSAGE = "http://crm.example/message/";
    /**
     * Used by the radar sign and trace wrappers. API_HOST_URL_SIGN_MANAGER below sits one level
     * deeper, under "sign/manager/", for the manager-side queries.
     */
    public static final String API_HOST_URL_SIGN = "http://crm.example/sign/";
    public static final String API_HOST_URL_SIGN_MANAGER = "http://crm.example/sign/manager/";
    public static final String API_HOST_URL_CRM_VERIFICATION = "http://crm.example/sign2/";

    /**
     * Used by radarGetMemberListByDeptId under API_HOST_URL_ZXUSER. The next two constants serve
     * the all-members and BSP-id lookups on the same base.
     */
    public final static String ACTION_RADAR_MEMBER_BY_DEPTID = "getMemberListByDeptId"; //签到代表列表
    public final static String ACTION_RADAR_GET_MEMBER = "getAllMemberListByDeptId";
    public final static String ACTION_RADAR_MEMBER_BY_BSPID = "getMemberListByBspId";

    /**
     * These three list tags are each shared by a csc wrapper (CSC sign-manager base) and a radar
     * wrapper (sign-manager base).
     */
    public final static String ACTION_RADAR_MEMBER_NEW_OPP = "getMemberNewOppList";// 刚录入的放心游商机列表
    public final static String ACTION_RADAR_MEMBER_OPP = "getMemberOppList";// 跟进中放心游商机列表
    public final static String ACTION_RADAR_MEMBER_RELEASE_OPP = "getMemberToBeReleaseOppList";// 待释放放心游列表

    public final static String ACTION_RADAR_PUSH_MESSAGE = "pushMsgForFollowUpRemind";//跟进提醒
    /**
     * Used by radarGetLibDetail, which writes HOST + "zxuser/" out in full; that is the same
     * service as API_HOST_URL_ZXUSER.
     */
    public final static String ACTION_RADAR_LIB_DETIAL = "getLibDetail";//获取库信息
    public static final String ACTION_GET_MX_USERNAME = "getUserNameByBspId";
    public final static String ACTION_RADAR_TRACE_MEMBER = "getMemberTracePage";//新开业绩放心游跟进记录(代表)
    public final static String ACTION_RADAR_TRACE_PAGE = "getTracePage";//新开业绩放心游跟进记录(自己的)
    /**
     * Shared by cscGetTraceInfoBySerialNumber and radarGetTraceInfoBySerialNumber, which differ
     * only in base URL.
     */
    public final static String ACTION_RADAR_TRACE_INFO_BY_ID = "getTraceInfoBySerialNumber"; //根据放心游流水号得到跟进记录
    public final static String ACTION_RADAR_DISPACH_OPP = "dispatchOpp";//分配

    public final static String ACTION_RADAR_SALER_TRACING_INFO = "getTracingInfo";
    public final static String ACTION_RADAR_SALER_NEARBY_CUSTOMER = "getNearbyConsumer";//周边客源
    public final static String ACTION_RADAR_MEMBER_TARCE_TODAY = "getMemberTraceListToday";// 获取员工当日目标拜访放心游

    //AD
    public static final String API_HOST_URL_AD = "http://crm.example/about/";
    public static final String ACTION_ALERT_COUNT = "getAlertCount";

    //O2o
    public static final String API_HOST_URL_CSC_SIGN = "http://crm.example/cscSign/";
    /**
     * Base for cscGetSalesFromChief and cscCall. API_HOST_URL_CSC_CUSTOMER_LIST holds the same
     * value.
     */
    public static final String API_HOST_URL_CSC = "http://crm.example/csc/";

    public static final String API_HOST_URL_CSC_SIGN_MANAGER = "http://crm.example/cscSign/manager/";
    /**
     * Shared by cscGetTracePageByMemberId (CSC sign-manager base) and getTracePageByMemberId
     * (sign-manager base).
     */
    public static final String ACTION_GET_TRACE_PAGE_BY_MEMBER_ID = "getTracePageByMemberId";//大主管点击代表获取代表的跟进记录


    //o租售
    public static final String ACTION_GET_NCOO_PAGE = "getNCOOPage";

    public static final String API_HOST_URL_CSC_CUSTOMER_LIST = "http://crm.example/csc/";

    /**
     * bsp业绩页
     */
    public final static String ACTION_BSP_TO_OWNERID = "getOwnerId";
    /**
     * Shared by getLibUserCount and getRepertoryInfo. Both resolve to HOST +
     * "opportunity/getRepertoryInfo", one through HOST and one through API_HOST_URL.
     */
    public final static String ACTION_LIB_USEABLE_COUNT = "getRepertoryInfo";

    /**
     * Tag for cscGetSalesFromChief under API_HOST_URL_CSC.
     */
    public final static String ACTION_GET_CSC_MEMBER = "getSalesFromChief"; //获取供销代表列表

    /**
     * Equals HOST + "channelaround/". Only inputOppNearby appends to this constant, while the
     * other channelaround wrappers write the segment after HOST.
     */
    public static final String API_HOST_URL_NEARBY = "http://crm.example/channelaround/";
    /**
     * Base for the OA wrappers. Most of them pass a string literal that matches one of the action
     * constants below as the tag, rather than the constant itself; getUpcomingList and
     * getUpcomingListById pass the constants.
     */
    public static final String API_HOST_URL_OA = "http://crm.example/flow/";
    public static final String API_HOST_URL_TRACKOF = "http://crm.example/clock/";
    public static final String API_HOST_URL_QC = "http://crm.example/license/";

    /*******************OA*****************/
    public static final String ACTION_APPROVE = "approve";
    public static final String ACTION_OA_ATTACH = "dlAccessory";
    public static final String ACTION_OA_INSERT_DELEGATE = "insertDelegate";
    public static final String ACTION_OA_PROCESS_CODE_LIST = "getProcessCodeList";
    public static final String ACTION_OA_REPLACE_DELEGATE = "replaceDelegate";
    public static final String ACTION_OA_SEND_LIST = "getSendRNList";
    public static final String ACTION_OA_TODO_LIST = "getTodoRNList";
    public static final String ACTION_GET_OA_APPROVE_FORM_DETAIL = "getApprovalInfo";
    /**
     * These are used as tags by getUpcomingList and getUpcomingListById. getSendThingsList and
     * getSendThingsListById pass literals equal to ACTION_SEND_THINGS and ACTION_SEND_THINGS_BYID.
     */
    public static final String ACTION_POST_UPCOMIGN = "getTodoPage";
    public static final String ACTION_POST_UPCOMIGN_BYID = "getTodoListByIds";
    public static final String ACTION_SEND_THINGS = "getSendPage";
    public static final String ACTION_SEND_THINGS_BYID = "getSendListByIds";

    public static final String ACTION_GET_INDEX_PERMISSION = "getIndexPermission";

    public static final String API_HOST_URL_HOUSE_OPER = "http://crm.example/houseOper/";  //二手房后台接口
    public static final String API_HOST_URL_ZXUSER = "http://crm.example/zxuser/";    //zxuser
    /**
     * Base for the CRM30_ channel wrappers. inputOpp, bindOpportunity, getOppListByType,
     * getOppBaseInfo and getToBeReleaseListFO reach the same service through HOST + "channel/".
     */
    public static final String API_HOST_URL_CHANNEL = "http://crm.example/channel/";
    public static final String API_HOST_URL_HOUSE = "http://crm.example/housingestates/";  //房地产项目及商品房信息
    public static final String API_HOST_URL_PMS = "http://crm.example/pms/";
    public static final String API_HOST_URL_ABOUT = "http://crm.example/about/";
    /**
     * Base for the overall-opportunity wrappers, from overallOppBind down to
     * getAllOppFollowUpPage25.
     */
    public static final String API_HOST_URL_ALLOPP = "http://crm.example/overallopp/";//经营铺通
    public static final String API_HOST_URL_BSP = "http://crm.example/bsp/";//bsp全量服务
    public static final String API_HOST_URL_IT_SERVICE = "http://crm.example/itservice/";

    /**
     * Tag for adviseFeedback under API_HOST_URL_ABOUT.
     */
    public static final String ACTION_ADVISE_FEEDBACK = "feedback";

    /**
     * Each wrapper of this shape does no checking of its own. params and both listeners go to
     * addTask as given, and the listeners are null-checked only when OldBaseRequest calls them
     * back. A null success listener means the response is dropped; a null error listener means
     * errors are handled only by the expiry and time-skew logic.
     */
    public static void queryCategory(HashMap<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The action constant is the tag and its text is also the last path segment. Both are
        // passed separately, so changing the constant does not change the URL.
        addTask(ACTION_QUERY_CATEGORY, HOST + "channelaround/queryCategory", params, listener,
                errorListener);
    }

    /**
     * Another channelaround wrapper with the same tag and path pattern. Only the response String
     * reaches the listener, untouched.
     */
    public static void topQueryAround(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addTask(ACTION_GET_TOP_QUERY_AROUND, HOST + "channelaround/topQueryAround", params, listener,
                errorListener);
    }

    /**
     * Sent under HOST + "channelaround/", the same service as API_HOST_URL_NEARBY.
     */
    public static void countTradeArea(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addTask(ACTION_COUNT_TRADE_AREA, HOST + "channelaround/countTradeArea", params, listener,
                errorListener);
    }

    /**
     * 删除商圈
     */
    public static void delTradeArea(HashMap<String, String> params,
                                    Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A delete on the channelaround service. Any error, including a login-expiry error, passes
        // through OldBaseRequest.onErrorResponse before the caller's error listener can see it.
        addTask(ACTION_DEL_OPP_TRADE_AREA, HOST + "channelaround/delTradeArea", params, listener,
                errorListener);
    }

    /**
     * 根据商圈id获取商机列表
     */
    public static void getOppListByTradeAreaId(HashMap<String, String> params,
                                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag constant's text is the same as the last path segment.
        addTask(ACTION_GET_OPPLIST_BY_TRADE_AREA_ID, HOST + "channelaround/getOppListByTradeAreaId", params, listener,
                errorListener);
    }

    /**
     * 根据板块id获取该板块下面的商机
     */
    public static void getOppListByPlateId(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag ACTION_GET_OPPLIST_BY_PLATE_ID holds "getOppChannelListByPlateId", which matches
        // this path.
        addTask(ACTION_GET_OPPLIST_BY_PLATE_ID, HOST + "channelaround/getOppChannelListByPlateId", params, listener,
                errorListener);
    }

    /**
     * 创建板块
     */
    public static void createPlate(HashMap<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag's value is "createChannelPlate", matching the path segment rather than the
        // method name.
        addTask(ACTION_CREATE_PLATE, HOST + "channelaround/createChannelPlate", params, listener,
                errorListener);
    }

    /**
     * 创建商机
     */
    public static void createAroundOpp(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Another channelaround create call; its tag and path share the text "createAroundOpp".
        addTask(ACTION_CREATE_AROUND_OPP, HOST + "channelaround/createAroundOpp", params, listener,
                errorListener);
    }

    /**
     * 获取已跟进商机列表
     */
    public static void getBindHistoryPage(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // One of the history wrappers below that share the channelaround service, each tagged with
        // its own constant.
        addTask(ACTION_GET_BIND_HISTORY_PAGE, HOST + "channelaround/getBindHistoryPage", params, listener,
                errorListener);
    }

    /**
     * 获取浏览历史列表
     */
    public static void getBrowingHistoryPage(HashMap<String, String> params,
                                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Paired with addBrowingHistory and clearBrowingHistory, which use the same service and
        // spelling.
        addTask(ACTION_GET_BROWING_HISTORY_PAGE, HOST + "channelaround/getBrowingHistoryPage", params, listener,
                errorListener);
    }


    /**
     * 添加浏览历史
     */
    public static void addBrowingHistory(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Written on one line, but it follows the same tag and path pattern as its neighbours.
        addTask(ACTION_ADD_BROWING_HISTORY, HOST + "channelaround/addBrowingHistory", params, listener, errorListener);
    }


    /**
     * 清除已跟进商机历史列表
     */
    public static void clearBindHistory(HashMap<String, String> params,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The constant name ACTION_CLEAR_BIND_HISTROY is spelled that way; its value matches this
        // path.
        addTask(ACTION_CLEAR_BIND_HISTROY, HOST + "channelaround/clearBindHistory", params, listener,
                errorListener);
    }

    /**
     * 清除浏览历史商机列表
     */
    public static void clearBrowingHistory(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Clears the browsing history through the same channelaround service as the paging call
        // above.
        addTask(ACTION_CLEAR_BROWING_HISTORY, HOST + "channelaround/clearBrowingHistory", params, listener,
                errorListener);
    }

    /**
     * Channelaround counterpart of getOppContactInfo, which uses HOST +
     * "opportunity/getOpportunityContacts" and a different tag.
     */
    public static void getOppContacts(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addTask(ACTION_GET_OPP_CONTACTS, HOST + "channelaround/getOppContacts", params, listener,
                errorListener);
    }

    /**
     * Channelaround counterpart of getOppBaseInfo, which requests channel/getOpportunityBasic
     * under ACTION_GET_OPP_BASE.
     */
    public static void getOppBasic(HashMap<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addTask(ACTION_GET_OPP_BASIC, HOST + "channelaround/getOppBasic", params, listener,
                errorListener);
    }

    /**
     * Uses ACTION_GET_OPP_BASIC as its tag, the same as getOppBasic, but requests the
     * channelaround getOpportunityDetailInfo path. The channel-service getOpportunityDetailInfo
     * uses CRM30_ACTION_GET_OPP_DETAIL_INFO instead.
     */
    public static void getOpportunityDetailInfo_nearby(HashMap<String, String> params,
                                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addTask(ACTION_GET_OPP_BASIC, HOST + "channelaround/getOpportunityDetailInfo", params, listener,
                errorListener);
    }

    /**
     * Channelaround counterpart of getOppOtherInfo, which goes to the opportunity path.
     */
    public static void getOppOther(HashMap<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addTask(ACTION_GET_OPP_OTHER, HOST + "channelaround/getOppOther", params, listener,
                errorListener);
    }

    /**
     * Channelaround version. getUserNameOfWuba sends a similarly named action to the opportunity
     * path with a different tag.
     */
    public static void getOpp58User(HashMap<String, String> params,
                                    Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addTask(ACTION_GET_OPP_58USER, HOST + "channelaround/getOpp58User", params, listener,
                errorListener);
    }


    /**
     * Tag and path share "getOppStatusForOP".
     */
    public static void getOppStatusForOP(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addTask(ACTION_GET_OPP_STATUS_FOR_OP, HOST + "channelaround/getOppStatusForOP", params, listener,
                errorListener);
    }

    /**
     * 获取商机所属品类
     */
    public static void getOppCategoryList(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // First of three category calls on the channelaround service: list, add and delete.
        addTask(ACTION_GET_OPP_CATEGORY_LIST, HOST + "channelaround/getOppCategoryList", params, listener,
                errorListener);
    }

    /**
     * 添加商机品类
     */
    public static void addOppCategory(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Same service and pattern as the category list and delete wrappers on either side.
        addTask(ACTION_ADD_OPP_CATEGORY, HOST + "channelaround/addOppCategory", params, listener,
                errorListener);
    }

    /**
     * 删除商机所属品类
     */
    public static void delOppCategory(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Deletes through the same path family as addOppCategory.
        addTask(ACTION_DEL_OPP_CATEGORY, HOST + "channelaround/delOppCategory", params, listener,
                errorListener);
    }

    /**
     * Tag and path share "getDetailInfoForOP".
     */
    public static void getDetailInfoForOP(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addTask(ACTION_GET_DETAIL_INFO_FOR_OP, HOST + "channelaround/getDetailInfoForOP", params, listener,
                errorListener);
    }

    /**
     * 添加联系人
     */
    public static void addContact(HashMap<String, String> params,
                                  Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Unlike the channelaround wrappers around it, this one goes to HOST + "opportunity/".
        addTask(ACTION_ADD_CONTACT, HOST + "opportunity/addContact", params, listener,
                errorListener);
    }

    /**
     * 添加销售
     */
    public static void addUser(HashMap<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag ACTION_ADD_USER holds "addGreat58UserName", which matches the opportunity path.
        addTask(ACTION_ADD_USER, HOST + "opportunity/addGreat58UserName", params, listener,
                errorListener);
    }

    public static void get58UserList(HashMap<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL is HOST + "opportunity/", so this reaches the same service as addUser
        // above.
        addTask(ACTION_GET_58_USER_LIST, API_HOST_URL + "getGreat58UserList", params, listener,
                errorListener);
    }

    public static void getUserNameOfWuba(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Goes through API_HOST_URL with the tag ACTION_GET_OPP_58_USERNAME; both carry the
        // "getOpportunity58User" text.
        addTask(ACTION_GET_OPP_58_USERNAME, API_HOST_URL + "getOpportunity58User", params, listener,
                errorListener);
    }


    /**
     * 根据NearbyOwnerId获取名字
     */
    public static void getNearNamesByOwnerId(HashMap<String, String> params,
                                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Same action text as getNamesByOwnerId further down, but this one uses the channelaround
        // path, so the two differ by URL and not by tag value.
        addTask(ACTION_GET_NEARBY_NAMES_BY_OWNID, HOST + "channelaround/getNamesByOwnerId", params, listener,
                errorListener);
    }

    /**
     * 绑定商机
     */
    public static void bindOpportunity(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sent under HOST + "channel/", which is the API_HOST_URL_CHANNEL service used by the
        // CRM30_ wrappers.
        addTask(ACTION_BIND_OPP, HOST + "channel/bindOpportunity", params, listener,
                errorListener);
    }

    /**
     * 周边绑定商机
     */
    public static void nearbindOpp(HashMap<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Same action text as bindOpportunity, but under the channelaround service.
        addTask(ACTION_NEAR_BIND_OPP, HOST + "channelaround/bindOpportunity", params, listener,
                errorListener);
    }

    /**
     * 获取CRM周边商机列表
     */
    public static void getNearbyOppFromCRM(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CRM-side nearby query. getNearbyOppFromOP below is its OP-side counterpart on the same
        // service.
        addTask(ACTION_GET_NEAR_BY_OPP_FROM_CRM, HOST + "channelaround/getNearbyOppFromCRM", params, listener,
                errorListener);
    }

    /**
     * 获取OP周边商机列表
     */
    public static void getNearbyOppFromOP(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Tag and path share "getNearbyOppFromOP".
        addTask(ACTION_GET_NEAR_BY_OPP_FROM_OP, HOST + "channelaround/getNearbyOppFromOP", params, listener,
                errorListener);
    }

    /**
     * 删除商圈下的指定商机
     */
    public static void delOppInTradeArea(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Removes an opportunity from a trade area, while delTradeArea removes the area itself.
        // Both use the channelaround service.
        addTask(ACTION_DEL_OPP_IN_TRADE_AREA, HOST + "channelaround/delOppInTradeArea", params, listener,
                errorListener);
    }

    /**
     * 获取已绑定商机的最近n条2.5跟进记录
     */
    public static void getNearbyOppFollowUpPage25(HashMap<String, String> params,
                                                  Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The 2.5 follow-up page on channelaround. The opportunity-service version is
        // getOppFollowUpPage25.
        addTask(ACTION_GET_NEARBY_OPP_FOLLOW_UP_PAGE_25, HOST + "channelaround/getOppFollowUpPage25", params, listener,
                errorListener);
    }

    /**
     * 获取已绑定商机的最近n条跟进记录
     */
    public static void getOppFollowUpPage(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Channelaround follow-up page. getOppFollowUpInfo fetches follow-up pages from the
        // opportunity service instead.
        addTask(ACTION_GET_NEARBY_OPP_FOLLOW_UP_PAGE, HOST + "channelaround/getOppFollowUpPage", params, listener,
                errorListener);
    }

    /**
     * 获取周围的已绑定的商机列表
     */
    public static void getNearByOpportunityYesList(HashMap<String, String> params,
                                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // These three nearby-list calls go to HOST + "opportunity/" with the F-suffixed actions,
        // unlike the channelaround nearby queries above.
        addTask(ACTION_GET_NEARBY_CLIENT, HOST + "opportunity/getNearByOppYesListF", params, listener,
                errorListener);
    }

    /**
     * 获取周围的未绑定的商机列表
     */
    public static void getNearByOpportunityNotList(HashMap<String, String> params,
                                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag constant is ACTION_GET_NEARBY_OPP, and its value "getNearByOppNotListF" matches
        // this path.
        addTask(ACTION_GET_NEARBY_OPP, HOST + "opportunity/getNearByOppNotListF", params, listener,
                errorListener);
    }

    /**
     * 获取所有已绑定和未绑定的商机列表
     */
    public static void getNearByOpportunityList(HashMap<String, String> params,
                                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Requests the combined nearby list from the same opportunity service as the two wrappers
        // before it.
        addTask(ACTION_GET_NEARBY_OPP_LIST, HOST + "opportunity/getNearByOppListF", params, listener,
                errorListener);
    }

    public static void getNCOOPage(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Written as HOST + "overallopp/", which equals API_HOST_URL_ALLOPP, so this shares a
        // service with getCOOPage.
        addTask(ACTION_GET_NCOO_PAGE, HOST + "overallopp/getNCOOPage", params, listener, errorListener);
    }

    /**
     * 初始化租售图表链接
     */
    public static void getGatheringTableauURL(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_TABLEAU is also used by getViewsByWorkBookId.
        addTask(ACTION_GET_GATHERING_TABLEAU_URL, API_HOST_URL_TABLEAU + "getGatheringTableauURL", params, listener,
                errorListener);
    }

    /**
     * 获取用户名
     */
    public static void getUsernameByBspId(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Goes to the opportunity path, tagged ACTION_GET_MX_USERNAME, whose value is
        // "getUserNameByBspId".
        addTask(ACTION_GET_MX_USERNAME, HOST + "opportunity/getUserNameByBspId", params, listener,
                errorListener);
    }

    /**
     * 获取跟进记录
     */
    public static void getOppTraceInfo(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Written as HOST + "sign/", which equals API_HOST_URL_SIGN, the base of the radar
        // wrappers.
        addTask(ACTION_GET_OPP_TRACE_INFO, HOST + "sign/getOppTraceInfo", params, listener,
                errorListener);
    }

    /**
     * 判断通话情况
     */
    public static void getLastContactPhoneInfo(HashMap<String, String> params,
                                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Tag and path share "getLastContactPhoneInfo" under the opportunity service.
        addTask(ACTION_GET_LAST_CONTACT_PHONE_INFO, HOST + "opportunity/getLastContactPhoneInfo", params, listener,
                errorListener);
    }

    public static void nearbyGetLastContactPhoneInfo(HashMap<String, String> params,
                                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addTask(ACTION_CREATE_AROUND_OPP, HOST + "channelaround/createAroundOpp", params, listener,
                errorListener);
    }

    /**
     * 编辑客户信息
     */
    public static void updateCustomerInfo(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag ACTION_EDIT_CUSTOMER_INFO holds "updateCustomerInfo", which matches the path.
        addTask(ACTION_EDIT_CUSTOMER_INFO, HOST + "opportunity/updateCustomerInfo", params, listener,
                errorListener);
    }


    //BIHost
    /**
     * BI首页
     */
    public static void getBIIndexForCP(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The one BI index call, and it goes to the ZXCC base rather than API_HOST_URL_BI.
        addTask(ACTION_GET_BI_INDEX_FOR_CP, API_HOST_URL_BI_ZXCC + "getBIIndexForCP", params, listener,
                errorListener);
    }

    /**
     * 主界面主数据
     */
    public static void getMainData(HashMap<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Tagged with a BI constant but sent to the opportunity service under HOST.
        addTask(ACTION_MAIN_DATA, HOST + "opportunity/getPerformanceData", params, listener,
                errorListener);
    }

    /**
     * 月度业绩
     */
    public static void getBiMainMonthlyPfm(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // One of the line-level BI wrappers that all append their action to API_HOST_URL_BI.
        addTask(ACTION_GET_BI_MONTHLY_PFM, API_HOST_URL_BI + "getMonthlyPfmForLine", params, listener,
                errorListener);
    }

    /**
     * 查询所有月度业绩
     */
    public static void getMonthlyPfmForLineByLinesAndDate(HashMap<String, String> params,
                                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Same base and pattern as the other line-level performance queries.
        addTask(ACTION_GET_BI_LINE_PFM_FOR_MONTH, API_HOST_URL_BI + "getMonthlyPfmForLineByLinesAndDate", params, listener,
                errorListener);
    }

    /**
     * 查询前一天业绩
     */
    public static void getBiPfmPreByDay(HashMap<String, String> params,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Day, month and quarter lookups use three separate tags with matching path text.
        addTask(ACTION_GET_BI_DAY_PFM, API_HOST_URL_BI + "getPfmPreDayForLine", params, listener,
                errorListener);
    }

    /**
     * 查询前一月业绩
     */
    public static void getBiPfmPreByMonth(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Month counterpart of getBiPfmPreByDay.
        addTask(ACTION_GET_BI_MONTH_PFM, API_HOST_URL_BI + "getPfmPreMonthForLine", params, listener,
                errorListener);
    }

    /**
     * 查询前一季度业绩
     */
    public static void getBiPfmPreByQuar(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Tagged ACTION_GET_BI_YEAR_PFM, with the quarter action as its path.
        addTask(ACTION_GET_BI_YEAR_PFM, API_HOST_URL_BI + "getPfmPreQuarForLine", params, listener,
                errorListener);
    }

    /**
     * 获取业绩中每个产品数据更新时间
     */
    public static void getMbiPfmUpdateDate(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Same API_HOST_URL_BI base as the performance queries.
        addTask(ACTION_GET_UPDATE_DATE, API_HOST_URL_BI + "getMbiPfmUpdateDate", params, listener,
                errorListener);
    }

    /**
     * 获取多月度开通条形图
     */
    public static void getBiMutilBarMonthlyYeji(HashMap<String, String> params,
                                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag ACTION_GET_BI_MUTIL_BAR_KAITONG holds the contrast-monthly action text used as
        // the path.
        addTask(ACTION_GET_BI_MUTIL_BAR_KAITONG, API_HOST_URL_BI + "getContrastMonthlyOpenAndBlcPfmForLine", params, listener,
                errorListener);
    }

    /**
     * 获取多月度回款条形图
     */
    public static void getBiBarMonthlyHuiKuan(HashMap<String, String> params,
                                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Same shape as the bar query above, for the receive-amount action.
        addTask(ACTION_GET_BI_BAR_HUIKUAN, API_HOST_URL_BI + "getContrastMonthlyRecvAmountPfmForLine", params, listener,
                errorListener);
    }

    /**
     * 获取域月度回款业绩
     */
    public static void getBiAreaMonthlyPfm(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Area-level receive-amount query on API_HOST_URL_BI.
        addTask(ACTION_GET_BI_AREA_MONTHLY_PFM, API_HOST_URL_BI + "getMonthlyRecvAmountPfmForLineArea", params, listener,
                errorListener);
    }

    /**
     * 获取域月度总业绩
     */
    public static void getMonthlyTotalPfmForLineArea(HashMap<String, String> params,
                                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Area-level total query, sharing the base with getBiAreaMonthlyPfm.
        addTask(ACTION_GET_BI_OPEN_AND_OVER_FOR_MONTH, API_HOST_URL_BI + "getMonthlyTotalPfmForLineArea", params, listener,
                errorListener);
    }


    /**
     * 获取部门业绩趋势图
     */
    public static void getDeptPfmTend(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // First of the department wrappers on API_HOST_URL_BI_ZXCC.
        addTask(ACTION_GET_DEPT_PFM_TEND, API_HOST_URL_BI_ZXCC + "getDeptPfmTend", params, listener,
                errorListener);
    }

    /**
     * 根据部门ID获取业绩信息
     */
    public static void getDeptPfmInfo(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag constant is named ACTION_GET_DEPT_FM_INFO, and its value matches this path.
        addTask(ACTION_GET_DEPT_FM_INFO, API_HOST_URL_BI_ZXCC + "getDeptPfmInfo", params, listener,
                errorListener);
    }

    /**
     * 获取部门月度业绩
     */
    public static void getDeptMonthlyPfm(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Department monthly query, on the same ZXCC base.
        addTask(ACTION_GET_DEPT_MONTHLY_PFM, API_HOST_URL_BI_ZXCC + "getDeptMonthlyPfm", params, listener,
                errorListener);
    }

    /**
     * 查询部门下所有员工业绩
     */
    public static void getMemberPfmList(HashMap<String, String> params,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Member list query on the ZXCC base.
        addTask(ACTION_GET_MEMBER_PFM_LIST, API_HOST_URL_BI_ZXCC + "getMemberPfmList", params, listener,
                errorListener);
    }

    /**
     * 查询员工业绩
     */
    public static void getMemberPfmInfo(HashMap<String, String> params,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Single-member info on the ZXCC base.
        addTask(ACTION_GET_MEMBER_PFM_INFO, API_HOST_URL_BI_ZXCC + "getMemberPfmInfo", params, listener,
                errorListener);
    }

    /**
     * 获取员工业绩趋势图
     */
    public static void getMemberPfmTend(HashMap<String, String> params,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Member trend query on the ZXCC base.
        addTask(ACTION_GET_MEMBER_PFM_TEND, API_HOST_URL_BI_ZXCC + "getMemberPfmTend", params, listener,
                errorListener);
    }

    /**
     * 销售业绩（部门的查询）
     */
    public static void getSalesPfmDetailByOrg(HashMap<String, String> params,
                                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sent to API_HOST_URL_BI, not ZXCC, even though it is listed with the department queries.
        addTask(ACTION_GET_SALES_PFM_DETAIL, API_HOST_URL_BI + "getSalesPfmDetailByOrg", params, listener,
                errorListener);
    }

    /**
     * 销售业绩（个人的参数查询）
     */
    public static void getSalesPfmDetails(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag value is "getSalesPfmDetail", the singular form, which matches the path even
        // though the method name is plural.
        addTask(ACTION_GET_SALES_PFM_DETAILS, API_HOST_URL_BI + "getSalesPfmDetail", params, listener,
                errorListener);
    }

    public static void getMemberPfmDetailListByOrgId(HashMap<String, String> params,
                                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Goes to the ZXCC base, while getMemberPfmDetailListByMemberId also uses ZXCC and
        // getPfmDetails uses API_HOST_URL_BI.
        addTask(ACTION_GET_MEMBER_PFM_DETAIL_LIST_BY_ORG_ID, API_HOST_URL_BI_ZXCC + "getMemberPfmDetailListByOrgId", params, listener,
                errorListener);
    }

    public static void getPfmDetails(HashMap<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag ACTION_GET_PFM_DETAIL holds "getOrgPfmDetail", which matches the path.
        addTask(ACTION_GET_PFM_DETAIL, API_HOST_URL_BI + "getOrgPfmDetail", params, listener,
                errorListener);
    }

    /**
     * 获取回款数据
     */
    public static void getPaymentInfoByBspId(HashMap<String, String> params,
                                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_BI base.
        addTask(ACTION_GET_PAYMENT_INFO_BY_BSP_ID, API_HOST_URL_BI + "getPaymentInfoByBspId", params, listener,
                errorListener);
    }

    /**
     * 获取下属销售信息
     */
    public static void getSalesByManagerId(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_BI base.
        addTask(ACTION_GET_SALES_BY_MANAGER_ID, API_HOST_URL_BI + "getSalesByManagerId", params, listener,
                errorListener);
    }

    /**
     * 客户拜访趋势图(部门)
     */
    public static void getOrgVisitInfoTend(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Department visit trend; getEmpVisitInfoTend is the employee-level counterpart on the
        // same base.
        addTask(ACTION_GET_ORG_VISIT_INFO_TEND, API_HOST_URL_BI_ZXCC + "getOrgVisitInfoTend", params, listener,
                errorListener);
    }

    /**
     * 客户拜访趋势图(员工)
     */
    public static void getEmpVisitInfoTend(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Employee-level counterpart of getOrgVisitInfoTend.
        addTask(ACTION_GET_EMP_VISIT_INFO_TEND, API_HOST_URL_BI_ZXCC + "getEmpVisitInfoTend", params, listener,
                errorListener);
    }


    /**
     * 团队拜访排行
     */
    public static void getDeptVisitRanking(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Team ranking on the ZXCC base; getEmpVisitRanking ranks employees.
        addTask(ACTION_GET_DEPT_VISIT_RANKING, API_HOST_URL_BI_ZXCC + "getDeptVisitRanking", params, listener,
                errorListener);
    }

    /**
     * 客户拜访员工排行
     */
    public static void getEmpVisitRanking(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Employee ranking on the ZXCC base.
        addTask(ACTION_GET_EMP_VISIT_RANKING, API_HOST_URL_BI_ZXCC + "getEmpVisitRanking", params, listener,
                errorListener);
    }

    /**
     * 客户拜访员工列表
     */
    public static void getEmpVisitList(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // ZXCC base, with tag and path sharing "getEmpVisitList".
        addTask(ACTION_GET_EMP_VISIT_LIST, API_HOST_URL_BI_ZXCC + "getEmpVisitList", params, listener,
                errorListener);
    }

    /**
     * 拜访客户
     */
    public static void getVisitOppList(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // ZXCC base, with tag and path sharing "getVisitOppList".
        addTask(ACTION_GET_VISIT_OPP_LIST, API_HOST_URL_BI_ZXCC + "getVisitOppList", params, listener,
                errorListener);
    }

    /**
     * 员工拜访详情
     */
    public static void getEmpVisitDetail(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // ZXCC base, with tag and path sharing "getEmpVisitDetail".
        addTask(ACTION_GET_EMP_VISIT_DETAIL, API_HOST_URL_BI_ZXCC + "getEmpVisitDetail", params, listener,
                errorListener);
    }

    /**
     * 获取部门拜访数（钻取）
     */
    public static void getDeptSignCountListDrill(HashMap<String, String> params,
                                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Drill-down form of getDeptSignCountListIndex on the same base.
        addTask(ACTION_GET_DEPT_SIGN_COUNT_LIST_DRILL, API_HOST_URL_BI_ZXCC + "getDeptSignCountListDrill", params, listener,
                errorListener);
    }

    /**
     * 获取部门拜访数
     */
    public static void getDeptSignCountListIndex(HashMap<String, String> params,
                                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Index form; the drill-down form is the wrapper above.
        addTask(ACTION_GET_DEPT_SIGN_COUNT_LIST_INDEX, API_HOST_URL_BI_ZXCC + "getDeptSignCountListIndex", params, listener,
                errorListener);
    }

    /**
     * 获取员工拜访数
     */
    public static void getMemberSignCountListIndex(HashMap<String, String> params,
                                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Member index form; getMemberSignCountListDrill is its drill-down.
        addTask(ACTION_GET_MEMBER_SIGN_COUNT_LIST_INDEX, API_HOST_URL_BI_ZXCC + "getMemberSignCountListIndex", params, listener,
                errorListener);
    }

    /**
     * 获取某个员工拜访数（钻取）
     */
    public static void getMemberSignCountListDrill(HashMap<String, String> params,
                                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Drill-down form of getMemberSignCountListIndex.
        addTask(ACTION_GET_MEMBER_SIGN_COUNT_LIST_DRILL, API_HOST_URL_BI_ZXCC + "getMemberSignCountListDrill", params, listener,
                errorListener);
    }

    public static void getDeptPfmCommon(HashMap<String, String> params,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The three department performance variants (common, drill, special) all use
        // API_HOST_URL_BI.
        addTask(ACTION_GET_DEPT_PFM_COMMON, API_HOST_URL_BI + "getDeptPfmCommon", params, listener,
                errorListener);
    }

    public static void getDeptPfmDrill(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Drill variant on API_HOST_URL_BI.
        addTask(ACTION_GET_DEPT_PFM_DRILL, API_HOST_URL_BI + "getDeptPfmDrill", params, listener,
                errorListener);
    }

    public static void getDeptPfmSpecial(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Special variant on API_HOST_URL_BI.
        addTask(ACTION_GET_DEPT_PFM_SPECIAL, API_HOST_URL_BI + "getDeptPfmSpecial", params, listener,
                errorListener);
    }

    /**
     * 销售业绩
     */
    public static void getSalesPfm(HashMap<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_BI base.
        addTask(ACTION_GET_SALES_PFM, API_HOST_URL_BI + "getSalesPfm", params, listener,
                errorListener);
    }

    public static void getMemberPfmDetailListByMemberId(HashMap<String, String> params,
                                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // ZXCC base, like getMemberPfmDetailListByOrgId.
        addTask(ACTION_GET_MEMBER_PFM_DETAIL_LIST_BY_MEMBER_ID, API_HOST_URL_BI_ZXCC + "getMemberPfmDetailListByMemberId", params, listener,
                errorListener);
    }

    public static void getTrendChart(HashMap<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_BI base.
        addTask(ACTION_GET_TREND_CHART, API_HOST_URL_BI + "getTrendChart", params, listener,
                errorListener);
    }

    public static void getMemberPaymentList(HashMap<String, String> params,
                                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Payment lists by member, opportunity and opportunity-month all use API_HOST_URL_BI.
        addTask(ACTION_GET_MEMBER_PAYMENT_LIST, API_HOST_URL_BI + "getMemberPaymentList", params, listener,
                errorListener);
    }

    public static void getOppPaymentList(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Opportunity payment list on API_HOST_URL_BI.
        addTask(ACTION_GET_OPP_PAYMENT_LIST, API_HOST_URL_BI + "getOppPaymentList", params, listener,
                errorListener);
    }

    public static void getOppMonthPaymentList(HashMap<String, String> params,
                                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Monthly form of getOppPaymentList.
        addTask(ACTION_GET_OPP_MONTH_PAYMENT_LIST, API_HOST_URL_BI + "getOppMonthPaymentList", params, listener,
                errorListener);
    }

    /**
     * bsp获取owner
     */
    public static void getOwnerId(HashMap<String, String> params,
                                  Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Opportunity service under HOST, tagged ACTION_BSP_TO_OWNERID.
        addTask(ACTION_BSP_TO_OWNERID, HOST + "opportunity/getOwnerId", params, listener,
                errorListener);
    }

    /**
     * 获取剩余商机数
     */
    public static void getLibUserCount(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Resolves to the same URL and tag as getRepertoryInfo below, one written with HOST +
        // "opportunity/" and the other with API_HOST_URL.
        addTask(ACTION_LIB_USEABLE_COUNT, HOST + "opportunity/getRepertoryInfo", params, listener,
                errorListener);
    }

    /**
     * 获取剩余商机数
     */
    public static void getRepertoryInfo(HashMap<String, String> params,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Same request as getLibUserCount, written through API_HOST_URL.
        addTask(ACTION_LIB_USEABLE_COUNT, API_HOST_URL + "getRepertoryInfo", params, listener,
                errorListener);
    }

    /**
     * 我的跟进
     */
    public static void getOppListByType(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Requests channel/getSalesOpps, while its tag ACTION_GET_OPP_LIST_BY_TYPE holds
        // "getOppListFO".
        addTask(ACTION_GET_OPP_LIST_BY_TYPE, HOST + "channel/getSalesOpps", params, listener,
                errorListener);
    }

    /**
     * 获取推荐给自己的商机列表
     */
    public static void getRecommendList(HashMap<String, String> params,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Opportunity service, with tag and path sharing "getRecommendList".
        addTask(ACTION_GET_REMIND_OPP_RECOMMEND, HOST + "opportunity/getRecommendList", params, listener,
                errorListener);
    }

    /**
     * 获取释放提醒商机列表
     */
    public static void getToBeReleaseList(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Opportunity-service version; getToBeReleaseListFO sends the same action text to the
        // channel service.
        addTask(ACTION_GET_REMIND_OPP_RELEASE, HOST + "opportunity/getToBeReleaseListFO", params, listener,
                errorListener);
    }

    /**
     * 获取叫单提醒商机
     */
    public static void getOrderOpportunityList(HashMap<String, String> params,
                                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag holds "getOrderOpportunityPage", which matches the path.
        addTask(ACTION_GET_REMIND_OPP_ORDER, HOST + "opportunity/getOrderOpportunityPage", params, listener,
                errorListener);
    }

    /**
     * 获取商机基本信息
     */
    public static void getOppBaseInfo(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Channel service, where the similar getOppBasic uses channelaround.
        addTask(ACTION_GET_OPP_BASE, HOST + "channel/getOpportunityBasic", params, listener,
                errorListener);
    }

    /**
     * 商机跟进记录
     */
    public static void getOppFollowUpInfo(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Opportunity follow-up page under HOST; its 2.5 form below uses API_HOST_URL for the same
        // service.
        addTask(ACTION_GET_OPP_FOLLOW_INFO, HOST + "opportunity/getOpportunityFollowUpPage", params, listener,
                errorListener);
    }

    /**
     * 商机2.5跟进记录
     */
    public static void getOppFollowUpPage25(HashMap<String, String> params,
                                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Built on API_HOST_URL, so it shares a service with getOppFollowUpInfo.
        addTask(ACTION_GET_FOLLOW_UP_PAGE_25, API_HOST_URL + "getOpportunityFollowUpPage25", params, listener,
                errorListener);
    }

    public static void geRecordtLastStageById(HashMap<String, String> params,
                                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL base, tagged ACTION_GET_FOLLOWUP_BY_STAGE_ID_25.
        addTask(ACTION_GET_FOLLOWUP_BY_STAGE_ID_25, API_HOST_URL + "getLastStageDetailByStageId", params, listener,
                errorListener);
    }

    public static void followUpOpp25(HashMap<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL base. The 2.5 follow-up action is separate from followUpOpp, which posts to
        // the channel service.
        addTask(ACTION_FOLLOW_UP_4_25, API_HOST_URL + "opportunityFollowUp25", params, listener,
                errorListener);
    }

    /**
     * 商机其他信息
     */
    public static void getOppOtherInfo(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Opportunity service; getOrderOppOtherInfo below is the order form on the same service.
        addTask(ACTION_GET_OPP_OTHER_INFO, HOST + "opportunity/getOpportunityOther", params, listener,
                errorListener);
    }

    public static void getOrderOppOtherInfo(HashMap<String, String> params,
                                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Order form of getOppOtherInfo, built on API_HOST_URL.
        addTask(ACTION_GET_ORDER_OPP_OTHER_INFO, API_HOST_URL + "getOpportunityOtherForOrder", params, listener,
                errorListener);
    }

    /**
     * 商机联系人信息
     */
    public static void getOppContactInfo(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Opportunity service, with the tag holding "getOpportunityContacts".
        addTask(ACTION_GET_OPP_CONTACT, HOST + "opportunity/getOpportunityContacts", params, listener,
                errorListener);
    }

    /**
     * 获取待释放的商机列表
     */
    public static void getToBeReleaseListFO(HashMap<String, String> params,
                                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Channel-path version tagged with the CRM30_ constant; getToBeReleaseList uses the
        // opportunity path.
        addTask(CRM30_ACTION_GET_TO_BE_RELIEASE_LIST, HOST + "channel/getToBeReleaseListFO", params, listener,
                errorListener);
    }


    /**
     * 释放商机
     */
    public static void releaseOpportunity(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_CHANNEL base with the CRM30_ tag.
        addTask(CRM30_ACTION_RELEASE_OPP, API_HOST_URL_CHANNEL + "releaseOpportunity", params, listener,
                errorListener);
    }

    public static void getChargePlAndCity(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_CHANNEL base.
        addTask(CRM30_ACTION_GET_PL_AND_CITIES, API_HOST_URL_CHANNEL + "getChargePlAndCity", params, listener,
                errorListener);
    }

    /**
     * 经营铺通抢占（领取）商机
     */
    public static void overallOppBind(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // First of the overall-opportunity wrappers on API_HOST_URL_ALLOPP.
        addTask(ACTION_OVER_ALL_OPP_BIND, API_HOST_URL_ALLOPP + "overallOppBind", params, listener,
                errorListener);
    }

    public static void overallOppProfile(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_ALLOPP base.
        addTask(ACTION_OVER_ALL_OPP_PROFILE, API_HOST_URL_ALLOPP + "overallOppProfile", params, listener,
                errorListener);
    }

    /**
     * 创建经营铺通商机
     */
    public static void createOverallOpp(HashMap<String, String> params,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_ALLOPP base.
        addTask(ACTION_CREATE_OVER_ALL_OPP, API_HOST_URL_ALLOPP + "createOverallOpp", params, listener,
                errorListener);
    }

    /**
     * 获取经营铺通数量
     */
    public static void getOverallOppCount(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Appends the short "getCount" action to API_HOST_URL_ALLOPP.
        addTask(ACTION_GET_OVER_ALL_OPP_COUNT, API_HOST_URL_ALLOPP + "getCount", params, listener,
                errorListener);
    }

    public static void getOverallOppDetail(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_ALLOPP base.
        addTask(ACTION_GET_OVER_ALL_OPP_DETAIL, API_HOST_URL_ALLOPP + "getOverallOppDetail", params, listener,
                errorListener);
    }

    /**
     * 经营铺通列表是否能进行操作
     */
    public static void getOverallListStatus(HashMap<String, String> params,
                                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_ALLOPP base.
        addTask(ACTION_OVER_ALL_LIST_STATUS, API_HOST_URL_ALLOPP + "getOverallListStatus", params, listener,
                errorListener);
    }

    /**
     * 获取经营铺通抢占列表
     */
    public static void getPreemptivePage(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag ACTION_GET_PREEMPTIVE_PAGE holds "getBindableOppList", which matches the path.
        addTask(ACTION_GET_PREEMPTIVE_PAGE, API_HOST_URL_ALLOPP + "getBindableOppList", params, listener,
                errorListener);
    }

    /**
     * 经营铺通绑定列表
     */
    public static void getBindedOppList(HashMap<String, String> params,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_ALLOPP base.
        addTask(ACTION_GET_BIND_OPP_LIST, API_HOST_URL_ALLOPP + "getBindedOppList", params, listener,
                errorListener);
    }

    /**
     * 经营铺通回收列表
     */
    public static void getCOOPage(HashMap<String, String> params,
                                  Response.Listener<String> listener, Response.ErrorListener errorListener){
        // Same service as getNCOOPage, which writes the base as HOST + "overallopp/".
        addTask(ACTION_GET_COO_PAGE, API_HOST_URL_ALLOPP + "getCOOPage", params, listener, errorListener);
    }

    public static void getAllOppFollowUpPage(HashMap<String, String> params,
                                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sends the opportunity trace-page action to the overall-opportunity service.
        addTask(ACTION_GET_OPP_FOLLOW_UP_PAGE, API_HOST_URL_ALLOPP + "getOpportunityTracePage", params, listener,
                errorListener);
    }

    public static void getAllOppFollowUpPage25(HashMap<String, String> params,
                                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // 2.5 form of getAllOppFollowUpPage on the same base.
        addTask(ACTION_GET_OPP_FOLLOW_UP_PAGE_25, API_HOST_URL_ALLOPP + "getOpportunityTracePage25", params, listener,
                errorListener);
    }

    /**
     * 获取数据来源
     */
    public static void getDataSource(HashMap<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // First of the CRM30_-tagged calls on API_HOST_URL_CHANNEL.
        addTask(CRM30_ACTION_GET_DATA_SOURCE, API_HOST_URL_CHANNEL + "getDataSource", params, listener,
                errorListener);
    }

    /**
     * 搜索商机
     */
    public static void searchOpp(HashMap<String, String> params,
                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Channel search; the opportunity-service ACTION_SEARCH_OPP has no wrapper in this class.
        addTask(CRM30_ACTION_SEARCH_OPP, API_HOST_URL_CHANNEL + "searchOpportunity", params, listener,
                errorListener);
    }

    /**
     * 录入商机
     */
    public static void inputOpp(HashMap<String, String> params,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Written as HOST + "channel/", the same service as API_HOST_URL_CHANNEL.
        addTask(ACTION_INPUT_OPP, HOST + "channel/createOpportunity", params, listener,
                errorListener);
    }

    /**
     * 周边录入商机
     */
    public static void inputOppNearby(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The only wrapper that appends to API_HOST_URL_NEARBY. It shares the ACTION_INPUT_OPP tag
        // with inputOpp.
        addTask(ACTION_INPUT_OPP, API_HOST_URL_NEARBY + "createOpportunity", params, listener,
                errorListener);
    }

    /**
     * 跟进商机
     */
    public static void followUpOpp(HashMap<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Posts "followOpportunity" to the channel base, tagged ACTION_FOLLOW_UP_OPP.
        addTask(ACTION_FOLLOW_UP_OPP, API_HOST_URL_CHANNEL + "followOpportunity", params, listener,
                errorListener);
    }

    /**
     * 预约看房
     */
    public static void createAppiontment(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_CHANNEL base, paired with cancelAppiontment and getAppiontment.
        addTask(CRM30_ACTION_APPOINT_OPP, API_HOST_URL_CHANNEL + "createAppiontment", params, listener,
                errorListener);
    }


    /**
     * 获取客资池数量
     */
    public static void getCustomerCount(HashMap<String, String> params,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_CHANNEL base.
        addTask(CRM30_ACTION_GET_CUSTOMER_COUNT, API_HOST_URL_CHANNEL + "getCustomerCount", params, listener,
                errorListener);
    }

    /**
     * 客资公海列表
     */
    public static void getOpenseaListInfo(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_CHANNEL base.
        addTask(CRM30_ACTION_GET_PUBLIC_LIST, API_HOST_URL_CHANNEL + "getOpenseaListInfo", params, listener,
                errorListener);
    }

    /**
     * 获取提醒个数
     */
    public static void getAlertCountForDLS(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_CHANNEL base.
        addTask(CRM30_ACTION_GET_REMIND_COUNT, API_HOST_URL_CHANNEL + "getAlertCountForDLS", params, listener,
                errorListener);
    }

    /**
     * 取消预约看房
     */
    public static void cancelAppiontment(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Undoes createAppiontment on the same base.
        addTask(CRM30_ACTION_CANCEL_APPOINT_OPP, API_HOST_URL_CHANNEL + "cancelAppiontment", params, listener,
                errorListener);
    }

    /**
     * 获取预约看房列表
     */
    public static void getAppiontment(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_CHANNEL base.
        addTask(CRM30_ACTION_GET_APPOINT_LIST, API_HOST_URL_CHANNEL + "getAppiontment", params, listener,
                errorListener);
    }

    /**
     * 预约看房转私有客资
     */
    public static void bindTmpToPrivate(HashMap<String, String> params,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_CHANNEL base.
        addTask(CRM30_ACTION_BIND_TO_PRIVATE, API_HOST_URL_CHANNEL + "bindTmpToPrivate", params, listener,
                errorListener);
    }

    /**
     * 销售查看个人业绩
     */
    public static void getSalesAchievement(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_CHANNEL base.
        addTask(CRM30_ACTION_GET_SALES_ACHIEVEMENT, API_HOST_URL_CHANNEL + "getSalesAchievement", params, listener,
                errorListener);
    }

    /**
     * 查看商机详情
     */
    public static void getOpportunityDetailInfo(HashMap<String, String> params,
                                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Channel-service detail view, tagged with the CRM30_ constant.
        addTask(CRM30_ACTION_GET_OPP_DETAIL_INFO, API_HOST_URL_CHANNEL + "getOpportunityDetailInfo", params, listener,
                errorListener);
    }

    /**
     * 获取销售排名
     */
    public static void getSalesRank(HashMap<String, String> params,
                                    Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_CHANNEL base.
        addTask(CRM30_ACTION_GET_SALES_RANK, API_HOST_URL_CHANNEL + "getSalesRank", params, listener,
                errorListener);
    }

    /**
     * 主界面的待办
     */
    public static void getUpcomingList(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // OA base with a constant tag. getUpcomingListById fetches entries by id on the same base.
        addTask(ACTION_POST_UPCOMIGN, API_HOST_URL_OA + "getTodoPage", params, listener,
                errorListener);
    }

    /**
     * 搜索客资池客资
     */
    public static void searchNearOpportunity(HashMap<String, String> params,
                                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_CHANNEL base.
        addTask(CRM30_ACTION_SEARCH_CLOSEED_OPP, API_HOST_URL_CHANNEL + "searchNearOpportunity", params, listener,
                errorListener);
    }


    /**
     * 获取提醒通知数量
     */
    public static void getAlertCount(HashMap<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // HOST + "message/" equals API_HOST_URL_MESSAGE.
        addTask(ACTION_ALERT_COUNT, HOST + "message/getAlertCount" , params,
                listener, errorListener);
    }

    /**
     * 根据id获取待办详情
     */
    public static void getUpcomingListById(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // OA base, tagged ACTION_POST_UPCOMIGN_BYID.
        addTask(ACTION_POST_UPCOMIGN_BYID, API_HOST_URL_OA + "getTodoListByIds", params, listener,
                errorListener);
    }

    /**
     * 获取下属销售新开业绩的回款信息
     */
    public static void getSalesMonthPaymentList(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_BI base.
        addTask(ACTION_GET_SALES_MONTH_PAYMENT_LIST, API_HOST_URL_BI + "getSalesMonthPaymentList", params, listener, errorListener);

    }

    /**************************************************
     * csc
     **********************************************************/

    /**
     * 获取员工当日目标拜访放心游
     */
    public static void cscGetMemberTraceListToday(HashMap<String, String> params,
                                                  Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Each csc wrapper from here has a radar twin further down with the same tag. The csc
        // forms use the CSC sign and CSC sign-manager bases; the radar forms use the sign and
        // sign-manager bases.
        addTask(ACTION_RADAR_MEMBER_TARCE_TODAY, API_HOST_URL_CSC_SIGN_MANAGER + "getMemberTraceListToday", params, listener,
                errorListener);
    }

    /**
     * 新开业绩放心游跟进记录(自己的)
     */
    public static void cscGetTracePage(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign base; radarGetTracePage is its twin on API_HOST_URL_SIGN.
        addTask(ACTION_RADAR_TRACE_PAGE, API_HOST_URL_CSC_SIGN + "getTracePage", params, listener,
                errorListener);
    }

    /**
     * 大主管点击代表后的跟进信息
     */
    public static void cscGetTracePageByMemberId(HashMap<String, String> params,
                                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign-manager base. getTracePageByMemberId is the same request on the plain
        // sign-manager base.
        addTask(ACTION_GET_TRACE_PAGE_BY_MEMBER_ID, API_HOST_URL_CSC_SIGN_MANAGER + "getTracePageByMemberId", params, listener,
                errorListener);
    }

    /**
     * 大主管点击代表后的跟进信息
     */
    public static void getTracePageByMemberId(HashMap<String, String> params,
                                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign-manager form of cscGetTracePageByMemberId, with an equal tag.
        addTask(ACTION_GET_TRACE_PAGE_BY_MEMBER_ID, API_HOST_URL_SIGN_MANAGER + "getTracePageByMemberId", params, listener,
                errorListener);
    }

    /**
     * 刚录入的放心游商机列表
     */
    public static void cscGetMemberNewOppList(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign-manager base; radarGetMemberNewOppList is its twin.
        addTask(ACTION_RADAR_MEMBER_NEW_OPP, API_HOST_URL_CSC_SIGN_MANAGER + "getMemberNewOppList", params, listener, errorListener);
    }

    //待释放放心游列表
    public static void cscGetMemberToBeReleaseOppList(HashMap<String, String> params,
                                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign-manager base; radarGetMemberToBeReleaseOppList is its twin.
        addTask(ACTION_RADAR_MEMBER_RELEASE_OPP, API_HOST_URL_CSC_SIGN_MANAGER + "getMemberToBeReleaseOppList", params, listener,
                errorListener);
    }

    /**
     * 跟进中放心游商机列表
     */
    public static void cscGetMemberOppList(HashMap<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign-manager base; radarGetMemberOppList is its twin.
        addTask(ACTION_RADAR_MEMBER_OPP, API_HOST_URL_CSC_SIGN_MANAGER + "getMemberOppList", params, listener,
                errorListener);
    }

    /**
     *发送消息
     */
    public static void cscPushMsgForFollowUpRemind(HashMap<String, String> params,
                                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign-manager base. radarPushMsgForFollowUpRemind sends the same action to the
        // message base.
        addTask(ACTION_RADAR_PUSH_MESSAGE, API_HOST_URL_CSC_SIGN_MANAGER + "pushMsgForFollowUpRemind", params, listener,
                errorListener);
    }

    public static void radarPushMsgForFollowUpRemind(HashMap<String, String> params,
                                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Uses API_HOST_URL_MESSAGE, not a sign-manager base, while keeping the same tag as the
        // csc form.
        addTask(ACTION_RADAR_PUSH_MESSAGE, API_HOST_URL_MESSAGE + "pushMsgForFollowUpRemind", params, listener,
                errorListener);
    }

    public static void cscGetTraceInfoBySerialNumber(HashMap<String, String> params,
                                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign base; radarGetTraceInfoBySerialNumber is its twin.
        addTask(ACTION_RADAR_TRACE_INFO_BY_ID, API_HOST_URL_CSC_SIGN + "getTraceInfoBySerialNumber", params, listener,
                errorListener);
    }

    /**
     * 列出推荐给自己的商机
     */
    public static void cscSuggestForOppList(HashMap<String, String> params,
                                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign base; radarSuggestForOppList is its twin.
        addTask(ACTION_RADAR_SALER_SELF_OPP, API_HOST_URL_CSC_SIGN + "suggestForOppList", params, listener,
                errorListener);
    }

    /**
     * 获取各提醒个数
     */
    public static void cscGetMemberRemindCout(HashMap<String, String> params,
                                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign-manager base; radarGetMemberRemindCout is its twin.
        addTask(ACTION_GET_MEMBER_REMIND_COUNT, API_HOST_URL_CSC_SIGN_MANAGER + "getMemberRemindCout", params, listener,
                errorListener);
    }

    //拉取周边的客户
    public static void cscGetNearbyConsumer(HashMap<String, String> params,
                                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign base; radarGetNearbyConsumer is its twin.
        addTask(ACTION_RADAR_SALER_NEARBY_CUSTOMER, API_HOST_URL_CSC_SIGN + "getNearbyConsumer", params, listener,
                errorListener);
    }


    /**
     * 上班
     */
    public static void cscOutBegin(HashMap<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The csc sign actions below all go to API_HOST_URL_CSC_SIGN, with a tag constant whose
        // value matches the path.
        addTask(ACTION_RADAR_SIGN_OUT_BEGIN, API_HOST_URL_CSC_SIGN + "outBegin", params, listener,
                errorListener);
    }

    /*
        签退
     */
    public static void cscOutEndContinue(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Tagged ACTION_RADAR_SIGN_END, the "outEndContinue" action.
        addTask(ACTION_RADAR_SIGN_END, API_HOST_URL_CSC_SIGN + "outEndContinue", params, listener,
                errorListener);
    }
    /**
     * 返回公司
     */
    public static void cscBackToCorpBegin(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign base.
        addTask(ACTION_RADAR_SIGN_BACK_CORP, API_HOST_URL_CSC_SIGN + "backToCorpBegin", params, listener,
                errorListener);
    }

    /**
     * 结束
     */
    public static void cscOutEndHome(HashMap<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign base, tagged ACTION_RADAR_SIGN_END_HOME.
        addTask(ACTION_RADAR_SIGN_END_HOME, API_HOST_URL_CSC_SIGN + "outEndHome", params, listener,
                errorListener);

    }
    /**
     * 到达
     */
    public static void cscOutArrival(HashMap<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign base.
        addTask(ACTION_RADAR_SIGN_OUT_ARRIVAL, API_HOST_URL_CSC_SIGN + "outArrival", params, listener,
                errorListener);
    }
    /**
     * 离开
     */
    public static void cscOutLeave(HashMap<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign base.
        addTask(ACTION_RADAR_SIGN_OUT_LEAVE, API_HOST_URL_CSC_SIGN + "outLeave", params, listener,
                errorListener);

    }
    /**
     * 公司
     */
    public static void cscOutEndCorp(HashMap<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag ACTION_RADAR_SIGN_ARRIVAL_CORP holds "outEndCorp", which matches the path.
        addTask(ACTION_RADAR_SIGN_ARRIVAL_CORP, API_HOST_URL_CSC_SIGN + "outEndCorp", params, listener,
                errorListener);
    }

    public static void cscGetTracingInfo(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign base; radarGetTracingInfo is its twin.
        addTask(ACTION_RADAR_SALER_TRACING_INFO, API_HOST_URL_CSC_SIGN + "getTracingInfo", params, listener,
                errorListener);
    }

    //放心游新开业绩跟进记录（代表）
    public static void cscGetMemberTracePage(HashMap<String, String> params,
                                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign-manager base; radarGetMemberTracePage is its twin.
        addTask(ACTION_RADAR_TRACE_MEMBER, API_HOST_URL_CSC_SIGN_MANAGER + "getMemberTracePage", params, listener,
                errorListener);

    }

    //分配商机
    public static void cscDispatchOpp(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // CSC sign-manager base; radarDispatchOpp is its twin.
        addTask(ACTION_RADAR_DISPACH_OPP, API_HOST_URL_CSC_SIGN_MANAGER + "dispatchOpp", params, listener,
                errorListener);
    }

    //获取供销代表列表
    public static void cscGetSalesFromChief(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_CSC base, not the CSC sign base used by the wrappers above.
        addTask(ACTION_GET_CSC_MEMBER, API_HOST_URL_CSC + "getSalesFromChief", params, listener,
                errorListener);
    }

    //CSC打电话
    public static void cscCall(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_CSC base. crmCall sends the CRM form to API_HOST_URL.
        addTask(ACTION_CSC_CALL, API_HOST_URL_CSC + "cscCall", params, listener,
                errorListener);
    }

    /**************************************************
     * radar
     **********************************************************/

    //获取库信息
    public static void radarGetLibDetail(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // HOST + "zxuser/" is the same service as API_HOST_URL_ZXUSER used by the member lookups
        // below.
        addTask(ACTION_RADAR_LIB_DETIAL, HOST + "zxuser/getLibDetail", params, listener,
                errorListener);
    }

    public static void radarGetAllMemberListByDeptId(HashMap<String, String> params,
                                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_ZXUSER base.
        addTask(ACTION_RADAR_GET_MEMBER, API_HOST_URL_ZXUSER + "getAllMemberListByDeptId", params, listener,
                errorListener);
    }

    public static void radarGetMemberListByBspId(HashMap<String, String> params,
                                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_ZXUSER base.
        addTask(ACTION_RADAR_MEMBER_BY_BSPID, API_HOST_URL_ZXUSER + "getMemberListByBspId", params, listener,
                errorListener);
    }

    //签到代表列表
    public static void radarGetMemberListByDeptId(HashMap<String, String> params,
                                                  Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_ZXUSER base.
        addTask(ACTION_RADAR_MEMBER_BY_DEPTID, API_HOST_URL_ZXUSER + "getMemberListByDeptId", params, listener,
                errorListener);
    }

    // 刚录入的放心游商机列表
    public static void radarGetMemberNewOppList(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign-manager form of cscGetMemberNewOppList.
        addTask(ACTION_RADAR_MEMBER_NEW_OPP, API_HOST_URL_SIGN_MANAGER + "getMemberNewOppList", params, listener, errorListener);
    }
    // 跟进中放心游商机列表
    public static void radarGetMemberOppList(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign-manager form of cscGetMemberOppList.
        addTask(ACTION_RADAR_MEMBER_OPP, API_HOST_URL_SIGN_MANAGER + "getMemberOppList", params, listener, errorListener);
    }
    // 待释放放心游列表
    public static void radarGetMemberToBeReleaseOppList(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign-manager form of cscGetMemberToBeReleaseOppList.
        addTask(ACTION_RADAR_MEMBER_RELEASE_OPP, API_HOST_URL_SIGN_MANAGER + "getMemberToBeReleaseOppList", params, listener, errorListener);
    }

    //  获取各提醒个数
    public static void radarGetMemberRemindCout(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign-manager form of cscGetMemberRemindCout.
        addTask(ACTION_GET_MEMBER_REMIND_COUNT, API_HOST_URL_SIGN_MANAGER + "getMemberRemindCout", params, listener, errorListener);
    }

    // 获取员工当日目标拜访放心游
    public static void radarGetMemberTraceListToday(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign-manager form of cscGetMemberTraceListToday.
        addTask(ACTION_RADAR_MEMBER_TARCE_TODAY, API_HOST_URL_SIGN_MANAGER + "getMemberTraceListToday", params, listener, errorListener);
    }

    // 新开业绩放心游跟进记录(代表)
    public static void radarGetMemberTracePage(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign-manager form of cscGetMemberTracePage.
        addTask(ACTION_RADAR_TRACE_MEMBER, API_HOST_URL_SIGN_MANAGER + "getMemberTracePage", params, listener, errorListener);
    }

    // 周边客源
    public static void radarGetNearbyConsumer(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign base form of cscGetNearbyConsumer.
        addTask(ACTION_RADAR_SALER_NEARBY_CUSTOMER, API_HOST_URL_SIGN + "getNearbyConsumer", params, listener, errorListener);
    }

    // 根据放心游流水号得到跟进记录
    public static void radarGetTraceInfoBySerialNumber(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign base form of cscGetTraceInfoBySerialNumber.
        addTask(ACTION_RADAR_TRACE_INFO_BY_ID, API_HOST_URL_SIGN + "getTraceInfoBySerialNumber", params, listener, errorListener);
    }

    // 新开业绩放心游跟进记录(自己的)
    public static void radarGetTracePage(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign base form of cscGetTracePage.
        addTask(ACTION_RADAR_TRACE_PAGE, API_HOST_URL_SIGN + "getTracePage", params, listener, errorListener);
    }

    public static void radarGetTracingInfo(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign base form of cscGetTracingInfo.
        addTask(ACTION_RADAR_SALER_TRACING_INFO, API_HOST_URL_SIGN + "getTracingInfo", params, listener, errorListener);
    }

    // 分配商机
    public static void radarDispatchOpp(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign-manager form of cscDispatchOpp.
        addTask(ACTION_RADAR_DISPACH_OPP, API_HOST_URL_SIGN_MANAGER + "dispatchOpp", params, listener, errorListener);
    }

    // 列出推荐给自己的商机
    public static void radarSuggestForOppList(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign base form of cscSuggestForOppList.
        addTask(ACTION_RADAR_SALER_SELF_OPP, API_HOST_URL_SIGN + "suggestForOppList", params, listener, errorListener);
    }

    // 上班
    public static void radarOutBegin(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The radar sign actions from here to radarOutEndCorp use API_HOST_URL_SIGN, each pairing
        // with the csc action of the same path.
        addTask(ACTION_RADAR_SIGN_OUT_BEGIN, API_HOST_URL_SIGN + "outBegin", params, listener, errorListener);
    }

    // 签退
    public static void radarOutEndContinue(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addTask(ACTION_RADAR_SIGN_END_HOME, API_HOST_URL_SIGN + "outEndContinue", params, listener, errorListener);
    }

    // 返回公司
    public static void radarBackToCorpBegin(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign base form of cscBackToCorpBegin.
        addTask(ACTION_RADAR_SIGN_BACK_CORP, API_HOST_URL_SIGN + "backToCorpBegin", params, listener, errorListener);
    }

    // 结束
    public static void radarOutEndHome(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign base form of cscOutEndHome.
        addTask(ACTION_RADAR_SIGN_END_HOME, API_HOST_URL_SIGN + "outEndHome", params, listener, errorListener);
    }

    // 到达
    public static void radarOutArrival(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign base form of cscOutArrival.
        addTask(ACTION_RADAR_SIGN_OUT_ARRIVAL, API_HOST_URL_SIGN + "outArrival", params, listener, errorListener);
    }

    // 离开
    public static void radarOutLeave(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign base form of cscOutLeave.
        addTask(ACTION_RADAR_SIGN_OUT_LEAVE, API_HOST_URL_SIGN + "outLeave", params, listener, errorListener);
    }

    // 公司
    public static void radarOutEndCorp(HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sign base form of cscOutEndCorp.
        addTask(ACTION_RADAR_SIGN_ARRIVAL_CORP, API_HOST_URL_SIGN + "outEndCorp", params, listener, errorListener);
    }


    //根据ownerId获取名字
    public static void getNamesByOwnerId(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Opportunity-path lookup. getNearNamesByOwnerId uses the channelaround path, and its tag
        // has equal text.
        addTask(ACTION_GET_NAMES_BY_OWNER_ID, HOST + "opportunity/getNamesByOwnerId", params, listener,
                errorListener);

    }

    /**
     * 打电话
     */
    public static void crmCall(HashMap<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL base; cscCall is the CSC-service form.
        addTask(ACTION_CRM_CALL, API_HOST_URL + "crmCall", params, listener,
                errorListener);
    }

    public static void jyCall(HashMap<String, String> params,
                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL base, tagged ACTION_JY_CALL.
        addTask(ACTION_JY_CALL, API_HOST_URL + "jycall", params, listener,
                errorListener);
    }

    public static void getSendThingsList(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Passes the literal "getSendPage" as the tag, which is the same text as
        // ACTION_SEND_THINGS.
        addTask("getSendPage", API_HOST_URL_OA + "getSendPage", params, listener,
                errorListener);
    }

    /**
     * “我的通知”发起详情
     */
    public static void getSendThingsListById(HashMap<String, String> params,
                                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Literal tag equal to ACTION_SEND_THINGS_BYID.
        addTask("getSendListByIds", API_HOST_URL_OA + "getSendListByIds", params, listener,
                errorListener);
    }

    /**
     * 审批页面的附件加载
     */
    public static void getAttachInfo(HashMap<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Literal tag equal to ACTION_OA_ATTACH.
        addTask("dlAccessory", API_HOST_URL_OA + "dlAccessory", params, listener,
                errorListener);
    }
    /**
     * 获取待办列表
     */
    public static void OaGetTodoRNList(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Literal tag equal to ACTION_OA_TODO_LIST.
        addTask("getTodoRNList", API_HOST_URL_OA + "getTodoRNList", params, listener, errorListener);
    }
    /**
     * 获取发起列表
     */
    public static void OaGetSendRNList(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Literal tag equal to ACTION_OA_SEND_LIST.
        addTask("getSendRNList", API_HOST_URL_OA + "getSendRNList", params, listener, errorListener);
    }

    /**
     * 审批
     */
    public static void OaApprove(HashMap<String, String> params,
                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Literal tag equal to ACTION_APPROVE.
        addTask("approve", API_HOST_URL_OA + "approve", params, listener, errorListener);
    }

    /**
     * 代理人设置
     */
    public static void insertDelegate(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Literal tag equal to ACTION_OA_INSERT_DELEGATE.
        addTask("insertDelegate", API_HOST_URL_OA + "insertDelegate", params, listener,
                errorListener);
    }

    public static void replaceDelegate(HashMap<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Literal tag equal to ACTION_OA_REPLACE_DELEGATE.
        addTask("replaceDelegate", API_HOST_URL_OA + "replaceDelegate", params, listener, errorListener);
    }

    /**
     * 获取审批详情
     */
    public static void getApprovalDetail(HashMap<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Literal tag equal to ACTION_GET_OA_APPROVE_FORM_DETAIL.
        addTask("getApprovalInfo", API_HOST_URL_OA + "getApprovalInfo", params, listener,
                errorListener);
    }

    public static void oaGetProcessCodeList(HashMap<String, String> params,
                                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Literal tag equal to ACTION_OA_PROCESS_CODE_LIST.
        addTask("getProcessCodeList", API_HOST_URL_OA + "getProcessCodeList", params, listener,
                errorListener);
    }

    //添加回款照片和备注
    public static void addPayment(HashMap<String, String> params,
                                  Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_BI_SHOU_KUAN holds the same value as API_HOST_URL_BI, so this posts to the
        // BI report service.
        addTask(ACTION_ADD_PAYMENT, API_HOST_URL_BI_SHOU_KUAN + "addPayment", params,
                listener, errorListener);

    }

    //获取租售首页
    public static void getViewsByWorkBookId(HashMap<String, String> params,
                                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_TABLEAU base, shared with getGatheringTableauURL.
        addTask(ACTION_GET_VIEWS_BY_WORK_BOOK_ID, API_HOST_URL_TABLEAU + "getViewsByWorkBookId", params, listener, errorListener);
    }

    /*****************基本接口*******************/

    public static void loginInit(HashMap<String, String> params,
                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Passport base, tagged ACTION_LOGIN_INIT.
        addTask(ACTION_LOGIN_INIT, API_HOST_URL_PASSPORT + "loginInit", params, listener, errorListener);
    }

    public static void login(HashMap<String, String> params,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // login and channelLogin build the same tag and URL, so either name sends an identical
        // request.
        addTask(ACTION_LOGIN, API_HOST_URL_PASSPORT + "channelLogin", params, listener, errorListener);
    }

    public static void channelLogin(HashMap<String, String> params,
                                    Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Same request as login.
        addTask(ACTION_LOGIN, API_HOST_URL_PASSPORT + "channelLogin", params, listener, errorListener);
    }

    public static void validateToken(HashMap<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Passport base with ACTION_VALIDATE_TOKEN.
        addTask(ACTION_VALIDATE_TOKEN, API_HOST_URL_PASSPORT + "channelValidateToken", params, listener, errorListener);
    }

    public static void getIndexPermission(HashMap<String, String> params,
                                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Uses API_HOST_URL_PERMISSION, which holds the same value as the passport base, and
        // ACTION_LOGIN_CHECK as the tag.
        addTask(ACTION_LOGIN_CHECK, API_HOST_URL_PERMISSION + "getIndexPermission", params, listener, errorListener);
    }

    public static void adviseFeedback(HashMap<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // API_HOST_URL_ABOUT base.
        addTask(ACTION_ADVISE_FEEDBACK, API_HOST_URL_ABOUT + "feedback", params, listener, errorListener);
    }

    //获取数据字典
    public static void getDicByType(HashMap<String, String> params,
                                    Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The only wrapper on API_HOST_URL_FILTER.
        addTask(ACTION_GET_FILTER_DIC, API_HOST_URL_FILTER + "getDicByType", params, listener, errorListener);
    }

    public static void searchContractMobile(HashMap<String, String> params,
                                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Passes a null tag and a complete literal URL instead of joining a base constant, so
        // changing HOST or any API_HOST_URL_* does not move this request.
        addTask(null, "http://192.168.125.214:2118/econtractmobile/contract/my/searchContractMobile", params, listener,
                errorListener);
    }

    /**
     * The single funnel for every wrapper. Each call builds a new OldBaseRequest that keeps that
     * call's listeners, so concurrent requests never share listener state here. The tag, URL and
     * params go unchanged to OldBaseRequest.start.
     */
    private static void addTask(Object tag, String url, HashMap<String, String> params,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The request object is not stored. The only references to it are those
        // BaseTaskInterface.start keeps, after it is registered as both its own success and error
        // handler.
        new OldBaseRequest(listener, errorListener).start(tag, url, params);
    }

    /**
     * Builds a debug line of the form url?k1=v1&k2=v2 and drops the final character. For example,
     * url "a/b" with params {x=1} becomes "a/b?x=1&" and is logged as "a/b?x=1". With empty
     * params, "a/b?" becomes "a/b". Pair order follows HashMap iteration, so it can differ from
     * insertion order.
     */
    private static void printRequestUri(String url, HashMap<String, String> params) {
        StringBuilder builder = new StringBuilder(url + "?");
        // A null params map throws here, because entrySet is called without a check.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Keys and values are appended exactly as stored. A null value appears as the text
            // "null".
            builder.append(key).append("=").append(value).append("&");
        }
        // 去掉末尾多余的分隔符
        LogUtil.debug("Reuqest_Url:  ", builder.substring(0, builder.length() - 1));
    }

    /**
     * Adapts BaseTaskInterface callbacks to Volley's String listeners. The base class delivers
     * responses and errors to this object, which filters errors before the caller's listeners see
     * them.
     */
    public static class OldBaseRequest extends BaseTaskInterface {
        /**
         * Caller's success listener; it may be null, in which case responses are dropped.
         */
        private Response.Listener<String> mListener;
        /**
         * Caller's error listener; it may be null. It is skipped in the login-expiry branch and
         * when a time-skew retry starts.
         */
        private Response.ErrorListener mErrorListener;

        public OldBaseRequest(Response.Listener<String> mListener, Response.ErrorListener mErrorListener) {
            // Both base-class arguments are null. The listeners are kept here and wired in later
            // through start, which passes this object as both handlers.
            super(null, null);
            this.mListener = mListener;
            this.mErrorListener = mErrorListener;
        }

        @Override
        public Object getData() {
            // This request supplies no extra data to the base class.
            return null;
        }

        /**
         * Reads res_code and timeMillis from the error message parsed as JSON, then takes one of
         * three paths. Login expiry clears the token and relaunches ClientTabActivity without
         * calling the caller. A time-skew code stores the offset and may retry. Anything else goes
         * to the caller's error listener.
         */
        @Override
        public void onErrorResponse(VolleyError e) {
            // Stays empty when no code is read. The time-skew check then cannot match.
            String resCode = "";
            long timeMillis;
            try {
                // A message that is not JSON, or a missing field, lands in the catch. getLong
                // yields a boxed Long, so a missing timeMillis fails on unboxing, and any res_code
                // already read is kept.
                JSONObject object = JSON.parseObject(e.getMessage());
                resCode = object.getString("res_code");
                object.getString("res_message");
                timeMillis = object.getLong("timeMillis");
            } catch (Exception exception) {
                exception.printStackTrace();
                // A zero offset source turns the time-skew retry off, because that branch needs
                // timeMillis above zero.
                timeMillis = 0L;
            }
            // 登录信息过期：清除token并回到登录页
            if (TextUtils.equals(HttpCode.STATUS_INVALID_LOGIN_EXPIRED, resCode)) {
                // The token preference is removed before the activity starts, so the relaunched
                // screen sees no stored token.
                PrefsUtil.remove("com.dortefen.crm.token");
                // The application context is used because this callback has no activity of its
                // own.
                Context applicationContext = MisApplication.getInstance().getApplicationContext();
                Intent intent = new Intent(applicationContext, ClientTabActivity.class);
                // setFlags replaces all flags and addFlags then adds NEW_TASK. Swapping the two
                // lines would drop NEW_TASK, which Android requires when starting an activity from
                // a non-activity context, and CLEAR_TASK takes effect only together with it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The message is passed under the key "error_message" for ClientTabActivity to
                // read; the text is a fixed escaped string.
                intent.putExtra("error_message",
                        "\u60a8\u7684\u767b\u5f55\u4fe1\u606f\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                // Marks the intent with the action "finish". Any meaning beyond that is up to
                // ClientTabActivity.
                intent.setAction("finish");
                applicationContext.startActivity(intent);
            } else {
                // 本地时间与服务器时间不一致：记录时间差后重试
                if ("-1008110".equals(resCode) && timeMillis > 0L) {
                    // The stored offset is server time minus local time. A server time of
                    // 1,000,500 ms read at local 1,000,000 ms stores +500. The value is static on
                    // BaseTaskInterface, so it affects every later request, not only this one.
                    BaseTaskInterface.SERVER_TIME_OFFSET = timeMillis - System.currentTimeMillis();
                    // If retry reports true, the caller's error listener is not called, and the
                    // retried request will report through this same object. If it returns false,
                    // the error falls through to the caller.
                    if (retry()) {
                        return;
                    }
                }
                // This line is reached for every error except login expiry and a successful retry.
                if (mErrorListener != null) {
                    mErrorListener.onErrorResponse(e);
                }
            }
        }

        /**
         * The base class hands an Object. The cast assumes it is a String, and a null listener
         * discards the response silently.
         */
        @Override
        public void onResponse(Object response) {
            if (mListener != null) {
                mListener.onResponse((String) response);
            }
        }

        /**
         * Registers this object as both the success and error handler of the base request, so
         * onResponse and onErrorResponse above receive the results.
         */
        public void start(Object tag, String url, HashMap<String, String> params) {
            super.start(tag, url, params, this, this);
        }
    }
}
