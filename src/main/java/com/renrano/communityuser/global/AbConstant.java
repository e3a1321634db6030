/*
 * Collects the app's shared string and integer constants in one static holder: base hosts,
 * relative endpoint paths for the news service and the community member API, user-facing network
 * error messages, custom failure codes, paging defaults, image handling modes and result codes.
 * Callers read the static fields directly and never create an instance. The host fields are plain
 * statics, while every path, message and code is a static final compile-time constant, so classes
 * compiled against it embed those values. Many paths repeat one string under get, post, put or
 * delete names, so the request method is set by the caller, not by the path.
 */
package com.renrano.communityuser.global;

/**
 * 存放一些常量信息
 */
public class AbConstant {
		//服务器地址
	    public static String BASE_QLWBURL = "http://cms.example:8081/portal/";
		/**
		 * Unlike the final path constants below, these host fields are plain statics. Code can
		 * reassign them at runtime, and every later read sees the new host, whereas a final path
		 * constant is inlined into the calling class at compile time.
		 */
		public static String BASE_URL = "http://203.0.113.10:8092/";
		/**
		 * Image host root, ending in a slash. BASE_IMG below carries no host of its own and is a
		 * relative path.
		 */
		public static String BASEIMG_URL = "http://community.example:8888/";
		/**
		 * Unlike its neighbours, this is a complete URL to one stored image rather than a host
		 * root, so it already names a single resource.
		 */
		public static String BASESHARE_IMGURL = "http://community.example:8888/group1/M00/00/04/wKgAjV0jCuKAWqF4AAB72Y6Uvlc643.png";
		/**
		 * A separate host root for share links, on a different port from BASE_URL.
		 */
		public static String BASESHARE_URL = "http://community.example:8099/";
		//默认轮播图
		public static String BASE_IMG = "banner/banner01.png";
		
		
		//资讯
		public static final String postGetheadlinenewslist = "getheadlinenewslist.do?";
		/**
		 * A news action name with a '.do' suffix and a trailing '?', so query parameters can be
		 * appended directly without adding a separator.
		 */
		public static final String postInterestedIntelligence = "interestedIntelligence.do?";
		//栏目
		public static final String postUser_channel = "user_channel.do?";
		/**
		 * Channel actions in the same '.do?' form. Unlike the community paths further down, these
		 * have no '/api/v1' prefix.
		 */
		public static final String postGetRelatedActiveReporterList = "getRelatedActiveReporterList.do?";
		public static final String postReporterChannelDetailList = "reporterChannelDetailList.do?";
		//详情页
		public static final String postCommennewsContent = "commennews_content.do?";
		/**
		 * The image-news and video-news detail actions sit beside the plain content action above,
		 * and each content kind has its own action name.
		 */
		public static final String postImgnews_content = "imgnews_content.do?";
		public static final String postVideonewsdetaillist = "videonewsdetaillist.do?";
		//微博上传
		public static final String postNewsource_add_v55 = "newsource_add_v55.do?";
		//我的
		public static final String postMyIntelligenceInfo = "myIntelligenceInfo.do?";
		//删除我的微博
		public static final String postDelMyNewsource = "delMyNewsource.do?";
		
