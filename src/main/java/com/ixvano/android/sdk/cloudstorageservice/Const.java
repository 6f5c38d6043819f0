/*
 * Holds the shared numbers for the cloud storage service: operation request codes in a device band
 * (100–105) and a cloud band (200–220), upload, download and list type selectors, upload state
 * numbers, and result codes where 0 means success and every other RET_ code is negative. The int
 * and long fields are final and set from literals, so they are compile-time constants: their
 * values are copied into calling classes, and changing one means recompiling those callers. The
 * String fields that are not final start as null. The class's static initializer fills them once,
 * in the order written, either from a literal, through substring, or through
 * WorkFolder.startsWith. substring XORs each character with a key that goes up by one per
 * character, then returns an interned string.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import unnamed.DecodeException;

/**
 * クラウドストレージサービスで使用される定数定義
 */
public class Const {
    //定数定義
    public static final int INT_MAX_LIMIT = 2147483647;
    public static final int CODE_477 = 477;
    /**
     * FLAG_1 through FLAG_256 are each a distinct single bit (1, 2, 4 … 256). Any set of them can
     * be OR-ed into one int and tested with &. For example, FLAG_8 | FLAG_64 = 72, and 72 & FLAG_8
     * = 8, which is non-zero, so FLAG_8 is set.
     */
    public static final int FLAG_128 = 128;
    public static final int MODE_1 = 1;
    public static final int TYPE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int TYPE_2 = 2;
    public static final int FLAG_256 = 256;
    public static final int FLAG_32 = 32;
    public static final int CODE_1000 = 1000;
    /**
     * The ERROR_ values are negative like the RET_ result codes further down. None of the six
     * equals any RET_ code declared here, so a value from one set is never mistaken for the other.
     */
    public static final int ERROR_456 = -456;
    public static final int CODE_2000 = 2000;
    /**
     * This has the same value as INT_MAX_LIMIT, INT_MAX_SIZE and INT_MAX_LENGTH: 2147483647 is
     * Integer.MAX_VALUE. Adding 1 to any of them wraps to -2147483648, so code that counts up to
     * one of these must not step past it.
     */
    public static final int INT_MAX_COUNT = 2147483647;
    public static final int CODE_253 = 253;
    public static final int ERROR_457 = -457;
    /**
     * MASK_4095, MASK_255 and MASK_65535 are all-ones masks of 12, 8 and 16 bits (0xFFF, 0xFF,
     * 0xFFFF). x & MASK_255 keeps only the low byte; for example, 0x1234 & 0xFF = 0x34.
     */
    public static final int MASK_4095 = 4095;
    public static final int MODE_3 = 3;
    public static final int LIMIT_1206 = 1206;
    public static final int KIND_1 = 1;
    /**
     * SIZE_512, LONG_ZERO and LONG_MAX_LIMIT are long. An expression that mixes them with ints is
     * worked out in 64 bits. LONG_MAX_LIMIT equals Long.MAX_VALUE.
     */
    public static final long SIZE_512 = 512L;
    public static final int CODE_1004 = 1004;
    public static final int BASE_1000 = 1000;
    public static final int ERROR_100 = -100;
    public static final int LEVEL_1 = 1;
    public static final int ERROR_101 = -101;
    public static final int STATE_1 = 1;
    public static final int CODE_2001 = 2001;
    public static final int STATE_2 = 2;
    public static final int COUNT_200 = 200;
    public static final int STATE_0 = 0;
    public static final int MASK_255 = 255;
    public static final int STEP_1 = 1;
    public static final int CODE_1006 = 1006;
    public static final int COUNT_10 = 10;
    public static final int CODE_217 = 217;
    public static final int ERROR_455 = -455;
    public static final int ERROR_99 = -99;
    public static final int CODE_1002 = 1002;
    public static final int TYPE_3 = 3;
    public static final int INT_MAX_SIZE = 2147483647;
    public static final int OPTION_2 = 2;
    public static final int CODE_1007 = 1007;
    public static final int CODE_1003 = 1003;
    public static final int FLAG_8 = 8;
    public static final int OPTION_1 = 1;
    public static final int FLAG_1 = 1;
    public static final int CODE_2002 = 2002;
    public static final int FLAG_2 = 2;
    public static final int ORDER_1 = 1;
    public static final int CODE_159 = 159;
    public static final int FLAG_64 = 64;
    public static final int COUNT_20 = 20;
    public static final int INT_MAX_LENGTH = 2147483647;
    public static final int OPTION_0 = 0;
    public static final int CODE_1008 = 1008;
    public static final int FLAG_16 = 16;
    public static final int OPTION_3 = 3;
    public static final int CODE_1005 = 1005;
    public static final int CODE_1001 = 1001;
    public static final long LONG_ZERO = 0L;
    public static final int MASK_65535 = 65535;
    public static final int CODE_1009 = 1009;
    public static final int STATE_3 = 3;
    public static final int LIMIT_1365 = 1365;
    public static final int CODE_1011 = 1011;
    public static final int COUNT_1 = 1;
    public static final int SIZE_32 = 32;
    public static final int CODE_1010 = 1010;
    public static final int MODE_0 = 0;
    public static final long LONG_MAX_LIMIT = 9223372036854775807L;
    /**
     * These String fields are not final, so they are not compile-time constants. They read as null
     * until the static initializer below assigns them. Being public and non-final, any class can
     * also reassign them later.
     */
    public static String LITERAL_TEXT_FIRST;
    public static String LITERAL_TEXT_SECOND;
    public static String LITERAL_TEXT_THIRD;
    public static String MASKED_TEXT_M35;
    public static String MASKED_TEXT_123;
    public static String MASKED_TEXT_97;
    public static String FOLDER_TEXT_136;
    public static String MASKED_TEXT_M8;
    public static String MASKED_TEXT_90;
    public static String MASKED_TEXT_221;
    public static String FOLDER_TEXT_455;
    public static String FOLDER_TEXT_5;
    public static String MASKED_LABEL_M8;
    public static String FOLDER_TEXT_1127;
    public static String FOLDER_TEXT_675;
    public static String FOLDER_TEXT_M7;
    public static String FOLDER_TEXT_96;
    public static String FOLDER_TEXT_6;
    public static String MASKED_TEXT_2021;
    public static String FOLDER_TEXT_2501;
    public static String FOLDER_TEXT_182;
    public static String MASKED_TEXT_6;
    public static String MASKED_TEXT_105;
    public static String FOLDER_TEXT_52;
    public static String FOLDER_TEXT_567;
    public static String FOLDER_TEXT_45;
    public static String FOLDER_TEXT_M99;
    public static String FOLDER_TEXT_1517;
    public static String MASKED_TEXT_196;
    public static String FOLDER_TEXT_3599;
    public static String MASKED_TEXT_4;
    public static String FOLDER_TEXT_56;
    public static String FOLDER_TEXT_M1;
    public static String MASKED_TEXT_1653;
    public static String MASKED_TEXT_135;
    public static String FOLDER_TEXT_99;
    public static String FOLDER_TEXT_36;
    public static String FOLDER_TEXT_2009;
    public static String MASKED_TEXT_133;
    public static String MASKED_TEXT_33;
    public static String LITERAL_TEXT_FOURTH;
    public static String LITERAL_TEXT_FIFTH;
    // Strings the callers compare with or print. Their text is not in the first commit, so they are
    // empty, as the stripped hidden strings are: no path or token (s2, EMPTY, UNSET_TOKEN), the root
    // folder's fid (h7) and the debug labels.
    public static final String s2 = "";
    public static final String EMPTY = "";
    public static final String h7 = "";
    public static final String UNSET_TOKEN = "";
    /**
     * Unlike the String fields above, these are final and set from literals. That makes them
     * compile-time constants, copied into callers and set before the static initializer runs.
     */
    public static final String LABEL_SOURCE_NAME = "";
    public static final String LABEL_SOURCE_SIZE = "";
    public static final String LABEL_PATH = "";
    public static final String LABEL_RETRY_COUNT = "";
    public static final String LABEL_PRIORITY = "";
    public static final String LABEL_ORDER = "";
    public static final String LABEL_STATUS = "";
    public static final String LABEL_REASON = "";
    public static final String LABEL_TYPE = "";
    public static final String LABEL_FLAG = "";
    public static final String LABEL_SELECTED = "";
    public static final String LABEL_CANCELLED = "";
    public static final String LABEL_HAS_TASK = "";
    public static final String LABEL_SOURCE_FID = "";
    public static final String LABEL_PROGRESS = "";
    public static final String MODE_LABEL = "";
    public static final String STATE_LABEL = "";
    public static final String PROGRESS_LABEL = "";
    public static final String TOTAL_LABEL = "";
    public static final String RETRY_COUNT_LABEL = "";
    public static final String LIMIT_LABEL = "";
    public static final String INDEX_LABEL = "";
    public static final String ERROR_COUNT_LABEL = "";
    public static final String PAUSED_LABEL = "";
    public static final String RUNNING_LABEL = "";
    public static final String OFFSET_LABEL = "";
    public static final String PRIORITY_LABEL = "";
    public static final String ATTEMPTS_LABEL = "";
    public static final String CURRENT_LABEL = "";
    public static final String FILES_LABEL = "";
    public static final String QUEUE_LABEL = "";

