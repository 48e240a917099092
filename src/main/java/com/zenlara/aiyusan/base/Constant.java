/*
 * Holds the app's configuration as static strings. These are a server base address and image
 * storage addresses that system properties can override, a long list of endpoint addresses made by
 * appending an action name to the base address, broadcast names, a local picture folder and the
 * WeChat Pay addresses. Every value is computed once when the class is first initialized, in
 * declaration order, so each endpoint relies on baseurl being declared above it. The fields are
 * public and mostly not final, so other code can reassign them at runtime.
 */
package com.zenlara.aiyusan.base;

import com.zenlara.aiyusan.util.Util;

/**
 * 常量
 */
public class Constant {
	/**
	 * Read from the system property aiyusan.baseurl, falling back to the default server. A value
	 * set through the property needs a trailing slash, because each endpoint is plain
	 * concatenation such as baseurl + "LoginFromApp.action". Reassigning baseurl later leaves
	 * every endpoint already built from it unchanged.
	 */
	public static String baseurl = System.getProperty("aiyusan.baseurl", "http://server.example:8080/aiyusan/");
	/** 图片存储（OSS）地址，及其中图片的访问地址（桶 aiyusan；自定义域名时不带桶名） */
	public static String ossEndpoint = System.getProperty("aiyusan.ossurl", "https://oss-cn-shenzhen.aliyuncs.com");
	/**
	 * Checks the property itself rather than comparing ossEndpoint to its default. With
	 * aiyusan.ossurl unset, images come from the bucket's own host; with it set to a custom domain
	 * D, ossEndpoint is D and this becomes D + "/". This relies on ossEndpoint being initialized
	 * on the line above.
	 */
	public static String ossImageUrl = System.getProperty("aiyusan.ossurl") == null ? "https://aiyusan.oss-cn-shenzhen.aliyuncs.com/" : ossEndpoint + "/";
	/**
	 * The advertisement endpoints start the list; like all endpoints below, each is built once
	 * from whatever baseurl held at class initialization.
	 */
	public static String GetAdverURL = baseurl + "GetAdverListForApp.action";
	public static String findAllAdverURL = baseurl + "findAllAdver.action";
	public static String UserShareAdverURL = baseurl + "UserShareAdverFromApp.action";
	public static String userShareAdverCheckURL = baseurl + "userShareAdverCheck.action";

	/**
	 * Action names are used verbatim in the address, so their mixed endings (FromApp, FormAPP,
	 * FromAPP, ForApp) must be kept exactly when adding or editing an endpoint.
	 */
	public static String LoginURL = baseurl + "LoginFromApp.action";
	public static String ChangeUserPhoneURL = baseurl + "ChangeUserPhoneFormAPP.action";
	public static String ChangeUserPhoneByCodeURL = baseurl + "ChangeUserPhoneByCodeFormAPP.action";

	public static String UploadTroubleURL = baseurl + "UploadTroubleFromApp.action";
	public static String isaudittimeURL = baseurl + "isaudittime.action";

	/**
	 * Like every endpoint here, only the address is held; no query parameters are part of these
	 * strings.
	 */
	public static String GetNearUmbrellaStandURL = baseurl + "GetNearUmbrellaStandForApp.action";

	public static String GetuserinfoURL = baseurl + "GetuserinfoFromApp.action";
	public static String SubmitAdServiceURL = baseurl + "SubmitAdServiceFormApp.action";
	public static String SubmitAdAgencyURL = baseurl + "SubmitAdAgencyFormApp.action";
	// 申请成为城市合伙人
	public static String SubmitCityPartnerURL = baseurl + "SubmitCityPartnerFormApp.action";
	public static String SubmitApplyInstallURL = baseurl + "SubmitApplyInstallFormApp.action";
	public static String OpenCommandURL = baseurl + "OpenCommandFromAPP.action";
	public static String SubmitPayURL = baseurl + "SubmitPayFromAPP.action";
	public static String SubmitPayCompensationURL = baseurl + "SubmitPayCompensationFromAPP.action";
	public static String UserBackUmbrellaURL = baseurl + "UserBackUmbrellaFromAPP.action";