		//社区端口
		//版本号
		public static final String getAppVersion = "api/v1/member/unit/appVersion";
		//协议范本
		public static final String getDisclaimer = "/api/v1/member/login/disclaimer";
		//社区信息
		public static final String getCommunityinfo = "/api/v1/member/unit/communityinfo?";
		//单位信息
		public static final String getUnitMemberinfo = "/api/v1/member/unit/memberinfo?";
		//异常记录
		public static final String postMimeAdvise = "/api/v1/member/mime/advise?";
		//上传文件
		public static final String postFile = "/api/v1/member/file?";
		//根据id上传文件
		public static final String postFileImg = "/api/v1/member/file/img?";
		//区划
		public static final String getRegion = "/api/v1/member/region?";
		//按组织搜区划
		public static final String getRegionSearch = "/api/v1/member/region/search?";
		//根据区划获取单位
		public static final String getRegionPosition = "/api/v1/member/region/position?";
		//房屋
		public static final String getHouse = "/api/v1/member/house?";
		//删除房屋
		public static final String deleteHouse = "/api/v1/member/house?";
		//获取房屋（房号）
		public static final String getHouseMine = "/api/v1/member/house/mine?";
		//更改常用房屋
		public static final String putHouseOften = "/api/v1/member/house/often?";
		//获取楼层
		public static final String getHouseFloor = "/api/v1/member/house/floor?";
		//获取户结构
		public static final String getHouseUnit = "/api/v1/member/house/unit?";
		//房屋筛选
		public static final String getHouseSearch = "/api/v1/member/house/search?";
		//获取居住关系
		public static final String getHouseRelationship = "/api/v1/member/house/relationship?";
		//获取住宅/商用类型
		public static final String getHouseProperty = "/api/v1/member/house/property?";
		//获取房屋信息（楼号+户结构+户号）
		public static final String getHouseMyunit = "/api/v1/member/house/myunit?";
		//新增房屋申请
		public static final String postHouse = "/api/v1/member/house?";
		//获取房屋申请进度
		public static final String getHouseViewShip = "/api/v1/member/house/viewShip?";
		//获取房屋下的脸（照片列表）
		public static final String getHouseMemberFace = "/api/v1/member/house/memberFace?";
		//忘记密码
		public static final String putForget = "/api/v1/member/login/forget?";
		//注册
		public static final String postRegister = "/api/v1/member/login/register?";
		//登录
		public static final String postLogin = "/api/v1/member/login?";
		//获取验证码
		public static final String postCode = "/api/v1/member/login/code?";
		//验证码登录
		public static final String postCodeLogin = "/api/v1/member/login/codeLogin?";
		//通过手机查询是否注册过
		public static final String getVaildPhone = "/api/v1/member/login/vaildPhone?";
		//首页修改个人信息
		public static final String putMimeImg = "/api/v1/member/mime/img?";
		//密码修改
		public static final String putMimePass = "/api/v1/member/mime/pass?";
		//我-我的房屋列表
		public static final String getMimeAbout = "/api/v1/member/mime/about?";
		//首页
		public static final String getHomepage = "/api/v1/member/homepage?";
		//首页服务商
		public static final String getHomepageOnline = "/api/v1/member/homepage/online?";
		//未读消息数量
		public static final String getHomepageUnRead = "/api/v1/member/homepage/unRead?";
		//公告
		public static final String getHomepageAnno = "/api/v1/member/homepage/anno?";
		//启动页轮播
		public static final String getHomepageBannerStart = "/api/v1/member/homepage/bannerStart?";
		//更新启动页轮播
		public static final String putHomepageBannerStart = "/api/v1/member/homepage/bannerStart?";
		//更新弹窗轮播
		public static final String putHomepageBannerAlert = "/api/v1/member/homepage/bannerAlert?";
		//我参与的
		public static final String getMimeActivity = "/api/v1/member/mime/activity?";
		//发布的活动
		public static final String getActivity = "/api/v1/member/activity?";
		//活动详情
		public static final String getActivityActView = "/api/v1/member/activity/actView?";
		//发布的投票
		public static final String getActivityVoteView = "/api/v1/member/activity/voteView?";
		//活动投票
		public static final String postActivityVote = "/api/v1/member/activity/vote?";
		//活动报名
		public static final String postActivityEnroll = "/api/v1/member/activity/enroll?";
		//订单详情
		public static final String getPayReturn = "/api/v1/member/activity/payReturn?";
		//生成订单
		public static final String postActivityOrder = "/api/v1/member/activity/order?";
		//再次支付
		public static final String postActivityPay = "/api/v1/member/activity/pay?";
		/** CareMarket 关切集市*/
		//获取关切集市
		public static final String getCaremarket = "/api/v1/member/caremarket?";
		//获取关切集市金额
		public static final String getCaremarketMoney = "/api/v1/member/caremarket/money?";
		//关切集市介绍
		public static final String getCaremarketIntroduction = "/api/v1/member/caremarket/introduction?";
		//关切免责
		public static final String getCaremarketDisclaimer = "/api/v1/member/caremarket/disclaimer?";
		
