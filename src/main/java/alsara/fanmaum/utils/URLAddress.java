/*
 * Holds the server addresses the app calls, as public static strings built once when the class
 * initializes. The base comes from the JVM system property fanmaum.server, or a built-in fallback
 * when it is unset, and MAIN_URL appends "/index.php?" to it. Every endpoint below is MAIN_URL
 * plus a route under /fm_api or /fm_api_extend. Static fields initialize in textual order, so
 * MAIN_URL is ready before any endpoint reads it, but each endpoint copies its value at that
 * moment. The property must therefore be set before the class is first used, and reassigning
 * MAIN_URL later (the fields are not final) leaves every derived endpoint unchanged.
 */
package alsara.fanmaum.utils;

/**
 * URL 정보관리
 */
public class URLAddress {
	/** server  */
	
	static public String MAIN_URL = System.getProperty("fanmaum.server", "https://203.0.113.10") + "/index.php?";  // 안정화서버
	
	/**
	 * Reads the same property as MAIN_URL, so when it is set both share one host and scheme; only
	 * the two fallbacks differ in scheme. The value ends in "/static/", so appending a relative
	 * name such as a.jpg gives base/static/a.jpg, while a name that starts with a slash would
	 * produce a doubled slash.
	 */
	static public String IMAGE_URL = System.getProperty("fanmaum.server", "http://203.0.113.10") + "/static/"; // 이미지 주소
	
	/**
	 * A fixed external address that does not follow fanmaum.server, so pointing the app at another
	 * server leaves this link as it is.
	 */
	static public String FANMIND_STARURL = "http://goto.kakao.com/@examplechannel"; // 팬마음 스타추천 url


	
	/** User */
	
	static public String CHECK_EMAIL				= MAIN_URL + "/fm_api/register_email_check"; // 이메일 중복 체크 
	static public String CHECK_NICK					= MAIN_URL + "/fm_api/register_nick_check"; // 닉네임 중복 체크 
	static public String ENTRY_STAR_LIST			= MAIN_URL + "/fm_api/register_select_star"; // 회원가입 스타 리스트
	static public String CHECK_PHONE				= MAIN_URL + "/fm_api/register_phone_check"; // 회원가입 전화번호 인증
	static public String CHECK_IMEI					= MAIN_URL + "/fm_api/register_imei_check"; // 회원가입 IMEI 체크
	static public String JOIN						= MAIN_URL + "/fm_api/register"; // 회원가입
	static public String CHANGE_NICK				= MAIN_URL + "/fm_api/change_nick"; // 닉네임 변경
	/**
	 * From here on, routes under /fm_api and /fm_api_extend are mixed within each section, so a
	 * constant's prefix can't be inferred from its neighbours and must be checked on the line
	 * itself.
	 */
	static public String ADD_USERTAG				= MAIN_URL + "/fm_api_extend/change_hashtag"; // 유저 태그 추가
	static public String CHANGE_ADDRESS				= MAIN_URL + "/fm_api_extend/change_address"; // 주소 변경
	static public String NEWSFEED_TAG_MODIFY		= MAIN_URL + "/fm_api_extend/newsfeed_modify_hashtag"; // 뉴스피드 해시테그 변경
	static public String MY_MEMBER					= MAIN_URL + "/fm_api_extend/member"; // 멤버 정보 가져옴
	static public String CHECK_SSKEY				= MAIN_URL + "/fm_api/check_sskey"; // 자동로그인 키 확인
	static public String LOGIN						= MAIN_URL + "/fm_api/login"; // 로그인 할 때.
	static public String FIND_ID					= MAIN_URL + "/fm_api/member_find_id"; // 아이디 찾기 할 때.
	static public String FIND_PWD					= MAIN_URL + "/fm_api/member_find_password"; // 암호 찾기 할떄.
	static public String DEL_ACCOUNT				= MAIN_URL + "/fm_api_extend/delete_user"; // 계정 삭제
	
	/** 멤버 */
	static public String MY_STAR_LIST				= MAIN_URL + "/fm_api/my_star_list"; // 내 스타 리스트
	static public String LEFT_MENU					= MAIN_URL + "/fm_api/left_menu"; // 왼쪽 메뉴
	
