/*
 * Gathers the app's shared constants in one class that has only static fields and no methods:
 * server endpoints, integer codes for messages, background tasks, dialogs and screens, and the
 * text keys that stored data is put under and read back with. The server host comes from the
 * dbhserver.url system property, or a built-in default when it is unset. It is read once, when the
 * class first loads, and the five endpoint strings are joined to it at that same moment. Setting
 * the property later changes nothing, and a value ending in a slash yields a double slash before
 * DBHServer. Most integer families number their outcomes by appending a digit to the request code,
 * for example 1003 leading to 10031 through 10034.
 */
package com.dradetor.mobile.register.common.libary;

/**
 * Every member is static, so callers reach them through the class name; the implicit public
 * constructor makes objects that carry no data of their own.
 */
public class CommandPool {

    /**
     * DBHServer 主機位址 (系統屬性 dbhserver.url 可指向其他主機)
     */
    public static final String dbhServer = System.getProperty("dbhserver.url", "https://203.0.113.10:9443");

    /**
     * SMS伺服器
     */
    public static final String smsUrlString = dbhServer + "/DBHServer/sendSMSToUser";
    /**
     * 主機端 註冊用 伺服器
     */
    public static final String postUserToken = dbhServer + "/DBHServer/register";
    /**
     * 主機端 寫入資料用 伺服器
     */
    public static final String putDataUrlString = dbhServer + "/DBHServer/iuData";
    /**
     * 主機端 讀取資料用 伺服器
     */
    public static final String getDataUrlString = dbhServer + "/DBHServer/getData";

    /**
     * 上傳用伺服器
     */
    public static final String uploadUrlString = dbhServer + "/DBHServer/upload";

    /**
     * A compile-time constant String, so any class that reads it embeds the value when that class
     * is compiled; changing it means rebuilding those readers too. The endpoint strings are
     * different: they depend on a method call, so they are not inlined and are computed at class
     * load.
     */
    public static final String userid = "SampleAppUser";
    /**
     * The same inlining holds here as for userid; the two are kept side by side as one fixed
     * credential pair.
     */
    public static final String password = "PASSWORD_PLACEHOLDER";

    /**
     * A flat array of 15 entries with no nesting, so readers must pick fields by fixed position.
     * The department name sits at indexes 1, 6 and 11, each followed by a short code and a
     * person's name, and single-digit strings fill the other slots. The trailing comma after the
     * last element adds nothing to the length.
     */
    public static final String[] DocListString = {"0",
            "婦產科", "d01", "張美玲",
            "0",
            "0",
            "婦產科", "d02", "黃志明", "2", "0", "婦產科", "d03", "吳建國", "1",};

    /**
     * Indexes 0 to 2 are valid; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] TitleName = {"院長", "主治醫師", "主治醫師(女)"};

    /**
     * Holds a single department whose text is identical to each department entry in DocListString,
     * so comparing the two by equals matches.
     */
    public static final String[] DeptList = {"婦產科"};

    /**
     * Three periods of the day at indexes 0 to 2, in order from morning to evening.
     */
    public static final String[] timeList = {"上午", "下午", "晚上"};

    /**
     * Ten room names where room n sits at index n-1; for example, index 2 gives the third room.
     */
    public static final String[] roomList = {"一診", "二診", "三診", "四診", "五診", "六診", "七診", "八診", "九診",
            "十診"};

    /**
     * Unlike most fields here, this one and the next are not final, so any code can reassign them
     * at run time, and every later reader sees the new text.
     */
    public static String newRegisterList = "new Register List";
    public static String newRegisterDeptList = "all dept List of register";
    /**
     * A short key of just four letters; any other key with the same text would address the same
     * stored entry.
     */
    public static final String departSelectType = "type";

    /**
     * Index 0 holds no day name. Indexes 1 to 7 run Sunday to Saturday, the same numbering as
     * java.util.Calendar.DAY_OF_WEEK, where SUNDAY is 1, so such a value picks its name directly.
     * Index 8 yields Sunday again.
     */
    public static final String[] weekday = {"", "星期日", "星期一", "星期二", "星期三", "星期四",
            "星期五", "星期六", "星期日"};