		//下订单和再次支付
		public static final String postCaremarketOrder = "/api/v1/member/caremarket/order?";
		/**
		 * Shares the order-and-pay comment above with postCaremarketOrder but points at a separate
		 * 'pay' path, used for paying again.
		 */
		public static final String postCaremarketPay = "/api/v1/member/caremarket/pay?";
		
		//关切集市详情
		public static final String getCaremarketView = "/api/v1/member/caremarket/view?";
		//关切集市订单详情
		public static final String getCaremarkePayReturn = "/api/v1/member/caremarket/payReturn?";
		
		//微信微博审核中
		public static final String getMimeThingAnswer = "/api/v1/member/mime/thingAnswer?";//审核中微博（服务商）
		/**
		 * Each of the three review-pending lists reuses the exact string of the matching delete
		 * constant below. Only the name tells reading from deleting, so the request method decides
		 * the action.
		 */
		public static final String getMimeResourceTrade = "/api/v1/member/mime/resourceTrade?";//审核中供求（服务商）
		/**
		 * Resident-side counterpart of the two service-provider lists above.
		 */
		public static final String getMimeInterestOnline = "/api/v1/member/mime/interestOnline?";//审核中发布的贴子（居民）
		
		//删除审核中微博（服务商）
		public static final String delMimeThingAnswer = "/api/v1/member/mime/thingAnswer?";
		//删除审核中供求（服务商）
		public static final String delMimeResourceTrade = "/api/v1/member/mime/resourceTrade?";
		//删除审核中发布的贴子（居民）
		public static final String delMimeInterestOnline = "/api/v1/member/mime/interestOnline?";
		//微信微博审核中 end
		
