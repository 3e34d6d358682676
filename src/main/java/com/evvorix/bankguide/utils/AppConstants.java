/*
 * Holds the app's fixed strings in nested groups: server bases and endpoint paths, user-facing
 * messages, Intent extra keys, outside web pages and vocabulary mode values. Nothing here is
 * computed. Callers build request URLs by plain string concatenation of a base and a relative
 * path, so the exact characters, including trailing slashes, matter.
 */
package com.evvorix.bankguide.utils;

/**
 * Constants class
 */
public class AppConstants {

    // Declaring google analytics remarketing account details
    public static final String GOOGLE_REMARKETING_CODE = "YOUR_REMARKETING_CODE";

    /**
     * Relative paths here carry no leading slash and the bases end in one, so they join directly:
     * SERVER_URL + SYNC_VOCAB_BUILDER_WORD_STATUS_URL gives SERVER_URL followed by
     * UpdUserVocab.jsp, as DBSyncService builds it.
     */
    public static final class SERVER_URLS {
        public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
        /**
         * Also ends in a slash, so relative paths append to it the same way.
         */
        public static final String EVVORIX_SERVER_URL = "https://203.0.113.10:8081/mSISServer/rest/service/";

        /**
         * Used as a prefix; whatever is appended follows the trailing slash directly.
         */
        public static final String IMAGE_ZIP_DOWNLOAD_BASE_URL = "http://www.examprep.example/mapp/evvorix/qsImg/";
        public static final String SERVER_URL = "https://www.examprep.example/mapp/evvorix/";

        /**
         * Sub URLs without a .jsp ending sit alongside the page-style ones; which base each one is
         * joined to is decided by the caller.
         */
        public static final String ADS_SUB_URL = "getAds";

        public static final String LOGIN_SUB_URL = "SISAuthorize.jsp";

        public static final String WORD_OF_DAY_SUB_URL = "Wod.jsp";

        public static final String GK_OF_DAY_SUB_URL = "HistoryOfDay.jsp";

        public static final String UPCOMING_SESSION_SUB_URL = "NextSessions.jsp";

        public static final String PAST_SESSION_SUB_URL = "PrevSessions.jsp";

        public static final String SYNC_VOCAB_BUILDER_WORD_STATUS_URL = "UpdUserVocab.jsp";

        public static final String SUBMIT_FEEDBACK_SURVEY_SUB_URL = "SubmitFeedbackSurvey.jsp";

        public static final String FEEDBACK_SURVEY_SUB_URL = "FeedbackSurvey.jsp";

        public static final String VIEW_SCORES_SUB_URL = "ViewAttemptedQsetList.jsp";

        public static final String TEST_GYM_MODULE_SUB_URL = "TestGymModule.jsp";

        public static final String TEST_GYM_QUESTION_SUB_URL = "TestGymQuestion.jsp";

        public static final String VIEW_QUESTION_SOLUTION_SUB_URL = "Solution.jsp";

        public static final String SUBMIT_TEST_GYM_TEST_SUB_URL = "SubmitTestGymApi.jsp";

        public static final String ADD_TEST_GYM_BOOKMARK_SUB_URL = "AddTGymBookmark.jsp";

        public static final String VIEW_TEST_GYM_BOOKMARKS_SUB_URL = "ViewTgymBmark.jsp";

        public static final String SUBMIT_SESSION_FEEDBACK_SUB_URL = "SubmitFeedback.jsp";

        public static final String NOTIFICATIONS_SUB_URL = "NoticeBoardApi.jsp";

        public static final String VIEW_TEST_GYM_SOLUTION_SUB_URL = "ViewTgymSolution.jsp";

        public static final String DEVICE_PUSHNOTIFICATION_REGISTER_SUB_URL = "SaveUserDeviceV1.jsp";

        public static final String GET_EPUBLIST_URL = "getEpubProductListByApp";

        public static final String FETCH_ATTENDANCE_SUB_URL = "getStudentAttendanceReport";

        /**
         * Unlike the entries around it, this is a complete address, so it must be used as is and
         * not appended to a base.
         */
        public static final String TRACK_APP_USAGE = "https://www.examprep.example/mapp/evvorix/InsMappUses.jsp";

        public static final String NEW_TEST_GYM_INIT_PAYMENT_SUB_URL = "initiatePayment";

        public static final String NEW_TEST_GYM_REGISTER_USER_SUB_URL = "registerUser";

        public static final String NEW_TEST_GYM_SUBMIT_PAYMENT_SUB_URL = "submitPayment";

        public static final String NEW_TEST_GYM_MODULE_SUB_URL = "getModules";

        public static final String NEW_TEST_GYM_MODULE_PRODUCTS_SUB_URL = "getProductsInModule";

        public static final String NEW_TEST_GYM_MODULE_PRODUCTS_DIFFICULTY_SUB_URL = "getProductsInModuleWithDifficulty";

        public static final String NEW_TEST_GYM_MODULE_QUESTIONS_SUB_URL = "getQuestionsInModule";
    }