    /**
     * The codes from 1001 upward mark messages. 1001 and 1002 stand apart from the fetch requests
     * 1003 to 1024 that follow.
     */
    public static final int stopService = 1001;
    public static final int keepAlive = 1002;
    /**
     * A count, not a message code, even though it is declared among them; at 10 it lies far below
     * the 1001 range.
     */
    public static final int keepAliveSecondCountdown = 10;
    /**
     * Each fetch request code here is the prefix of its outcome codes further down. For example,
     * 1003 leads to isGetRegisterListData_Yes 10031 through isGetRegisterListData_NODAta 10034.
     */
    public static final int isGetRegisterListData = 1003;
    public static final int isGetClinicHourListData = 1004;
    public static final int isNetworkOn = 1005;
    public static final int isNetowrkOnReturn = 1006;
    public static final int isGetClinicHourRestListData = 1007;
    public static final int isGetNewsList = 1008;
    public static final int GetClassroomList = 1009;
    public static final int GetBabyPictureList = 1010;
    /**
     * Its outcomes are 10111 to 10115, each formed by appending one digit.
     */
    public static final int isGetGetRegisterClinicList = 1011;
    public static final int isGetStartOnlineBookingStep1 = 1012; // 開始進入線上掛號步驟1
    public static final int isGetStartOnlineBookingStep2 = 1013; // 開始進入線上掛號步驟2
    public static final int isGetStartOnlineBookingReader = 1014; // 開始進入重新確認線上掛號資料問題
    public static final int isGetStartOnlineBookingCancal = 1015; // 開始進入取消線上掛號資料問題
    public static final int isGetStartDurgsReader = 1016;
    public static final int isGetInfoList = 1017;
    public static final int GetDoctorList = 1018;
    public static final int isGetTeamList = 1019;
    public static final int isGetDrugsList = 1020;
    public static final int isGetMapList = 1021;
    public static final int isGetMapBusList = 1022;
    /**
     * These two codes come last in the sequence. Only 1024 has a derived outcome,
     * isGetStartOnlineBookingReader_GetVideoCode_finish 10241; no 1023x code is declared.
     */
    public static final int isGetStartOnlineBookingStep1_GetVideoCode = 1023;// 取得線上掛號檢視驗證碼
    public static final int isGetStartOnlineBookingReader_GetVideoCode = 1024;// 線上掛號重新檢查驗證碼
    /**
     * A String key declared in the middle of the int codes, so it cannot be compared with them.
     */
    public static final String onLinebooking_VideoCode_Image = "Get online booking list VideoCode Image";

    public static final String CaseMGTFuncListIsFromCaseMGT = "is from case mgt";