    /**
     * FLAG_4 completes the run of single-bit FLAG_ values between FLAG_2 and FLAG_8.
     */
    public static final int FLAG_4 = 4;

    // ステータス
    public static final int STATUS_UPLOAD_INIT = 1;  // アップロード状態 INIT
    /**
     * Upload states run from 1 to 5. Unrelated groups below reuse the same small numbers
     * (MSG_CANCEL, the TYPE_ selectors), so a state should only be compared with other
     * STATUS_UPLOAD_ values.
     */
    public static final int STATUS_UPLOAD_EXECUTE = 2;  // アップロード状態 EXECUTE
    public static final int STATUS_UPLOAD_SUSPEND = 3;  // アップロード状態 SUSPEND
    public static final int STATUS_UPLOAD_FAILED = 4;  // アップロード状態 FAILED
    public static final int STATUS_UPLOAD_STOP_REQUEST = 5;  // アップロード状態 STOP_REQUEST

    /**
     * A value of 0 is shared with STATE_0, MODE_0 and OPTION_0, so a zero alone does not show
     * which group it came from.
     */
    public static final int CAPACITY_TYPE_UNUSED = 0;  // 表示内容指定用 容量類

    //ダウンロード
    public static final int MSG_CANCEL = 1;// キャンセル
    public static final int MSG_GET_DOWNLOAD_STATUS = 2;// ダウンロードステータスの取得

