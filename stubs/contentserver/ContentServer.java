/*
 * Stand-in for the app's remote content server, which can't be had here. It answers the app's
 * .php endpoints on 127.0.0.1:80 from the data in content.json and keeps what is posted in memory
 * while it runs. stubs/hosts maps the app's host names to 127.0.0.1.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer implements HttpHandler {
	/**
	 * question() reads exactly these four, so every question in content.json needs at least four
	 * entries in "o" and "a".
	 */
	private static final String[] ORDINALS = { "first", "second", "third", "forth" };
	private static boolean started;
	/** While true every request is answered 503, as by a server that is down; tests set it. */
	public static volatile boolean down;

	private final JSONArray topics, papers, forum;
	/** Posted analysis forms, keyed "tw|topic|user|question", "tt|topic|paper|user|question" or "fp|paper|user|question". */
	private final Map<String, Map<String, String>> analysis = new HashMap<String, Map<String, String>>();
	/** Registered users {facebook id, name}; a user's id is position + 1. */
	private final List<String[]> users = new ArrayList<String[]>();
	private final Map<String, JSONArray> plans = new HashMap<String, JSONArray>();
	private int lastTestQuestionId, lastAnswerId;

	public static void main(String[] args) throws Exception {
		start();
	}

	/** Starts the server once per JVM; a port already bound by an earlier start counts as running. */
	public static synchronized void start() throws IOException, JSONException {
		if (started) {
			return;
		}
		HttpServer server;
		try {
			// Backlog 0 lets the system choose its default.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			started = true;
			return;
		}
		server.createContext("/", new ContentServer());
		server.start();
		started = true;
	}

	private ContentServer() throws IOException, JSONException {
		// getResourceAsStream gives null when content.json is not on the class path, and read then
		// fails.
		JSONObject data = new JSONObject(read(ContentServer.class.getResourceAsStream("/content.json")));
		topics = data.getJSONArray("topics");
		papers = data.getJSONArray("papers");
		forum = data.getJSONArray("forum");
		// Topic, test and paper questions are numbered by separate counters, so an id is unique
		// only within its kind. Two topics with 3 and 2 questions get ids 1-5, and question_id 1-3
		// and 1-2.
		int lastTopicQuestionId = 0, lastPaperQuestionId = 0;
		for (int t = 0; t < topics.length(); t++) {
			lastTopicQuestionId = number(topics.getJSONObject(t).getJSONArray("questions"), lastTopicQuestionId);
			JSONArray tests = topics.getJSONObject(t).getJSONArray("tests");
			for (int p = 0; p < tests.length(); p++) {
				lastTestQuestionId = number(tests.getJSONObject(p).getJSONArray("questions"), lastTestQuestionId);
			}
		}
		for (int p = 0; p < papers.length(); p++) {
			lastPaperQuestionId = number(papers.getJSONObject(p).getJSONArray("questions"), lastPaperQuestionId);
		}
		for (int i = 0; i < forum.length(); i++) {
			JSONArray answers = forum.getJSONObject(i).getJSONArray("answers");
			for (int a = 0; a < answers.length(); a++) {
				// Answer ids run across the whole forum and continue from lastAnswerId for posted
				// answers.
				answers.getJSONObject(a).put("forum_answer_id", ++lastAnswerId);
			}
		}
	}

	/** Gives each question the next server-wide id and its number in the list; returns the last id. */
	private static int number(JSONArray questions, int lastId) throws JSONException {
		for (int i = 0; i < questions.length(); i++) {
			// Changes the question objects in place; question() needs both keys set.
			questions.getJSONObject(i).put("id", ++lastId).put("question_id", i + 1);
		}
		return lastId;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = new HashMap<String, String>();
		// Only the urlencoded body is read, never the query string. An empty body yields an empty
		// form, a pair without "=" gets "", and a repeated key keeps its last value.
		for (String pair : read(exchange.getRequestBody()).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].length() > 0) {
				form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		int status;
		String body;
		try {
			// The endpoint is the last path segment, so any folder in front of it is accepted.
			JSONObject answer = down ? null : answer(path.substring(path.lastIndexOf('/') + 1), form);
			body = answer == null ? "" : answer.toString();
			// 503 (down) wins over 404 (unknown endpoint). A JSONException, such as from a key
			// missing in content.json, gives 500 with its message.
			status = down ? 503 : answer == null ? 404 : 200;
		} catch (JSONException e) {
			body = e.toString();
			status = 500;
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		// -1 means no body; 0 would announce a chunked body of any length.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The JSON answer of the endpoint name for the form, or null for an unknown name. */
	private synchronized JSONObject answer(String name, Map<String, String> form) throws JSONException {
		// Missing fields read as "". The topic is the last one with that name, or null.
		String user = get(form, "user_id"), topicName = get(form, "topic_name");
		JSONObject topic = null;
		for (int t = 0; t < topics.length(); t++) {
			if (topics.getJSONObject(t).getString("name").equals(topicName)) {
				topic = topics.getJSONObject(t);
			}
		}
		// 1-based; a missing or non-numeric number gives 0, which the range checks below reject.
		int paperNumber = toInt(get(form, "paper_number"));
		JSONArray items = new JSONArray();
		String array;
		switch (name) {
		case "fetch_topics_chemistry.php":
			array = "topics_chemistry";
			for (int t = 0; t < topics.length(); t++) {
				items.put(new JSONObject().put("topicName", topics.getJSONObject(t).getString("name")));
			}
			break;
		case "fetch_summary_chemistry.php":
			array = "summary_chemistry";
			if (topic != null) {
				items.put(new JSONObject().put("summary_text", topic.getString("summary")));
			}
			break;
		case "fetch_formulas_chemistry.php":
			array = "formulas_chemistry";
			texts(items, topic, "formulas", "formula_id", "formula_text", "formula_image_flag", "formula_address");
			break;
		case "fetch_tipsntricks_chemistry.php":
			array = "tiptrick_chemistry";
			texts(items, topic, "tips", "tiptric_id", "tiptrick_text", "tiptrick_image_flag", "tiptrick_address");
			break;
		case "fetch_videos_chemistry.php":
			array = "videos_chemistry";
			if (topic != null) {
				JSONArray videos = topic.getJSONArray("videos");
				for (int i = 0; i < videos.length(); i++) {
					JSONObject video = videos.getJSONObject(i);
					// The id counts the videos of earlier topics: with 2 videos in the first
					// topic, the second topic's start at 3. video_id is the position within the
					// topic.
					items.put(new JSONObject().put("id", idBefore(topic, "videos") + i + 1).put("video_id", i + 1)
							.put("video_type_id", 1).put("topic", topicName).put("video_address", video.getString("url"))
							.put("video_text", video.getString("text")).put("video_publisher", video.getString("by")));
				}
			}
			break;
		case "fetch_topic_wise_questions_chemistry.php":
			array = "topic_wise_questions_chemistry";
			if (topic != null) {
				JSONArray questions = topic.getJSONArray("questions");
				for (int i = 0; i < questions.length(); i++) {
					// With question_id posted, only that 1-based position is returned; a
					// non-number matches none.
					if (!form.containsKey("question_id") || toInt(form.get("question_id")) == i + 1) {
						JSONObject question = questions.getJSONObject(i);
						// Analysis is looked up by position i + 1, so only question ids posted as
						// plain decimals are found again.
						Map<String, String> flags = analysis.get("tw|" + topicName + "|" + user + "|" + (i + 1));
						items.put(flags(question(question, "level_of_question").put("topic", topicName), flags, question)
								.put("num_of_times_opted", value(flags, "num_of_times_opted")));
					}
				}
			}
			break;
		case "fetch_topic_tests_questions_chemistry.php":
			array = "topic_tests_questions_chemistry";
			if (topic != null && paperNumber >= 1 && paperNumber <= topic.getJSONArray("tests").length()) {
				JSONArray questions = topic.getJSONArray("tests").getJSONObject(paperNumber - 1).getJSONArray("questions");
				for (int i = 0; i < questions.length(); i++) {
					JSONObject question = questions.getJSONObject(i);
					Map<String, String> flags = analysis.get("tt|" + topicName + "|" + paperNumber + "|" + user + "|" + (i + 1));
					items.put(flags(question(question, "question_level").put("topic_test_id", paperNumber).put("topic_name", topicName), flags,
							question).put("opted_flag", value(flags, "opted_flag")));
				}
			}
			break;
		case "fetch_full_papers_questions_chemistry.php":
			array = "full_paper_questions_chemistry";
			if (paperNumber >= 1 && paperNumber <= papers.length()) {
				JSONArray questions = papers.getJSONObject(paperNumber - 1).getJSONArray("questions");
				for (int i = 0; i < questions.length(); i++) {
					JSONObject question = questions.getJSONObject(i);
					Map<String, String> flags = analysis.get("fp|" + paperNumber + "|" + user + "|" + (i + 1));
					items.put(flags(question(question, "question_level").put("paper_number_id", paperNumber)
							.put("question_topic", question.getString("topic")), flags, question).put("opted_flag", value(flags, "opted_flag")));
				}
			}
			break;
		case "fetch_topics_tests_chemistry.php":
			array = "topic_tests_chemistry";
			for (int t = 0; t < topics.length(); t++) {
				for (int p = 0; p < topics.getJSONObject(t).getJSONArray("tests").length(); p++) {
					items.put(topicTest(topics.getJSONObject(t), p));
				}
			}
			break;
		case "create_topic_test_chemistry.php":
			array = "topic_tests_chemistry";
			if (topic != null) {
				JSONArray bank = topic.getJSONArray("questions"), tests = topic.getJSONArray("tests"), questions = new JSONArray();
				for (int i = 0; i < bank.length(); i++) {
					// The new test takes the whole bank rotated by the number of tests already
					// there, so a bank of 3 with 1 test gives positions 2, 3, 1. Copying through
					// toString keeps the renumbering below from changing the bank. An empty bank
					// skips the loop, so % never divides by 0.
					questions.put(new JSONObject(bank.getJSONObject((i + tests.length()) % bank.length()).toString()));
				}
				lastTestQuestionId = number(questions, lastTestQuestionId);
				// 120 per question, so 5 questions give 600. The new test is answered as the last
				// one.
				tests.put(new JSONObject().put("time", 120 * questions.length()).put("questions", questions));
				items.put(topicTest(topic, tests.length() - 1));
			}
			break;
		case "fetch_topic_test_user_analysis_chemistry.php":
			array = "user_specific_topic_test_initial_analysis";
			for (int t = 0; t < topics.length(); t++) {
				String tName = topics.getJSONObject(t).getString("name");
				int tests = topics.getJSONObject(t).getJSONArray("tests").length(), opted = 0;
				for (int p = 1; p <= tests; p++) {
					// Counts tests where the user opted at least one question.
					opted += takers("tt|" + tName + "|" + p + "|").contains(user) ? 1 : 0;
				}
				items.put(new JSONObject().put("topic", tName).put("number_of_tests", tests).put("number_of_tests_opted", opted));
			}
			break;
		case "fetch_full_papers_chemistry.php":
			array = "full_papers_chemistry";
			for (int p = 0; p < papers.length(); p++) {
				items.put(attempts(new JSONObject().put("paper_number_id", p + 1)
						.put("total_number_of_questions", papers.getJSONObject(p).getJSONArray("questions").length())
						.put("optimum_time_required", papers.getJSONObject(p).getInt("time")), "fp|" + (p + 1) + "|"));
			}
			break;
		case "update_user_specific_tw_questions_analysis_chemistry.php":
			// Stores the whole form, replacing an earlier post for the same key; the topic is not
			// checked.
			analysis.put("tw|" + topicName + "|" + user + "|" + get(form, "question_id"), form);
			return new JSONObject().put("success", 1);
		case "update_topictests_analysis_chemistry.php":
			analysis.put("tt|" + topicName + "|" + get(form, "test_paper_id") + "|" + user + "|" + get(form, "question_id"), form);
			return new JSONObject().put("success", 1);
		case "update_FullPapers_analysis_chemistry.php":
			analysis.put("fp|" + get(form, "full_paper_id") + "|" + user + "|" + get(form, "question_id"), form);
			return new JSONObject().put("success", 1);
		case "insert_user_details_and_fetch_user_id.php":
			array = "user_id_from_server";
			int id = 0;
			// Users are matched by userFbId, so a repeat registration returns the same id and
			// keeps the first name.
			while (id < users.size() && !users.get(id)[0].equals(get(form, "userFbId"))) {
				id++;
			}
			if (id == users.size()) {
				users.add(new String[] { get(form, "userFbId"), get(form, "user_name") });
			}
			items.put(new JSONObject().put("user_id", Integer.toString(id + 1)));
			break;
		case "insert_users_custom_plan_chemistry.php":
			if (!plans.containsKey(user)) {
				plans.put(user, new JSONArray());
			}
			plans.get(user).put(new JSONObject().put("topic_name", topicName).put("date_planned", get(form, "date_planned")));
			return new JSONObject().put("success", 1);
		case "fetch_users_custom_plan_chemistry.php":
			array = "user_custom_plan_chemistry_list";
			if (plans.containsKey(user)) {
				// Returns the stored list itself.
				items = plans.get(user);
			}
			break;
		case "fetch_discussion_forum_question_list.php":
			return forumList(null, "topic_name");
		case "fetch_discussion_forum_question_list_chemistry.php":
			return forumList("Chemistry", null);
		case "fetch_discussion_forum_question_list_featured.php":
			return forumList("Featured", null);
		case "fetch_discussion_forum_question_list_general.php":
			return forumList("General", "id");
		case "fetch_discussion_forum_question_list_maths.php":
			return forumList("Maths", null);
		case "fetch_discussion_forum_question_list_physics.php":
			return forumList("Physics", null);
		case "fetch_discussion_forum_answer_list_for_question.php":
			array = "discussion_forum_answers_list";
			JSONObject asked = forumQuestion(get(form, "question_id"));
			for (int i = 0; asked != null && i < asked.getJSONArray("answers").length(); i++) {
				JSONObject answer = asked.getJSONArray("answers").getJSONObject(i);
				items.put(new JSONObject().put("forum_answer_id", answer.getInt("forum_answer_id")).put("user_name", answer.getString("user_name"))
						.put("user_facebook_id", answer.getString("user_facebook_id")).put("forum_answer_text", answer.getString("forum_answer_text"))
						.put("upvotes", answer.optInt("upvotes")).put("downvotes", answer.optInt("downvotes")).put("forum_image_flag", 0)
						.put("forum_image_address", "").put("answer_posted_on", answer.getString("answer_posted_on")));
			}
			break;
		case "insert_user_posted_answer_in_sever.php":
			JSONObject answered = forumQuestion(get(form, "questionId"));
			String[] author = user(get(form, "userId"));
			if (answered != null) {
				// An unknown userId posts as "Anonymous"; a new answer id is taken only when the
				// question exists.
				answered.getJSONArray("answers").put(new JSONObject().put("forum_answer_id", ++lastAnswerId).put("user_name", author[1])
						.put("user_facebook_id", author[0]).put("forum_answer_text", get(form, "answerPosted"))
						.put("answer_posted_on", get(form, "datePostedOn")));
			}
			return new JSONObject().put("success", answered == null ? 0 : 1);
		case "insert_user_posted_question_in_sever.php":
			author = user(get(form, "userId"));
			// The new question's id is its position, forum.length() after the append. Without
			// "featured", it shows under Featured only if its subject is "Featured".
			forum.put(new JSONObject().put("user_name", author[1]).put("user_facebook_id", author[0])
					.put("forum_question_text", get(form, "questionPosted")).put("upvotes", 0).put("downvotes", 0)
					.put("subject_name", get(form, "subjectName")).put("topic_name", "").put("posted_date", get(form, "datePostedOn"))
					.put("answers", new JSONArray()));
			return new JSONObject().put("success", 1);
		case "upvote_discussion_forum_question.php":
		case "downvote_discussion_forum_question.php":
			String votes = name.startsWith("up") ? "upvotes" : "downvotes";
			JSONObject voted = forumQuestion(get(form, "question_id"));
			if (voted != null) {
				// Questions from content.json need both vote counts, else getInt throws and the
				// client gets 500.
				voted.put(votes, voted.getInt(votes) + 1);
			}
			return new JSONObject().put("success", voted == null ? 0 : 1);
		default:
			return null;
		}
		// An empty list reports success 0.
		return new JSONObject().put("success", items.length() > 0 ? 1 : 0).put(array, items);
	}

	/** Formulas or tips of the topic: numbered texts without images. */
	private void texts(JSONArray items, JSONObject topic, String list, String idKey, String textKey, String flagKey, String addressKey)
			throws JSONException {
		if (topic == null) {
			return;
		}
		JSONArray texts = topic.getJSONArray(list);
		for (int i = 0; i < texts.length(); i++) {
			items.put(new JSONObject().put("id", idBefore(topic, list) + i + 1).put(idKey, i + 1).put("topic", topic.getString("name"))
					.put(textKey, texts.getString(i)).put(flagKey, 0).put(addressKey, ""));
		}
	}

	/** How many items of the list the topics before this one have, so that ids are server-wide. */
	private int idBefore(JSONObject topic, String list) throws JSONException {
		int n = 0;
		// Compares by identity, so topic must be an element of topics; otherwise the loop runs
		// past the end and throws.
		for (int t = 0; topics.getJSONObject(t) != topic; t++) {
			n += topics.getJSONObject(t).getJSONArray(list).length();
		}
		return n;
	}

	/** The fields every question item has: the text, the options, the answer flags and the type. */
	private static JSONObject question(JSONObject question, String levelKey) throws JSONException {
		JSONObject item = new JSONObject().put("id", question.getInt("id")).put("question_id", question.getInt("question_id"))
				.put("question", question.getString("q")).put(levelKey, question.getInt("level")).put("image_flag", 0).put("image_address", "");
		int answers = 0;
		for (int i = 0; i < 4; i++) {
			item.put(ORDINALS[i] + "_option", question.getJSONArray("o").getString(i));
			item.put("answer_" + ORDINALS[i] + "_opt_flag", question.getJSONArray("a").getInt(i));
			answers += question.getJSONArray("a").getInt(i);
		}
		// More than one correct option makes type 2: a = [1,0,1,0] gives 2.
		return item.put("type_of_question_id", answers > 1 ? 2 : 1);
	}

	/** The user's flags for the question from the posted analysis, 0 (or the data's favorite) when none. */
	private static JSONObject flags(JSONObject item, Map<String, String> flags, JSONObject question) throws JSONException {
		for (String ordinal : ORDINALS) {
			// Posted keys differ from the answered ones: first_opted_option becomes
			// first_option_opted_flag, and time_taken becomes time_spend.
			item.put(ordinal + "_option_opted_flag", value(flags, ordinal + "_opted_option"));
		}
		// A posted favorite_flag overrides the data's fav; with neither, 0.
		return item.put("correctly_opted_flag", value(flags, "correctly_opted_flag")).put("time_spend", value(flags, "time_taken"))
				.put("favorite", flags != null && flags.containsKey("favorite_flag") ? value(flags, "favorite_flag") : question.optInt("fav"));
	}

	/** Catalogue item of the topic's paper p (0-based); its topic_tests_id is p + 1. */
	private JSONObject topicTest(JSONObject topic, int p) throws JSONException {
		JSONObject test = topic.getJSONArray("tests").getJSONObject(p);
		return attempts(new JSONObject().put("topic_tests_id", p + 1).put("topic", topic.getString("name"))
				.put("number_of_questions", test.getJSONArray("questions").length()).put("optimum_time_required", test.getInt("time")),
				"tt|" + topic.getString("name") + "|" + (p + 1) + "|");
	}

	/** Adds the time and attempt totals of all users' posted analysis under the prefix. */
	private JSONObject attempts(JSONObject item, String prefix) throws JSONException {
		int total = 0;
		for (Map.Entry<String, Map<String, String>> entry : analysis.entrySet()) {
			if (entry.getKey().startsWith(prefix)) {
				// The prefix ends in "|", so "fp|1|" does not also match paper 10.
				total += value(entry.getValue(), "time_taken");
			}
		}
		int takers = takers(prefix).size();
		// Every user's time counts, but only users with an opted question divide it: 250 over 2
		// takers gives 125, rounded down.
		return item.put("total_time_taken_solve", total).put("average_time_taken_solve", takers == 0 ? 0 : total / takers)
				.put("number_of_times_opted", takers);
	}

	/** Users who opted a question of the paper whose analysis keys start with the prefix. */
	private Set<String> takers(String prefix) {
		Set<String> takers = new HashSet<String>();
		for (Map.Entry<String, Map<String, String>> entry : analysis.entrySet()) {
			if (entry.getKey().startsWith(prefix) && value(entry.getValue(), "opted_flag") == 1) {
				// The user is the part between the prefix and the last "|", which comes before the
				// question number.
				takers.add(entry.getKey().substring(prefix.length(), entry.getKey().lastIndexOf('|')));
			}
		}
		return takers;
	}

	/** One forum list, newest first: all subjects (null), "Featured" or one subject; extra is "topic_name", "id" or null. */
	private JSONObject forumList(String subject, String extra) throws JSONException {
		JSONArray items = new JSONArray();
		// Goes backwards for newest first; ids stay position + 1 since questions are only
		// appended.
		for (int i = forum.length() - 1; i >= 0; i--) {
			JSONObject question = forum.getJSONObject(i);
			// && binds tighter than ||, so Featured also takes questions whose featured is 1.
			if (subject == null || subject.equals(question.getString("subject_name"))
					|| subject.equals("Featured") && question.optInt("featured") == 1) {
				JSONObject item = new JSONObject().put("forum_question_id", i + 1).put("forum_image_flag", 0).put("forum_image_address", "")
						.put("number_of_answers", question.getJSONArray("answers").length());
				for (String key : new String[] { "user_name", "user_facebook_id", "forum_question_text", "upvotes", "downvotes",
						"subject_name", "posted_date" }) {
					// A missing key throws and makes the answer 500.
					item.put(key, question.get(key));
				}
				if (extra != null) {
					item.put(extra, extra.equals("id") ? i + 1 : question.get(extra));
				}
				items.put(item);
			}
		}
		return new JSONObject().put("success", items.length() > 0 ? 1 : 0).put("discussion_forum_questions_list", items);
	}

	/** The forum question with the id (its position + 1), or null. */
	private JSONObject forumQuestion(String id) throws JSONException {
		int i = toInt(id);
		return i >= 1 && i <= forum.length() ? forum.getJSONObject(i - 1) : null;
	}

	/** {facebook id, name} of the registered user with the id, else {"", "Anonymous"}. */
	private String[] user(String id) {
		int i = toInt(id);
		return i >= 1 && i <= users.size() ? users.get(i - 1) : new String[] { "", "Anonymous" };
	}

	private static String get(Map<String, String> form, String key) {
		return form.containsKey(key) ? form.get(key) : "";
	}

	private static int value(Map<String, String> flags, String key) {
		// A missing key passes null to toInt, whose NullPointerException is caught there, giving
		// 0.
		return flags == null ? 0 : toInt(flags.get(key));
	}

	private static int toInt(String s) {
		try {
			// Null, non-numeric and out-of-range text all give 0.
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