    /**
     * The advertisement readiness family works the same way: 9901 leads to 99011, 99012 and 99013.
     */
    public static final int isADReady = 9901;
    public static final int isADReady_Yes = 99011; // 準備完成
    public static final int isADReady_No = 99012; // 準備未完成
    public static final int ADisReady = 99013; // 準備完成，執行廣告活動
    /**
     * A separate 4001 to 4005 family. No outcome codes are derived from it; the outcomes follow
     * the 100x request codes instead.
     */
    public static final int getClinicHourListData = 4001;
    public static final int getRegisterListData = 4002;
    public static final int getClinicHourRestListData = 4003;
    public static final int getRemindListData = 4004;
    public static final int getRegisterClinicList = 4005;
    /**
     * Outcomes of request 1004, numbered 10041 to 10043.
     */
    public static final int isGetClinicHourListDataReturn_Yes = 10041; // 取得目前看診清單成功
    public static final int isGetClinicHourListDataReturn_No = 10042; // 取得目前看診清單失敗
    public static final int isGetClinicHourListDataReturn_Finsh = 10043; // 取得目前看診清單-完成
    public static final int isGetRegisterListData_Yes = 10031; // 取得掛號清單成功
    public static final int isGetRegisterListData_No = 10032; // 取得掛號清單失敗
    public static final int isGetRegisterListData_Finsh = 10033; // 取得目前看診清單-完成
    /**
     * A fourth outcome, kept separate from the failure code 10032, so "no rows" can be told apart
     * from a failed fetch.
     */
    public static final int isGetRegisterListData_NODAta = 10034; // 無資料
    public static final int isGetClinicHourRestListDataReturn_Yes = 10071; // 取得目前看診休診清單成功
    public static final int isGetClinicHourRestListDataReturn_No = 10072; // 取得目前看診休診清單失敗
    public static final int isGetClinicHourRestListDataReturn_Finsh = 10073; // 取得目前看診休診清單-完成
    public static final int isGetNewsList_Yes = 10081; // 取得新聞資料-成功
    public static final int isGetNewsList_No = 10082; // 取得新聞資料-失敗
    public static final int isGetNewsList_Finish = 10083; // 取得新聞資料-完成
    /**
     * A six-digit detail of the failure code 10082, formed by appending one more digit (10082 →
     * 100821, 100822).
     */
    public static final int isGetNewsList_Fail_NetworkError = 100821; // 取得新聞資料-網路錯誤
    public static final int isGetNewsList_Fail_unknow = 100822; // 取得新聞資料-未知
    /**
     * 10084 to 10087 continue the news family after its three outcomes and serve for paging and
     * detail views.
     */
    public static final int GetNewsDetail = 10084; // 取得某個新聞內容
    public static final int GetNewsDetailBack = 10085; // 取得某個新聞內容
    public static final int GetNewsNextPage = 10086; // 取得新的下頁
    public static final int GetNewsNextPage_NoNewPage = 10087; // 取得新的下頁-已無資料
    public static final int isGetRegisterClinicList_Yes = 10111;// 取得排班表
    public static final int isGetRegisterClinicList_No = 10112;// 無法取得排班表
    public static final int isGetRegisterClinicList_Finish = 10113;// 取得排班表網路錯誤
    public static final int isGetRegisterClinicList_False = 10114;// 取得排班表伺服器錯誤
    public static final int isGetRegisterClinicList_UnKnow = 10115;// 取得排班表伺服器錯誤
    /**
     * Declaration order does not follow the values here: 10124 comes before 10123 and 10121.
     * Matching depends only on the value.
     */
    public static final int isGetStartOnlineBookingStep1_Error_WrongDate = 10124;// 線上掛號-錯誤
    // 未知日期
    public static final int isGetStartOnlineBookingStep1_Finish_WithPara = 10123;// 線上掛號-已取得
    // 完成
    public static final int isGetStartOnlineBookingStep1_Error = 10121;// 線上掛號-錯誤
    public static final int isGetStartOnlineBookingStep1_Finish = 10122;// 線上掛號-完成
    public static final int isGetStartOnlineBookingStep2_Error = 10131;// 線上掛號-錯誤
    /**
     * 10135 and 10136 continue past 10133 and 10134, which are declared further down.
     */
    public static final int isGetStartOnlineBookingStep2_GetNewUser = 10135;// 線上掛號-已取得
    // 完成
    public static final int isGetStartOnlineBookingStep2_GetCreateUser = 10136;// 線上掛號-註冊新用戶
    public static final int isGetStartOnlineBookingStep2_Finish = 10132;// 線上掛號-完成
    public static final int isGetStartOnlineBookingReader_Error = 10141;// 線上掛號-錯誤
    public static final int isGetStartOnlineBookingReader_Finish = 10142;// 線上掛號-完成
    /**
     * Derived from the check-code request 1024 rather than from the reader request 1014.
     */
    public static final int isGetStartOnlineBookingReader_GetVideoCode_finish = 10241;// 取得確認驗證碼
    /**
     * Cancellation outcomes take 10151 to 10154 from request 1015; again they are not in
     * declaration order.
     */
    public static final int isGetStartOnlineBookingCancal_Finish = 10152;// 線上掛號取消-完成
    public static final int isGetStartOnlineBookingCancal_Error = 10151;// 取消查詢讀取錯誤
    public static final int isGetStartOnlineBookingCancal_InternalError = 10153;// 取消查詢-內部錯誤
    public static final int isGetStartOnlineBookingCancal_Again = 10154;// 取消查詢-重試
    /**
     * The reader sub-steps use 10143 to 10147: initialisation (10143/10144), no record (10145),
     * then input (10146/10147).
     */
    public static final int isGetStartOnlineBookingReader_step1_Error = 10147;// 線上掛號查詢輸入資
    // 錯誤
    public static final int isGetStartOnlineBookingReader_step1_Finish = 10146;// 線上掛號查詢輸入資
    // 完成
    public static final int isGetStartOnlineBookingReader_init_Error = 10144;// 線上掛號查詢初始化異
    // 錯誤
    public static final int isGetStartOnlineBookingReader_init_Finish = 10143;// 線上掛號查詢初始化完成
    /**
     * Fills the slot between the initialisation codes and the input codes in the 1014x range.
     */
    public static final int isGetStartOnLineBookingReader_NoRecorder = 10145;

    /**
     * The remaining step-two outcomes, 10133 and 10134, sit between 10132 and 10135 declared
     * above.
     */
    public static final int isGetStartOnlineBookingStep2_Error_Timeout = 10133;// 線上掛號步驟二逾
    // 時
    public static final int isGetStartOnlineBookingStep2_Error_false = 10134;// 線上掛號步驟二異
    // 常

    public static final int isGetStartDurgsReader_Error = 10161;// 查詢藥品查詢-錯誤
    /**
     * 10161 to 10164, all derived from request 1016.
     */
    public static final int isGetStartDurgsReader_Finish = 10162;// 查詢藥品查詢-完成
    public static final int isGetStartDurgsReader_GetNextPage = 10163;// 查詢藥品-用目前編號取得下一頁
    public static final int isGetStartDurgsReader_NoRecorder = 10164;// 查詢藥品-不存在此筆資料

