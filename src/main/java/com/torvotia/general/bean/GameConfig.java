/*
 * Immutable key/value pair. toString quotes both, e.g. key "a" and value "1" give
 * GameConfig{key='a', value='1'}, and a null value prints as 'null'.
 */
package com.torvotia.general.bean;

/**
 * One game_config entry of the remote config: a key and its value.
 */
public class GameConfig {

    private final String key;
    private final String value;

    public GameConfig(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "GameConfig{key='" + key + "', value='" + value + "'}";
    }
}
