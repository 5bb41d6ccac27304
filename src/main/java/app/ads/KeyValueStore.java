/*
 * Wraps the default MMKV store as a process-wide singleton with typed get and put by string key.
 * The first getInstance call loads SingletonHolder, whose static field runs the private
 * constructor. That constructor initializes MMKV with the application context before opening the
 * default store.
 */
package app.ads;

import com.lanlevio.agp.BaseApplication;
import com.tencent.mmkv.MMKV;

public class KeyValueStore {

    public static class SingletonHolder {
        private static KeyValueStore instance = new KeyValueStore();
        private SingletonHolder() {}
        public static KeyValueStore getInstance() { return instance; }
    }

    public static KeyValueStore getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * A missing key reads as false here and as 0 in getInt.
     */
    public boolean getBoolean(String key) {
        return mmkv.decodeBool(key, false);
    }

    /**
     * The game count lives under the fixed key gk_count; the boxed Integer from getInt is unboxed
     * on return.
     */
    public int getGameCount() {
        return KeyValueStore.getInstance().getInt("gk_count");
    }

    public Integer getInt(String key) {
        return mmkv.decodeInt(key, 0);
    }

    public String getString(String key) {
        return mmkv.decodeString(key);
    }

    public void putBoolean(String key, boolean value) {
        mmkv.encode(key, value);
    }

    public void setGameCount(int value) {
        KeyValueStore.getInstance().putInt("gk_count", value);
    }

    public void putInt(String key, int value) {
        mmkv.encode(key, value);
    }

    public void putString(String key, String value) {
        mmkv.encode(key, value);
    }

    private KeyValueStore() {
        MMKV.initialize(BaseApplication.getAppContext());
        mmkv = MMKV.defaultMMKV();
    }

    public MMKV mmkv;
}
