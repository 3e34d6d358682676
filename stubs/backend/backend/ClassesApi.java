/*
 * Stand-in for the app's backend server: own code written from the app's callers (UpcomingClassFragment,
 * PastClassFragment, SessionFeedback, AttendanceRecords). Batches, sessions (dated from today),
 * attendance and feedback are kept in memory.
 */
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ClassesApi {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
	private static final DateTimeFormatter RECORD_TIME = DateTimeFormatter.ofPattern("yy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter PICKED = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private static final class Session {
		final int sessionId, batchId, facultyId, minutes;
		final String faculty, description;
		final LocalDateTime start;

		Session(int sessionId, int batchId, int facultyId, String faculty, String description, LocalDateTime start,
				int minutes) {
			this.sessionId = sessionId;
			this.batchId = batchId;
			this.facultyId = facultyId;
			this.faculty = faculty;
			this.description = description;
			this.start = start;
			this.minutes = minutes;
		}
	}

	/** username and userid -> the student's batch. */
	private final Map<String, Integer> batchOf = new LinkedHashMap<String, Integer>();
	private final List<Session> sessions = new ArrayList<Session>();
	/** userid + "/" + sessionId -> "1" present or "0" absent. */
	private final Map<String, String> attendance = new LinkedHashMap<String, String>();
	/** username + "/" + sessionId -> the four answers. */
	private final Map<String, int[]> feedback = new LinkedHashMap<String, int[]>();

	private ClassesApi() {
		batchOf.put("student1", 501);
		batchOf.put("101", 501);
		batchOf.put("student2", 502); // enrolled, but no sessions planned
		LocalDate today = LocalDate.now();
		int[] days = { -20, -17, -13, -10, -6, -3, -1, 1, 3, 7 };
		String[] topics = { "Simplification", "Number Series", "Seating Arrangement", "Reading Comprehension",
				"Profit and Loss", "Syllogism", "Error Spotting", "Data Interpretation", "Puzzles", "Cloze Test" };
		String[] faculties = { "R. Mehta", "S. Iyer", "P. Nair" };
		for (int i = 0; i < days.length; i++) {
			LocalDateTime start = today.plusDays(days[i]).atTime(LocalTime.of(8 + i % 2, i % 3 == 0 ? 30 : 0));
			sessions.add(new Session(7001 + i, 501, 31 + i % 3, faculties[i % 3], topics[i], start, 90));
			if (days[i] < 0) {
				attendance.put("101/" + (7001 + i), i == 2 || i == 5 ? "0" : "1");
			}
		}
	}

	public static void register(Backend b) {
		ClassesApi api = new ClassesApi();
		b.route("/mapp/service/NextSessions.jsp", r -> api.sessions(r, true));
		b.route("/mapp/service/PrevSessions.jsp", r -> api.sessions(r, false));
		b.route("/mapp/vendor/SubmitFeedback.jsp", api::submitFeedback);
		b.route("/mSISServer/rest/service/getStudentAttendanceReport", api::attendance);
	}

	/** Keys: username, userType. Upcoming: from today on, soonest first; past: before today, latest first. */
	private synchronized String sessions(Request r, boolean upcoming) {
		Integer batch = batchOf.get(r.get("username"));
		if (batch == null) {
			return Json.write(Json.obj("errorcode", 1, "errorMessage", "You are not enrolled in any batch!"));
		}
		LocalDate today = LocalDate.now();
		List<Object> list = new ArrayList<Object>();
		for (Session s : sessions) {
			boolean future = !s.start.toLocalDate().isBefore(today);
			if (s.batchId != batch || future != upcoming) {
				continue;
			}
			if (upcoming) {
				list.add(Json.obj("description", s.description, "faculty", s.faculty, "date",
						s.start.format(DATE), "TIME", s.start.format(TIME)));
			} else {
				list.add(0, Json.obj("description", s.description, "faculty", s.faculty, "date",
						s.start.format(DATE), "batchId", s.batchId, "facultyId", s.facultyId, "sessionId",
						s.sessionId));
			}
		}
		return Json.write(Json.obj("errorcode", 0, upcoming ? "UpcomingSession" : "PastSession", list));
	}

	/** Keys: username, userType, facId, sessionPlanId, stDate, batchId, ques_1 .. ques_4. */
	private synchronized String submitFeedback(Request r) {
		Integer batch = batchOf.get(r.get("username"));
		Session session = null;
		for (Session s : sessions) {
			if (Integer.toString(s.sessionId).equals(r.get("sessionPlanId"))
					&& Integer.toString(s.batchId).equals(r.get("batchId")) && batch != null && batch == s.batchId) {
				session = s;
			}
		}
		if (session == null || !session.start.toLocalDate().isBefore(LocalDate.now())) {
			return Json.write(Json.obj("errorcode", 1, "errorMessage", "No such past session for this user!"));
		}
		int[] answers = new int[4];
		try {
			for (int i = 0; i < 4; i++) {
				answers[i] = Integer.parseInt(r.get("ques_" + (i + 1)));
			}
		} catch (NumberFormatException e) {
			return Json.write(Json.obj("errorcode", 2, "errorMessage", "All four answers are required!"));
		}
		feedback.put(r.get("username") + "/" + session.sessionId, answers);
		return Json.write(Json.obj("errorcode", 0, "errorMessage", "Feedback saved", "sessionId", session.sessionId));
	}

	/** Keys: userId, startDate and endDate (dd/MM/yyyy, both included). */
	private synchronized String attendance(Request r) {
		Integer batch = batchOf.get(r.get("userId"));
		if (batch == null) {
			return Json.write(Json.obj("errorCode", "1", "errorMessage", "No attendance records for this user!"));
		}
		LocalDate from, to;
		try {
			from = LocalDate.parse(String.valueOf(r.get("startDate")), PICKED);
			to = LocalDate.parse(String.valueOf(r.get("endDate")), PICKED);
		} catch (DateTimeParseException e) {
			return Json.write(Json.obj("errorCode", "2", "errorMessage", "Please choose valid dates!"));
		}
		List<Object> list = new ArrayList<Object>();
		for (Session s : sessions) {
			String status = attendance.get(r.get("userId") + "/" + s.sessionId);
			LocalDate day = s.start.toLocalDate();
			if (s.batchId == batch && status != null && !day.isBefore(from) && !day.isAfter(to)) {
				list.add(Json.obj("status", status, "startDate", s.start.format(RECORD_TIME), "endDate",
						s.start.plusMinutes(s.minutes).format(RECORD_TIME), "faculty", s.faculty, "sessionName",
						s.description));
			}
		}
		return Json.write(Json.obj("errorCode", "0", "errorMessage", "", "responseObject", list));
	}
}
