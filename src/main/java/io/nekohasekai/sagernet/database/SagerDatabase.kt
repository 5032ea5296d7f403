/*
 * One SQLite helper with three tables: kv for typed settings, proxy_entities and rules. Each
 * nested dao maps rows by column position, so the readers depend on the column order of the CREATE
 * statements. The shared query helper binds every argument as text and collects all rows into a
 * list.
 */
package io.nekohasekai.sagernet.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import io.nekohasekai.sagernet.ktx.app

/**
 * The app's SQLite database. The VPN service runs in its own process, so settings, profiles and
 * rules live here and every read goes to the database.
 */
object SagerDatabase : SQLiteOpenHelper(app, "sager_net.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // type holds one of SQLitePreferenceDataStore's type codes, and value holds the text form
        // of the setting.
        db.execSQL("CREATE TABLE kv (key TEXT PRIMARY KEY, type INTEGER NOT NULL, value TEXT)")
        db.execSQL(
            "CREATE TABLE proxy_entities (id INTEGER PRIMARY KEY AUTOINCREMENT, groupId INTEGER NOT NULL, " +
                "userOrder INTEGER NOT NULL, name TEXT NOT NULL, link TEXT NOT NULL, tx INTEGER NOT NULL, rx INTEGER NOT NULL)"
        )
        db.execSQL(
            "CREATE TABLE rules (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, userOrder INTEGER NOT NULL, " +
                "enabled INTEGER NOT NULL, domains TEXT NOT NULL, outbound INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * A Long id binds as its decimal text, which SQLite's INTEGER affinity still compares as a
     * number; use closes the cursor even if row throws.
     */
    private fun <T> query(sql: String, vararg args: Any, row: (Cursor) -> T): List<T> =
        readableDatabase.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use {
            val list = ArrayList<T>()
            while (it.moveToNext()) list.add(row(it))
            list
        }

    object rulesDao {
        /**
         * Positions: 0 id, 1 name, 2 userOrder, 3 enabled, 4 domains, 5 outbound; enabled is
         * stored as 1 or 0.
         */
        private fun read(c: Cursor) = RuleEntity(c.getString(1), c.getString(4), c.getLong(5), c.getInt(3) != 0).apply {
            id = c.getLong(0)
            userOrder = c.getLong(2)
        }

        private fun values(rule: RuleEntity) = ContentValues().apply {
            put("name", rule.name)
            put("userOrder", rule.userOrder)
            put("enabled", rule.enabled)
            put("domains", rule.domains)
            put("outbound", rule.outbound)
        }

        fun getById(id: Long) = query("SELECT * FROM rules WHERE id = ?", id, row = ::read).firstOrNull()

        fun enabledRules() = query("SELECT * FROM rules WHERE enabled = 1 ORDER BY userOrder", row = ::read)

        /**
         * MAX over an empty table is NULL, which gives null; with orders 0 and 4 it gives 5.
         */
        fun nextOrder(): Long? = query("SELECT MAX(userOrder) + 1 FROM rules") { if (it.isNull(0)) null else it.getLong(0) }.first()

        fun createRule(rule: RuleEntity) = writableDatabase.insertOrThrow("rules", null, values(rule))

        /**
         * Matches by id and returns the number of changed rows, 0 for an unknown id.
         */
        fun updateRule(rule: RuleEntity) = writableDatabase.update("rules", values(rule), "id = ?", arrayOf(rule.id.toString()))
    }

    object proxyDao {
        /**
         * Positions follow the CREATE order id, groupId, userOrder, name, link, tx, rx, which is
         * also the constructor's order.
         */
        private fun read(c: Cursor) = ProxyEntity(c.getLong(0), c.getLong(1), c.getLong(2), c.getString(3), c.getString(4), c.getLong(5), c.getLong(6))

        /**
         * id is left out, so inserts get the next autoincrement id and updates keep the existing
         * one.
         */
        private fun values(proxy: ProxyEntity) = ContentValues().apply {
            put("groupId", proxy.groupId)
            put("userOrder", proxy.userOrder)
            put("name", proxy.name)
            put("link", proxy.link)
            put("tx", proxy.tx)
            put("rx", proxy.rx)
        }

        fun getById(id: Long) = query("SELECT * FROM proxy_entities WHERE id = ?", id, row = ::read).firstOrNull()

        fun addProxy(proxy: ProxyEntity) = writableDatabase.insertOrThrow("proxy_entities", null, values(proxy))

        fun updateProxy(proxy: ProxyEntity) =
            writableDatabase.update("proxy_entities", values(proxy), "id = ?", arrayOf(proxy.id.toString()))

        fun deleteById(groupId: Long, id: Long) =
            writableDatabase.delete("proxy_entities", "groupId = ? AND id = ?", arrayOf(groupId.toString(), id.toString()))
    }

    object kvDao {
        /**
         * Returns the type code with the text value, or null when the key is absent.
         */
        fun get(key: String): Pair<Int, String?>? =
            query("SELECT type, value FROM kv WHERE key = ?", key) { it.getInt(0) to it.getString(1) }.firstOrNull()

        /**
         * CONFLICT_REPLACE overwrites an existing key together with its type.
         */
        fun put(key: String, type: Int, value: String?) = writableDatabase.insertWithOnConflict("kv", null, ContentValues().apply {
            put("key", key)
            put("type", type)
            put("value", value)
        }, SQLiteDatabase.CONFLICT_REPLACE)

        fun delete(key: String) = writableDatabase.delete("kv", "key = ?", arrayOf(key))
    }
}
