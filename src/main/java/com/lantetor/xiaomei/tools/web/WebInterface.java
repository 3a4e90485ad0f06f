package com.lantetor.xiaomei.tools.web;

/**
 * 服务器数据接口地址
 * 
 */
public enum WebInterface {
	/**
	 * Paths are relative and keep the literal tokens PARAM0 and PARAM1; nothing in this enum
	 * replaces them, so any substitution happens before the path is sent.
	 */
	SCENIC_DETAIL("scenic/PARAM0/detail"), // 景区详细信息
	LOCATION_SPOT_DETAIL("location/PARAM0/detail"), // 即时分享游记
	LOCATION_LIST_DETAIL("location/PARAM0/locations"), // 动态游记的景点列表
	/**
	 * Takes two placeholders, PARAM0 then PARAM1, so it needs two values where the other entries
	 * need one or none.
	 */
	LOCATION_LIST("location/PARAM0/PARAM1/locations"), // 上传路线时查询景点列表
	SCENIC_BY_AREA("area/scenics"), // 地区景点列表
	AREA_LIST("area/provincesAndCities"), // 地区列表
	SCENIC_REFERENCE_ROUTE("scenic/PARAM0/referenceRoute"), // 参考路线列表
	SPOT_DETAIL_BY_USER_ID("user/PARAM0/detail"), // 用户照片列表
	SCENIC_RESOURCE("scenic/offlineResources"), // 离线地图资源列表
	GPS_RESOURCE("resource/gpsFile"), // GPS文件资源列表
	SPOT_REMARKS("location/PARAM0/comments"), // 景点评论列表
	SCENIC_REMARKS("scenic/PARAM0/comments"), // 景区评论列表
	REMARK_REPLIES("comment/PARAM0/reply"), // 景点回复列表
	ADD_SPOT_COMMENT("location/PARAM0/comment"), // 提交景点评论
	ADD_SCENIC_COMMENT("scenic/PARAM0/comment"), // 提交景区评论
	ADD_SUPPORT("comment/PARAM0/support"), // 对评论回复添加支持
	CHANGE_PORTRAIT("user/PARAM0/picture"), // 上传用户头像
	USER_LOGIN("user/login"), // 登录
	USER_INFO("user/PARAM0/info"), // 用户信息
	USER_REMARKS("user/PARAM0/comments"), // 用户评论列表
	USER_ROUTES("user/PARAM0/routes"), // 用户路线列表
	VERIFICATION_CODE("user/PARAM0/verificationCode"), // 发送验证码
	CHECK_CODE("user/PARAM0/checkCode"), // 检测验证码有效性
	REGISTER("user/register"), // 注册
	PHONE_USE("user/PARAM0/phoneUse"), // 手机是否可用
	FORGET_PWD("user/PARAM0/forgetPwd"), // 忘记密码
	CHANGE_PWD("user/change/password"), // 修改密码
	AREA_SEARCH("area/searches"), // 地区搜索
    SCENIC_SEARCH("scenic/searches"), // 景区搜索
    VERSION_UPDATE("/cms/getLatestVersion"), // 版本更新
    GET_POSITION("cms/getGps"), //获取其他方位GPS数据
    SUBMIT_OPINION("/scenic/feedback"), //提交用户反馈
    SCENIC_IMPRESSION("/scenic/supportOrWantOrBeen"), //提交对景区感觉
    SPOT_SUPPORT("location/PARAM0/supports"), //支持列表
    TRAVEL_SCENIC("travel/scenics"), // 定制用的景区列表
    TRAVEL_SCENIC_FOR_ADD("travel/scenicsForAdd"), // 可添加到行程的景区
    SEARCH_SCENIC("travel/scenicSearches"), // 按名称搜索可添加的景区
    QUERY_SCENIC("travel/scenicQuery"), // 按ID查询景区
    GET_TRIP("travel/trip"), // 生成行程
    SAVE_TRIP("travel/saveTrip"), // 保存行程
    MY_TRIP("travel/myTrips"), // 我的行程
    DELETE_TRIP("travel/deleteTrip"), // 删除行程
    GET_CODE("user/PARAM0/code"), // 获取登录验证码
    LOGIN_OR_REGISTER("user/loginOrRegister"), // 验证码登录或注册
    CHECK_COUPON("coupon/check"), // 景区是否已解锁
    USE_COUPON("coupon/use"), // 使用兑换码
    ALIPAY_MESSAGE("pay/products"), // 景区的讲解产品
    PRODUCT_DETAIL("pay/order"), // 生成订单
    PAY_SIGN("pay/sign"), // 订单签名
    QUERY_ORDER_STATUS("pay/orderStatus"), // 订单状态
    ALIPAY_SIGN("pay/alipaySign"), // 支付宝签名
    USER_ORDER("user/orders"); // 用户订单

	private String url;
	/**
     * 资源url路径
     */
    public static String resourceUrl = "https://www.tourguide.example/upload";

	WebInterface(String url) {
		this.url = url;
	}

	/**
	 * Returns the stored path exactly as declared, tokens included, with no base address added.
	 */
	public String getUrl() {
		return this.url;
	}
}
