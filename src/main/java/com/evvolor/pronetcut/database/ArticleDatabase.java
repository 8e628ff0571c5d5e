package com.evvolor.pronetcut.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evvolor.pronetcut.beans.HubiiArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * The news articles last fetched for each country and language, in "article.db", so the news
 * list and the news toast can show them before a new list arrives.
 *
 * Table article(_id INTEGER PRIMARY KEY AUTOINCREMENT, country_language TEXT, article_id TEXT,
 * header TEXT, image_url TEXT, publication_name TEXT, published_time INTEGER, saved_time
 * INTEGER).
 */
public class ArticleDatabase extends SQLiteOpenHelper {

	/**
	 * Articles saved longer ago than this no longer count as fresh for hasArticles.
	 */
	private static final long FRESH_TIME = 12 * 60 * 60 * 1000L;

	private static final String DB_NAME = "article.db";

	private static final int DB_VERSION = 1;

	private static final String[] COLUMNS = {"article_id", "header", "image_url",
			"publication_name", "published_time"};

	private static ArticleDatabase instance;

	private ArticleDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized ArticleDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new ArticleDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE article (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " country_language TEXT, article_id TEXT, header TEXT, image_url TEXT,"
				+ " publication_name TEXT, published_time INTEGER, saved_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS article");
		onCreate(db);
	}

	/**
	 * True when articles for this country and language were saved in the last 12 hours.
	 */
	public boolean hasArticles(String countryLanguage) {
		if (TextUtils.isEmpty(countryLanguage)) {
			return false;
		}
		long since = System.currentTimeMillis() - FRESH_TIME;
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "article",
				"country_language = ? AND saved_time > ?",
				new String[] {countryLanguage, String.valueOf(since)}) > 0;
	}

	/**
	 * Every saved article for this country and language, newest first.
	 */
	public List<HubiiArticle> getArticleList(String countryLanguage) {
		return queryArticles(countryLanguage, null);
	}

	/**
	 * At most limit saved articles for this country and language, newest first.
	 */
	public ArrayList<HubiiArticle> getLimitArticleList(String countryLanguage, int limit) {
		return queryArticles(countryLanguage, String.valueOf(limit));
	}

	/**
	 * Replaces the saved articles of this country and language with the given list.
	 */
	public void saveArticleList(String countryLanguage, List<HubiiArticle> articles) {
		if (TextUtils.isEmpty(countryLanguage) || articles == null) {
			return;
		}
		long now = System.currentTimeMillis();
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("article", "country_language = ?", new String[] {countryLanguage});
			for (HubiiArticle article : articles) {
				if (article == null) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("country_language", countryLanguage);
				values.put("article_id", article.ArticleId);
				values.put("header", article.Header);
				values.put("image_url", article.Image != null ? article.Image.url : null);
				values.put("publication_name", article.PublicationName);
				values.put("published_time", article.PublishedTime);
				values.put("saved_time", now);
				db.insert("article", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private ArrayList<HubiiArticle> queryArticles(String countryLanguage, String limit) {
		ArrayList<HubiiArticle> list = new ArrayList<HubiiArticle>();
		if (TextUtils.isEmpty(countryLanguage)) {
			return list;
		}
		Cursor cursor = getReadableDatabase().query("article", COLUMNS, "country_language = ?",
				new String[] {countryLanguage}, null, null, "published_time DESC, _id ASC", limit);
		try {
			while (cursor.moveToNext()) {
				HubiiArticle article = new HubiiArticle();
				article.ArticleId = cursor.getString(0);
				article.Header = cursor.getString(1);
				String imageUrl = cursor.getString(2);
				article.Image = imageUrl == null ? null : new HubiiArticle.HubiiImage(imageUrl);
				article.PublicationName = cursor.getString(3);
				article.PublishedTime = cursor.getLong(4);
				list.add(article);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