	/** 홈화면 */
	static public String STAR_LOVE					= MAIN_URL + "/fm_api/star_love"; // star 팬마음 게이지 
	/**
	 * This and the next entries form own/other pairs that are separate route strings, so switching
	 * between your own view and another member's view means switching constants.
	 */
	static public String STAR_LOVE_OTHER			= MAIN_URL + "/fm_api/star_love_other"; // other 팬마음 게이지 
	static public String ALL_STAR_LOVE				= MAIN_URL + "/fm_api/all_star_love_list"; // 홈 - 많이 응원하는 스타 팬마음 게이지
	static public String ALL_STAR_LOVE_YOUR			= MAIN_URL + "/fm_api/all_star_love_list_other"; // 타인 - 많이 응원하는 스타 팬마음 게이지
	static public String ALL_STAR_LOVE_RANK 		= MAIN_URL + "/fm_api/star_love_rank_total"; // 홈 - 응원하는스타 팬 순위
	static public String STAR_LOVE_RANK_SEARCH		= MAIN_URL + "/fm_api/star_love_rank_search"; // 검색 - 응원하는스타 팬 순위
	
	/**
	 * Lives under /fm_api_extend, unlike most routes in the surrounding home-screen group.
	 */
	static public String OTHER_PROFILE				= MAIN_URL + "/fm_api_extend/other"; // 다른 회원 정보 
	
	/** 스타 */
	static public String FOLLOW						= MAIN_URL + "/fm_api/follow"; // 팔로우
	static public String FOLLOW_UN					= MAIN_URL + "/fm_api/unfollow"; // 언팔로우
	static public String SUPPORT_ENTRYMAUM			= MAIN_URL + "/fm_api_extend/entry_support"; // 스타 진입시, 응원하는 팬마음리스트
	static public String SUPPORT_ENTRYMAUM_OTHER	= MAIN_URL + "/fm_api_extend/entry_support_other"; // other 응원하는 팬마음 리스트
	static public String STAR_LIST					= MAIN_URL + "/fm_api/star_list"; // 스타 리스트
	static public String STAR_FAV_ADD				= MAIN_URL + "/fm_api/my_star_add_fav"; // 관심스타 추가
	static public String STAR_FAV_REMOVE			= MAIN_URL + "/fm_api/my_star_remove_fav"; // 관심스타 삭제
	/**
	 * The constant name STAR_SLECT stands as written; the request goes to my_star_change.
	 */
	static public String STAR_SLECT					= MAIN_URL + "/fm_api/my_star_change";
	static public String SUPPORT_ING 				= MAIN_URL + "/fm_api/support_list"; // 응원중 리스트
	static public String SUPPORT_FAN_LIST			= MAIN_URL + "/fm_api/support_fan_list";
	static public String EVENT_LIST					= MAIN_URL + "/fm_api/event_list"; // 이벤트 리스트
	static public String EVENT_TIME					= MAIN_URL + "/fm_api/event_time"; // 이벤트 남은시간
	/**
	 * The constant name and the route differ; requests go to support_sorting.
	 */
	static public String STAR_MEMBER				= MAIN_URL + "/fm_api/support_sorting"; // 스타 응원멤버순위	
	static public String CHANGE_PROFILE				= MAIN_URL + "/fm_api/change_profile"; // 프로필 변경
	
	/** 문의하기*/
	static public String CONTACT					= MAIN_URL + "/fm_api/contact";
	static public String CONTACT_FANCLUB			= MAIN_URL + "/fm_api/contact_fanclub";
	
	/** 출석체크 */
	static public String MEMBER_ATTEND				= MAIN_URL + "/fm_api/member_attend";
	static public String MEMBER_ATTEND_CHECK		= MAIN_URL + "/fm_api/member_attend_check";
	