	public static String UserPolishingPledgeURL = baseurl + "UserPolishingPledgeFromAPP.action";
	// 查询报障提交记录
	public static String showalltroubleURL = baseurl + "showalltroubleForAPP.action";
	// 查询分成记录
	public static String showallusersharerecordURL = baseurl + "showallusersharerecordForAPP.action";
	// 查询现金（分成）记录
	public static String getUserSharerecordURL = baseurl + "getUserSharerecord.action";
	// 分成现金提现
	public static String wxRefundURL = baseurl + "wxRefund.action";
	// 退押金接口
	public static String RefundPledgeURL = baseurl + "RefundPledgeFromAPP.action";
	// 发起提现申请
	public static String UserApplyWithdrawDepositURL = baseurl + "UserApplyWithdrawDepositFormAPP.action";
	/**
	 * This and UserApplyWithdrawDepositURL above are separate server actions, and neither field
	 * refers to the other.
	 */
	public static String enchashmentURL = baseurl + "enchashment.action";
	// 获取用户提现记录
	public static String GetAllUserApplyWithdrawDepositURL = baseurl + "GetAllUserApplyWithdrawDepositForAPP.action";
	// 获取微信提现记录
	public static String getWithdrawCashURL = baseurl + "getWithdrawCash.action";
	// 获取押金退款记录
	public static String GetallRefundPledgeByUseridURL = baseurl + "GetallRefundPledgeByUseridForAPP.action";
	// 微信退押金记录
	public static String getUserRefundRecordURL = baseurl + "getUserRefundRecord.action";
	public static String BindUserID_RegIDURL = baseurl + "BindUserID_RegIDFromApp.action";
	/**
	 * Field names do not always match their action: this field begins with lowercase get while its
	 * action is GetUserAreaidForAPP.action, and only the action's spelling ends up in the address.
	 */
	public static String getUserAreaidForAPPURL = baseurl + "GetUserAreaidForAPP.action";
	// 获取区域内还没有打开使用的设备
	public static String GetPreInstallUmbrellaStandURL = baseurl + "GetPreInstallUmbrellaStandForApp.action";

	// 获取低电设备
	public static String showalllowbatteryURL = baseurl + "showalllowbatteryForAPP.action";
	// 获取离线设备
	public static String showalloutlineURL = baseurl + "showalloutlineForAPP.action";
	/**
	 * Differs from showalloutlineURL only by the missing ForAPP suffix; the two are distinct
	 * actions, not aliases.
	 */
	public static String showalloutlineURL2 = baseurl + "showalloutline.action";

	// 查看设备个人租借记录
	public static String GetallUserUmbrellaRecordByUserIdURL = baseurl
			+ "getallUserUmbrellaRecordByUserIdForAPP.action";
	// 用户上报设备
	public static String AddUmbrellaStandPreURL = baseurl + "AddUmbrellaStandPre.action";
	/**
	 * Pairs with AddUmbrellaStandPreURL above as two separate actions sharing a prefix.
	 */
	public static String AddUmbrellaStandURL = baseurl + "AddUmbrellaStand.action";

	// 用户验证码注册登录模块
	public static String newUserGetVerifyCodeForAPPURL = baseurl + "newUserGetVerifyCodeForAPP.action";
	// 用户注册
	public static String UserRegisterByPhoneURL = baseurl + "UserRegisterByPhoneForAPP.action";
	/**
	 * Phone-based login is a separate action from LoginURL, and both stay defined.
	 */
	public static String LoginByPhoneURL = baseurl + "LoginByPhoneForAPP.action";
	public static String UserFindPwdByPhoneURL = baseurl + "UserFindPwdByPhoneForAPP.action";

	// 用户工作人员解决故障上报
	public static String WorkSloveTrubleURL = baseurl + "WorkSloveTrubleForAPP.action";

	// APP 升级检测
	public static String androidcheckupadteURL = baseurl + "androidcheckupadte.action";

	/**
	 * The endpoints from here to CheckDeviceOpenURL use bare action names with no app suffix.
	 */
	public static String findUmbrellastandURL = baseurl + "findUmbrellastand.action";
	public static String deleteDevicewarnrecordURL = baseurl + "deleteDevicewarnrecord.action";
	public static String UserPayPreURL = baseurl + "UserPayPre.action";
	public static String ReplaceBatteryDataURL = baseurl + "ReplaceBatteryData.action";
	public static String ReplaceBatteryURL = baseurl + "ReplaceBattery.action";
	public static String GetDeviceUmbrellaURL = baseurl + "GetDeviceUmbrella.action";
	/**
	 * Named without the URL suffix its neighbours use, yet it holds a full address built the same
	 * way.
	 */
	public static String clearumbrelladata = baseurl + "clearumbrelladata.action";
	public static String SearchDeviceInfoURL = baseurl + "SearchDeviceInfo.action";
	public static String UpdateDeviceAddrInfoURL = baseurl + "UpdateDeviceAddrInfo.action";
	public static String CheckDeviceOpenURL = baseurl + "CheckDeviceOpen.action";

