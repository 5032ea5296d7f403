/*
 * PreferenceDataStore over the kv table. Values are stored as text with a type code, every read
 * goes to the database, and every write or removal posts a notice for its key to the registered
 * listeners on the main thread. string, boolean and long build the property delegates that
 * DataStore uses.
 */
package io.nekohasekai.sagernet.database.preference

import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceDataStore
import io.nekohasekai.sagernet.database.SagerDatabase
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Typed key-value settings in the app's SQLite database; listeners hear of changes on the main thread. */
class SQLitePreferenceDataStore(private val kv: SagerDatabase.kvDao) : PreferenceDataStore() {

    private val listeners = HashSet<OnPreferenceDataStoreChangeListener>()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A key stored under another type reads as absent: written by putInt and read by getLong, it
     * gives null and so the default.
     */
    private fun get(key: String, type: Int) = kv.get(key)?.takeIf { it.first == type }?.second

    private fun put(key: String, type: Int, value: String?) {
        // Writing null removes the key, so the next read returns the default.
        if (value == null) kv.delete(key) else kv.put(key, type, value)
        // Listeners hear of every write, whether the value changed or not; the copy lets a
        // listener unregister during the loop.
        handler.post { listeners.toList().forEach { it.onPreferenceDataStoreChanged(this, key) } }
    }

    fun getBoolean(key: String) = get(key, BOOLEAN)?.toBoolean()
    fun getString(key: String) = get(key, STRING)
    /**
     * toBoolean is true only for true in any letter case; text that is not a number makes toInt
     * and toLong throw NumberFormatException.
     */
    fun getInt(key: String) = get(key, INT)?.toInt()
    fun getLong(key: String) = get(key, LONG)?.toLong()

    override fun getBoolean(key: String, defValue: Boolean) = getBoolean(key) ?: defValue
    override fun getString(key: String, defValue: String?) = getString(key) ?: defValue
    override fun getInt(key: String, defValue: Int) = getInt(key) ?: defValue
    override fun getLong(key: String, defValue: Long) = getLong(key) ?: defValue

    override fun putBoolean(key: String, value: Boolean) = put(key, BOOLEAN, value.toString())
    override fun putString(key: String, value: String?) = put(key, STRING, value)
    override fun putInt(key: String, value: Int) = put(key, INT, value.toString())
    override fun putLong(key: String, value: Long) = put(key, LONG, value.toString())

    fun registerChangeListener(listener: OnPreferenceDataStoreChangeListener) {
        listeners.add(listener)
    }

    fun unregisterChangeListener(listener: OnPreferenceDataStoreChangeListener) {
        listeners.remove(listener)
    }

    /**
     * The default runs on every read while the key is absent, and it is never stored.
     */
    fun string(key: String, default: () -> String) = delegate({ getString(key) ?: default() }, { putString(key, it) })
    fun boolean(key: String, default: () -> Boolean) = delegate({ getBoolean(key) ?: default() }, { putBoolean(key, it) })
    fun long(key: String, default: () -> Long) = delegate({ getLong(key) ?: default() }, { putLong(key, it) })

    private fun <T> delegate(read: () -> T, write: (T) -> Unit) = object : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = read()
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = write(value)
    }

    companion object {
        const val BOOLEAN = 1
        const val INT = 2
        const val LONG = 3
        const val STRING = 4
    }
}