    /**
     * Built on request 1017. 101721 and 101722 refine the failure code 10172 in the same way as
     * the news family does.
     */
    public static final int isGetInfoList_Yes = 10171; // 取得衛教資料-成功
    public static final int isGetInfoList_No = 10172; // 取得衛教資料-失敗
    public static final int isGetInfoList_Finish = 10173; // 取得衛教資料-完成
    public static final int isGetInfoList_Fail_NetworkError = 101721; // 取得衛教資料-網路錯誤
    public static final int isGetInfoList_Fail_unknow = 101722; // 取得衛教資料-未知
    public static final int GetInfoDetail = 10174; // 取得某個衛教內容
    public static final int GetInfoDetailBack = 10175; // 取得某個衛教內容
    public static final int GetInfoNextPage = 10176; // 取得新的下頁
    public static final int GetInfoNextPage_NoNewPage = 10177; // 取得新的下頁-已無資料

    /**
     * The only code derived from request 1018.
     */
    public static final int GetDoctorListBack = 10181; // 取得醫生介紹表

    /**
     * Numbered after its own outcomes 10191 and 10192, even though it is used as a request and the
     * back code within the 1019x range.
     */
    public static final int GetTeamList = 10193; // 取得分組醫療團隊名單
    public static final int GetTeamListBack = 10194; // 取得分組醫療團隊名單
    public static final int isGetTeamList_Yes = 10191; // 取得分組醫療團隊名單-成功
    public static final int isGetTeamList_No = 10192; // 取得分組醫療團隊名單-失敗
    /**
     * Built on request 1020; the six-digit codes refine 10202.
     */
    public static final int isGetDrugsList_Yes = 10201; // 取得查詢藥品-成功
    public static final int isGetDrugsList_No = 10202; // 取得查詢藥品檔案-失敗
    public static final int isGetDrugsList_Finish = 10203; // 取得查詢藥品檔案-完成
    public static final int isGetDrugsList_Fail_NetworkError = 102021; // 取得查詢藥品檔案-網路失敗
    public static final int isGetDrugsList_Fail_unknow = 102022; // 取得查詢藥品檔案-未知失敗

    /**
     * Built on request 1021, with six-digit refinements of 10212.
     */
    public static final int isGetMapList_Yes = 10211; // 取得院內設施-成功
    public static final int isGetMapList_No = 10212; // 取得院內設施-失敗
    public static final int isGetMapList_Finish = 10213; // 取得院內設施-完成
    public static final int isGetMapList_Fail_NetworkError = 102121; // 取得院內設施檔案-網路失敗
    public static final int isGetMapList_Fail_unknow = 102122; // 取得院內設施檔案-未知失敗

    /**
     * Built on request 1022. Its values differ from the 1021 family even though its comments read
     * alike.
     */
    public static final int isGetMapBusList_Yes = 10221; // 取得院內設施-成功
    public static final int isGetMapBusList_No = 10222; // 取得院內設施-失敗
    public static final int isGetMapBusList_Finish = 10223; // 取得院內設施-完成
    public static final int isGetMapBusList_Fail_NetworkError = 102221; // 取得院內設施檔案-網路失敗
    public static final int isGetMapBusList_Fail_unknow = 102222; // 取得院內設施檔案-未知失敗

    /**
     * Built on request 1009; 100921 and 100922 refine 10092.
     */
    public static final int isGetClassroomList_Yes = 10091; // 取得成功
    public static final int isGetClassroomList_No = 10092; // 取得失敗
    public static final int isGetClassroomList_Finish = 10093; // 取得錯誤注記
    public static final int isGetClassroomList_Fail_NetworkError = 100921; // 取得網路錯誤注記
    public static final int isGetClassroomList_Fail_unknow = 100922; // 取得未知錯誤注記

    /**
     * The registration outcomes continue the classroom range at 10094 and 10095.
     */
    public static final int isGetClassroomListRegister_Error = 10094;
    public static final int isGetClassroomListRegister_Finish = 10095;

    /**
     * Has the same value as isGetBabyPictureList_Yes on the next line, so code comparing a value
     * against either one matches both, and a switch cannot hold both as separate case labels.
     */
    public static final int GetBabyPictureListAtIndex = 10101;
    public static final int isGetBabyPictureList_Yes = 10101; // 取得成功
    public static final int isGetBabyPictureList_No = 10102; // 取得失敗
    public static final int isGetBabyPictureList_Finish = 10103; // 取得錯誤注記
    public static final int isGetBabyPictureList_Fail_NetworkError = 101021; // 取得網路錯誤注記
    public static final int isGetBabyPictureList_Fail_unknow = 101022; // 取得未知錯誤注記
    /**
     * 10105 is declared before 10104. The next-page outcomes below derive from 10104 by appending
     * a digit (101041 to 101044).
     */
    public static final int GetBabyPictureListByNewYearAndMonth = 10105;
    public static final int GetBabyPageNextPage = 10104;
    public static final int GetBabypageNextPage_finiish = 101041;
    public static final int GetBabypageNextPage_Fail_NetworkError = 101042;
    public static final int GetBabypageNextPage_Fail_unknow = 101043;
    public static final int GetBabypageNextPage_noNext = 101044;

