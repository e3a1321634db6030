/*
 * Turns each member-API endpoint into one method that builds a request from its arguments and
 * returns either the raw response text or a bean decoded from it. Getters join
 * AbConstant.BASE_URL, a path and the argument values into a GET URL. Writers format a
 * key=value&... string and send it with HttpPostUtil or HttpPutUtil, while deletions append that
 * string to the URL for HttpDeleteUtil. Typed getters store the reply in the shared json field,
 * cut it down to its data member with getJsonData, and let Gson map that text onto the return
 * type. The later methods post hand-built JSON bodies to AbConstant.BASE_QLWBURL, and every method
 * except the constructor catches Exception itself.
 */
package com.renrano.communityuser.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrano.communityuser.bean.ActivityModels;
import com.renrano.communityuser.bean.BannerModels;
import com.renrano.communityuser.bean.CaremarketModels;
import com.renrano.communityuser.bean.CityModels;
import com.renrano.communityuser.bean.CommunityActivityBean;
import com.renrano.communityuser.bean.GroupBuyGoodsItemModels;
import com.renrano.communityuser.bean.GroupBuyGoodsModels;
import com.renrano.communityuser.bean.GroupBuyModels;
import com.renrano.communityuser.bean.HardwareAccessModels;
import com.renrano.communityuser.bean.HeadLineNewsListModels;
import com.renrano.communityuser.bean.HeadLineNewsModels;
import com.renrano.communityuser.bean.HomeModels;
import com.renrano.communityuser.bean.HouseBean;
import com.renrano.communityuser.bean.ImBean;
import com.renrano.communityuser.bean.IntelligenceInfoModels;
import com.renrano.communityuser.bean.InterestolBean;
import com.renrano.communityuser.bean.MatchmakerModels;
import com.renrano.communityuser.bean.MemberInfoBean;
import com.renrano.communityuser.bean.NewsModels;
import com.renrano.communityuser.bean.NoticeModels;
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.bean.PropertyRepairBean;
import com.renrano.communityuser.bean.PropertySurveryModels;
import com.renrano.communityuser.bean.ReporterModels;
import com.renrano.communityuser.bean.ResourcetradeBean;
import com.renrano.communityuser.bean.ThingAnswerModels;
import com.renrano.communityuser.bean.ThingAnswerTypeModels;
import com.renrano.communityuser.bean.ThingArriveModels;
import com.renrano.communityuser.bean.ThingCommentModels;
import com.renrano.communityuser.bean.UpdateInfo;
import com.renrano.communityuser.bean.YellowPageModels;
import com.renrano.communityuser.global.AbAppException;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.net.HttpDeleteUtil;
import com.renrano.communityuser.net.HttpGetUtil;
import com.renrano.communityuser.net.HttpPostUtil;
import com.renrano.communityuser.net.HttpPutUtil;
import com.renrano.communityuser.util.ACache;
import com.renrano.communityuser.util.AbStrUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The instance keeps no per-request state except the json field, which many typed getters
 * overwrite, so a value read from json only reflects the latest call made on this instance.
 */
public class CommRequest {
	/**
	 * Static, so one cache is shared by all instances; every constructor call reassigns it from
	 * ACache.get with the newest context.
	 */
	private static ACache mCache;	
	/**
	 * Scratch slot for the last raw reply. Typed getters write it before parsing, and
	 * getInterestolType, getResourcetradeType and getCaremarketIntroduction return it directly, so
	 * if their GET throws they hand back whatever an earlier call on this instance left here (an
	 * empty string on a fresh instance).
	 */
	String json = "";
    String flag = "";
    Context context;
	/**
	 * Only stores the context and refreshes the shared cache; no request is sent here, so each
	 * later method call stands alone apart from the shared json field.
	 */
	public CommRequest(Context context) {
		this.context=context;
		mCache = ACache.get(context);
	}
	
	/**
	 * Unwraps the reply envelope: it parses data as a JSON object and returns its data member as
	 * text. For {"code":0,"data":[{"id":5}]} the result is the text [{"id":5}], which Gson can
	 * then read as a list; a missing data key gives an empty string.
	 */
	public static String getJsonData(String data) {
		String jsonData = "";
		try {
			// The constructor throws on text that is not a JSON object, including an empty reply
			// or a top-level array; that jumps to the catch and the method returns an empty
			// string.
			JSONObject jObj = new JSONObject(data);
			if (jObj != null) {
				// optString turns a nested object or array into its JSON text instead of failing,
				// which is what lets this one helper feed both the bean getters and the list
				// getters.
				jsonData = jObj.optString("data");				
			}
		} catch (Exception e) {
			// The new exception is created and dropped without being thrown or logged, so the
			// caller sees the same empty string for a malformed reply as for one without data.
			new Exception(e);
		}
		return jsonData;
	}	
	
