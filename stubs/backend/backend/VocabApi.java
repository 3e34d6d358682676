/*
 * Stand-in for the app's backend server: own code written from the app's callers (WordOfDay, GKOfDay,
 * WordFlashCard, DBSyncService). Dated words and GK entries and the users' word statuses are kept in
 * memory.
 */
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VocabApi {

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	/** Entries in date order; each holds its date under "wodDate" or "hisDate". */
	private final List<Map<String, Object>> words = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> history = new ArrayList<Map<String, Object>>();
	/** uId -> (vocabId -> type). */
	private final Map<String, Map<String, String>> userVocab = new LinkedHashMap<String, Map<String, String>>();

	private VocabApi() {
		String[][] seedWords = {
				{ "Abate", "To become less intense or widespread.", "Verb", "subside, lessen", "intensify",
						"The storm abated by evening." },
				{ "Candid", "Truthful and straightforward.", "Adjective", "frank, open", "guarded",
						"She gave a candid account of the loss." },
				{ "Diligent", "Showing care in one's work.", "Adjective", "industrious, careful", "lazy",
						"A diligent clerk checks every entry." },
				{ "Prudent", "Acting with care for the future.", "Adjective", "wise, sensible", "reckless",
						"A prudent saver keeps an emergency fund." },
				{ "Lucid", "Expressed clearly; easy to understand.", "Adjective", "clear, plain", "obscure",
						"The manager gave a lucid explanation of the rules." } };
		String[] seedHistory = {
				"A central bank was set up to regulate the issue of bank notes.",
				"Fourteen major commercial banks were nationalised.",
				"The first automated teller machine in the country was installed.",
				"A national payments corporation was formed to run retail payments.",
				"Instant mobile payments between bank accounts were launched." };
		LocalDate today = LocalDate.now();
		for (int i = 0; i < seedWords.length; i++) {
			String[] w = seedWords[i];
			words.add(Json.obj("word", w[0], "wodDate", today.minusDays(seedWords.length - 1 - i).format(DATE),
					"wordDesc", w[1], "speech", w[2], "synonyms", w[3], "antonym", w[4], "example", w[5]));
		}
		for (int i = 0; i < seedHistory.length; i++) {
			history.add(Json.obj("hisDate", today.minusDays(seedHistory.length - 1 - i).format(DATE), "history",
					seedHistory[i]));
		}
	}

	public static void register(Backend b) {
		VocabApi api = new VocabApi();
		b.route("/mapp/app/Wod.jsp", r -> api.dated(api.words, "wodDate", r));
		b.route("/mapp/app/HistoryOfDay.jsp", r -> api.dated(api.history, "hisDate", r));
		b.route("/mapp/app/UpdUserVocab.jsp", api::updateVocab);
		b.route("/mapp/evvorix/UpdUserVocab.jsp", api::updateVocab);
	}

	/**
	 * Keys: currentWodDate (dd-MM-yyyy, empty on the first call), type: "Y" = latest entry up to today,
	 * "NEXT" / "BACK" = the entry after / before currentWodDate.
	 */
	private synchronized String dated(List<Map<String, Object>> entries, String dateKey, Request r) {
		LocalDate today = LocalDate.now();
		String type = r.get("type");
		int found = -1;
		if ("Y".equals(type)) {
			for (int i = 0; i < entries.size(); i++) {
				if (!date(entries.get(i), dateKey).isAfter(today)) {
					found = i;
				}
			}
		} else if ("NEXT".equals(type) || "BACK".equals(type)) {
			LocalDate current;
			try {
				current = LocalDate.parse(r.get("currentWodDate") == null ? "" : r.get("currentWodDate"), DATE);
			} catch (DateTimeParseException e) {
				return Json.write(Json.obj("errorcode", 2, "errorMessage", "Invalid date: " + r.get("currentWodDate")));
			}
			for (int i = 0; i < entries.size(); i++) {
				LocalDate d = date(entries.get(i), dateKey);
				if ("BACK".equals(type) && d.isBefore(current)) {
					found = i;
				} else if ("NEXT".equals(type) && d.isAfter(current) && !d.isAfter(today)) {
					found = i;
					break;
				}
			}
		} else {
			return Json.write(Json.obj("errorcode", 2, "errorMessage", "Unknown type: " + type));
		}
		if (found < 0) {
			return Json.write(Json.obj("errorcode", 1, "errorMessage", "No entry available"));
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("errorcode", 0);
		answer.putAll(entries.get(found));
		answer.put("previousDate", found > 0 ? 1 : 0);
		answer.put("nextDate", found + 1 < entries.size() && !date(entries.get(found + 1), dateKey).isAfter(today) ? 1 : 0);
		return Json.write(answer);
	}

	private static LocalDate date(Map<String, Object> entry, String dateKey) {
		return LocalDate.parse((String) entry.get(dateKey), DATE);
	}

	/** Keys: uId (the user name), vocabId, type (the word's status, e.g. "M" mastered, "U" unmastered). */
	private synchronized String updateVocab(Request r) {
		String user = r.get("uId");
		String vocabId = r.get("vocabId");
		String type = r.get("type");
		if (user == null || user.isEmpty() || vocabId == null || vocabId.isEmpty() || type == null) {
			return Json.write(Json.obj("errorcode", 1, "errorMessage", "uId, vocabId and type are required"));
		}
		Map<String, String> statuses = userVocab.get(user);
		if (statuses == null) {
			statuses = new LinkedHashMap<String, String>();
			userVocab.put(user, statuses);
		}
		statuses.put(vocabId, type);
		return Json.write(Json.obj("errorcode", 0, "errorMessage", "Updated", "vocabId", vocabId, "type", type));
	}
}