    /**
     * The checkup report steps use 10001 to 10004. Each step's outcomes append 1 for finish, 2 for
     * network error and 3 for unknown error, so 10003 gives 100031 to 100033.
     */
    public static final int GetCheckupReport_PatientIdNo = 10001;
    public static final int GetCheckupReport_PatientIdNo_Finish = 100011;
    public static final int GetCheckupReport_PatientIdNo_NetworkError = 100012;
    public static final int GetCheckupReport_PatientIdNo_UnknowError = 100013;
    public static final int GetCheckupReport_SMS = 10002;
    public static final int GetCheckupReport_SMS_Finish = 100021;
    public static final int GetCheckupReport_SMS_NetworkError = 100022;
    public static final int GetCheckupReport_SMS_UnknowError = 100023;
    public static final int GetCheckupReport_DateList = 10003;
    public static final int GetCheckupReport_DateList_Finish = 100031;
    public static final int GetCheckupReport_DateList_NetworkError = 100032;
    public static final int GetCheckupReport_DateList_UnknowError = 100033;
    public static final int GetCheckupReport_DetailReport = 10004;
    public static final int GetCheckupReport_DetailReport_Finish = 100041;
    public static final int GetCheckupReport_DetailReport_NetworkError = 100042;
    public static final int GetCheckupReport_DetailReport_UnknowError = 100043;

    /**
     * 10000 sits just below the step codes and is shared by all of them for database messages
     * rather than tied to one step.
     */
    public static final int GetCheckupReport_DBErrorMessage = 10000;

    /**
     * Follows the same append-a-digit scheme as the checkup codes, continuing their run at 10005.
     */
    public static final int BC_Case_GetTeachJson = 10005;
    public static final int BC_Case_GetTeachJson_Finish = 100051;
    public static final int BC_Case_GetTeachJson_NetworkError = 100052;
    public static final int BC_Case_GetTeachJson_UnknowError = 100053;

    // 背景工作代碼
    public static final int AsyncTask_GetClinicHourTable = 3001;
    /**
     * Background task codes run from 3001 to 3011.
     */
    public static final int AsyncTask_GetClinicHourRestTable = 3002;
    public static final int AsyncTask_GetNewRegisterNO = 3003;
    public static final int AsyncTask_OnlineBooking_Step1 = 3004;
    public static final int AsyncTask_OnlineBooking_Step2 = 3005;
    public static final int AsyncTask_OnlineBookingReader = 3006;
    /**
     * A sub-step of task 3006, formed by appending a digit.
     */
    public static final int AsyncTask_OnlineBookingReader_AfterGetDataInput = 30061;
    public static final int AsyncTask_OnlineBookingReaderCancal = 3007;
    public static final int AsyncTask_ClassrommRegister = 3008;
    public static final int AsyncTask_DurgsRegister = 3009;
    public static final int AsyncTask_OnlineBookingSetupVideoCode = 3010;
    public static final int AsyncTask_OnlineBookingReaderCancalVideoCode = 3011;

    /**
     * Dialog codes run from 9001 to 9006, with 9001 declared after 9002; FansClub continues the
     * run at 9007.
     */
    public static final int ShowAlertDialog_NetworkError = 9002;
    public static final int ShowAlertDialog_ServerError = 9001;
    public static final int showAlertDialog_notGetClinicHourTable = 9003;
    public static final int showAlertDialog_notGetRegisterListTable = 9004;
    public static final int ShowAlertDialog_UnknowError = 9005;
    public static final int showNoNextPage = 9006;

    /**
     * A text key whose spelling is part of its identity; any code looking it up must use this
     * exact string.
     */
    public static final String intenType = "Intent.Flag";

    /**
     * A plain number rather than a code. It sits one below the background task code 3001, so it
     * should not share a switch with them.
     */
    public static final int countDown = 3000;
    public static final int FansClub = 9007;
    /**
     * Continues the advertisement range next to isADReady 9901.
     */
    public static final int ChangeNextAD = 9902;
    /**
     * Text keys for the advertisement settings; they are looked up by exact text.
     */
    public static final String firstShowIndex = "First show ad index";
    public static final String percentArray = "show ad percent array list";
    public static final String normalTime = "Normal AD show Time";

