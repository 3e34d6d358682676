/*
 * Stand-in for the app's backend server: own code written from the app's callers (Login, RegisterUser,
 * AppUsageTrackAPI, MyNotifications). Users, screen usage and notices are kept in memory.
 */
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AccountApi {

	/** username -> the user's fields (userid, password, uname, isCRStu, isValidAppUser, email, and what registration sent). */
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	/** Screen usage records as they arrived. */
	private final List<Map<String, String>> usages = new ArrayList<Map<String, String>>();
	/** Notices: username (null = everyone), noticeTitle, noticeContent. */
	private final List<String[]> notices = new ArrayList<String[]>();
	private int nextUserId = 103;

	private AccountApi() {
		addUser("student1", "pass123", "101", "Asha Rao", "Y", "Y", "asha.rao@mail.example");
		addUser("visitor", "visit123", "102", "Ravi Kumar", "N", "N", "ravi.kumar@mail.example");
		String week = LocalDate.now().plusDays(7).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
		notices.add(new String[] { null, "Exam calendar", "The bank exam calendar for this year is out. See <b>Home</b> for the dates." });
		notices.add(new String[] { null, "New speed tests", "Fresh speed tests are available in every module." });
		notices.add(new String[] { "student1", "Mock test", "Your classroom mock test is on " + week + " at 09:00 AM." });
	}

	public static void register(Backend b) {
		AccountApi api = new AccountApi();
		b.route("/mapp/api/SISAuthorize.jsp", api::login);
		b.route("/mSISServer/rest/service/registerUser", api::registerUser);
		b.route("/mapp/evvorix/InsMappUses.jsp", api::trackUsage);
		b.route("/mapp/api/NoticeBoardApi.jsp", api::notices);
	}

	private void addUser(String username, String password, String userid, String uname, String isCRStu,
			String isValidAppUser, String email) {
		Map<String, String> user = new LinkedHashMap<String, String>();
		user.put("userid", userid);
		user.put("password", password);
		user.put("uname", uname);
		user.put("isCRStu", isCRStu);
		user.put("isValidAppUser", isValidAppUser);
		user.put("email", email);
		users.put(username, user);
	}

	/** Keys: username, password (userType, prodCat also sent). */
	private synchronized String login(Request r) {
		Map<String, String> user = r.get("username") == null ? null : users.get(r.get("username"));
		if (user == null || user.get("password") == null || !user.get("password").equals(r.get("password"))) {
			return Json.write(Json.obj("errorcode", 1, "errorMessage", "Invalid username or password!"));
		}
		return Json.write(Json.obj("errorcode", 0, "isValidAppUser", user.get("isValidAppUser"), "userid",
				user.get("userid"), "uname", user.get("uname"), "isCRStu", user.get("isCRStu")));
	}

	/**
	 * Keys: firstName, lastName, email, mobile, cityId, dateOfBirth, stateId, countryId, educationLevelId,
	 * educationYear, profession, organizationName, academicStream. Stored under the email as username;
	 * no password is sent, so the new user has no login yet.
	 */
	private synchronized String registerUser(Request r) {
		String email = r.get("email");
		if (email == null || email.isEmpty()) {
			return Json.write(Json.obj("errorCode", "1", "errorMessage", "Email is required!"));
		}
		for (Map.Entry<String, Map<String, String>> e : users.entrySet()) {
			if (e.getKey().equalsIgnoreCase(email) || email.equalsIgnoreCase(e.getValue().get("email"))) {
				return Json.write(Json.obj("errorCode", "1", "errorMessage", "This email is already registered!"));
			}
		}
		Map<String, String> user = new LinkedHashMap<String, String>(r.form);
		String userid = Integer.toString(nextUserId++);
		user.put("userid", userid);
		user.put("uname", (r.get("firstName") + " " + r.get("lastName")).trim());
		user.put("isCRStu", "N");
		user.put("isValidAppUser", "N");
		users.put(email, user);
		return Json.write(Json.obj("errorCode", "0", "responseObject", userid, "errorMessage",
				"Registration successful!"));
	}

	/** Stores whatever the app sends about the screen in use (e.g. userid, screenName). */
	private synchronized String trackUsage(Request r) {
		usages.add(new LinkedHashMap<String, String>(r.form));
		return Json.write(Json.obj("errorcode", 0, "errorMessage", "Recorded"));
	}

	/** Keys: username (userType, appName also sent). Notices for everyone plus the user's own. */
	private synchronized String notices(Request r) {
		List<Object> list = new ArrayList<Object>();
		for (String[] notice : notices) {
			if (notice[0] == null || notice[0].equals(r.get("username"))) {
				list.add(Json.obj("noticeTitle", notice[1], "noticeContent", notice[2]));
			}
		}
		return Json.write(Json.obj("errorcode", 0, "Notices", list));
	}
}
