/*
 * Keeps all of the app's local data in one SQLite database, chemistry.db, whose tables and seed
 * rows come from SCHEMA the first time the database is opened. Every read and write arrives
 * through query, which opens the database through the helper made in onCreate and picks rawQuery
 * or execSQL by the last path segment of the URI. Callers such as CreateTopicTest insert rows by
 * position, so the column order written in SCHEMA is part of the contract with them.
 */
package technologies.angular.bvms.chemistry;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Runs the SQL that the app passes as the selection: on .../SELECT it returns the cursor, on
 * .../INSERT, .../UPDATE and .../DELETE it executes the statement. The app's calls pass placeholder
 * projection and arguments, which are unused; a call without a projection binds its arguments to the
 * statement's ? parameters.
 */
public class ChemistryProvider extends ContentProvider {

	// A row loaded again from the server replaces the stored one: the server holds its current state
	// (TopicQuestion re-inserts a question's analysis with the real flags and favorite).
	private static final String ID = "id INTEGER PRIMARY KEY ON CONFLICT REPLACE, ";
	/**
	 * Column block shared by the three question tables: the four option texts, then one answer
	 * flag per option in the same order. Inserts into those tables give values by position, so
	 * moving a column here shifts every stored value.
	 */
	private static final String OPTIONS = "first_option TEXT, second_option TEXT, third_option TEXT, forth_option TEXT, "
			+ "answer_first_opt_flag INTEGER, answer_second_opt_flag INTEGER, answer_third_opt_flag INTEGER, answer_forth_opt_flag INTEGER, ";
	/**
	 * The user's own choice per option, in the same first-to-forth order as OPTIONS; in values(91,
	 * 1, 'Chemical Bonding', 1, 1, 0, 0, 0, 0, 1, 0, 0) the four zeros land here.
	 */
	private static final String OPTED = "first_option_opted_flag INTEGER, second_option_opted_flag INTEGER, "
			+ "third_option_opted_flag INTEGER, forth_option_opted_flag INTEGER, ";

	/**
	 * Run top to bottom inside the helper's onCreate, so each table exists before the seed insert
	 * that fills it. SQLiteOpenHelper calls onCreate only when chemistry.db does not exist yet, so
	 * an edit here does not reach a database that is already installed at the same version.
	 */
	private static final String[] SCHEMA = {
		"create table topics_chemistry (topic_id TEXT, topic_name TEXT)",
		"create table plan_default_chemistry (topic_id TEXT, ratio_days INTEGER)",
		"create table type_of_questions (type_of_question_id INTEGER PRIMARY KEY, type_of_question_name TEXT)",
		"create table topic_wise_chemistry_questions (" + ID + "question_id INTEGER, question TEXT, " + OPTIONS
				+ "topic TEXT, level_of_question INTEGER, image_flag INTEGER, image_address TEXT, type_of_question_id INTEGER)",
		"create table user_specific_tw_questions_analysis_chemistry (" + ID + "question_id INTEGER, topic TEXT, "
				+ "level_of_question INTEGER, correctly_opted_flag INTEGER, " + OPTED
				+ "num_of_times_opted INTEGER, favorite INTEGER, time_spend INTEGER)",
		"create table full_paper_questions_chemistry (" + ID + "paper_number_id INTEGER, question_id INTEGER, "
				+ "question_topic TEXT, question_level INTEGER, question TEXT, " + OPTIONS
				+ "image_flag INTEGER, image_address TEXT, type_of_question_id INTEGER)",
		"create table user_fp_questions_specific_analysis_chemistry (" + ID + "paper_number_id INTEGER, question_id INTEGER, "
				+ "correctly_opted_flag INTEGER, " + OPTED + "favorite INTEGER, time_taken INTEGER, opted_flag INTEGER)",
		"create table fp_list_chemistry (id TEXT, paper_number_id INTEGER, average_time_taken_solve INTEGER, "
				+ "total_time_taken_solve INTEGER, number_of_times_opted INTEGER, total_number_of_questions INTEGER, "
				+ "optimum_time_required INTEGER)",
		"create table topic_test_list_chemistry (id TEXT, topic_test_id INTEGER, topic TEXT, number_of_questions INTEGER, "
				+ "total_time_taken_solve INTEGER, average_time_taken_solve INTEGER, number_of_times_opted INTEGER, "
				+ "optimum_time_required INTEGER)",
		"create table user_specific_topic_test_list_analysis (topic TEXT, number_of_tests INTEGER, number_of_tests_opted INTEGER)",
		"create table topic_test_questions_chemistry (" + ID + "topic_test_id INTEGER, topic_name TEXT, question_id INTEGER, "
				+ "question_level INTEGER, question TEXT, " + OPTIONS + "image_flag INTEGER, image_address TEXT, type_of_question_id INTEGER)",
		"create table user_tt_question_analysis_chemistry (" + ID + "topic_test_id INTEGER, topic_name TEXT, question_id INTEGER, "
				+ "correctly_opted_flag INTEGER, " + OPTED + "favorite INTEGER, time_spend INTEGER, opted_flag INTEGER)",
		"create table formulas_chemistry (" + ID + "formula_id INTEGER, topic TEXT, formula_text TEXT, "
				+ "formula_image_flag INTEGER, formula_image_address TEXT)",
		"create table tipstricks_chemistry (" + ID + "tiptrick_id INTEGER, topic TEXT, tiptrick_text TEXT, "
				+ "tiptrick_image_flag INTEGER, tiptrick_image_address TEXT)",
		"create table video_chemistry (" + ID + "video_id INTEGER, video_type_id INTEGER, topic TEXT, "
				+ "video_address TEXT, video_text TEXT, video_publisher TEXT)",
		"create table user_details (user_id INTEGER, user_name TEXT, first_name TEXT, last_name TEXT, user_city TEXT, "
				+ "user_password TEXT, user_number TEXT, user_created_date TEXT, user_class TEXT, user_school TEXT, "
				+ "user_fb_id TEXT, email_id TEXT, user_profile_pic TEXT, user_cover_pic TEXT, user_rank TEXT, experience_points TEXT)",
		// seeds: the question types the server's questions use, and plan days for the first five topics
		"insert into type_of_questions values (1, 'Single Correct'), (2, 'Multiple Correct')",
		"insert into plan_default_chemistry values ('01', 3), ('11', 2), ('21', 4), ('31', 2), ('41', 1)"
	};

	/**
	 * Built in onCreate and shared by every call; the database file is opened only on the first
	 * query.
	 */
	private SQLiteOpenHelper m_helper;

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper compares this version with the stored one, and onUpgrade runs only when
		// this number is higher.
		m_helper = new SQLiteOpenHelper(getContext(), "chemistry.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA)
					db.execSQL(sql);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = m_helper.getWritableDatabase();
		// CreateTopicTest passes a null projection with { topic }, so the topic binds to the one
		// ?. A call with null arguments, as the tests make, binds an empty array, and any non-null
		// projection drops the arguments.
		String[] args = projection == null && selectionArgs != null ? selectionArgs : new String[0];
		// Only a last segment of exactly SELECT returns a cursor, which the caller must close;
		// INSERT, UPDATE, DELETE or any other segment goes to execSQL.
		if ("SELECT".equals(uri.getLastPathSegment()))
			return db.rawQuery(selection, args);
		// execSQL runs a single statement and reports no row count, so a write returns null to the
		// caller.
		db.execSQL(selection, args);
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * The standard insert, update, delete and getType entry points do nothing here; in this
	 * provider writes reach the database only as SQL through query.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