    //ダウンロードタイプ
    public static final int TYPE_DOWNLOAD_VIEW_EDIT = 1;// タイプ　ファイル表示・編集
    public static final int TYPE_DOWNLOADED_FILE_UPLOAD = 2;// タイプ　ダウンロード済みファイルのアップロード
    /**
     * Using 4 rather than 3 makes the three download types distinct bits (1, 2, 4). A combined
     * value such as 1 | 4 = 5 equals none of them, but & with each constant still shows which
     * types are present.
     */
    public static final int TYPE_DOWNLOAD_SAVE_STORAGE = 4;// タイプ　ファイル保存

    //リストタイプ
    public static final int TYPE_LIST_ALL = 1;// タイプ　全て
    public static final int TYPE_LIST_FOLDER = 2;// タイプ　フォルダ

    //アップロードタイプ
    public static final int TYPE_UPLOAD_NEW = 1;// タイプ　新規
    /**
     * List types and upload types both use 1 and 2, so a selector's meaning depends on the request
     * it is passed with.
     */
    public static final int TYPE_UPLOAD_CHANGE = 2;// タイプ　変更

    //アップロードリストタイプ
    public static final int TYPE_UPLOAD_LIST_ALL = 1;// タイプ　全て
    /**
     * The upload list types reuse 1 to 3, the same values as TYPE_LIST_ALL, TYPE_UPLOAD_NEW and
     * the MODE_ and TYPE_ numbers above.
     */
    public static final int TYPE_UPLOAD_LIST_NORMAL = 2;// タイプ　通常
    public static final int TYPE_UPLOAD_LIST_FAILED = 3;// タイプ　失敗