    /**
     * Stands apart from every other range in this class.
     */
    public static final int HospitalID = 1100;

    /**
     * Screen identifiers from 2001 to 2036, declared out of numeric order; the second screen range
     * runs from 5001.
     */
    public static final int HospitalRegisterMainMenuActivityID = 2003;
    public static final int HospitalRegisterMainActivityID = 2001;
    public static final int HospitalRegisterListActivityID = 5001;
    /**
     * A message code declared among the screen identifiers. It is a five-digit value and shares no
     * number with them.
     */
    public static final int stopServiceChangeClinicRightNow = 10012;
    public static final int HospitalRegisterInfoActivityID = 2002;
    public static final int HospitalRegisterRegisterInfoActivityID = 2004;

    public static final int HospitalRegisterBookingSelectActivityID = 2010;
    public static final int HospitalRegisterBookingClinicHourListActivityID = 2011;
    public static final int HospitalRegisterBookingClinicHourRestListActivityID = 2012;
    public static final int HospitalRegisterBookingClinicRegisterActivityID = 2013;
    public static final int HospitalRegisterBookingClinicRegisterReaderInputerActivityID = 2014;
    public static final int HospitalRegisterBookingClinicRegisterReaderActivityID = 2015;
    /**
     * Shares 2016 with HospitalRegisterRemindListActivityID, so a comparison against either value
     * matches both screens.
     */
    public static final int HospitalRegisterBookingClinicRegisterDataInputActivityID = 2016;

    /**
     * Has the same value as HospitalRegisterBookingClinicRegisterDataInputActivityID above, so a
     * switch cannot hold both as separate case labels.
     */
    public static final int HospitalRegisterRemindListActivityID = 2016;
    public static final int HospitalRegisterRemindSetupActivityID = 2017;

    public static final int HospitalRegisterServiceListActivityID = 2020;
    public static final int HospitalRegisterMapActivityID = 2021;
    public static final int HospitalRegisterTeamServiceActivityID = 2022;
    public static final int HospitalRegisterNewsServiceActivityID = 2023;
    public static final int HospitalRegisterNewsServiceDetailActivityID = 2024;
    public static final int HospitalRegisterClassRoomServiceActivityID = 2025;
    public static final int HospitalRegisterClassRoomServiceRegisterActivityID = 2026;
    public static final int HospitalRegisterNursingHomeServiceActivityID = 2027;
    public static final int HospitalRegisterBabyPictureServiceActivityID = 2028;
    public static final int HospitalRegisterDrugsActivityID = 2029;
    public static final int HospitalRegisterDrugsListActivityID = 2030;
    public static final int HospitalRegisterDrugsDetailActivityID = 2031;
    public static final int HospitalRegisterAboutActivityID = 2032;

    /**
     * 2033 and 2034 continue the range after 2032.
     */
    public static final int HospitalRegisterInfoServiceActivityID = 2033;
    public static final int HospitalRegisterInfoServiceDetailActivityID = 2034;

    /**
     * The last two identifiers in the 20xx screen range.
     */
    public static final int HospitalRegisterRefillRemindListActivityID = 2035;
    public static final int HospitalRegisterRefillRemindSetupActivityID = 2036;

    /**
     * The key pairs with the codes 2005 and 2006, which fill a gap in the 20xx screen numbering.
     */
    public static final String pageIndex = "Page Index";
    public static final int SetPageIndex = 2005;
    public static final int GetPageIndex = 2006;

    /**
     * Keys for the news data; detail and type are held separately from the list.
     */
    public static final String newNewsList = "new News list";
    public static final String newStringForDetail = "Target News String";
    public static final String newUrlForDetail = "Target Url String";
    public static final String newsType = "Get News type";

    /**
     * Kept separate from newsType, so the type sent out and the type returned are stored under
     * different entries.
     */
    public static final String returnNewsType = "Return news type";

    /**
     * The info keys mirror the news keys but use different text, so the two sets never overwrite
     * each other.
     */
    public static final String newInfoList = "new Info list";
    public static final String infotringForDetail = "Target Info String";
    public static final String infoType = "Get Info type";

    /**
     * Keys for clinic hour data; each key's text is unique within this class.
     */
    public static final String newClinicHourList = "new Clinic Hour list";
    public static final String newRegisterClinicHourList = "new Register Clinic Hour List";
    public static final String newClinicHourDeptList = "new Clinic Hour Dept list";
    public static final String newClinicHourRestList = "new Clinic Hour Rest list";
    public static final String remindSetupDataString = "remindSetupDataString";
    public static final String remindNotificationString = "notification content";