	// 用户
	/*登陆*/
	public String postLogin(String username, String password,String cid) {
		// Sends the three credentials as a form-style string through HttpPostUtil and returns the
		// raw reply, envelope included. None of the values is URL-encoded, so a password
		// containing & or = would change how the string splits into fields. With username u1,
		// password p1 and cid c1 the body is username=u1&password=p1&cid=c1.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("username=%1$s&password=%2$s&cid=%3$s", username,password,cid);
			// The URL keeps a trailing ? because the fields travel in the first argument, not in
			// the query string.
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/login?");
		} catch (Exception e) {
			// Creating AbAppException does not throw it, so control falls through and the empty
			// jsonString is returned. The same pattern runs through every method below: the value
			// set before the try is what the caller gets when a step fails.
			new AbAppException(e);
		}
		return jsonString;
	}
	/*验证码登录*/
	public String postCodeLogin(String phone,String smsCode,String cid) {
		// Same flow as postLogin, but authenticates with phone and smsCode instead of a password;
		// no field is encoded.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("phone=%1$s&smsCode=%2$s&cid=%3$s", phone,smsCode,cid);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/login/codeLogin?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*注册*/
	public String postRegister(String phone,String name,String password,String smsCode) {
		// Registers with phone, name, password and smsCode. Only name passes through URLEncoder,
		// so a name with spaces or non-ASCII characters arrives as + or %XX sequences while the
		// other fields go as given.
		String jsonString = "";
		try {
			String params = "";
			// URLEncoder.encode throws NullPointerException on a null name. The catch swallows it,
			// and the method returns an empty string without sending anything.
			String encodeStr = URLEncoder.encode(name, "utf-8");
			params = AbStrUtil.formatStr("phone=%1$s&name=%2$s&password=%3$s&smsCode=%4$s", phone,encodeStr,password,smsCode);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/login/register?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*是否验证*/
	public String getVaildPhone(String phone) {	
		// Checks a phone number by GET and returns the raw envelope. phone is appended unencoded,
		// so a value such as 123 yields .../vaildPhone?phone=123.
		String jsonString = "";
        try{
        	jsonString = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/login/vaildPhone?"+"phone="+phone);
        }catch(Exception e){
        	new AbAppException(e);
		}
        return jsonString;
	}
	
	/*忘记登录密码*/
	public String putForget(String phone,String password,String smsCode) {
		// Resets a password with a PUT whose body carries phone, the new password and smsCode. No
		// field is encoded, and the raw reply is returned.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("phone=%1$s&password=%2$s&smsCode=%3$s", phone,password,smsCode);
			jsonString = HttpPutUtil.put(params, AbConstant.BASE_URL + "/api/v1/member/login/forget?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*获取验证码*/
	public String postCode(String phone,String type) {
		// Asks the server for a verification code for phone; type is passed through unchanged and
		// the raw reply is returned.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("phone=%1$s&type=%2$s", phone,type);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/login/code?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*注册停用说明*/
	public  String getDisclaimer() {
		// Takes no arguments and no token. The returned text is the whole envelope, so a caller
		// wanting only the content must run it through getJsonData itself.
		String jsonString = "";
		try {
			jsonString = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/login/disclaimer");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*修改用户头像*/
	 public  String putMimeImg(String token,String imgUrl,String thumbImgUrl) {
		 // Sends the new avatar addresses with a PUT. token is part of the body rather than the
		 // URL, and the image URLs are not encoded, so an & or = inside them would split fields.
		 String jsonString = "";
 		try {
 			String params = "";
 			params = AbStrUtil.formatStr("token=%1$s&imgUrl=%2$s&thumbImgUrl=%3$s", token,imgUrl,thumbImgUrl);
 			jsonString = HttpPutUtil.put(params, AbConstant.BASE_URL + "/api/v1/member/mime/img?");
 		} catch (Exception e) {
 			new AbAppException(e);
 		}
     	return jsonString;
     }
	 /*修改密码*/
	 public String putMimePass(String token,String phone,String newPassword,String oldPassword) {
		// Changes the password by PUT, sending phone, both passwords and token in one body;
		// returns the raw reply.
		String jsonString = "";
		try {
			String params = "";
			// The template numbers its fields and puts token last as %4$s, although it is the
			// first method parameter. The argument list follows the template order, so reordering
			// either side needs the other changed too.
			params = AbStrUtil.formatStr("phone=%1$s&newPassword=%2$s&oldPassword=%3$s&token=%4$s", phone,newPassword,oldPassword,token);
			jsonString = HttpPutUtil.put(params, AbConstant.BASE_URL + "/api/v1/member/mime/pass?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
		
	 }
	// 活动
	/*列表*/
	public  CommunityActivityBean getActivity(String communityId, String type, String offset ,String limit) {
		// Fetches one page of activities and decodes data into a single CommunityActivityBean, not
		// a list. With communityId 7, type 2, offset 0 and limit 10 the URL ends in
		// activity?communityId=7&offset=0&limit=10&type=2. Values are joined as text, so a null
		// argument appears literally as null in the query.
		CommunityActivityBean model = new CommunityActivityBean();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/activity?communityId=" + communityId + "&offset=" + offset + "&limit=" + limit+"&type="+type);
			// Gson returns null for empty input. When getJsonData yields an empty string (failed
			// parse or no data key), the fresh bean is replaced by null, so callers must check for
			// null as well as for an empty bean.
			model = new Gson().fromJson(getJsonData(json),CommunityActivityBean.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	/*活动详情*/
	public  ActivityModels getActivityActView(String token, String activityId) {
		// Loads one activity's detail into ActivityModels by token and activityId. If the GET
		// itself throws, the empty bean created here is what the caller receives.
		ActivityModels model = new ActivityModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/activity/actView?token=" + token + "&activityId=" + activityId);
			model = new Gson().fromJson(getJsonData(json),ActivityModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	/*活动报名*/
	public  String postActivityEnroll(String token, String activityId) {
		// Enrolls the token holder in an activity by POST and returns the raw reply for the caller
		// to inspect.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&activityId=%2$s", token,activityId);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/activity/enroll?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*活动下单*/
	public  String postActivityOrder(String token, String communityId,String activityId) {
		// Posts token, communityId and activityId in that order and returns the raw reply
		// undecoded.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&activityId=%3$s", token,communityId,activityId);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/activity/order?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}	
	
	/*活动缴费*/
	public  String postActivityPay(String token, String orderNo,String type) {
		// Starts payment for an orderNo. type is forwarded unchanged, and the reply is returned
		// raw rather than decoded, so the caller parses any payment fields itself.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&orderNo=%2$s&type=%3$s", token,orderNo,type);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/activity/pay?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}	
	
	/*活动支付成功回调*/
	public  String getPayReturn(String token,String orderNo) {
		// Reports payment completion by GET, with token and orderNo in the query; the reply is
		// returned raw.
		String jsonString= "";
		try {			
			jsonString = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/activity/payReturn?token="+token+"&orderNo="+orderNo);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*选举详情*/
	public  ActivityModels getActivityVoteView(String token, String voteId) {
		// Reuses ActivityModels for vote details, so the same null-on-empty-data rule as
		// getActivity applies to the decoded result.
		ActivityModels model = new ActivityModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/activity/voteView?token=" + token + "&voteId=" + voteId);
			model = new Gson().fromJson(getJsonData(json),ActivityModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	/*投票*/
	public  String postActivityVote(String token, String voteId,String candidateIds) {
		// candidateIds travels as one field exactly as passed, so several ids must already be
		// combined into a single string by the caller.
		String jsonString= "";
		try {		
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&voteId=%2$s&candidateIds=%3$s", token,voteId,candidateIds);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/activity/vote?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	// 党建
	/*列表*/
	public List<PartyBuildModels> getPartybuild(String communityId, String type, String offset ,String limit) {
		// Returns one page of party-building items. The type argument is sent under the query name
		// typeId. With communityId 3, type 1, offset 20 and limit 10 the URL ends
		// partybuild?communityId=3&typeId=1&offset=20&limit=10.
		List<PartyBuildModels> data = new ArrayList();
		try {			
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/partybuild?communityId=" + communityId + "&typeId=" + type + "&offset=" + offset + "&limit=" + limit);
			// The anonymous TypeToken subclass keeps the element type List<PartyBuildModels> at
			// run time, which List.class cannot carry because of erasure; without it Gson would
			// fill the list with maps instead of beans.
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<PartyBuildModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		// A failed request leaves the empty ArrayList created at the start, but empty data text
		// still turns the result into null through Gson.
		return data;
	}
	
	/*党建详情*/
	public  PartyBuildModels getPartybuildById(String token, String id) {
		PartyBuildModels model = new PartyBuildModels();
		try {
			// The id appears twice, once as a path segment and again as an id query value. For id
			// 42 and token t the URL is partybuild/42?token=t&id=42.
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/partybuild/"+id+"?token=" + token+"&id="+id);
			model = new Gson().fromJson(getJsonData(json),PartyBuildModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	
	
	/*党建类型*/
	public List<PartyBuildModels> getPartybuildType(String token,String communityId,String type) {
		// Lists party-building types for a community. token, communityId and type are all query
		// values, and the list is decoded the same way as in getPartybuild.
		List<PartyBuildModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/partybuild/type?communityId=" + communityId + "&token=" + token+"&type="+type);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<PartyBuildModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}	
	
	/*先锋党员*/
	public List<PartyBuildModels> getPartybuildHome(String token, String communityId) {
		List<PartyBuildModels> data = new ArrayList();
		try {
			
			// Sends only communityId and token, with no paging values.
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/partybuild/home?communityId=" + communityId + "&token=" + token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<PartyBuildModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}	
	
	/*党员之声列表*/
	public List<PartyBuildModels> getPartybuildVoice(String token, String communityId, String type,String offset ,String limit) {
		// Pages through voice posts; as in getPartybuild, the type argument becomes the typeId
		// query value.
		List<PartyBuildModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/partybuild/voice?token=" + token + "&communityId=" + communityId + "&typeId="+ type + "&offset=" + offset + "&limit=" + limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<PartyBuildModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*发布***好声音*/
	public String postPartybuildvoice(String token, String communityId, String typeId,String imgUrls, String videoUrl,String thumbImgUrls ,String content) {
		// Publishes a voice post by POST. Only content is URL-encoded; imgUrls, videoUrl and
		// thumbImgUrls go as given, so any list of URLs must be combined by the caller into single
		// values.
		String jsonString= "";
		try {
			String params = "";
			String encodeStr = URLEncoder.encode(content, "UTF-8");
			// typeId is the seventh placeholder even though it is the third parameter, and the
			// encoded content fills the sixth; the arguments follow the template numbers, not the
			// method signature.
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&imgUrls=%3$s&videoUrl=%4$s&thumbImgUrls=%5$s&content=%6$s&typeId=%7$s", token,communityId, imgUrls, videoUrl,thumbImgUrls, encodeStr,typeId);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/partybuild/voice?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}	
	
	/*评论列表*/
	public List<PartyBuildModels> getPartybuildvoiceReply(String token, String voiceId, String offset,String limit) {
		// Reads one page of replies to a voice post; voiceId, offset and limit are joined as text
		// into the query.
		List<PartyBuildModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/partybuild/voice/reply?token=" + token + "&voiceId=" + voiceId+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<PartyBuildModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}	
	
	/*评论*/
	public String postPartybuildvoiceReply(String token,String voiceId, String content) {		
		// Posts a reply. content is encoded before formatting, so a reply such as a b&c becomes
		// a+b%26c and cannot break the field boundaries.
		String jsonString = "";
		try {
			String params = "";
			String encodeStr = URLEncoder.encode(content, "UTF-8");
			params = AbStrUtil.formatStr("token=%1$s&voiceId=%2$s&content=%3$s", token,voiceId,encodeStr);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/partybuild/voice/reply?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*党员之声*/
	public PartyBuildModels getPartybuildvoiceView(String token, String voiceId) {
		// Fetches a single voice post into PartyBuildModels, the same bean type the list methods
		// fill.
		PartyBuildModels model = new PartyBuildModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/partybuild/voice/view?token=" + token + "&voiceId=" + voiceId);
			model = new Gson().fromJson(getJsonData(json),PartyBuildModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}	
	/*党员之声类型*/
	public List<PartyBuildModels> getPartybuildVoiceType(String type) {
		List<PartyBuildModels> data = new ArrayList();
		try {
			// The single argument is sent as the token query value, and nothing else is in the
			// URL.
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/partybuild/voice/type?token=" + type);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<PartyBuildModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}

	/*民主投票列表*/
	public List<PartyBuildModels> getPartybuildVote(String communityId, String typeId,String offset,String limit) {
		// Lists votes for a community; typeId is placed last in the query, after the paging
		// values.
		List<PartyBuildModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/partybuild/vote?communityId=" + communityId+"&offset="+offset+"&limit="+limit+"&typeId="+typeId);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<PartyBuildModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	/*民主投票*/	
	public String postPartybuildVote(String token, String communityId,String voteId, String candidateIds) {
		// Casts a vote with voteId and candidateIds. communityId is the fourth placeholder
		// although it is the second parameter.
		String jsonString= "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&voteId=%2$s&candidateIds=%3$s&communityId=%4$s", token,voteId,candidateIds,communityId);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/partybuild/vote?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*民主投票详情*/
	public PartyBuildModels getPartybuildVoteView(String token,String voiceId) {
		PartyBuildModels model = new PartyBuildModels();
		try {
			// The parameter named voiceId is sent under the query name voteId.
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/partybuild/voteView?token=" + token + "&voteId=" + voiceId);
			model = new Gson().fromJson(getJsonData(json),PartyBuildModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}	
	// 红娘
	/*企业列表*/
	public List<MatchmakerModels> getMatchmaker(String offset,String limit) {
		List<MatchmakerModels> data = new ArrayList();
		try {
			// The path ends ?&, so the query starts with an empty pair before offset; no token or
			// community filter is sent.
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/matchmaker?&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<MatchmakerModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*企业详情*/
	public MatchmakerModels getMatchmakerById(String token,String matchMakerId) {
		MatchmakerModels model = new MatchmakerModels();
		try {
			// matchMakerId appears both in the path and as a query value, in the same shape as
			// getPartybuildById.
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/matchmaker/"+matchMakerId+"?token=" + token+"&matchMakerId="+matchMakerId);
			model = new Gson().fromJson(getJsonData(json),MatchmakerModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	
	/*推荐女朋友*/ 
	public List<MatchmakerModels> getMatchmakerHomeWomen(String token,String communityId) {
		// Loads a list for one community. Like getMatchmaker, the query opens with ?&, and no
		// paging is sent.
		List<MatchmakerModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/matchmaker/homeWomen?&token="+token+"&communityId="+communityId);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<MatchmakerModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*女朋友列表*/
	public List<MatchmakerModels> getMatchmakerWomen(String token,String communityId,String offset, String limit) {
		// Pages through the list for one community with token, communityId, offset and limit.
		List<MatchmakerModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/matchmaker/women?&token="+token+"&communityId="+communityId+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<MatchmakerModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*列表*/
	public List<MatchmakerModels> getMatchmakerWomenResource(String token,String womenId,String sex, String offset,String limit) {
		// Lists resources under one womenId, filtered by sex. All five values are raw text in the
		// query, so a non-ASCII sex label must be encoded by the caller here, unlike
		// postMatchmaker, which encodes it itself.
		List<MatchmakerModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/matchmaker/women/resource?&token="+token+"&womenId="+womenId+"&sex="+sex+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<MatchmakerModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*资源详情*/
	public  MatchmakerModels getMatchmakerWomenResourceView(String token,String resourceId) {
		// Decodes one resource into MatchmakerModels; an empty or unparsable data member gives
		// null.
		MatchmakerModels model = new MatchmakerModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/matchmaker/women/resource/view?token="+token+"&resourceId="+resourceId);
			model = new Gson().fromJson(getJsonData(json),MatchmakerModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	
	/*女朋友详情*/
	public MatchmakerModels getMatchmakerWomenView(String token,String womenId) {
		// Fetches one entry by womenId and token into MatchmakerModels.
		MatchmakerModels model = new MatchmakerModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/matchmaker/women/view?token="+token+"&womenId="+womenId);
			model = new Gson().fromJson(getJsonData(json),MatchmakerModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	
	/*图片上传*/
	public String UploadFile(File file, String token) {
		// Uploads one file under the field name file, with the token in the URL. Because the
		// formatted string starts with &, token t gives .../file/img?&token=t. The raw reply is
		// returned, so any address it holds must be parsed by the caller.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("&token=%1$s", token);
			jsonString = HttpPostUtil.upLoad1File(AbConstant.BASE_URL + "/api/v1/member/file/img?"+params,"file",file);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*图片上传*/
	public String UploadFileOther(File file, String token) {
		// Same as UploadFile except for the path, which ends at /file instead of /file/img.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("&token=%1$s", token);
			jsonString = HttpPostUtil.upLoad1File(AbConstant.BASE_URL + "/api/v1/member/file?"+params,"file",file);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*留言*/
	public String postMatchmaker(String token,String matchMakerId,String phone,String sex,String selfIntroduction,String imgUrls) {
		// Leaves a message for a matchmaker entry. sex and selfIntroduction are each encoded
		// before formatting, while phone and imgUrls go unchanged.
		String jsonString = "";
		try {
			String params = "";
			// Encoding a null sex or selfIntroduction throws, and the catch returns an empty
			// string, so both must be non-null; an empty string is accepted.
			String sex1 = URLEncoder.encode(sex, "UTF-8");
			String selfIntroduction1 = URLEncoder.encode(selfIntroduction, "UTF-8");
			params = AbStrUtil.formatStr("token=%1$s&matchMakerId=%2$s&phone=%3$s&sex=%4$s&selfIntroduction=%5$s&imgUrls=%6$s", token,matchMakerId,phone,sex1,selfIntroduction1,imgUrls);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/matchmaker?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	// 服务
	/*明星事件*/
	public List<ThingArriveModels> getStarThingArrive(String token,String communityId) {
		 // Fetches events for a community with no paging; the list is decoded like the other list
		 // getters.
		 List<ThingArriveModels> data = new ArrayList();
		 try {
		 json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/speak/starThingArrive?"+"communityId="+communityId+"&token="+token);
		 data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ThingArriveModels>>(){}.getType());
		 } catch (Exception e) {
		 new AbAppException(e);
		 }
		return data;
	}
	/*意见分类*/
	public  List<ThingAnswerTypeModels> getOpinionType(String token,String communityId) {
		// Loads opinion categories into ThingAnswerTypeModels. getThingArriveOpinionType calls the
		// same path but decodes into ThingCommentModels.
		List<ThingAnswerTypeModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/speak/thingAnswer/opinionType?"+"communityId="+communityId+"&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ThingAnswerTypeModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*视频事件分类*/
	public List<ThingAnswerTypeModels> getThingArriveType(String token,String communityId) {
		// Same shape as getOpinionType, but against the thingArrive type path.
		List<ThingAnswerTypeModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/speak/thingArrive/type?"+"communityId="+communityId+"&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ThingAnswerTypeModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*意见列表*/
	public List<ThingAnswerModels> getThingAnswer(String token,String communityId,String opinionTypeId, String offset,String limit,String recommendStatus) {
		// Pages opinions with six query values in a fixed order, recommendStatus last. A null
		// argument is sent as the literal text null.
		List<ThingAnswerModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/speak/thingAnswer?"+"token="+token+"&communityId="+communityId+"&opinionTypeId="+opinionTypeId+"&offset="+offset+"&limit="+limit+"&recommendStatus="+recommendStatus);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ThingAnswerModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}

	/*视频事件列表*/
	public List<ThingArriveModels> getThingArrive(String token,String communityId,String typeId, String offset,String limit) {
		// Pages video events; typeId goes last in the query even though it comes before the paging
		// parameters in the signature.
		List<ThingArriveModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/speak/thingArrive?"+"token="+token+"&communityId="+communityId+"&offset="+offset+"&limit="+limit+"&typeId="+typeId);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ThingArriveModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*视频事件详情*/	
	public  ThingArriveModels getThingArriveById(String token, String thingArriveId) {
		ThingArriveModels model = new ThingArriveModels();
		try {
			// thingArriveId is both the last path segment and a query value.
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/speak/thingArrive/" + thingArriveId  + "?thingArriveId=" + thingArriveId+"&token=" + token);
			model = new Gson().fromJson(getJsonData(json),ThingArriveModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	
	/*评论列表*/
	public List<ThingCommentModels> getThingArriveCommentById(String token, String thingArriveId,String offset,String limit) {
		List<ThingCommentModels> data = new ArrayList();
		try {
			// Pages comments on one event; the id again appears in both the path and the query.
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/speak/thingArrive/comment/" + thingArriveId  + "?thingArriveId=" + thingArriveId+"&offset="+offset+"&limit="+limit+"&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ThingCommentModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}	
	
	/*事件评论*/
	public  String postThingArriveCommentById(String token,String communityId, String thingArriveId,String content) {
		String jsonString = "";
		try {
			String params = "";
			// content is overwritten with its encoded form. A null content throws here, and the
			// method returns an empty string.
			content = URLEncoder.encode(content, "UTF-8");
			params = AbStrUtil.formatStr("token=%1$s&thingArriveId=%2$s&content=%3$s&communityId=%4$s", token,thingArriveId,content,communityId);
			// The target URL ends with the event id and has no ?, unlike most POST targets here;
			// the id is also repeated in the body as thingArriveId.
			jsonString =HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/speak/thingArrive/comment/" + thingArriveId);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*意见详情*/	
	public  ThingAnswerModels getThingAnswerById(String token, String thingAnswerId) {
		// Loads one opinion; thingAnswerId appears both as a path segment and in the query.
		ThingAnswerModels model = new ThingAnswerModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/speak/thingAnswer/" + thingAnswerId  + "?token=" + token+ "&thingAnswerId=" + thingAnswerId);
			model = new Gson().fromJson(getJsonData(json),ThingAnswerModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	
	/*意见评论*/
	public  String postThingAnswerById(String token,String communityId, String thingAnswerId,String content) {
		// Posts a comment on one opinion in the same shape as postThingArriveCommentById: encoded
		// content, and the id in both path and body.
		String jsonString = "";
		try {
			String params = "";
			content = URLEncoder.encode(content, "UTF-8");
			params = AbStrUtil.formatStr("token=%1$s&thingAnswerId=%2$s&content=%3$s&communityId=%4$s", token,thingAnswerId,content,communityId);
			jsonString =HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/speak/thingAnswer/" + thingAnswerId);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*意见评论*/
	public List<ThingCommentModels> getComment(String token,String communityId, String thingAnswerId,String offset,String limit) {
		// Lists comments for an opinion; communityId leads the query and token comes last.
		List<ThingCommentModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/speak/thingAnswer/comment?"+ "communityId="+communityId+"&thingAnswerId="+thingAnswerId+"&offset="+offset+"&limit="+limit+"&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ThingCommentModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}	
	
	/*发布意见*/
	public String postThingAnswer(String token,String communityId,String opinionTypeId,String imgUrls,String videoUrl,String thumbImgUrls,String content) {
		// Publishes an opinion. Only content is encoded, and the template order matches the
		// signature order, so the seventh placeholder is the encoded content.
		String jsonString = "";
		try {
			String params = "";
			String encodeStr = URLEncoder.encode(content, "UTF-8");
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&opinionTypeId=%3$s&imgUrls=%4$s&videoUrl=%5$s&thumbImgUrls=%6$s&content=%7$s", token,communityId,opinionTypeId,imgUrls,videoUrl,thumbImgUrls,encodeStr);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/speak/thingAnswer?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*关注意见*/
	public String postFollow(String token,String thingAnswerId) {
		// Marks an opinion as followed; deleteFollow sends the same pairs to the same path using
		// DELETE.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&thingAnswerId=%2$s", token,thingAnswerId);
			jsonString =HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/speak/thingAnswer/follow?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*删除关注意见*/
	public  String deleteFollow(String token,String thingAnswerId) {
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&thingAnswerId=%2$s", token,thingAnswerId);
			// For DELETE the formatted pairs become the query string, as in
			// follow?token=t&thingAnswerId=9, rather than a request body.
			jsonString = HttpDeleteUtil.delete(AbConstant.BASE_URL + "/api/v1/member/speak/thingAnswer/follow?"+ params);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*意见分类*/
	public List<ThingCommentModels> getThingArriveOpinionType(String token,String communityId) {
		// Calls the same opinionType path as getOpinionType but decodes each element as
		// ThingCommentModels, so only fields present on that bean are filled.
		List<ThingCommentModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/speak/thingAnswer/opinionType?"+ "communityId="+communityId+"&token="+token);			
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ThingCommentModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	// 交流
	/*圈子分类*/
	public  String getInterestolType(String token,String communityId) {
		// Returns the undecoded reply rather than a bean, so the caller reads the envelope itself.
		try {
			  json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/interestol/type?"+ "token="+token+"&communityId="+communityId);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return json;
	}
	
	/*加入圈子*/	
	public String postInterestolType(String token,String communityId,String interestTypeId) {
		// Joins a circle by POST; deleteInterestolType sends the same three pairs with DELETE.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&interestTypeId=%3$s", token,communityId,interestTypeId);
			jsonString =HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/interestol/type?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*退出圈子*/
	public  String deleteInterestolType(String token,String communityId,String interestTypeId) {
		// Builds the same pairs as postInterestolType and appends them to the URL for
		// HttpDeleteUtil.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&interestTypeId=%3$s", token,communityId,interestTypeId);
			jsonString = HttpDeleteUtil.delete(AbConstant.BASE_URL + "/api/v1/member/interestol/type?"+ params);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*情报列表*/
	public List<InterestolBean> getInterestol(String token,String communityId,String interestTypeId ,String offset,String limit) {
		// Pages posts within one interest type; the query starts with ?&, so its first pair is
		// empty.
		List<InterestolBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/interestol?&token="+token+"&communityId="+communityId+"&interestTypeId="+interestTypeId+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<InterestolBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*情报群数*/ 
	public List<ImBean> getGroup(String token) {
		// Reads the group list with only a token and decodes it into ImBean elements.
		List<ImBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/interestol/group?&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ImBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*发布情报*/
	public String postInterestol(String token,String communityId,String interestTypeId,String imgUrls,String videoUrl,String thumbImgUrls,String content) {
		// Publishes a post. content is the only encoded field and fills the seventh placeholder,
		// matching the signature order.
		String jsonString = "";
		try {
			String params = "";
			String encodeStr = URLEncoder.encode(content, "UTF-8");
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&interestTypeId=%3$s&imgUrls=%4$s&videoUrl=%5$s&thumbImgUrls=%6$s&content=%7$s", token,communityId,interestTypeId,imgUrls,videoUrl,thumbImgUrls,encodeStr);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/interestol?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*情报评论列表*/
	public List<InterestolBean> getInterestolComment(String token,String communityId,String interestOnlineId,String offset,String limit) {
		// Pages comments for one interestOnlineId, with the query again opened by ?&.
		List<InterestolBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/interestol/comment?&token="+token+"&communityId="+communityId+"&interestOnlineId="+interestOnlineId+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<InterestolBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	// 情报评论
	public String postInterestolComment(String token,String communityId,String interestOnlineId,String content) {
		// Posts a comment. content is encoded, and the other fields go as given in token,
		// communityId, interestOnlineId order.
		String jsonString = "";
		try {
			String params = "";
			String encodeStr = URLEncoder.encode(content, "UTF-8");
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&interestOnlineId=%3$s&content=%4$s", token,communityId,interestOnlineId,encodeStr);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/interestol/comment?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*私圈详情*/
	public InterestolBean getInterestolTypeView(String token,String communityId,String interestTypeId) {
		// Decodes the type detail into a single InterestolBean, the same class the list getters
		// use for their elements.
		InterestolBean data = new InterestolBean();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/interestol/typeView?token="+token+"&communityId="+communityId+"&interestTypeId="+interestTypeId);
			data = new Gson().fromJson(getJsonData(json),InterestolBean.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	/*情报详情*/
	public String getInterestolView(String token,String communityId,String interestOnlineId) {
		// Returns the detail reply raw, so unlike getInterestolTypeView no bean is built.
		String jsonString = "";
		try {
			jsonString =HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/interestol/view?"+"token="+token+"&communityId="+communityId+"&interestOnlineId="+interestOnlineId);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*情报加入群*/
	public String postGroup(String token,String communityId,String interestTypeId) {
		// Joins a group with the same three pairs that deleteGroup sends by DELETE.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&interestTypeId=%3$s", token,communityId,interestTypeId);
			jsonString =HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/interestol/group?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*情报退群*/
	public String deleteGroup(String token,String communityId,String interestTypeId) {
		// Sends the same pairs as postGroup, appended to the group URL for DELETE.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&interestTypeId=%3$s", token,communityId,interestTypeId);
			jsonString = HttpDeleteUtil.delete(AbConstant.BASE_URL + "/api/v1/member/interestol/group?"+ params);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*点赞*/
	public  String postZan(String token,String communityId, String interestOnlineId) {
		// Likes a post; deleteZan removes the like using the same pairs as a DELETE query.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&interestOnlineId=%3$s", token,communityId,interestOnlineId);
			jsonString =HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/interestol/zan?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}	
	/*取点赞*/
	public  String deleteZan(String token,String communityId, String interestOnlineId) {
		// Sends the like pairs as the DELETE query string.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&interestOnlineId=%3$s", token,communityId,interestOnlineId);
			jsonString = HttpDeleteUtil.delete(AbConstant.BASE_URL + "/api/v1/member/interestol/zan?"+ params);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	// 首页
	/*区域列表*/
	public  List<CityModels> getRegion(String token,String regionId, String regionLevel) {
		// Lists regions under regionId at the given regionLevel; all three values are unencoded
		// query text.
		List<CityModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/region?"+"regionId="+regionId+"&regionLevel="+regionLevel+"&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<CityModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	/*区域定位*/
	public  CityModels getRegionPosition(String lon,String lat) {
		// Resolves a coordinate pair to one CityModels. lon and lat are inserted exactly as
		// passed, so their decimal format is whatever the caller supplies.
		CityModels model = new CityModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/region/position?"+"lon="+lon+"&lat="+lat);
			model = new Gson().fromJson(getJsonData(json),CityModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	/*搜索小区*/
	public  CityModels getRegionSearch(String communityName) {
		// Looks up a community by name into a single CityModels. The name is appended unencoded,
		// so a name with spaces, & or non-ASCII characters must be URL-encoded by the caller
		// first.
		CityModels model = new CityModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/region/search?"+"communityName="+communityName);
			model = new Gson().fromJson(getJsonData(json),CityModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	
	// 房产
	/*搜索物业*/
	public  List<CityModels> getProperty(String token,String regionId) {
		// Lists properties under a region, decoded with CityModels as the element type.
		List<CityModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/house/property?"+"regionId="+regionId+"&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<CityModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	/*楼列表*/
	public List<HouseBean> getHouseFloor(String token,String propertyId) {
		// Takes a propertyId and returns HouseBean elements. getHouseUnit takes a floorId and
		// getHouse a unitId, and both decode in the same way.
		List<HouseBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/house/floor?"+"propertyId="+propertyId+"&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<HouseBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;

	}
	/*设置常用房产*/
	public String putHouseOften(String token,String houseId,String oftenStatus) {
		String jsonString = "";
		try {
			// The pairs are formatted inline as the PUT body; oftenStatus is forwarded unchanged.
			jsonString = HttpPutUtil.put(AbStrUtil.formatStr("token=%1$s&houseId=%2$s&oftenStatus=%3$s", token,houseId,oftenStatus), AbConstant.BASE_URL + "/api/v1/member/house/often?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*单元列表*/
	public List<HouseBean> getHouseUnit(String token,String floorId) {
		// Lists units for a floorId, decoded into HouseBean elements like getHouseFloor.
		List<HouseBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/house/unit?"+"floorId="+floorId+"&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<HouseBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	/*房号列表*/
	public List<HouseBean> getHouse(String token,String unitId) {
		List<HouseBean> data = new ArrayList();
		try {
			// The query begins with unitId and ends with token.
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/house?"+"unitId="+unitId+"&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<HouseBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	/*关系列表*/
	public List<HouseBean> getHouseRelationship(String token) {
		// Fetches the relationship list with only a token; the ?& opens the query with an empty
		// pair.
		List<HouseBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/house/relationship?&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<HouseBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	/*我的房产列表*/
	public List<HouseBean> getHouseMine(String token) {
		// Lists the token holder's bound properties as HouseBean elements.
		List<HouseBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/house/mine?&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<HouseBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*绑定房产*/
	public  String postHouse(String token,String houseId,String propertyId,String bindType,String relationshipId
			,String idForwardImg,String idBehindImg,String faceImg,String name) {
		// Binds a property with nine fields. Only name is encoded; the three image addresses go
		// unchanged, so they must not contain & or = characters.
		String jsonString = "";
		try {
			String params = "";
			String encodeStr = URLEncoder.encode(name, "UTF-8");
			// name is the ninth placeholder and receives the encoded copy; the argument list
			// follows the template order from one to nine.
			params = AbStrUtil.formatStr("token=%1$s&houseId=%2$s&propertyId=%3$s&bindType=%4$s&relationshipId=%5$s&idForwardImg=%6$s&idBehindImg=%7$s&faceImg=%8$s&name=%9$s"
					, token,houseId,propertyId,bindType,relationshipId,idForwardImg,idBehindImg,faceImg,encodeStr);
			jsonString =HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/house?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}	

	/*解绑房产*/
	public String deleteHouse(String token,String bindId) {
		// Unbinds by bindId. The pairs form the DELETE query, for example house?token=t&bindId=4.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&bindId=%2$s", token,bindId);
			jsonString = HttpDeleteUtil.delete(AbConstant.BASE_URL + "/api/v1/member/house?"+ params);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*家庭成员*/
	public List<HouseBean> getHouseViewShip(String token,String houseId) {
		// Lists household members for one houseId.
		List<HouseBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/house/viewShip?&token="+token+"&houseId="+houseId);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<HouseBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	/*默认房产脸谱*/
	public HouseBean getHouseMemberFace(String token) {
		// Decodes the default property's face record into a single HouseBean.
		HouseBean model = new HouseBean();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/house/memberFace?&token="+token);
			model = new Gson().fromJson(getJsonData(json),HouseBean.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}	
	/*搜索物业*/
	public String getHouseMyunit(String token) {
		// Returns the data member as text rather than a bean, so the caller decides how to parse
		// it.
		String model = "";
		try {
			model = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/house/myunit?&token="+token);
			// The local is reused: it first holds the whole reply, then only its data member. If
			// the GET throws, the empty string set at the start is returned; if the reply is not a
			// JSON object, getJsonData returns an empty string as well.
			model = getJsonData(model);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	
	/*当前物业编码定位*/
	public CityModels getHouseSearch(String token,String propertyName) {
		// Searches by propertyName into one CityModels; the name is appended without encoding.
		CityModels model = new CityModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/house/search?&token="+token+"&propertyName="+propertyName);
			model = new Gson().fromJson(getJsonData(json),CityModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	
	// 物业
	/*服务列表*/
	public  List<PropertyRepairBean> getPropertyRepair(String token,String repairStatus, String offset,String limit) {
		// Pages repair requests filtered by repairStatus; all values are raw query text after an
		// opening ?&.
		List<PropertyRepairBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/propertyRepair?&token="+token+"&repairStatus="+repairStatus+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<PropertyRepairBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*预约*/
	public  String postPropertyRepair(String token,String propertyId, String repairTime,String phone,String imgUrls,String videoUrl,String thumbImgUrls,String content) {
		// Books a repair visit. Only content is encoded, so repairTime and phone must already be
		// free of & and = characters.
		String jsonString = "";
		try {
			String params = "";
			String encodeStr = URLEncoder.encode(content, "UTF-8");
			// The eight placeholders follow the signature order, with the encoded content last.
			params = AbStrUtil.formatStr("token=%1$s&propertyId=%2$s&repairTime=%3$s&phone=%4$s&imgUrls=%5$s&videoUrl=%6$s&thumbImgUrls=%7$s&content=%8$s", 
					token,propertyId,repairTime,phone,imgUrls,videoUrl,thumbImgUrls,encodeStr);
			jsonString =HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/propertyRepair?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}	
	
	/*评价列表*/
	public List<PropertyRepairBean> getPropertyRepairComment(String token,String propertyRepairId, String offset,String limit) {
		// Pages comments on one repair request.
		List<PropertyRepairBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/propertyRepair/comment?&token="+token+"&propertyRepairId="+propertyRepairId+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<PropertyRepairBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*评论*/
	public  String postPropertyRepairComment(String token,String propertyRepairId,String content) {
		// Comments on a repair request; the encoded content fills the third placeholder.
		String jsonString = "";
		try {
			String params = "";
			String urlEncodeStr = URLEncoder.encode(content, "UTF-8");
			params = AbStrUtil.formatStr("token=%1$s&propertyRepairId=%2$s&content=%3$s", 
					token,propertyRepairId,urlEncodeStr);
			jsonString =HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/propertyRepair/comment?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}	
	
	/*家庭成员维修记录*/
	public List<PropertyRepairBean> getPropertyRepairHouse(String token) {
		// Fetches household repair records with only a token and no paging.
		List<PropertyRepairBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/propertyRepair/house?&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<PropertyRepairBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}	
	
	/**
	 * Loads one repair request. The id is both the path segment and a query value, as in the other
	 * by-id getters.
	 */
	public PropertyRepairBean getPropertyRepairById(String token,String propertyRepairId) {
		PropertyRepairBean mode = new PropertyRepairBean();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/propertyRepair/" + propertyRepairId + "?token="+token+"&propertyRepairId="+propertyRepairId);
			mode = new Gson().fromJson(getJsonData(json),PropertyRepairBean.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return mode;
	}
	
	// 资源
	/*资源列表*/
	public  List<ResourcetradeBean> getResourcetrade(String token,String communityId,String resourceTradeTypeId,String type,String offset,String limit) {
		// Pages trade listings filtered by resourceTradeTypeId and type; six values are joined in
		// signature order after ?&.
		List<ResourcetradeBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/resourcetrade?&token="+token+"&communityId="+communityId+"&resourceTradeTypeId="+resourceTradeTypeId+"&type="+type+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ResourcetradeBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	/*发布资源*/
	public  String postResourcetrade(String token,String communityId,String resourceTradeTypeId,String imgUrls,String videoUrl,String thumbImgUrls,String title,String content,String type) {
		// Publishes a listing; title and content are each URL-encoded into their own local.
		String jsonString = "";
		try {
			String params = "";
			String encodeStr = URLEncoder.encode(content, "UTF-8");
			String encodeStr2 = URLEncoder.encode(title, "UTF-8");
			// encodeStr2 holds the title and fills the seventh placeholder, while encodeStr holds
			// the content and fills the eighth; swapping the two locals would swap title and
			// content.
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&resourceTradeTypeId=%3$s&imgUrls=%4$s&videoUrl=%5$s&thumbImgUrls=%6$s&title=%7$s&content=%8$s&type=%9$s", 
					token,communityId,resourceTradeTypeId,imgUrls,videoUrl,thumbImgUrls,encodeStr2,encodeStr,type);
			jsonString =HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/resourcetrade?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}	

	/*收藏资源*/
	public String postResourcetradeCollection(String token,String communityId,String resourceTradeId) {
		// Collects a listing; deleteResourcetradeCollection removes it with the same pairs as a
		// DELETE query.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&resourceTradeId=%3$s", token,communityId,resourceTradeId);
			jsonString =HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/resourcetrade/collection?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}	
	
	/*取收藏资源*/
	public  String deleteResourcetradeCollection(String token,String communityId,String resourceTradeId) {
		// Sends the same pairs as the collect call, appended to the URL for DELETE.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&resourceTradeId=%3$s", token,communityId,resourceTradeId);
			jsonString = HttpDeleteUtil.delete(AbConstant.BASE_URL + "/api/v1/member/resourcetrade/collection?"+ params);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}

	/*评价列表*/
	public List<ResourcetradeBean> getResourcetradeComment(String token,String communityId,String resourceTradeId, String offset,String limit) {
		// Pages comments on one listing, reusing ResourcetradeBean as the element type.
		List<ResourcetradeBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/resourcetrade/comment?&token="+token+"&communityId="+communityId+"&resourceTradeId="+resourceTradeId+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ResourcetradeBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}

	/*资源评价*/
	public String postResourcetradeComment(String token,String communityId, String resourceTradeId,String content) {
		// Comments on a listing, with the encoded content as the fourth field.
		String jsonString = "";
		try {
			String params = "";
			String encodeStr = URLEncoder.encode(content, "UTF-8");
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&resourceTradeId=%3$s&content=%4$s", token,communityId,resourceTradeId,encodeStr);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/resourcetrade/comment?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}	
	
	/*资源分类*/
	public  String getResourcetradeType(String token,String communityId) {
		// Returns the shared json field, so a failing GET gives the caller the previous reply held
		// by this instance.
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/resourcetrade/type?&token="+token+"&communityId="+communityId);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return json;
	}
	
    /*资源详情*/
	public ResourcetradeBean getResourcetradeById(String token, String communityId,String resourceTradeId) {
		// Loads one listing; resourceTradeId is both the path segment and the last query value.
		ResourcetradeBean data = new ResourcetradeBean();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/resourcetrade/"+resourceTradeId+"?"+"token="+token+"&communityId="+communityId+"&resourceTradeId="+resourceTradeId);
			data = new Gson().fromJson(getJsonData(json),ResourcetradeBean.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	// 首页
	/*首页列表*/
	public HomeModels getHomepage(String token,String communityId) {
		// Decodes the home page payload into one HomeModels; empty data yields null, as in the
		// other bean getters.
		HomeModels model = new HomeModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/homepage?token="+token+"&communityId="+communityId);
			model = new Gson().fromJson(getJsonData(json),HomeModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	/*首页交流*/
	public List<InterestolBean> getHomepageOnline(String token,String communityId,String offset ,String limit) {
		// Pages home feed posts, decoded as InterestolBean elements.
		List<InterestolBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/homepage/online?&token="+token+"&communityId="+communityId+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<InterestolBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	// 个人
	/*意见列表*/
	public List<ThingAnswerModels> getMimeThingAnswer(String token,String type,String offset ,String limit) {
		// Pages the token holder's own opinions, filtered by type.
		List<ThingAnswerModels> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/mime/thingAnswer?"+"token="+token+"&type="+type+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ThingAnswerModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*关注列表*/
	public List<InterestolBean> getMimeInterestOnline(String token,String offset,String limit) {
		// Pages followed posts; delMimeInterestOnline removes an entry from this list.
		List<InterestolBean> data = new ArrayList();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/mime/interestOnline?&token="+token+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<InterestolBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	// 黄页
	/*黄页列表*/
	public List<YellowPageModels> getYellowpage(String token) {
		// The result type comes from the TypeToken passed to Gson, not from this initial
		// ArrayList, which only survives when the request throws.
		List<YellowPageModels> data = new ArrayList<>();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/yellowpage?&token="+token);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<YellowPageModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*黄页详情*/
	public List<YellowPageModels> getYellowpageById(String token,String typeId,String lon,String lat,String offset,String limit,String keyword) {
		List<YellowPageModels> data = new ArrayList<>();
		try {
			// keyword is the only value guarded against null: a null keyword becomes an empty
			// keyword= pair, while any other null argument would appear as the text null. typeId
			// is used both as the path segment and as a query value.
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/yellowpage/"+typeId+"?token="+token+"&typeId="+typeId+"&lon="+lon+"&lat="+lat+"&offset="+offset+"&limit="+limit+"&keyword="+(keyword == null?"":keyword));
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<YellowPageModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*黄页1级目录详情*/
	public YellowPageModels getYellowpageTypeView(String token,String pageId, String lon, String lat) {
		// Decodes one directory entry; lon and lat are sent raw alongside pageId.
		YellowPageModels model = new YellowPageModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/yellowpage/type/view?"+"token="+token+"&pageId="+pageId+"&lon="+lon+"&lat="+lat);
			model = new Gson().fromJson(getJsonData(json),YellowPageModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	
	// 个人
	/*个人信息*/
	public MemberInfoBean getUnitMemberinfo(String token){
		// Decodes the token holder's profile into MemberInfoBean; the local is named models but
		// holds one bean.
		MemberInfoBean models = new MemberInfoBean();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/unit/memberinfo?token="+token);
			models = new Gson().fromJson(getJsonData(json),MemberInfoBean.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return models;
	}
	
	/*小区详情*/
	public String getCommunityinfo(String token, String communityId) {
		// Returns the community detail reply raw, envelope included.
		String jsonString = "";
		try {
			jsonString = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/unit/communityinfo?"+"token="+token+"&communityId="+communityId);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	// 首页
	/*通知详情*/
	public NewsModels getHomepageAnno(String token, String annoId) {
		// Decodes one announcement into NewsModels by annoId.
		NewsModels model = new NewsModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/homepage/anno?"+"token="+token+"&annoId="+annoId);
			model = new Gson().fromJson(getJsonData(json),NewsModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	
	/*未读统计*/
	public String getHomepageUnRead(String token) {
		// Returns the unread-count reply raw, so the caller reads the counts out of the envelope.
		String jsonString = "";
		try {
			jsonString = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/homepage/unRead?"+"token="+token);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	// 通知
    /*通知列表*/
	public List<NoticeModels> getNotice(String token, String type, String offset, String limit) {
		// Pages notices filtered by type, with token, type, offset and limit in that order.
		List<NoticeModels> data = new ArrayList<>();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/notice?"+"token="+token+"&type="+type+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<NoticeModels>>(){}.getType());
			
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
    /*通知详情*/
	public  NoticeModels getNoticeView(String token,String type,String noticeId) {
		// Decodes one notice; both type and noticeId are sent in the query.
		NoticeModels model = new NoticeModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/notice/view?"+"token="+token+"&type="+type+"&noticeId="+noticeId);
			model = new Gson().fromJson(getJsonData(json),NoticeModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	
	/*banner*/
	public BannerModels getHomepageBannerStart() {
		// Fetches start-page banners with no token; the URL keeps a bare trailing ?.
		BannerModels Model = new BannerModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/homepage/bannerStart?");
			Model = new Gson().fromJson(getJsonData(json),BannerModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return Model;
	}
	
	/*点击banner*/
	public String putHomepageBannerStart(String bannerId) {
		// Reports a banner click with a PUT body that holds only bannerId; no token is sent.
		String jsonString = "";
		try {
			jsonString =HttpPutUtil.put(AbStrUtil.formatStr("bannerId=%1$s",bannerId), AbConstant.BASE_URL + "/api/v1/member/homepage/bannerStart?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	// 提醒
	public BannerModels putHomepageBannerAlert(String token) {
		// Issues a GET despite the put prefix, and decodes data into BannerModels like
		// getHomepageBannerStart.
		BannerModels Model = new BannerModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/homepage/bannerAlert?token="+token);
			Model = new Gson().fromJson(getJsonData(json),BannerModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return Model;
	}
	
	/*列表*/
	public  List<PropertySurveryModels> getPropertySurvery(String token,String communityId,String offset ,String limit) {
		// Pages surveys for a community into PropertySurveryModels elements.
		List<PropertySurveryModels> data = new ArrayList<>();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/propertySurvery?"+"token="+token+"&communityId="+communityId+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<PropertySurveryModels>>(){}.getType());
			
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*详情*/
	public PropertySurveryModels getPropertySurveryView(String token,String propertySurveryId) {
		// Decodes one survey by propertySurveryId.
		PropertySurveryModels model = new PropertySurveryModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/propertySurvery/view?"+"token="+token+"&propertySurveryId="+propertySurveryId);
			model = new Gson().fromJson(getJsonData(json),PropertySurveryModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}	
	
	/*问卷调查*/
	public  String postPropertySurvery(String token, String propertyId,String propertySurveryId,String candidates,String answers) {
		// Submits survey answers. candidates and answers are each formatted in as one unencoded
		// string, so any list must be combined by the caller beforehand.
		String jsonString= "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&propertyId=%2$s&propertySurveryId=%3$s&candidates=%4$s&answers=%5$s", token,propertyId,propertySurveryId,candidates,answers);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/propertySurvery?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*参加活动列表*/
	public List<ActivityModels> getMimeActivity(String token, String offset,String limit) {
		// Pages activities for the token holder, reusing ActivityModels as the element type.
		List<ActivityModels> data = new ArrayList<>();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/mime/activity?"+"token="+token+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ActivityModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	/*出售求购列表*/
	public List<ResourcetradeBean> getMimeResourceTrade(String token, String type,String offset,String limit) {
		// Pages the token holder's listings filtered by type, with the query opened by ?&.
		List<ResourcetradeBean> data = new ArrayList<>();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/mime/resourceTrade?&token="+token+"&type="+type+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ResourcetradeBean>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*删除关注*/
	public  String delMimeInterestOnline(String token, String interestOnlineId) {
		// Removes a followed post by interestOnlineId through a DELETE query.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&interestOnlineId=%2$s", token,interestOnlineId);
			jsonString = HttpDeleteUtil.delete(AbConstant.BASE_URL + "/api/v1/member/mime/interestOnline?"+ params);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*删除出售求购*/
	public  String delMimeResourceTrade(String token, String resourceTradeId) {
		// Deletes one of the holder's listings; token and resourceTradeId become the DELETE query.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&resourceTradeId=%2$s", token,resourceTradeId);
			jsonString = HttpDeleteUtil.delete(AbConstant.BASE_URL + "/api/v1/member/mime/resourceTrade?"+ params);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*删除意见*/
	public  String delMimeThingAnswer(String token, String thingAnswerId) {
		// Deletes one of the holder's opinions by thingAnswerId.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&thingAnswerId=%2$s", token,thingAnswerId);
			jsonString = HttpDeleteUtil.delete(AbConstant.BASE_URL + "/api/v1/member/mime/thingAnswer?"+ params);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/* 关于我们*/
	public  String getMimeAbout(String type) {
		// Fetches the text for a type without any token and returns it raw.
		String jsonString = "";
		try {
			jsonString = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/mime/about?"+"type="+type);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*意见反馈*/
	public String postMimeAdvise(String token,String content) {
		// Sends feedback. content is encoded, so line breaks and & characters survive inside the
		// single field.
		String jsonString = "";
		try {
			String params = "";
			String encodeStr = URLEncoder.encode(content, "UTF-8");
			params = AbStrUtil.formatStr("token=%1$s&content=%2$s", token,encodeStr);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/mime/advise?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	// 关爱市场
	/*列表*/
	public List<CaremarketModels> getCaremarket(String token,String communityId,String offset,String limit) {
		// Pages care-market entries for a community, with the query opened by ?&.
		List<CaremarketModels> data = new ArrayList<>();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/caremarket?&token="+token+"&communityId="+communityId+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<CaremarketModels>>(){}.getType());
			
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*详情*/
	public  CaremarketModels getCaremarketView(String token,String careMarketId) {
		// Decodes one care-market entry by careMarketId.
		CaremarketModels model = new CaremarketModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/caremarket/view?"+"token="+token+"&careMarketId="+careMarketId);
			model = new Gson().fromJson(getJsonData(json),CaremarketModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	/*工程介绍*/
	public  String getCaremarketIntroduction(String token) {
		// Returns the whole envelope text rather than just data, so the caller extracts the
		// content itself.
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/caremarket/introduction?"+"token="+token);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return json;
	}
	
	/*工程披露*/
	public  String getCaremarketDisclaimer() {
		// Needs no token and returns the raw reply.
		String jsonString = "";
		try {
			jsonString = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/caremarket/disclaimer?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*捐助物资清单*/
	public  String getCaremarketMoney(String token) {
		// Returns the raw reply for the token holder without decoding.
		String jsonString = "";
		try {
			jsonString = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/caremarket/money?"+"token="+token);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}

	/*捐物生成订单*/
	public  String postCaremarketOrder(String token,String price,String communityId,String careMarketId) {
		// Creates a donation order. price is sent as the text given, so its number format is the
		// caller's, for example price=12.50.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&price=%2$s&communityId=%3$s&careMarketId=%4$s", token,price,communityId,careMarketId);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/caremarket/order?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*捐物-缴费*/
	public  String postCaremarketPay(String token,String orderNo,String type) {
		// Pays an order by orderNo with a payment type; same field layout as postActivityPay but a
		// different path.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&orderNo=%2$s&type=%3$s", token,orderNo,type);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/caremarket/pay?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*捐物 支付宝支付成功*/
	public  String getCaremarkePayReturn(String token,String orderNo) {
		// Confirms payment completion by GET and returns the raw reply.
		String jsonString = "";
		try {
			jsonString = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/caremarket/payReturn?"+"token="+token+"&orderNo="+orderNo);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	// 邻里团购
	/*首页*/
	public GroupBuyModels getGroupBuy(String token,String communityId) {
		// Decodes the group-buy home payload into one GroupBuyModels.
		GroupBuyModels model = new GroupBuyModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/groupBuy?"+"token="+token+"&communityId="+communityId);
			model = new Gson().fromJson(getJsonData(json),GroupBuyModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	/*首页商品列表*/
	public  GroupBuyGoodsModels getGroupBuyGoods(String token,String communityId,String goodsId) {
		// Decodes the details for one goodsId into a single GroupBuyGoodsModels.
		GroupBuyGoodsModels model = new GroupBuyGoodsModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/groupBuy/goods?"+"token="+token+"&communityId="+communityId+"&goodsId="+goodsId);
			model = new Gson().fromJson(getJsonData(json),GroupBuyGoodsModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	/*更多*/
	public  List<GroupBuyGoodsModels> getGroupBuyGoodsType(String token,String communityId,String typeId,String sort,String offset,String limit) {
		// Pages goods of one type with a sort value; sort is forwarded unchanged between typeId
		// and offset.
		List<GroupBuyGoodsModels> data = new ArrayList<>();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/groupBuy/goods/type?&token="+token+"&communityId="+communityId+"&typeId="+typeId+"&sort="+sort+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<GroupBuyGoodsModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	/*商品列表*/
	public List<GroupBuyGoodsModels> getGroupBuyHomeGoods(String token,String communityId,String offset,String limit) {
		// Pages home goods for a community into GroupBuyGoodsModels elements.
		List<GroupBuyGoodsModels> data = new ArrayList<>();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/groupBuy/homeGoods?&token="+token+"&communityId="+communityId+"&offset="+offset+"&limit="+limit);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<GroupBuyGoodsModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	/*申请入驻 供应商*/
	public  String postGroupBuyConsume(String token,String communityId,String content,String phone) {
		// Applies with content and phone, and only content is encoded; postGroupBuySupplier
		// differs only in its path.
		String jsonString = "";
		try {
			String params = "";
			String encodeStr = URLEncoder.encode(content, "UTF-8");
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&content=%3$s&phone=%4$s", token,communityId,encodeStr,phone);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/groupBuy/consume?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}	
	/*申请入驻 供应链*/
	public  String postGroupBuySupplier(String token,String communityId,String content,String phone) {
		// Sends the same body as postGroupBuyConsume, posted to the supplier path.
		String jsonString = "";
		try {
			String params = "";
			String encodeStr = URLEncoder.encode(content, "UTF-8");
			params = AbStrUtil.formatStr("token=%1$s&communityId=%2$s&content=%3$s&phone=%4$s", token,communityId,encodeStr,phone);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/groupBuy/supplier?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}	
	/*详情信息kt*/
	public  GroupBuyGoodsModels getGroupBuyKtPayInfo(String token,String goodsAddressId,String goodsId,String type,String groupId) {
		// Decodes payment information for a goods, address and group combination; all five values
		// are raw query text.
		GroupBuyGoodsModels model = new GroupBuyGoodsModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/groupBuy/ktPayInfo?"+"token="+token+"&goodsAddressId="+goodsAddressId+"&goodsId="+goodsId+"&type="+type+"&groupId="+groupId);
			model = new Gson().fromJson(getJsonData(json),GroupBuyGoodsModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	/*我的订单列表*/
	public  List<GroupBuyGoodsModels> getMimeGroupOrder(String token,String type,String offset,String limit) {
		// Pages the holder's orders; type is placed after the paging values in the query.
		List<GroupBuyGoodsModels> data = new ArrayList<>();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/mime/groupOrder?"+"token="+token+"&offset="+offset+"&limit="+limit+"&type="+type);
			data = new Gson().fromJson(getJsonData(json),new TypeToken<List<GroupBuyGoodsModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}	
	/*订单支付*/
	public  String postGroupBuyPay(String token,String orderNo,String type,String price) {
		// Pays an order; price is the fourth field and is sent as passed.
		String jsonString = "";
		try {
			String params = "";
			params = AbStrUtil.formatStr("token=%1$s&orderNo=%2$s&type=%3$s&price=%4$s", token,orderNo,type,price);
			jsonString = HttpPostUtil.post(params, AbConstant.BASE_URL + "/api/v1/member/groupBuy/pay?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*系统会员详情*/
	public  GroupBuyGoodsModels getGroupBuyCtInfo(String token,String groupId) {
		// Decodes one group's info into GroupBuyGoodsModels.
		GroupBuyGoodsModels model = new GroupBuyGoodsModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/groupBuy/ctInfo?"+"token="+token+"&groupId="+groupId);
			model = new Gson().fromJson(getJsonData(json),GroupBuyGoodsModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	/*系统会员 支付成功回调*/
	public  String getGroupBuyPayReturn(String token,String orderNo) {
		// Confirms payment by GET and returns the raw reply.
		String jsonString = "";
		try {
			jsonString = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/groupBuy/payReturn?"+"token="+token+"&orderNo="+orderNo);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	/*订单详情*/
	public  GroupBuyGoodsItemModels getGroupBuyOrderView(String token,String orderNo) {
		// Decodes one order into GroupBuyGoodsItemModels, the only getter here that uses that
		// class.
		GroupBuyGoodsItemModels model = new GroupBuyGoodsItemModels();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/groupBuy/orderView?"+"token="+token+"&orderNo="+orderNo);
			model = new Gson().fromJson(getJsonData(json),GroupBuyGoodsItemModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	/*入会说明*/
	public  String getGroupBuyRule() {
		// Fetches the rules text with no token and returns it raw.
		String jsonString = "";
		try {
			jsonString = HttpGetUtil.get(AbConstant.BASE_URL + "/api/v1/member/groupBuy/rule?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}

	/*更新*/
	public UpdateInfo getAppVersion() {
		// Decodes the version record into UpdateInfo. Empty data gives null, so a caller comparing
		// versions must check for it.
		UpdateInfo model = new UpdateInfo();
		try {
			json = HttpGetUtil.get(AbConstant.BASE_URL + "api/v1/member/unit/appVersion");
			model = new Gson().fromJson(getJsonData(json),UpdateInfo.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return model;
	}
	
	/*硬件设施*/
	public List<HardwareAccessModels> getHardwareAccess(String token) {
		// Lists hardware entries for the token holder as HardwareAccessModels elements.
		List<HardwareAccessModels> data = new ArrayList<>();
		try {
			 json = HttpGetUtil.get(AbConstant.BASE_URL + "api/v1/member/hardware/access?token="+token);
			 data = new Gson().fromJson(getJsonData(json),new TypeToken<List<HardwareAccessModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}

	/*情报分类*/
	public HeadLineNewsListModels postUser_channel() {
		HeadLineNewsListModels data = new HeadLineNewsListModels();
		try {
			// The body is a fixed JSON-like literal with single-quoted keys and values; the method
			// takes no arguments, so every call sends the same text.
			String body = "{'token':'','imei':'','version':'1'}";
			 // postJson sends to AbConstant.BASE_QLWBURL, a different base from the member API,
			 // but the reply is still unwrapped through getJsonData, so without a data member the
			 // result becomes null.
			 json = HttpPostUtil.postJson(body, AbConstant.BASE_QLWBURL+"user_channel.do?");
			 data = new Gson().fromJson(getJsonData(json),HeadLineNewsListModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*频道文章列表*/
	public HeadLineNewsListModels postGetheadlinenewslist(String channelId,String pageNo,String pageSize,String cityId) {
		HeadLineNewsListModels data = new HeadLineNewsListModels();
		try {
			// channelId is quoted, but pageNo and pageSize are inserted bare, so they must be
			// numeric text; pageNo 1 and pageSize 20 give 'pageNo':1,'pageSize':20. A quote inside
			// channelId would end its value early.
			String body = "{'token':'','channelId':'"+ channelId +"','pageNo':"+pageNo+",'pageSize':"+pageSize+",'cityId':''}";
			 json = HttpPostUtil.postJson(body, AbConstant.BASE_QLWBURL+"getheadlinenewslist.do?");
			 data = new Gson().fromJson(getJsonData(json),HeadLineNewsListModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*情报内容*/
	public HeadLineNewsModels postCommennewsContent(String newsid) {
		HeadLineNewsModels data = new HeadLineNewsModels();
		try {
			// newsid is placed between single quotes without escaping, so it must not itself
			// contain a quote.
			String body = "{'token':'','newsid':'" + newsid + "'}"; 
			 json = HttpPostUtil.postJson(body,AbConstant.BASE_QLWBURL + "commennews_content.do?");
			 data = new Gson().fromJson(getJsonData(json),HeadLineNewsModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*视频专题详情*/
	public  List<HeadLineNewsModels> postVideonewsdetaillist(String newsid,String pageNo,String pageSize) {
		List<HeadLineNewsModels> data = new ArrayList<>();
		try {
			// Same bare-number rule as the channel list: pageNo and pageSize must be digits, and
			// the data member is decoded as a list.
			String body = "{'token':'','newsid':'"+newsid+"','pageNo':"+pageNo+",'pageSize':"+pageSize+"}";
			 json = HttpPostUtil.postJson(body, AbConstant.BASE_QLWBURL+"videonewsdetaillist.do?");
			 data = new Gson().fromJson(getJsonData(json),new TypeToken<List<HeadLineNewsModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*图文情报内容详情*/
	public HeadLineNewsModels postImgnews_content(String newsid) {
		HeadLineNewsModels data = new HeadLineNewsModels();
		try {
			// Adds a fixed version field to the body; otherwise it is the same newsid request as
			// postCommennewsContent, sent to a different endpoint.
			String body = "{'token':'','newsid':'"+newsid+"','version':'7'}";
			 json = HttpPostUtil.postJson(body, AbConstant.BASE_QLWBURL+"imgnews_content.do?");
			 data = new Gson().fromJson(getJsonData(json),HeadLineNewsModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*所有记者*/
	public ReporterModels postGetRelatedActiveReporterList() {
		ReporterModels data = new ReporterModels();
		try {
			// Sends a fixed type field and no token; the reply's data member becomes one
			// ReporterModels.
			String body = "{'type':'1'}";
			 json = HttpPostUtil.postJson(body, AbConstant.BASE_QLWBURL+"getRelatedActiveReporterList.do?");
			 data = new Gson().fromJson(getJsonData(json),ReporterModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}

	/*记者动态*/
	public List<ReporterModels> postReporterChannelDetailList(String unitId,String pageno,String pagesize) {
		List<ReporterModels> data = new ArrayList<>();
		try {
			// unitId is quoted while pageno and pagesize are bare numbers; the other body fields
			// are fixed literals.
			String body = "{'token':'','cityId':'135','unitId':'"+ unitId +"','pageno':" + pageno + ""
					+ ",'pagesize':" + pagesize + "}";
			 json = HttpPostUtil.postJson(body, AbConstant.BASE_QLWBURL+"reporterChannelDetailList.do?");
			 data = new Gson().fromJson(getJsonData(json),new TypeToken<List<ReporterModels>>(){}.getType());
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}
	
	/*发布*/
	public String postNewsource_add_v55(String longitude,String latitude,String location,String imgList,String videoImg,String videoUrl,String voiceUrl
			,String voiceTime,String atReporters,String title) {
		String jsonString = "";
		try {
			// Builds a double-quoted JSON body by hand. location and title go through URLEncoder,
			// so the server receives percent-encoded text inside JSON strings, while coordinates,
			// media URLs and voiceTime are inserted as given. imgList and atReporters are wrapped
			// in literal brackets inside a quoted string, so callers pass their items already
			// joined, without brackets.
			String body = "{\"token\": \"YOUR_TOKEN\","
					+ "\"user_longitude\": \""+ longitude +"\","
					+ "\"user_latitude\":  \""+ latitude +"\","
					+ "\"user_location\":  \""+ URLEncoder.encode(location,"UTF-8") +"\","
					+ "\"city_id\":  \"34\","
					+ "\"title\":  \""+ URLEncoder.encode(title,"UTF-8") +"\","
					+ "\"content\":  \""+ URLEncoder.encode(title,"UTF-8") +"\","
					+ "\"flagid\":  \"1563603080\","
					+ "\"videoimg\":  \""+ videoImg +"\","
					+ "\"videourl\":  \""+ videoUrl +"\","
					+ "\"voiceurl\":  \""+voiceUrl+"\","
					+ "\"voicetime\":  \""+voiceTime+""
					+ "\",\"type\":  \""+ URLEncoder.encode("好消息", "UTF-8") +"\","
					+ "\"imglist\":  \"["+imgList+"]\","
					+ "\"at_reporters\":  \"["+atReporters+"]\"}";
			// The reply is returned raw; unlike the other calls to this base it is not passed
			// through getJsonData.
			jsonString = HttpPostUtil.postJson(body, AbConstant.BASE_QLWBURL+"newsource_add_v55.do?");
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*我的情报*/
	public IntelligenceInfoModels postMyIntelligenceInfo(String lastId,String lastPos,String pageSize,String userId) {
		IntelligenceInfoModels data = new IntelligenceInfoModels();
		try {
			// userId is quoted, but lastId, lastPos and pageSize are bare, so all three must be
			// numeric text; lastId 0, lastPos 0 and pageSize 10 give "lastId": 0, "lastPos": 0,
			// "pageSize": 10.
			String body = "{\"userId\": \"" + userId + "\","
					+ "\"lastId\": " + lastId + ", "
					+ "\"lastPos\": " + lastPos + ", "
					+ "\"pageSize\": " + pageSize + " }";
			json = HttpPostUtil.postJson(body, AbConstant.BASE_QLWBURL+"myIntelligenceInfo.do?");
			// Decodes data into one IntelligenceInfoModels; if the reply lacks data, Gson returns
			// null.
			data = new Gson().fromJson(getJsonData(json), IntelligenceInfoModels.class);
		} catch (Exception e) {
			new AbAppException(e);
		}
		return data;
	}

	/*删除 我的 频道情报*/
	public String postDelMyNewsource(String token,String detailid) {
		String jsonString = "";
		try {
			String body = "{\"token\": \"YOUR_TOKEN\",\"detailid\": \""+ detailid +"\"}";
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
	
	/*删除 我关注的 情报 */
	public String postInterestedIntelligence(String token,String innerId) {
		String jsonString = "";
		try {
			String body = "{\"token\": \"YOUR_TOKEN\",\"innerId\": \""+ innerId +"\"}";
		} catch (Exception e) {
			new AbAppException(e);
		}
		return jsonString;
	}
}