	/** 이벤트 */
	static public String EVENT_DETAIL				= MAIN_URL + "/fm_api/event_detail";	
		
	
	/** 응원중 */
	static public String N_MAIN						= MAIN_URL + "/fm_api/n_main";
	/**
	 * The three sort orders are three distinct routes (support_new, support_endtime, support_name)
	 * rather than one route with a sort option chosen here.
	 */
	static public String SUPPROTING_ALL_NEW			= MAIN_URL + "/fm_api/support_new"; // 응원 최신순
	static public String SUPPORTING_ENDTIME			= MAIN_URL + "/fm_api/support_endtime"; // 응원 종료시간순
	static public String SUPPORTING_NAME			= MAIN_URL + "/fm_api/support_name"; // 응원 이름순
	static public String HISTORY					= MAIN_URL + "/fm_api/support_history_list"; // 히스토리 리스트
	/**
	 * These three routes share the support_end prefix and differ only in their final word (send,
	 * heart, name).
	 */
	static public String SUPPORT_READY_SEND			= MAIN_URL + "/fm_api/support_end_send"; // 팬마음보내기
	static public String SUPPORT_READY_MAUM			= MAIN_URL + "/fm_api/support_end_heart";
	static public String SUPPORT_READY_NAME			= MAIN_URL + "/fm_api/support_end_name";
	/**
	 * History sorting follows the same pattern as above, with one route per order: newest, oldest
	 * and by name.
	 */
	static public String HISTORY_TOTAL_NEW			= MAIN_URL + "/fm_api/support_history_total_new"; // history all 최신순정렬
	static public String HISTORY_TOTAL_OLD			= MAIN_URL + "/fm_api/support_history_total_old"; // history all 과거순정렬
	static public String HISTORY_TOTAL_NAME			= MAIN_URL + "/fm_api/support_history_total_name"; // history all 이름순정렬
	static public String SUPPORTING_DETAIL			= MAIN_URL + "/fm_api/support_detail"; // 응원 상세
	
	/** 팬마음 보내기 */
	static public String SEND_MIND					= MAIN_URL + "/fm_api/heart";
	
	/** 히스토리 */
	static public String HISTORY_DETAIL				= MAIN_URL + "/fm_api/support_history_detail";
	
	/** 타임라인 */
	static public String TIMELINE_LIST				= MAIN_URL + "/fm_api/timeline_list";
	/**
	 * The constant name says month, but the route is timeline_image_list.
	 */
	static public String TIMELINE_LIST_MONTH		= MAIN_URL + "/fm_api/timeline_image_list";
	static public String TIMELINE_REQUEST			= MAIN_URL + "/fm_api/timeline_request";
	static public String TIMELINE_REPLY				= MAIN_URL + "/fm_api/timeline_image_reply";
	static public String TIMELINE_UPLOAD			= MAIN_URL + "/fm_api/timeline_upload";
	
	/** 스타 요청 */
	static public String REQUEST_MY_STAR			= MAIN_URL + "/fm_api/request_star_list";
	static public String REQUEST_STAR				= MAIN_URL + "/fm_api/star_request";
	/**
	 * Both star-request voting routes sit under /fm_api_extend, while the list and request routes
	 * just above use /fm_api.
	 */
	static public String REQUEST_STAR_VOTE			= MAIN_URL + "/fm_api_extend/request_star_heart";
	static public String REQUEST_STAR_POINT			= MAIN_URL + "/fm_api_extend/request_star_heart_point";
	
	/** 다 같이 보는 글 */
	static public String LIKE						= MAIN_URL + "/fm_api/like";
	static public String LIKE_CANCEL				= MAIN_URL + "/fm_api/like_cancel";
	static public String REPLY						= MAIN_URL + "/fm_api/reply";
	static public String REPLY_BEST					= MAIN_URL + "/fm_api_extend/reply_best_list";
	static public String REPLY_MORE					= MAIN_URL + "/fm_api/more_reply";
	static public String NEWSFEED_CATEGORY			= MAIN_URL + "/fm_api/newsfeed_category";
	static public String NEWSFEED_LIST				= MAIN_URL + "/fm_api/newsfeed_list";
	/**
	 * The same final route name, newsfeed_best_list, appears again in NEWSFEE_CURATION under
	 * /fm_api_extend. The two constants therefore address different routes.
	 */
	static public String NEWSFEED_BEST_LIST			= MAIN_URL + "/fm_api/newsfeed_best_list";
	static public String MY_NEWSFEED_LIST			= MAIN_URL + "/fm_api_extend/member_newsfeed_list";
	static public String YOUR_NEWSFEED_LIST			= MAIN_URL + "/fm_api_extend/member_newsfeed_list_other";
	static public String NEWSFEEDNOTICE_DETAIL		= MAIN_URL + "/fm_api/newsfeed_notice_detail";
	static public String NEWSFEED_DETAIL			= MAIN_URL + "/fm_api_extend/newsfeed_detail";
	static public String LIKE_LIST					= MAIN_URL + "/fm_api/like_list";
	static public String NEWSFEED_UPLOAD			= MAIN_URL + "/fm_api_extend/newsfeed_write";
	/**
	 * Despite its name, this constant targets newsfeed_modify, while writing a new post goes
	 * through NEWSFEED_UPLOAD to newsfeed_write.
	 */
	static public String NEWSFEED_INSERT			= MAIN_URL + "/fm_api/newsfeed_modify";
	