    public static final String newRegisterClinicHourList_DoctorList = "new Register Clinic Hour DoctorList";
    /**
     * Despite the similar names, this key and newRegisterClinicHourList_maxDate hold different
     * text, so values stored under one are not found under the other.
     */
    public static final String newRegisterClinicHourList_MaxDate = "new Register Clinic Hour Max Date";
    public static final String newRegisterClinicHourList_Day = "new Register Clinic Hour List Day";
    public static final String newRegisterClinicHourList_Month = "new Register Clinic Hour List Month";
    public static final String newRegisterClinicHourList_Year = "new Register Clinic Hour List Year";
    public static final String newRegisterClinicHourList_maxDate = "new Register Clinic Hour List maxDate";

    public static final String deptIndex = "Dept List Group by Index";
    public static final String newBusIndex = "new Bus Index";

    /**
     * Keys for the online booking steps; the values are matched by full text, including spaces and
     * case.
     */
    public static final String onLineBookingParaValue = "Online booking Para Value";
    public static final String onLineBookingRemindParaValue = "Online booking para remind Para";
    public static final String onLineBookingInputParaValue = "Online booking input Para Value";
    public static final String onLinebookingReaderParams = "On Line query paramemter";
    public static final String onLinebookingReaderResult = "On Line booking result";
    public static final String onLineBookingResult = "OnLine booking result";
    public static final String onLineBookingStep1Result = "OnLine booking step1 result";
    public static final String onLineBookingReaderCancelResult = "On line booking cancal result";
    public static final String onLineBookingReaderCancelID = "On line booking cancal id";
    public static final String onLineBookingURL = "Online booking UrlString";
    /**
     * Part of the 1901 to 1904 group, declared out of order: 1904 here, 1901 and 1903 below, then
     * 1902.
     */
    public static final int returnToMainMenu = 1904;

    public static final String SelectZone = "Select Zone";
    public static final int OnLineBookingUserInfoDataInputData = 1901;
    public static final int ServiceAlreadyStop = 1903;

    public static final int SericeStopAndRestart = 1902;

    /**
     * Keys for drug search state: the position, the results and the query values.
     */
    public static final String drugsIndex = "drugs index";
    public static final String drugsResult = "new drugs list";
    public static final String drugsPara = "drugs para";

    /**
     * Keys for the team list and advertisement items.
     */
    public static final String tamList = "New team list Group by dept";
    public static final String allADItem = "all ad item";

    public static final String userInfoString = "userInfoString";

    /**
     * Keys for the classroom list and for classroom registration input and results.
     */
    public static final String classRoomList = "new classroom list";
    public static final String classRoomRegisterPara = "Classroom register user input data";
    public static final String classRoomRegisterResult = "Classroom register result";
    public static final String classRoomRegisterUrl = "Classroom register url string";

    /**
     * Keys for baby picture paging: the list, the current index, the total pages and the selected
     * year and month.
     */
    public static final String babyPictureList = "new baby picture list";
    public static final String babyPictureIndex = "baby picture index";
    public static final String babyPictureTotalPage = "Total page of baby picture";
    public static final String babyPictureYearMonthIndex = "new year and month of baby picture";

    /**
     * Keys for question and answer data, kept apart from the QA codes below.
     */
    public static final String qaList = "all QAList";
    public static final String qaDetailUrl = "url string of QA detail";
    public static final String questionList = "a list of user ask";
    public static final String questionBack = "a answer after post ask";
    public static final String qaReplyList = "all QA reply List";
    public static final String qaNowIndex = "Index of qa detail";

    /**
     * The QA codes use separate request numbers (5103, 5201, 5301, 5401), and each one appends a
     * digit for its outcomes, e.g. 5103 → 51031 to 51034.
     */
    public static final int GetQA = 5103;
    public static final int GetQA_Finish = 51031;
    public static final int GetQA_Fail_NetworkError = 51032;
    public static final int GetQA_Fail_Unknow = 51033;
    public static final int GetQA_NextPage = 51034;

    public static final int GetQADetail = 5301;
    public static final int GetQADetail_Finish = 53011;
    public static final int GetQADetail_Fail_NetworkError = 53012;
    public static final int GetQADetail_Fail_Unknow = 53013;

