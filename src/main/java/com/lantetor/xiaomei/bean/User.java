/*
 * Holds the signed-in user's profile as parsed from the reply. userId and phone have getters only,
 * while nickname, portrait, sex and city have setters so the profile can be edited locally. userId
 * and phone are boxed and stay null when absent.
 */
package com.lantetor.xiaomei.bean;

/**
 * The signed-in user (LOGIN_OR_REGISTER and USER_INFO reply data).
 */
public class User {
    private Integer userId;
    private Long phone;
    private String nickname;
    private String portraitUri;
    private String sex;
    private String city;

    public Integer getUserId() {
        return userId;
    }

    public Long getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