	/** 회원 */
	static public String RECOMMEND_FRIEND			= MAIN_URL + "/fm_api_extend/recommend_friend";
	static public String SEARCH_FRIEND				= MAIN_URL + "/fm_api_extend/search_friend";
	static public String FRIEND_LIST				= MAIN_URL + "/fm_api/my_follow_list";
	/**
	 * The four follower/following routes come in pairs ending in _sskey or _srl, and each pair
	 * member is its own route string.
	 */
	static public String FOLLOWER_ME				= MAIN_URL + "/fm_api/follow_sskey"; // 내 팔로워 보기
	static public String FOLLOWING_ME				= MAIN_URL + "/fm_api/following_sskey"; // 내 팔로잉 보기
	static public String FOLLOWER_YOU				= MAIN_URL + "/fm_api/follow_srl"; // 다른 회원 팔로워
	static public String FOLLOWING_YOU				= MAIN_URL + "/fm_api/following_srl"; // 다른 회원 팔로잉
	static public String SEND_MSG					= MAIN_URL + "/fm_api/message";
	
	/** 설정 */
	static public String NEWSFEED_DEL				= MAIN_URL + "/fm_api_extend/newsfeed_delete";
	/**
	 * Reply deletion stays under /fm_api, while NEWSFEED_DEL just above uses /fm_api_extend.
	 */
	static public String REPLY_DEL					= MAIN_URL + "/fm_api/reply_delete";
	/**
	 * The route is the general report, not one named for replies.
	 */
	static public String REPLY_REPORT				= MAIN_URL + "/fm_api/report";
	static public String MY_REPLY					= MAIN_URL + "/fm_api/my_reply";	
	static public String MY_BEST_NEWSFEED			= MAIN_URL + "/fm_api/best_sskey";
	static public String YOUR_BEST_NEWSFEED			= MAIN_URL + "/fm_api/best_srl";
	static public String HOTISSUE_CURATION 			= MAIN_URL + "/fm_api_extend/curation_list";
	/**
	 * The constant name NEWSFEE_CURATION stands as written. It resolves to
	 * /fm_api_extend/newsfeed_best_list, which differs from NEWSFEED_BEST_LIST only in prefix.
	 */
	static public String NEWSFEE_CURATION 			= MAIN_URL + "/fm_api_extend/newsfeed_best_list";
	static public String TAB4_SEARCH 				= MAIN_URL + "/fm_api_extend/newsfeed_search";
	/**
	 * The search routes split by target: post text, post hashtags and member hashtags each have
	 * their own route, and SEARCH_TAG points to hashtag_suggest.
	 */
	static public String TAB4_SEARCH_HASHTAG		= MAIN_URL + "/fm_api_extend/newsfeed_hashtag_search";
	static public String TAB4_SEARCH_USERTAG		= MAIN_URL + "/fm_api_extend/member_hashtag_search";
	static public String SEARCH_TAG 				= MAIN_URL + "/fm_api_extend/hashtag_suggest";
	static public String FOLLOW_ALARM				= MAIN_URL + "/fm_api_extend/set_follow_alarm";
	static public String CHANGE_PWD					= MAIN_URL + "/fm_api_extend/change_pwd";
	/**
	 * The constant name and the route differ; requests go to heart_log.
	 */
	static public String MY_POINT					= MAIN_URL + "/fm_api_extend/heart_log";
	static public String ALERT_NOTI					= MAIN_URL + "/fm_api_extend/follow_news_list";
	
	
	/** 공지 */
	static public String NOTICE						= MAIN_URL + "/fm_api/notice_list";
	
	/** 버전 */
	static public String VERSION					= MAIN_URL + "/fm_api_extend/checkversion";
	
	/**
	 * The constant name test stands as written; the route is checkdaily under /fm_api.
	 */
	static public String test 						= MAIN_URL + "/fm_api/checkdaily";
	
	/**
	 * Targets newsfeed_best_notification_test under /fm_api_extend and is built from MAIN_URL like
	 * every other endpoint, so it follows whichever server the property selects.
	 */
	static public String PUSH_TEST					= MAIN_URL + "/fm_api_extend/newsfeed_best_notification_test";
	
	
}
