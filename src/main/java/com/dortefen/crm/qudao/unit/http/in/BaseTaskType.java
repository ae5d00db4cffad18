package com.dortefen.crm.qudao.unit.http.in;

/**
 * TASK TYPE
 */
public enum BaseTaskType {
	/**
	 * Tells callbacks which request they belong to. The timeout-and-retry start method also uses
	 * it as the request tag. It is passed unchanged to onSuccess and onFail, so each listener
	 * switches on it. Constants share a prefix per group, such as HOUSE_, CSC_ or SIGN_.
	 */
	LOGIN_INIT,//登录初始化
	CHANNEL_LOGIN,//用户登录
	GET_DATA_SOURCE, //获取渠道经理接口数据源
	QC_REALNAME_AUTH, //实名单申请认证
	QC_GET_REALNAME_AUTH_DETAIL,
	QC_LICENSE_PERMIT_AUTH,
	QC_GET_LICENSE_AUTH_DETAIL,
	QC_GET_CITIES,
	HOUSE_INIT ,//房产初始化
	HOUSE_SEARCH ,//房产门店搜索
	HOUSE_SIGNIN,//房产签到
	HOUSE_DIC_TYPE,//房产判重
	HOUSE_CATEGORY_TYPE,
	HOUSE_PLATE_AND_DISTRICT,
	HOUSE_TASK_LIST, //导入门店信息
	HOUSE_STORE_RESULT,//进入门店页面
	HOUSE_STORE_DETAIL,//门店详情
	HOUSE_STORE_UPDATE,//修改门店信息
	HOUSE_CONTACT_UPDATE,//修改门店联系人信息
	HOUSE_COMPANY_DETAIL,
	HOUSE_COMPANY_UPDATE,
	HOUSE_AGENT_ADDORUPDATE,
	HOUSE_AGENT_LIST,
	HOUSE_AGENT_BY_ID,
	HOUSE_AGENT_BY_PHONE,

	HOUSE_CHECK_PHONE,//判重时验证联系人
	HOUSE_PRODUCT_TYPE,//商机-产品判重
	HOUSE_FOLLOW_SHOP,

	HOUSE_FOLLOW_LIST,
	HOUSE_FOLLOW_DEST,
	HOUSE_FOLLOW_STAFF,
	HOUSE_COMPANY_LIST, //获取公司列表信息
	HOUSE_ADD_EDIT_COMPANY, //新建公司/修改已有公司
	HOUSE_GET_SHOPS_BY_COMPID, //根据公司ID获取已绑定到公司的门店
	HOUSE_ADD_OR_EDIT_SHOP, //更新门店下的联系人和更新门店信息公用该接口
	HOUSE_GET_SHOP_BY_ID, //根据id 获取门店信息
	HOUSE_GET_COMPANY_BY_ID, //根据id获取公司信息
	HOUSE_GET_OPP_TYPE,

	TRACKOF_MAIN,//我的轨迹
	TRACKOF_ADD,//添加轨迹
	TRACKOF_MONTH,//根据月份获取轨迹列表

	CSC_CLIENT_ACHIEVE, //获取个人360视图
	CSC_GROUP_LEADER_ACHIEVE, //获取组长360视图
	CSC_CUSTOMER_DETAIL_INFO, //获取客户详情
	CSC_CALENDAR_INFO, //获取360视图日历信息
	CSC_CITY_RANK,   //获取城市前列排名
	CSC_MY_TASK,  //我的任务显示
	CSC_TODAY_REMIND_SIZE,  //获取客户端当前提醒人数
	CSC_DAILY_REMINDS, //获取客户端每日提醒
	CSC_FOLLOW_RECORD_LIST, //跟进
	CSC_DELETE_REMIND, //客户端对跟进的删除
	CSC_UPDATE_REMIND,  //修改跟进
	CSC_UPDATE_FOLLOW_RECORD, //修改跟进内容
	CSC_GET_FOLLOW_INFO,     //获取添加跟进的基本信息

	CSC_MANAGER_OF_MARKET, // 客户端渠道经理获取工作台数据
	CSC_CUSTOMER_LIST_INFO, //客户列表
	CSC_SEARCH_INFO,   //客户列表搜索
	CSC_FILTRATE_DICTIONARY, // 客户筛选字典
	CSC_MARK,  // 客户添加标签
	CSC_FILTRATE_LABEL, //客户刷选标签
	CSC_PROBLEM_TYPE_TREE,  //获取问题类型树状图

	CSC_SAIL_MONTH_PERFORMANCE, //助理查看业务员月业绩接口

	PMS_PROJECT_LIST, //项目列表获取
	PMS_SET_TIME_SHEET, //填写工时

	IT_SECTION, //获取板块
	IT_DETAIL,	//获取信息详情
	IT_CITY,
	IT_FEEDBACK, //获取信息反馈

	SIGN_GET_STATE, //获取预约状态接口
	SIGN_CHECK,//商户完成回复
	SIGN_VISIT_LIST, //获取拜访列表
	SIGN_VISIT_ADD, //发起新的预约拜访
	SIGN_COMPANY_ADDRESS, //获取公司地址接口
	SIGN_GET_SETTING,		//获取区域配置
	SIGN_SET_SETTING,		//设置个人-区域配置
	SIGN_DELETE_VISIT,		//删除预约
	SIGN_CANCEL_VISIT,		//取消预约
	SIGN_INTO_OPP_DETAIL,		//转到商机详情界面
	SIGN_QUICK_SIGN,		//回复失败后快速签到接口

	VERIFICATION_INFO,		//获取地址验证信息
	AD,		//获取广告信息
	VALI_DATE_TOKEN,		//验证token是否有效
	GET_PUB_KEY,		//获取公钥
	SYNC_PUB_KEY,		//上传本机公钥
	PERMISSION_TAG,		//获取tag权限
	GET_AVAILABLE_APP, //获取可用system列表
	DAOJIA_REPORT,		//获取搜索栏入口界面
}