    /**
     * Texts shown to the user for outcomes such as missing connectivity, failed requests,
     * successful saves and invalid form input.
     */
    public static final class MESSAGES {
        public static final String NO_DATA_AVAILABLE_MESSAGE = "No new updates available!";
        /**
         * This text asks the user to turn on connectivity, while the next one asks them to retry
         * later, so the two suit different failures.
         */
        public static final String ENABLE_INTERNET_SETTING_MESSAGE = "Unable to fetch data, kindly enable internet settings!";
        public static final String ERROR_FETCHING_DATA_MESSAGE = "Error fetching data, please try after sometime!";
        public static final String ERROR_UPDATING_PROFILE_MESSAGE = "Error saving profile, please try after sometime!";
        public static final String ERROR_SENDING_FEEDBACK_MESSAGE = "Error sending feedback, please try after sometime!";
        public static final String CONFIGURE_CHILD_FIRST_MESSAGE = "No data to show, add a child first!";
        public static final String ERROR_SAVING_SETTING_MESSAGE = "Error saving settings, please try after sometime!";
        public static final String SUCCESS_SAVED_SETTING_MESSAGE = "Successfully saved settings!";
        public static final String SUCCESS_UPDATING_PROFILE = "Successfully updated profile!";
        public static final String INVALID_INPUT_FIELD_MESSAGE = "Please provide valid inputs!";
        public static final String NO_FIELD_BLANK_MESSAGE = "No field can be left blank!";
        public static final String ENTER_VALID_PHONE_NUMBER = "Please enter a valid mobile number!";

        public static final String ADD_CHILD_NAME_FIELD_BLANK_MESSAGE = "Name field cannot be left blank!";
        public static final String ENTER_VALID_EMAIL = "Please enter a valid email address!";
        public static final String PASSWORD_SHOULD_MATCH = "Passwords should match!";
        public static final String ENTER_VALID_DOB = "Date of birth needs to be filled!";
        public static final String SUCCESS_SENDING_FEEDBACK = "We have received your valuable feedback, Thanks!";
    }

    /**
     * Keys under which values are put into and read from Intent extras. The sender and the
     * receiver must use the same string, and keys sharing one Intent must differ or one value
     * overwrites the other.
     */
    public static final class INTENT_KEYS {

        public static final String WORD_NAME = "WORD_NAME";
        public static final String WORD_ID = "WORD_ID";
        public static final String WORD_PART_OF_SPEECH = "WORD_PART_OF_SPEECH";
        public static final String WORD_STATUS = "WORD_STATUS";
        public static final String WORD_MEANING = "WORD_MEANING";
        public static final String WORD_SYNONYMS = "WORD_SYNONYMS";
        public static final String WORD_SELECTION = "WORD_SELECTION";
        public static final String FLASH_CARD_MODE = "FLASH_CARD_MODE";

        /**
         * The value differs from the constant name: this key is the string SESSION_ID, so code
         * reading it by literal must use that text, as with the other feedback and test gym keys.
         */
        public static final String PAST_CLASS_FEEDBACK_SESSION_ID = "SESSION_ID";
        public static final String PAST_CLASS_FEEDBACK_BATCH_ID = "BATCH_ID";
        public static final String PAST_CLASS_FEEDBACK_START_DATE = "START_DATE";
        public static final String PAST_CLASS_FEEDBACK_FACULTY_ID = "FACULTY_ID";

        public static final String TEST_GYM_MODULE_NAME = "MODULE_NAME";
        public static final String TEST_GYM_PRODUCT_ID = "PRODUCT_ID";
        public static final String TEST_GYM_PRODUCT_NAME = "PRODUCT_NAME";
        public static final String TEST_GYM_PRODUCT_PRICE = "PRODUCT_PRICE";
        public static final String TEST_GYM_PRODUCT_URL = "PRODUCT_URL";
        public static final String TEST_GYM_PRODUCT_EXPIRY = "PRODUCT_EXPIRY";
        public static final String TEST_GYM_PRODUCT_DESCRIPTION = "PRODUCT_DESCRIPTION";
        public static final String TEST_GYM_PRODUCT_DIFFICULTY_LEVEL = "DIFFICULTY_LEVEL";

        /**
         * QSET_ID and QUESTION_SET_ID below are separate keys; a value put under one is not found
         * under the other.
         */
        public static final String TEST_GYM_QSET_ID = "QSET_ID";
        public static final String TEST_GYM_TEST_TYPE = "TEST_TYPE";
        public static final String TEST_GYM_TEST_NAME = "TEST_NAME";

        public static final String TEST_GYM_QUESTION_QUESTION = "QUESTION_QUESTION";
        public static final String TEST_GYM_QUESTION_INSTRUCTION = "QUESTION_INSTRUCTION";
        public static final String TEST_GYM_QUESTION_SET_ID = "QUESTION_SET_ID";
        public static final String TEST_GYM_QUESTION_SOLUTION = "QUESTION_SOLUTION";

        public static final String TEST_GYM_SOLUTION_QUESTION_ID = "SOLUTION_QUESTION_ID";

        public static final String WEBVIEW_TITLE = "WEBVIEW_TITLE";
        public static final String WEBVIEW_URL = "WEBVIEW_URL";
        public static final String PRODUCT_TYPE = "PRODUCT_TYPE";

        /**
         * All key values in this group are distinct from one another, so any two of them can be
         * put in one Intent without overwriting.
         */
        public static final String IS_EBOOK_PRODUCT_ADDED = "IS_EBOOK_PRODUCT_ADDED";
        public static final String AD_WEBVIEW_NAME = "AD_WEBVIEW_NAME";
    }

    /**
     * Complete page addresses used as is, not joined to a server base.
     */
    public static final String FORGOT_PASSWPORD_URL = "http://www.examprep.example/ForgetStudentPassword.html";
    public static final String REGISTER_PARENT_URL = "http://www.learninghub.example/parentRegister.html";
    public static final String REGISTER_DEMO_URL = "http://www.examprep.example/app/UserNew.jsp";

    /**
     * Mode values are compared as exact strings, so case matters.
     */
    public static final String VOCAB_BUILDER_AZ_MODE = "AZ";
    public static final String VOCAB_BUILDER_RANDOM_MODE = "RANDOM";
}