	// 微信接口
	public static String updateUserwxInfoURL = baseurl + "updateUserwxInfo.action";

	// 轮播接口
	/***
	 * 获取轮播图
	 */
	public static String showLunboAppUrl = baseurl + "showLunboApp.action";
	/***
	 * 店铺管理
	 */
	public static String showStoreManageUrl = baseurl + "showStoreManage.action";
	/***
	 * 免流量广告
	 */
	public static String getAdvertisementUrl = baseurl + "getAdvertisement.action";
	/***
	 * 发红包提交记录
	 */
	public static String giveHbRecordUrl = baseurl + "giveHbRecord.action";
	/***
	 * 广告主发红包
	 */
	public static String giveHbUrl = baseurl + "giveHb.action";
	/***
	 * 用户领取红包
	 */
	public static String receiveHbUrl = baseurl + "receiveHb.action";
	/***
	 * 修改已看过的红包记录
	 */
	public static String updateHbRecordUrl = baseurl + "updateHbRecord.action";
	/***
	 * 查询该红包已领取的用户
	 */
	public static String getReceiveUserUrl = baseurl + "getReceiveUser.action";
	/***
	 * 用户文章阅读记录
	 */
	public static String addReadRecordUrl = baseurl + "addReadRecord.action";
	/***
	 * 用户收藏
	 */
	public static String addCollectionUrl = baseurl + "addCollection.action";
	/***
	 * 获取用户关注的消息
	 */
	public static String getFollowMsgUrl = baseurl + "getFollowMsg.action";
	/***
	 * 获取用户粉丝消息
	 */
	public static String getFansMsgUrl = baseurl + "getFansMsg.action";
	/***
	 * 获取用户收藏消息
	 */
	public static String getCollectionMsgUrl = baseurl + "getCollectionMsg.action";
	/***
	 * 获取用户收到的红包
	 */
	public static String getUserHbMsgUrl = baseurl + "getUserHbMsg.action";
	/***
	 * 获取用户发的红包记录
	 */
	public static String getUserGiveHbRecordUrl = baseurl + "getUserGiveHbRecord.action";
	/***
	 * 获取红包领取详情
	 */
	public static String getHbRecordUrl = baseurl + "getHbRecord.action";
	/***
	 * 修改用户签名档
	 */
	public static String updateSignatureUrl = baseurl + "updateSignature.action";
	/***
	 * 获取公告
	 */
	public static String getNoticeURL = baseurl + "getNotice.action";
	/***
	 * 用户分享链接
	 */
	public static String shareHbURL = baseurl + "shareHb.action";
	/***
	 * 红包派发余额支付条件
	 */
	public static String checkConditionUrl = baseurl + "checkCondition.action";
	/***
	 * 开启全网刷活动
	 */
	public static String addStoreUrl = baseurl + "addStore.action";
	/***
	 * 商家管理活动信息
	 */
	public static String updateStoreMsgUrl = baseurl + "updateStoreMsg.action";
	/***
	 * 开启抽奖活动
	 */
	public static String launchActivityUrl = baseurl + "launchActivity.action";
	/***
	 * 编辑抽奖活动信息
	 */
	public static String updateActivityContentUrl = baseurl + "updateActivityContent.action";
	/***
	 * 获取开启过的活动
	 */
	public static String getActivityRecordUrl = baseurl + "getActivityRecord.action";
	/***
	 * 按商家区域获取抽奖活动
	 */
	public static String getActivityRecordBySaleScope = baseurl + "getActivityRecordBySaleScope.action";
	/***
	 * 获取广场抽奖活动
	 */
	public static String getActivityRecordluckmall = baseurl + "getActivityRecordluckmall.action";
	/***
	 * 用户参与抽奖活动
	 */
	public static String joinActivityUrl = baseurl + "joinActivity.action";
	/***
	 * 查询活动参与情况,广场点击时使用
	 */
	public static String getActivityDescUrl = baseurl + "getActivityDesc.action";
	/***
	 * 查询用户参与情况，在活动时使用
	 */
	public static String getJoinRecordUrl = baseurl + "getJoinRecord.action";
	/***
	 * 充值钻石数量通过余额的方式
	 */
	public static String rechargeDiamondByBalanceUrl = baseurl + "rechargeDiamondByBalance.action";
	/***
	 * 抽奖活动参与记录修改
	 */
	public static String updateDbRecordUrl = baseurl + "updateDbRecord.action";
	/***
	 * 获取用户参与过的活动
	 */
	public static String getMyJoinRecordUrl = baseurl + "getMyJoinRecord.action";
	/***
	 * 获取用户活动中奖/开奖信息
	 */
	public static String getMyActivityUrl = baseurl + "getMyActivity.action";
	/***
	 * 获取商家活动记录
	 */
	public static String getOrderRecord = baseurl + "getOrderRecord.action";
	/***
	 * 商家确认发货
	 */
	public static String confirmGoods = baseurl + "confirmGoods.action";
	/***
	 * 领取抽奖奖励
	 */
	public static String receiveRewardURL = baseurl + "receiveReward.action";
	/***
	 * 获取最新消息条数
	 */
	public static String findNewMsgURL = baseurl + "findNewMsg.action";
	/***
	 * 获取全部消息接口
	 */
	public static String findAllMsgUrl = baseurl + "findAllMsg.action";
	/***
	 * 获取交易记录
	 */
	public static String getUserRecordUrl = baseurl + "getUserRecord.action";
	/***
	 * 用户点击归还伞，在进行归还之前判断是否具有归还条件
	 */
	public static String returnUmbrellaUrl = baseurl + "returnUmbrella.action";
	/***
	 * 获取随机字符
	 */
	public static String randForAppURL = baseurl + "randForApp.action";