    public static final int GetQA_AddNew = 5201;
    public static final int GetQA_AddNew_Finish = 52011;
    /**
     * A six-digit code placed between 52011 and 52013 rather than at 52012.
     */
    public static final int GetQA_AddNew_Fail = 520112;
    public static final int GetQA_AddNew_Fail_NetworkError = 52013;
    public static final int GetQA_AddNew_Fail_Unknow = 52014;
    public static final int GetQA_AddNew_Get_VideoCod = 52015;
    public static final int GetQA_AddNew_Get_VideoCod_NetworkError = 52016;
    public static final int GetQA_AddNew_Get_VideoCod_Unknow = 52017;
    public static final int GetQA_AddNew_AskQuestion = 52018;
    public static final int GetQA_AddNew_AskQuestion_Finish = 52019;
    /**
     * Continues past 52019 into 52021 and 52022.
     */
    public static final int GetQA_AddNew_AskQuestion_NetworkError = 52021;
    public static final int GetQA_AddNew_AskQuestion_Unknow = 52022;

    public static final int GetQA_Reply = 5401;
    /**
     * Another six-digit failure code, like 520112, sitting beside the five-digit outcomes 54011 to
     * 54014.
     */
    public static final int GetQA_Reply_Fail = 540112;
    public static final int GetQA_Reply_Fail_NetworkError = 54013;
    public static final int GetQA_Reply_Fail_Unknow = 54014;
    public static final int GetQA_Reply_Finish = 54011;

    /**
     * 5030 to 5033 are the QA screen codes, kept out of the 5001 to 5021 screen range.
     */
    public static final int qa = 5030;
    public static final int qaAddNew = 5031;
    public static final int qaDetail = 5032;
    public static final int qaReply = 5033;

    /**
     * Screen identifiers 5012 to 5021. The next block uses 5002 to 5011, and together with
     * HospitalRegisterListActivityID 5001 they fill 5001 to 5021 without repeats.
     */
    public static final int HospitalRegisterVendorActivityID = 5012;
    public static final int HospitalRegisterVendorBarcodeCaptureActivityID = 5013;
    public static final int HospitalRegisterVendorFuncMenuActivityID = 5014;
    public static final int HospitalRegisterVendorVerifyActivityID = 5015;
    public static final int HospitalRegisterVendorSMSActivityID = 5016;
    public static final int HospitalRegisterVendorLoginActivityID = 5017;
    public static final int HospitalRegisterVendorDeviceListActivityID = 5018;
    public static final int HospitalRegisterVendorReportFormActivityID = 5019;
    public static final int HospitalRegisterVendorAccountActivityID = 5020;
    public static final int HospitalRegisterFinishSearchActivityID = 5021;
    public static final int HospitalRegisterCheckupListActivityID = 5009;
    public static final int HospitalRegisterCheckupDateListActivityID = 5010;
    public static final int HospitalRegisterCheckupReportActivityID = 5011;
    public static final int HospitalRegisterCaseMGTActivityID = 5002;
    public static final int HospitalRegisterCaseMGTFuncListActivityID = 5003;
    public static final int HospitalRegisterCaseMGTIHC4ActivityID = 5004;
    public static final int HospitalRegisterCaseMGTIHC4ScoreActivityID = 5005;
    public static final int HospitalRegisterCaseMGTPredictActivityID = 5006;
    public static final int HospitalRegisterCaseMGTRecordActivityID = 5007;
    public static final int HospitalRegisterCaseMGTRecordListdActivityID = 5008;

    /**
     * Keys for checkup report data passed between the checkup steps, such as the phone number,
     * identifiers, birthday and the SMS check code.
     */
    public static final String CheckupReport_ReturnData = "the data that return from sever";
    public static final String CheckupReport_phoneNo = "phone for Patient";
    public static final String CheckupReport_idNO = "id for persion";
    public static final String CheckupReport_emhIdNo = "id for patient";
    public static final String CheckupReport_birthday = "birthday for Patient";
    public static final String CheckupReport_checkCode = "code for sms check";
    public static final String CheckupReport_ldb_emdno = "ldb emdno";
    public static final String CheckupReport_ldb_repdate = "ldb repdate";
    public static final String CheckupListUserInfo = "checkup list user info";
    /**
     * Kept distinct from CheckupReport_checkCode, so the code and its time limit are stored under
     * separate entries.
     */
    public static final String CheckupReport_timeLimited = "time for sms check limited";
    public static final String CheckupReport_DBMessage = "message from dbserver";

    /**
     * A text key; its value is matched exactly, so the spelling must not change.
     */
    public static final String firstStartup = "Is firsh start up";

    /**
     * The two names share a long prefix and differ only in their last segments, so they must be
     * matched as whole strings.
     */
    public static final String callService = "com.dradetor.Hospital.Register.ArmedForceTCSD.sned.to.service";
    public static final String callActivity = "com.dradetor.Hospital.Register.ArmedForceTCSD.send.to.userinterface";

    /**
     * A key whose text is the same as its field name.
     */
    public static final String Cinfo = "Cinfo";

}