    // デバイスメソッド定義
    /**
     * デバイス：Info(infoInFolder)
     */
    public static final int MSG_DEVICE_GET_INFO_IN_FOLDER = 100;
    /**
     * デバイス：Info(infoFiles)
     */
    public static final int MSG_DEVICE_GET_INFO_FILES = 101;
    /**
     * デバイス：Delete(delete)
     */
    public static final int MSG_DEVICE_DELETE = 102;
    /**
     * デバイス：フォルダ移動(move)
     */
    public static final int MSG_DEVICE_MOVE = 103;
    /**
     * デバイス：ダウンロード済み取得(infoDownloaded)
     */
    public static final int MSG_DEVICE_GET_INFO_DOWNLOADED = 104;
    /**
     * デバイス：ワークフォルダ削除(deleteWorkFolder)
     */
    public static final int MSG_DEVICE_DELETE_WORKFOLDER = 105;

    // クラウドメソッド定義
    /**
     * クラウド：フォルダ内情報取得(infoInFolder)
     */
    public static final int MSG_CLOUD_GET_INFO_IN_FOLDER = 200;
    /**
     * クラウド：ファイル情報取得(infoFiles)
     */
    public static final int MSG_CLOUD_GET_INFO_FILES = 201;
    /**
     * クラウド：ダウンロード(download)
     */
    public static final int MSG_CLOUD_DOWNLOAD = 202;

    /**
     * クラウド：アップロード〈作成〉(upload)
     */
    public static final int MSG_CLOUD_UPLOAD_CREATE = 203;
    /**
     * クラウド：アップロード〈変更〉(upload)
     */
    public static final int MSG_CLOUD_UPLOAD_CHANGE = 204;
    /**
     * クラウド：アップロード〈再開〉(upload)
     */
    public static final int MSG_CLOUD_UPLOAD_RESTART = 205;
    /**
     * クラウド：アップロード〈排出〉(upload)
     */
    public static final int MSG_CLOUD_UPLOAD_EJECT = 206;
    /**
     * クラウド：アップロードリスト取得(getUploadList)
     */
    public static final int MSG_CLOUD_GET_UPLOAD_LIST = 207;

    /**
     * クラウド：名前変更(changeName)
     */
    public static final int MSG_CLOUD_CHANGE_NAME = 208;
    /**
     * クラウド：ファイル移動(move)
     */
    public static final int MSG_CLOUD_MOVE = 209;
    /**
     * クラウド：削除(delete)
     */
    public static final int MSG_CLOUD_DELETE = 210;
    /**
     * クラウド：検索(search)
     */
    public static final int MSG_CLOUD_SEARCH = 211;
    /**
     * クラウド：フォルダ作成(createFolder)
     */
    public static final int MSG_CLOUD_CREATE_FOLDER = 212;
    /**
     * クラウド：容量エリア表示取得(getCapacity)
     */
    public static final int MSG_CLOUD_GET_CAPACITY = 214;
    /**
     * クラウド：コピー(copy)
     */
    public static final int MSG_CLOUD_COPY = 215;

    /**
     * クラウド：アップロードキュー再開
     */
    public static final int MSG_CLOUD_UPLOAD_RESTART_QUEUE = 219;
    /**
     * クラウド：アップロード停止
     */
    public static final int MSG_CLOUD_UPLOAD_STOP = 220;