		/** 微博 */
		//微博列表
		public static final String getThingAnswer = "/api/v1/member/speak/thingAnswer?";
		//微博类型
		public static final String getOpinionType = "/api/v1/member/speak/thingAnswer/opinionType?";
		//关注的事
		public static final String getStarThingArrive = "/api/v1/member/speak/starThingArrive?";
		//发布微博
		public static final String postThingAnswer = "/api/v1/member/speak/thingAnswer?";
		//对一条微博进行操作
		public static final String getThingAnswerById = "/api/v1/member/speak/thingAnswer/";
		//对一条微博进行操作
		public static final String postThingAnswerById = "/api/v1/member/speak/thingAnswer/";
		//微博评论列表
		public static final String getComment = "/api/v1/member/speak/thingAnswer/comment?";
		//对一条微博进行评论
		public static final String postThingArriveCommentById = "/api/v1/member/speak/thingArrive/comment/";
		 //微博评论
		public static final String getThingArriveCommentById = "/api/v1/member/speak/thingArrive/comment/";
		//关注微博
		public static final String postFollow = "/api/v1/member/speak/thingAnswer/follow?";
		//取消关注微博
		public static final String deleteFollow = "/api/v1/member/speak/thingAnswer/follow?";
		//我的微博
		public static final String getThingArrive = "/api/v1/member/speak/thingArrive?";
		//微博置顶分类
		public static final String getThingArriveType = "/api/v1/member/speak/thingArrive/type?";
		//修改发布的微博
		public static final String getThingArriveById = "/api/v1/member/speak/thingArrive/";
		//微博分类排序
		public static final String getThingArriveOpinionType = "/api/v1/member/speak/thingAnswer/opinionType?";
		/** end 微博 */
		//所有查看的连接加
		public static final String getHardwareAccess = "api/v1/member/hardware/access?";
		
		
		/**住户互动 start*/
		//民声回复
		public static final String postPartybuildvoiceReply = "/api/v1/member/partybuild/voice/reply?";
		//民声回复列表
		public static final String getPartybuildvoiceReply = "/api/v1/member/partybuild/voice/reply?";
		//提问
		public static final String postPartybuildvoice = "/api/v1/member/partybuild/voice?";
		//民声列表
		public static final String getPartybuildVoice = "/api/v1/member/partybuild/voice?";
		//民声分类
		public static final String getPartybuildVoiceType = "/api/v1/member/partybuild/voice/type?";
		//我的民生
		public static final String getPartybuildvoiceView = "/api/v1/member/partybuild/voice/view?";
		//党建列表
		public static final String getPartybuild = "/api/v1/member/partybuild?";
		//住户互动首页数据
		public static final String getPartybuildHome = "/api/v1/member/partybuild/home?";
		//住户互动党建分类
		public static final String getPartybuildType = "/api/v1/member/partybuild/type?";
		//根据id获取接口
		public static final String getPartybuildById = "/api/v1/member/partybuild/";
		//住户互动投票列表
		public static final String getPartybuildVote = "/api/v1/member/partybuild/vote?";
		//住户互动投票详情
		public static final String getPartybuildVoteView = "/api/v1/member/partybuild/voteView?";
		//住户互动投票
		public static final String postPartybuildVote = "/api/v1/member/partybuild/vote?";
		/**住户互动 end*/
		/**互动作息*/
		public static final String postPropertySurvery = "/api/v1/member/propertySurvery?";
		/**
		 * Identical in value to postPropertySurvery, so the two names split one path by request
		 * direction only.
		 */
		public static final String getPropertySurvery = "/api/v1/member/propertySurvery?";
		/**
		 * Detail view for a single survey, with its parameters expected after the '?'.
		 */
		public static final String getPropertySurveryView = "/api/v1/member/propertySurvery/view?";
		//供求列表
		public static final String getResourcetrade = "/api/v1/member/resourcetrade?";
		//供求详情
		public static final String getResourcetradeById = "/api/v1/member/resourcetrade/";
		//供求评论
		public static final String getResourcetradeComment = "/api/v1/member/resourcetrade/comment?";
		//供求分类
		public static final String getResourcetradeType = "/api/v1/member/resourcetrade/type?";
		//发布供求贴
		public static final String postResourcetrade = "/api/v1/member/resourcetrade?";
		//收藏
		public static final String postResourcetradeCollection = "/api/v1/member/resourcetrade/collection?";
		//供求评论
		public static final String postResourcetradeComment = "/api/v1/member/resourcetrade/comment?";
		//取消收藏
		public static final String deleteResourcetradeCollection = "/api/v1/member/resourcetrade/collection?";
		//兴趣列表
		public static final String getInterestol = "/api/v1/member/interestol?";
		//兴趣列表分类
		public static final String getInterestolType = "/api/v1/member/interestol/type?";
		//兴趣列表分类查看详情
		public static final String getInterestolTypeView = "/api/v1/member/interestol/typeView?";
		//兴趣查看帖子
		public static final String getInterestolView = "/api/v1/member/interestol/view?";
		//帖子评论列表
		public static final String getInterestolComment = "/api/v1/member/interestol/comment?";
		//兴趣群信息
		public static final String getGroup = "/api/v1/member/interestol/group?";
		//点赞
		public static final String postZan = "/api/v1/member/interestol/zan?";
		//取消点赞
		public static final String deleteZan = "/api/v1/member/interestol/zan?";
		//发帖
		public static final String postInterestol = "/api/v1/member/interestol?";
		//帖子评论
		public static final String postInterestolComment = "/api/v1/member/interestol/comment?";
		//加入群
		public static final String postGroup = "/api/v1/member/interestol/group?";
		//退群
		public static final String deleteGroup = "/api/v1/member/interestol/group?";
		// 兴趣群类别
		public static final String postInterestolType = "/api/v1/member/interestol/type?";
		// 删除群类别
		public static final String deleteInterestolType = "/api/v1/member/interestol/type?";
		/** 互动作息*/
		
		
		/** 特约匹配*/
		//男方列表
		public static final String getMatchmaker = "/api/v1/member/matchmaker?";
		//匹配男方到女方
		public static final String getMatchmakerById = "/api/v1/member/matchmaker/";
		//女方列表
		public static final String getMatchmakerWomen = "/api/v1/member/matchmaker/women?";
		//申请匹配
		public static final String postMatchmaker = "/api/v1/member/matchmaker?";
		//女方资料
		public static final String getMatchmakerWomenResource = "/api/v1/member/matchmaker/women/resource?";
		//匹配女方基础资料
		public static final String getMatchmakerHomeWomen = "/api/v1/member/matchmaker/homeWomen?";
		//女方资料详情
		public static final String getMatchmakerWomenResourceView = "/api/v1/member/matchmaker/women/resource/view?";
		//男方所在家庭信息
		public static final String getMatchmakerWomenView = "/api/v1/member/matchmaker/women/view?";
		/** end 特约匹配*/
		
