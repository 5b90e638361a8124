/*
 * Value handed to the game on a successful login. Every field is set once in the constructor and
 * only read afterwards.
 */
package com.dorvolin.template.bean;

/**
 * 登录成功时交给游戏的结果
 */
public class LoginResult {

    private String token;
    private String code;
    private String userId;
    private String userName;
    private String gameUrl;
    private int underage;   // 1 未成年，0 成年，-1 未知
    private int age;        // -1 未知

    /**
     * The argument order follows the field order. token, code, userId and userName are adjacent
     * strings, so swapping any two of them still compiles.
     */
    public LoginResult(String token, String code, String userId, String userName, String gameUrl, int underage, int age) {
        this.token = token;
        this.code = code;
        this.userId = userId;
        this.userName = userName;
        this.gameUrl = gameUrl;
        this.underage = underage;
        this.age = age;
    }

    public String getToken() {
        return token;
    }

    public String getCode() {
        return code;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public int getUnderage() {
        return underage;
    }

    public int getAge() {
        return age;
    }

    @Override
    public String toString() {
        return "LoginResult{token=" + token + ", code=" + code + ", userId=" + userId + ", userName=" + userName
                + ", gameUrl=" + gameUrl + ", underage=" + underage + ", age=" + age + "}";
    }
}