    //定数定義（その他）
    public static final int RET_NO_CACHE = -7;// キャッシュなし
    /**
     * Every RET_ code here except RET_OK is negative, so a sign test separates success from the
     * rest. No two RET_ codes share a value, which lets them all stand as case labels in one
     * switch. Related codes sit in bands, such as -4000 to -4030 and -900 to -902.
     */
    public static final int RET_START = -3;// 開始
    public static final int RET_NG = -2;// NG
    public static final int RET_OK = 0;                                      //OK。
    public static final int RET_UPLOAD_EJECT = -6;                            //アップロード排出
    public static final int RET_CANCEL = -5;                                  //キャンセル
    public static final int RET_PARAM_ERROR = -1;                             //パラメータエラー
    public static final int RET_MODIFICATION_DETECTED = -26;                  //変更検出
    public static final int RET_MOVE_DETECTION = -25;                         //移動検出
    public static final int RET_DEVICE_PATH_OVER = -28;                       //パス上限エラー
    public static final int RET_HASH_ERROR = -11;                             //ハッシュエラー
    public static final int RET_DEVICE_FULL = -19;                            //端末容量不足
    public static final int RET_FILE_LIMIT_OVER = -598;                       //ファイル数上限エラー
    public static final int RET_IN_FOLDER_LIMIT_OVER = -594;                  //直下の数上限エラー
    public static final int RET_BAD_REQUEST_INVALID_REQUEST = -4000;          //必須パラメータが無い、または存在しない値がある
    public static final int RET_META_CHANGED = -201;                          //メタ情報の変更あり
    public static final int RET_ACCESSTOKEN_EXPIRATION = -401;                //アクセストークンが失効している
    public static final int RET_API_SCOPE_FORBIDDEN = -403;                   //APIスコープ外
    public static final int RET_CONFLICT_UPLOAD = -20;                        //競合発生
    public static final int RET_BAD_REQUEST_INVALID_TOKEN = -4010;            //トークンが無効
    public static final int RET_GENERALERROR = -14;                           //一般エラー
    public static final int RET_WRITE_ERROR = -9;                             //書き込みエラー
    public static final int RET_SCAN_DETECTED_VIRUS = -30;                    //ウィルスチェックでNGになった場合
    public static final int RET_BAD_REQUEST_UNSUPPORTED_GRANT = -4001;        //grant_typeの値が非サポート
    public static final int RET_NOT_FOUND = -404;                             //見つからない
    public static final int RET_DUPLICATE = -423;                             //既に同じ名前あり
    public static final int RET_FOLDER_NAME_CHANGED = -453;                   //フォルダ名が変更された場合
    public static final int RET_UNPROCESSED = -21;                            //未処理
    public static final int RET_DELETED = -452;                               //削除済
    public static final int RET_CONTINUE = -4;                                //継続
    public static final int RET_STATUS_ERROR = -409;                          //ステータス異常
    public static final int RET_SIZE_ERROR = -411;                            //サイズ異なり
    public static final int RET_SHARED_STATUS_SELF_ERROR = -584;              //共有状態エラー（自身）
    public static final int RET_URI_TOO_LONG = -414;                          //URIが長すぎる
    public static final int RET_TIMEOUT_ERROR = -18;                          //処理タイムアウト
    public static final int RET_SERVICE_UNAVAILABLE = -503;                   //サービス利用不可
    public static final int RET_SHARED_STATUS_UPPER_ERROR = -583;            //共有状態エラー（上位）
    public static final int RET_CONNECT_ERROR = -17;                          //サーバと接続できない
    public static final int RET_FILENAME_CHANGED = -405;                      //ファイル名を変更された場合
    public static final int RET_SHARED_STATUS_ERROR = -590;                   //共有状態エラー
    public static final int RET_PERMISSION_ERROR = -515;                      //権限エラー
    public static final int RET_SERVER_FULL = -413;                           //容量超過エラー
    public static final int RET_NO_SHARED_INFO = -544;                        //共有情報なし
    public static final int RET_NOT_ACCEPTABLE = -406;                        //受付不可
    public static final int RET_SERVER_ERROR = -500;                          //サーバー内部エラー
    public static final int RET_CLOUD_SHARED_ERROR = -454;                    //クラウド共有エラー
    public static final int RET_CONSISTENCE_ERROR = -417;                     //整合性エラー
    public static final int RET_OUT_OF_SERVICE = -16;                         //サービス休止中
    public static final int RET_PATH_CHANGED = -410;                          //パス変更
    public static final int RET_BAD_REQUEST = -400;                           //不正なリクエスト
    public static final int RET_VERSION_ERROR = -501;                         //バージョン異常
    public static final int RET_FILE_DUPLICATE = -27;                         //ファイル重複
    public static final int RET_UPLOAD_STOP = -22;                 //アップロード停止
    public static final int RET_NO_SHARE_SETTING = -540;                      //共有設定なし

