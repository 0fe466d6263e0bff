/*
 * Plain mutable holder for one ad slot's configuration: a type letter, an on/off switch, timing
 * intervals in seconds, cache size, display delay, a probability bucket and a mode. The
 * no-argument constructor plus setters allow population one field at a time, while the full
 * constructor takes every field in declaration order. No getter or setter validates or converts
 * any value.
 */
package com.torvotia.general.bean;

public class AdConfig {

    private String type;// 类型，全局广告（G）默认0、banner（B）、插屏（I）、激励（R）、开屏（S）和原生（N）广告
    private int swi;// 0开、1关，（关闭默认关闭广告）
    private int startInterval;// 至少间隔多少秒后加载下一次广告，配合加载失败重复调用加载使用
    private int impInterval;// 多少秒后进行下一次展示广告
    private int impCapacity;// 存多少广告缓存
    private int startTime;// 在加载成功后多少秒后展示广告
    private int impTime;// 展示多少秒后消失
    private int delay;// 延迟展示，进入游戏直接加载，游戏区才展示（G专享），默认不延迟
    private int chance;// 概率，如果有包含多个情况下，采用此参数给予概率 81-100：0号，61-80：1号，41-60：2号，21-40：3号，1-20：4号（随机数为100时按0号广告展示）
    private int close;// 展示多少秒后可以关闭
    private int mode;//0、1、2，0全局、1优化、2自定义，自定义时以后台参数为准

    public AdConfig() {
    }

    /**
     * Argument order matches field order, and all arguments except type are ints, so swapping two
     * int arguments still compiles and silently misassigns them.
     */
    public AdConfig(String type, int swi, int startInterval, int impInterval, int impCapacity, int startTime, int impTime, int delay, int chance, int close, int mode) {
        this.type = type;
        this.swi = swi;
        this.startInterval = startInterval;
        this.impInterval = impInterval;
        this.impCapacity = impCapacity;
        this.startTime = startTime;
        this.impTime = impTime;
        this.delay = delay;
        this.chance = chance;
        this.close = close;
        this.mode = mode;
    }

    public int getChance() {
        return chance;
    }

    public int getClose() {
        return close;
    }

    public int getDelay() {
        return delay;
    }

    public int getImpCapacity() {
        return impCapacity;
    }

    public int getImpInterval() {
        return impInterval;
    }

    public int getImpTime() {
        return impTime;
    }

    public int getMode() { return mode; }

    public int getStartInterval() {
        return startInterval;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getSwi() {
        return swi;
    }

    public String getType() {
        return type;
    }

    public void setChance(int chance) {
        this.chance = chance;
    }

    public void setClose(int close) {
        this.close = close;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setImpCapacity(int impCapacity) {
        this.impCapacity = impCapacity;
    }

    public void setImpInterval(int impInterval) {
        this.impInterval = impInterval;
    }

    public void setImpTime(int impTime) {
        this.impTime = impTime;
    }

    public void setMode(int mode) { this.mode = mode; }

    public void setStartInterval(int startInterval) {
        this.startInterval = startInterval;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setSwi(int swi) {
        this.swi = swi;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints every field, with type quoted, so a logged config shows exactly what was parsed.
     */
    @Override
    public String toString() {
        return "AdConfig{" +
                "type='" + type + '\'' +
                ", swi=" + swi +
                ", startInterval=" + startInterval +
                ", impInterval=" + impInterval +
                ", impCapacity=" + impCapacity +
                ", startTime=" + startTime +
                ", impTime=" + impTime +
                ", delay=" + delay +
                ", chance=" + chance +
                ", close=" + close +
                ", mode=" + mode +
                '}';
    }
}