		/**服务事**/
		//服务事zong列表
		public static final String getYellowpage = "/api/v1/member/yellowpage?";
		//服务事
		public static final String postPropertyRepair = "/api/v1/member/propertyRepair?";
		//列表
		public static final String getPropertyRepair = "/api/v1/member/propertyRepair?";
		//详情
		public static final String getPropertyRepairById = "/api/v1/member/propertyRepair/";
		//房屋
		public static final String getPropertyRepairHouse = "/api/v1/member/propertyRepair/house?";
		//投诉分类
		public static final String getYellowpageTypeView = "/api/v1/member/yellowpage/type/view?";
		//发布投诉
		public static final String postPropertyRepairComment = "/api/v1/member/propertyRepair/comment?";
		//投诉评论
		public static final String getPropertyRepairComment = "/api/v1/member/propertyRepair/comment?";
		//商家信息
		public static final String getYellowpageById = "/api/v1/member/yellowpage/";
		/**服务事**/
		//团购地址
		
		public static final String getGroupBuy = "/api/v1/member/groupBuy?";//团购分类
		/**
		 * Group-buy rules. This block reads catalogue, order and payment data, while the post
		 * block further down writes.
		 */
		public static final String getGroupBuyRule = "/api/v1/member/groupBuy/rule?";//拼团规则
		public static final String getGroupBuyGoodsType = "/api/v1/member/groupBuy/goods/type?";//拼团分类
		/**
		 * Full goods list. getGroupBuyHomeGoods below is the home-page list, under its own path.
		 */
		public static final String getGroupBuyGoods = "/api/v1/member/groupBuy/goods?";//拼团列表
		public static final String getGroupBuyHomeGoods = "/api/v1/member/groupBuy/homeGoods?";//首页拼团列表
		/**
		 * Order detail for one group-buy order, chosen by query parameters.
		 */
		public static final String getGroupBuyOrderView = "/api/v1/member/groupBuy/orderView?";//订单详情
		public static final String getGroupBuyCtInfo = "/api/v1/member/groupBuy/ctInfo?";//货主信息
		/**
		 * A 'ktPayInfo' read labelled as opening a group. It pairs with postGroupBuyPay below,
		 * labelled as starting the group.
		 */
		public static final String getGroupBuyKtPayInfo = "/api/v1/member/groupBuy/ktPayInfo?";//开团
		/**
		 * Despite the get prefix, its label is second payment. It ends in the same 'payReturn'
		 * tail as the activity and care-market order detail paths.
		 */
		public static final String getGroupBuyPayReturn = "/api/v1/member/groupBuy/payReturn?";//二次支付
		//我的拼团
		public static final String getMimeGroupOrder = "/api/v1/member/mime/groupOrder?";
		
		/**
		 * Labelled owner information like getGroupBuyCtInfo above, but this one is a post on the
		 * 'supplier' path.
		 */
		public static final String postGroupBuySupplier = "/api/v1/member/groupBuy/supplier?";//货主信息
		public static final String postGroupBuyPay = "/api/v1/member/groupBuy/pay?";//开拼
		public static final String postGroupBuyConsume = "/api/v1/member/groupBuy/consume?";//消费码消费

		
		/**
		 * Notice list. getNoticeView below takes the parameters for a single notice.
		 */
		public static final String getNotice = "/api/v1/member/notice?";//通知列表
		public static final String getNoticeView = "/api/v1/member/notice/view?";//通知详情
		