	/**
	 * The remaining endpoints carry no description; each field name matches its action name
	 * exactly, so the action can be read off the field.
	 */
	public static String buyActivityGoods = baseurl + "buyActivityGoods.action";
	public static String buyActivityGoodsDiamond = baseurl + "buyActivityGoodsDiamond.action";
	public static String appCallback = baseurl + "appCallback.action";
	public static String luckmyorder = baseurl + "luckmyorder.action";
	public static String luckmyorderinputrecinfo = baseurl + "luckmyorderinputrecinfo.action";
	public static String luckmyorderconfirmreceive = baseurl + "luckmyorderconfirmreceive.action";
	public static String luckuser = baseurl + "luckuser.action";
	public static String luckusersend = baseurl + "luckusersend.action";
	public static String becomeCityPartner = baseurl + "becomeCityPartner.action";

	/**
	 * cityPartnerAppCallback and appCallback above are distinct actions and are not
	 * interchangeable.
	 */
	public static String cityPartnerAppCallback = baseurl + "cityPartnerAppCallback.action";
	public static String cityPartnerbuyreord = baseurl + "cityPartnerbuyreord.action";
	public static String citypartnerrecommendreord = baseurl + "citypartnerrecommendreord.action";
	public static String getmymoneyrecord = baseurl + "getmymoneyrecord.action";
	public static String updateActivity2 = baseurl + "updateActivity2.action";
	// 广播常量
	public static String LocationSuccess = "LocationSuccess";
	/**
	 * Broadcast names are plain values that do not depend on baseurl; sender and receiver must
	 * agree on the exact string, for example LocationSuccess above equals its own field name.
	 */
	public static String PayPledgeSuccess = "PayPledgeSuccess";
	public static String PublishRedSuccess = "PublishRedSuccess";
	public static String LuckMallSuccess = "LuckMallSuccess";
	public static String CityParterSuccess = "CityParterSuccess";
	public static String RechargeDiamondSuccess = "RechargeDiamondSuccess";
	/**
	 * Unlike the other broadcast names, this value is lowercase logout and differs from the field
	 * name, so any receiver matching on a literal must use logout.
	 */
	public static String Logout = "logout";

	/**
	 * The only final field, but it is not a compile-time constant, so the first access of any
	 * field here runs Util.getSDPath() during class initialization and fixes the folder for the
	 * process. The trailing slash lets file names be appended directly.
	 */
	public final static String SAVE_PIC_PATH = Util.getSDPath() + "/savepictemp/";// 保存图片地址

	// 微信支付回调参数
	public static String WXNotifyUrl = "http://server.example:8080/aiyusan/notifywx.htm";
	// 微信统一下单地址
	public static String WXUnifiedOrderUrl = System.getProperty("aiyusan.wxpayurl", "https://api.mch.weixin.qq.com/pay/unifiedorder");

}