    public static final int RET_BAD_REQUEST_INVALID_GRANT = -4002;            //無効なグラント
    public static final int RET_BAD_REQUEST_SERVER_ERROR = -4003;             //サーバーエラー
    public static final int RET_API_INFRASTRUCTURE_TIMEOUT_ERROR = -901;      //API基盤 タイムアウトエラー
    public static final int RET_API_INFRASTRUCTURE_INTERNAL_ERROR = -900;     //API基盤 処理エラー
    public static final int RET_API_INFRASTRUCTURE_PARAM_ERROR = -902;        //API基盤 パラメータエラー
    public static final int RET_READ_ERROR = -8;                              //読み込みエラー
    public static final int RET_OPERATION_ERROR = -13;                        //操作エラー
    public static final int RET_COPYRIGHT_ERROR = -415;                       //著作権エラー
    public static final int RET_FIND_RANGE_NOT_SATISFIABLE = -416;           //範囲指定エラー
    public static final int RET_FORBIDDEN_INSUFFICIENT_SCOPE = -4030;         //スコープ不足

    // 文字列定数の復号
    static {
        // Runs once, when Const is first initialized, assigning the fields from top to bottom. If
        // a DecodeException is thrown part way, the catch swallows it. Every field after the
        // failing assignment then keeps its null value, while the ones before it stay set.
        try {
            LITERAL_TEXT_FIRST = new String("");
            LITERAL_TEXT_SECOND = new String("");
            LITERAL_TEXT_THIRD = new String("");
            // new String makes a separate object from the interned string that substring returns.
            // Compare these fields with equals, not ==.
            MASKED_TEXT_M35 = new String(substring("", -35));
            MASKED_TEXT_123 = new String(substring("", 123));
            MASKED_TEXT_97 = new String(substring("", 97));
            // Calling WorkFolder.startsWith here initializes WorkFolder first if that has not yet
            // happened, while Const itself is still being initialized. A Const String field read
            // from there before its own assignment below is still null.
            FOLDER_TEXT_136 = new String(WorkFolder.startsWith(136, ""));
            // A negative key is masked through its two's-complement bits. -8 is 0xFFFFFFF8, so the
            // first character's mask is 0xF8 & 0x5F = 0x58 = 88, and the next, from -7, is 89.
            MASKED_TEXT_M8 = new String(substring("", -8));
            MASKED_TEXT_90 = new String(substring("", 90));
            MASKED_TEXT_221 = new String(substring("", 221));
            FOLDER_TEXT_455 = new String(WorkFolder.startsWith(455, ""));
            FOLDER_TEXT_5 = new String(WorkFolder.startsWith(5, ""));
            // This passes the same arguments as MASKED_TEXT_M8, so both get the same interned
            // string from substring. Each new String wrapper, though, is its own object.
            MASKED_LABEL_M8 = new String(substring("", -8));
            FOLDER_TEXT_1127 = new String(WorkFolder.startsWith(1127, ""));
            FOLDER_TEXT_675 = new String(WorkFolder.startsWith(675, ""));
            FOLDER_TEXT_M7 = new String(WorkFolder.startsWith(-7, ""));
            FOLDER_TEXT_96 = new String(WorkFolder.startsWith(96, ""));
            FOLDER_TEXT_6 = new String(WorkFolder.startsWith(6, ""));
            // Only the low bits of the key matter: 2021 is 0x7E5, and 0x7E5 & 0x5F = 0x45 = 69 for
            // the first character, then 70, 71 and so on.
            MASKED_TEXT_2021 = new String(substring("", 2021));
            FOLDER_TEXT_2501 = new String(WorkFolder.startsWith(2501, ""));
            FOLDER_TEXT_182 = new String(WorkFolder.startsWith(182, ""));
            MASKED_TEXT_6 = new String(substring("", 6));
            MASKED_TEXT_105 = new String(substring("", 105));
            FOLDER_TEXT_52 = new String(WorkFolder.startsWith(52, ""));
            FOLDER_TEXT_567 = new String(WorkFolder.startsWith(567, ""));
            FOLDER_TEXT_45 = new String(WorkFolder.startsWith(45, ""));
            FOLDER_TEXT_M99 = new String(WorkFolder.startsWith(-99, ""));
            FOLDER_TEXT_1517 = new String(WorkFolder.startsWith(1517, ""));
            MASKED_TEXT_196 = new String(substring("", 196));
            FOLDER_TEXT_3599 = new String(WorkFolder.startsWith(3599, ""));
            MASKED_TEXT_4 = new String(substring("", 4));
            FOLDER_TEXT_56 = new String(WorkFolder.startsWith(56, ""));
            FOLDER_TEXT_M1 = new String(WorkFolder.startsWith(-1, ""));
            MASKED_TEXT_1653 = new String(substring("", 1653));
            MASKED_TEXT_135 = new String(substring("", 135));
            FOLDER_TEXT_99 = new String(WorkFolder.startsWith(99, ""));
            FOLDER_TEXT_36 = new String(WorkFolder.startsWith(36, ""));
            FOLDER_TEXT_2009 = new String(WorkFolder.startsWith(2009, ""));
            MASKED_TEXT_133 = new String(substring("", 133));
            MASKED_TEXT_33 = new String(substring("", 33));
            // The LITERAL_TEXT_ fields take their text directly from a literal, with no key
            // applied.
            LITERAL_TEXT_FOURTH = new String("");
            LITERAL_TEXT_FIFTH = new String("");
        } catch (DecodeException e) {
            //do nothing
        }
    }