        /** 传递常量*/
  	    public static final String  REQUEST_BODY = "body";//body请求主体参数
     	/** http请求出错*/	
	    public static final String CONNECT ="亲，请检查您的网络设置";
	    /**
	     * User-facing messages. Each constant is named after the exception or state whose text it
	     * holds, and these strings are what the user reads.
	     */
	    public static final String SOCKETEXCEPTION ="网络连接出错，请重试";
	    public static final String SOCKETTIMEOUTEXCEPTION ="连接超时，请重试";
	    public static final String CLIENTPROTOCOLEXCEPTION ="Http请求参数错误";
	    /**
	     * Distinct from CONNECT above: this one says the network cannot be reached, while CONNECT
	     * asks the user to check the network settings.
	     */
	    public static final String CONNECTEXCEPTION ="无法连接到网络";
	    /**
	     * Named for a null pointer failure but worded to the user as a remote service error.
	     */
	    public static final String NULLPOINTEREXCEPTION="抱歉，远程服务出错了";
	    public static final String UNKNOWNHOSTEXCEPTION="连接远程地址失败";
	    /**
	     * Message for the remote side closing the connection, asking the user to retry later.
	     */
	    public static final String CLOSE = "远程服务断开连接，请稍后重试";
	    /**
	     * Reports that the parameters do not contain enough values.
	     */
	    public static final String MISSINGPARAMETERS = "参数没有包含足够的值";
	    public static final String NULLMESSAGEEXCEPTION = "抱歉，程序出错了";
	    public static final String TRYLATER = "亲，请稍后再试";
	    /**
	     * Loading-progress text. LOADDATACOMPLETE below says that loading has finished.
	     */
	    public static final String LOADING = "亲，正在努力加载...";
	    public static final String LOADDATACOMPLETE = "数据加载完毕";
	    public static final String PLEASELOGIN ="亲，请先登录";
	    /**
	     * PLEASELOGIN and NODATA are status prompts rather than error text: one for needing to log
	     * in, one for an empty result.
	     */
	    public static final String NODATA ="亲，没有数据哦";
	    
	    /**
	     * A plain name with no separators, not a URL or a path.
	     */
	    public static final String SHAREPATH ="app_share"; 
	    
	    /** 请求类型*/
	    public static final int CONNECT_FAILURE_CODE = 600;//CONNECT
	    /**
	     * Custom failure codes start at 600, above the 100 to 599 range of HTTP status codes, so
	     * they cannot be mistaken for a real server status. Each trailing comment names the
	     * message constant it pairs with.
	     */
	    public static final int CONNECT_TIMEOUT_CODE = 601;//CONNECTEXCEPTION
	    /**
	     * The response timeout pairs with SOCKETTIMEOUTEXCEPTION, while the connect timeout above
	     * pairs with CONNECTEXCEPTION.
	     */
	    public static final int RESPONSE_TIMEOUT_CODE = 602;//SOCKETTIMEOUTEXCEPTION
	    /**
	     * 900 sits apart from the 600s block and marks a failure that no other code here
	     * describes.
	     */
	    public static final int UNTREATED_CODE = 900;//UNTREATED 未经处理
	    
	    /** 页数*/
        public static final int PAGESIZE = 10;
        
        
        /**
         * Paging starts at 1, not 0. If a caller turns a page into a row offset as (page - 1) *
         * PAGESIZE, page 1 gives offset 0 and page 3 gives 20.
         */
        public static final int CURRENTPAGE = 1;
        
    	/** 
     	 * 图片裁剪类型
     	 */ 
		public static final int CUTIMG = 0;
		/**
		 * Image handling modes are plain int flags 0, 1 and 2, distinct so a switch can tell them
		 * apart: cut, scale, or keep the original.
		 */
		public static final int SCALEIMG = 1;
		public static final int ORIGINALIMG = 2;
        
		/**
		 * Value 11 for the collect request. If used as an activity request code, it must differ
		 * from the other request codes in the same activity so a returned result can be matched to
		 * its request.
		 */
		public static final int REQUEST_COLLECT  = 11;//请求收藏
		
		/** 
	     * 返回错误码
	     */   
	    public static final int  RESULRCODE_OK =  0;		//成功
	    /**
	     * Result codes are 0 for success and -1 for error, so any other value matches neither
	     * constant.
	     */
	    public static final int  RESULRCODE_ERROR = -1;		//错误
	    
	    
     
}
