/*
 * Stand-in for the app's backend server: own code written from the app's callers (TestGym,
 * TestGymModuleDetail, GetTestsInProduct, TestGymQuiz, QuizResult, WordOfDay, GKOfDay and the eBook
 * fragments' ad footers). Speed-test modules, their products and test sets, submitted attempts and a
 * plain ad service are kept in memory; purchases come from StoreApi's submitted payments.
 */
package backend;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TestGymApi {

	static final String CATEGORY = "BANKING";
	static final String BUNDLE_MODULE = "ALL";
	static final String BUNDLE_PRODUCT = "3161";
	static final String[] MODULES = { "Quantitative Aptitude", "Reasoning Ability", "English Language" };

	/** qsetId -> its questions (each a map of the keys GetTestsInProduct reads). */
	private final Map<String, List<Map<String, Object>>> qsets = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** qsetId -> module name. */
	private final Map<String, String> qsetModules = new LinkedHashMap<String, String>();
	/** Submitted attempts as stored: the request's keys plus correct, incorrect, unattempted, score. */
	private final List<Map<String, String>> attempts = new ArrayList<Map<String, String>>();
	/** Ads: adTitle, examCategory, screens (comma separated), image name, action page text. */
	private final List<String[]> ads = new ArrayList<String[]>();

	private TestGymApi() {
		for (int m = 1; m <= MODULES.length; m++) {
			// free sets 1101..1105, 1201.. (also in bank.db), paid sets 2101, 2102, 2201..
			for (int set = 1; set <= 5; set++) {
				addQset(1000 + m * 100 + set, MODULES[m - 1], m);
			}
			for (int set = 1; set <= 2; set++) {
				addQset(2000 + m * 100 + set, MODULES[m - 1], m);
			}
		}
		ads.add(new String[] { "Bank Exam Crash Course", "BANK", "HOME,WORDDAY,GKDAY", "crash-course",
				"Six weeks of classroom coaching for bank exams, weekend batches." });
		ads.add(new String[] { "MBA Entrance Mock Tests", "MBA", "GKDAY", "mba-mocks",
				"Full length mock tests for MBA entrance exams." });
	}

	public static void register(Backend b) {
		TestGymApi api = new TestGymApi();
		b.route("/mSISServer/rest/service/getModules", api::modules);
		b.route("/mSISServer/rest/service/getProductsInModule", api::products);
		b.route("/mSISServer/rest/service/getQuestionsInModule", api::questions);
		b.route("/SubmitTestGymApi.jsp", api::submit);
		b.route("/mSISServer/rest/service/getAds", api::ads);
		int[][] colours = { { 0x1A, 0x5F, 0x9E }, { 0x8E, 0x44, 0xAD } };
		for (int i = 0; i < api.ads.size(); i++) {
			String[] ad = api.ads.get(i);
			b.file("/ads/" + ad[3] + ".png", StoreApi.png(320, 50, colours[i % 2], new int[] { 0xF1, 0xC4, 0x0F }), "image/png");
			b.file("/ads/" + ad[3] + ".html", ("<html><body><h2>" + ad[0] + "</h2><p>" + ad[4] + "</p></body></html>")
					.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
		}
	}

	/** The answer keys of bank.db's free sets (correct_option of questions qsetid*10+1..3). */
	private static final Map<String, int[]> FREE_KEYS = new LinkedHashMap<String, int[]>();
	static {
		FREE_KEYS.put("1101", new int[] { 2, 3, 1 });
		FREE_KEYS.put("1102", new int[] { 4, 5, 2 });
		FREE_KEYS.put("1103", new int[] { 3, 4, 1 });
		FREE_KEYS.put("1104", new int[] { 4, 2, 5 });
		FREE_KEYS.put("1105", new int[] { 2, 3, 1 });
		FREE_KEYS.put("1201", new int[] { 3, 1, 4 });
		FREE_KEYS.put("1202", new int[] { 2, 5, 3 });
		FREE_KEYS.put("1203", new int[] { 1, 3, 5 });
		FREE_KEYS.put("1204", new int[] { 4, 3, 1 });
		FREE_KEYS.put("1205", new int[] { 5, 4, 2 });
		FREE_KEYS.put("1301", new int[] { 2, 1, 3 });
		FREE_KEYS.put("1302", new int[] { 2, 4, 5 });
		FREE_KEYS.put("1303", new int[] { 4, 1, 3 });
		FREE_KEYS.put("1304", new int[] { 2, 5, 1 });
		FREE_KEYS.put("1305", new int[] { 3, 4, 2 });
	}

	/**
	 * Three questions; question n has its answer at option n, or, for a free set, where bank.db has it.
	 * The wording depends on the module.
	 */
	private void addQset(int qsetId, String module, int moduleIndex) {
		List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
		for (int n = 1; n <= 3; n++) {
			int a = qsetId % 100 + n * 7, b = n * 3 + qsetId % 10;
			String instruction, desc, solution;
			int answer;
			int[] keys = FREE_KEYS.get(Integer.toString(qsetId));
			int key = keys == null ? n : keys[n - 1];
			if (moduleIndex == 1) {
				instruction = "Choose the correct value.";
				desc = "What is " + a + " + " + b + "?";
				answer = a + b;
				solution = a + " + " + b + " = " + answer;
			} else if (moduleIndex == 2) {
				instruction = "Find the next number of the series.";
				desc = a + ", " + (a + b) + ", " + (a + 2 * b) + ", ?";
				answer = a + 3 * b;
				solution = "Each term adds " + b + ", so the next is " + answer + ".";
			} else {
				instruction = "Choose the number of letters in the word.";
				String word = new String[] { "bank", "credit", "deposit", "interest", "mortgage" }[(qsetId + n) % 5];
				desc = "How many letters are in the word '" + word + "'?";
				answer = word.length();
				solution = "'" + word + "' has " + answer + " letters.";
			}
			Map<String, Object> q = Json.obj("questionId", Integer.toString(qsetId * 10 + n), "instruction", instruction,
					"questionDesc", desc);
			for (int option = 1; option <= 5; option++) {
				q.put("option" + option, Integer.toString(answer + option - key));
			}
			q.put("correctOption", Integer.toString(key));
			q.put("solution", solution);
			q.put("qsetId", Integer.toString(qsetId));
			questions.add(q);
		}
		qsets.put(Integer.toString(qsetId), questions);
		qsetModules.put(Integer.toString(qsetId), module);
	}

	static String productOf(String module) {
		if (BUNDLE_MODULE.equals(module)) {
			return BUNDLE_PRODUCT;
		}
		int i = Arrays.asList(MODULES).indexOf(module);
		return i < 0 ? null : Integer.toString(3101 + i);
	}

	private static String error(String message) {
		return Json.write(Json.obj("errorCode", 1, "errorMessage", message));
	}

	/** Keys: categoryName. The modules of that category. */
	private String modules(Request r) {
		List<Object> list = new ArrayList<Object>();
		if (r.get("categoryName") == null || CATEGORY.equalsIgnoreCase(r.get("categoryName"))) {
			for (String module : MODULES) {
				list.add(Json.obj("moduleName", module, "productId", productOf(module)));
			}
		}
		return Json.write(Json.obj("errorCode", 0, "responseObject", list));
	}

	/**
	 * Keys: categoryName, moduleName ("ALL" = the bundle); userId when sent (the app's callers send none,
	 * so isPurchased is then "0"). isPurchased is "1" only for the user's paid order of the product or
	 * the bundle.
	 */
	private String products(Request r) {
		String module = r.get("moduleName");
		String productId = productOf(module);
		if (productId == null) {
			return error("No product found for module " + module + "!");
		}
		boolean bundle = productId.equals(BUNDLE_PRODUCT);
		String userId = r.get("userId");
		boolean purchased = StoreApi.isPaid(r.backend, userId, productId)
				|| StoreApi.isPaid(r.backend, userId, BUNDLE_PRODUCT);
		int sets = 0;
		for (String qsetId : qsets.keySet()) {
			if (qsetId.startsWith("2") && (bundle || qsetModules.get(qsetId).equals(module))) {
				sets++;
			}
		}
		Map<String, Object> product = Json.obj("productId", productId,
				"productTitle", (bundle ? "All Modules" : module) + " Speed Tests",
				"productPrice", bundle ? "499" : "199",
				"description", sets + " extra speed tests" + (bundle ? " across every module." : " in " + module + "."),
				"diffcultyLevel", "Beginner", "productServiceExpiry", "365", "productType", bundle ? "BUNDLE" : "MODULE",
				"isPurchased", purchased ? "1" : "0");
		return Json.write(Json.obj("errorCode", 0, "responseObject", List.of(product)));
	}

	/** Keys: moduleName ("ALL" = every module), difficultyLevel, productCategory. The paid sets of the product. */
	private String questions(Request r) {
		String module = r.get("moduleName");
		if (productOf(module) == null) {
			return error("No tests found for module " + module + "!");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, List<Map<String, Object>>> e : qsets.entrySet()) {
			String qsetModule = qsetModules.get(e.getKey());
			if (e.getKey().startsWith("2") && (BUNDLE_MODULE.equals(module) || qsetModule.equals(module))) {
				list.add(Json.obj("qsetId", e.getKey(), "moduleName", qsetModule, "questions", e.getValue()));
			}
		}
		return Json.write(Json.obj("errorCode", 0, "responseObject", list));
	}

	/**
	 * Keys: userId, queslevel, quesIds and ansStr (comma separated, same order; an answer is "1".."5",
	 * anything else is unattempted), time, qSetId, moduleName. +1 a correct answer, -0.25 a wrong one.
	 */
	private synchronized String submit(Request r) {
		List<Map<String, Object>> questions = r.get("qSetId") == null ? null : qsets.get(r.get("qSetId"));
		if (questions == null) {
			return Json.write(Json.obj("errorcode", 1, "errorMessage", "Unknown test set " + r.get("qSetId") + "!"));
		}
		String[] answers = r.get("ansStr") == null ? new String[0] : r.get("ansStr").split(",", -1);
		String[] ids = r.get("quesIds") == null ? new String[0] : r.get("quesIds").split(",", -1);
		int correct = 0, incorrect = 0;
		for (int i = 0; i < questions.size(); i++) {
			Map<String, Object> question = questions.get(i);
			String answer = null;
			for (int j = 0; j < answers.length; j++) {
				// by question id when the ids were sent, else by position
				if (j < ids.length ? ids[j].trim().equals(question.get("questionId")) : j == i) {
					answer = answers[j].trim();
				}
			}
			if (answer != null && answer.matches("[1-5]")) {
				if (answer.equals(question.get("correctOption"))) {
					correct++;
				} else {
					incorrect++;
				}
			}
		}
		double score = correct - 0.25 * incorrect;
		String scoreText = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(score);
		Map<String, String> attempt = new LinkedHashMap<String, String>(r.form);
		attempt.put("correct", Integer.toString(correct));
		attempt.put("incorrect", Integer.toString(incorrect));
		attempt.put("unattempted", Integer.toString(questions.size() - correct - incorrect));
		attempt.put("score", scoreText);
		attempts.add(attempt);
		return Json.write(Json.obj("errorcode", 0, "errorMessage", "Score " + scoreText + " of " + questions.size()));
	}

	/** Keys: appName, appScreen, examCategory. The ads shown on that screen for that category. */
	private String ads(Request r) {
		List<Object> list = new ArrayList<Object>();
		for (String[] ad : ads) {
			if (ad[1].equalsIgnoreCase(r.get("examCategory") == null ? "" : r.get("examCategory"))
					&& Arrays.asList(ad[2].split(",")).contains(r.get("appScreen"))) {
				list.add(Json.obj("adTitle", ad[0], "adURL", r.backend.base() + "/ads/" + ad[3] + ".png", "action",
						r.backend.base() + "/ads/" + ad[3] + ".html"));
			}
		}
		return Json.write(Json.obj("errorCode", 0, "responseObject", list));
	}
}