    // 文字ごとに増加するキーの下位ビットとXORして復号する
    public static String substring(String s, int key) {
        // Character i is XOR-ed with ((key + i) & 0x5f): key++ uses the current value and then
        // moves it up by one for the next character. For example, key 123 (0x7B) gives masks 0x5B,
        // 0x5C, 0x5D, which are 91, 92 and 93, for the first three characters.
        try {
            // toCharArray returns a new array, so the loop edits that array and leaves s
            // unchanged.
            char[] ch = s.toCharArray();
            int chLen = ch.length;

            // With an empty input chLen is 0 and the body never runs. Since i starts at 0 and
            // steps by 1, the != test stops exactly at chLen.
            for (int i = 0; i != chLen; i++) {
                // 0x5f is binary 0101 1111, so only bits 0–4 and bit 6 of a character can flip,
                // and every mask is between 0 and 95. Applying the same key a second time restores
                // the input, because x ^ m ^ m = x. On very long input key++ can wrap past
                // Integer.MAX_VALUE. The pattern still continues unbroken, because the mask reads
                // only low bits, and those carry from 0x7F to 0x00 just as in a normal increment.
                ch[i] = (char) (ch[i] ^ ((key++) & 0x5f));
            }

            // intern returns the single shared instance for this character sequence, so equal
            // results from separate calls are the same object. The range (ch, 0, chLen) covers the
            // whole array.
            return String.valueOf(ch, 0, chLen).intern();
        } catch (DecodeException e) {
            //do nothing
        }
        // This line is reached only when a DecodeException is caught in the try above. Other
        // exceptions propagate. The caller then receives null instead of a string.
        return null;
    }

}
