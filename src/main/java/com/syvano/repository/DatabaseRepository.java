package com.syvano.repository;

import android.content.Context;

import com.simple.database.dao.provider.DaoProvider;

/**
 * 本类为数据仓库, 相当于MVP模式中的Model,用于操作某一实体的DAO
 *
 * @param <T> 泛型实体, 牢记IOC思想, 此处不要与某一实体绑定
 */
public abstract class DatabaseRepository<T> {

    public static final String DB_NAME = "yoha.db";
    public static final int DB_VERSION = 1;

    /**
     * One table per DAO in com.syvano.dao, plus the event store's. Columns are in the order each
     * DAO's writeValues puts them, because readEntity reads them back by index.
     */
    public static final String[] TABLES = {
        "CREATE TABLE feeds (id TEXT PRIMARY KEY, title TEXT, category TEXT, type TEXT, url TEXT,"
            + " share_count INTEGER, comment_count INTEGER, favorite_count INTEGER, creator_id TEXT,"
            + " f_group INTEGER, group_index INTEGER, lang TEXT, top_img TEXT, liked INTEGER,"
            + " favorited INTEGER, view_count INTEGER, reported INTEGER, cate_json TEXT, trending INTEGER,"
            + " refresh_time TEXT, seq_id INTEGER, refresh_id TEXT, share_url TEXT, format TEXT,"
            + " width INTEGER, height INTEGER, fav_id TEXT, fid TEXT, download_count INTEGER)",
        "CREATE TABLE users (id TEXT PRIMARY KEY, name TEXT, u_desc TEXT, avatar TEXT, followed INTEGER,"
            + " account_type TEXT)",
        "CREATE TABLE categories (id TEXT, title TEXT, bg_color TEXT, icon TEXT, lang TEXT, _order INTEGER,"
            + " tags TEXT)",
        "CREATE TABLE wa_status_cates (_order INTEGER, id TEXT, title TEXT, lang TEXT)",
        "CREATE TABLE local_videos (path TEXT PRIMARY KEY, duration INTEGER, width INTEGER, height INTEGER,"
            + " is_new INTEGER)",
        "CREATE TABLE download_medias (feed_id TEXT PRIMARY KEY, path TEXT)",
        // events not yet sent (com.syvano.events.store.EventStore)
        "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, serial_num TEXT,"
            + " type TEXT, category INTEGER, data TEXT, UNIQUE(session_id, serial_num) ON CONFLICT REPLACE)"
    };

    /**
     * Opens the app database; call once at app start before any DAO is used.
     */
    public static void init(Context context) {
        DaoProvider.init(context, DB_NAME, DB_VERSION, TABLES);
    }

    /**
     * Subclasses set this; no DAO is created or injected here.
     */
    protected DaoProvider<T> dao;

}
