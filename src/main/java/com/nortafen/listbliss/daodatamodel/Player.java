/*
 * Carries the user's record in memory: account and login fields, a Facebook id and token, profile
 * and location data, session counters, and create and modify times. PlayerDao copies each field to
 * the PLAYER column of the same name and back. Because every field is boxed, null stands for an
 * unset value and is stored as SQL NULL. getYear_born is a second getter for yearBorn.
 */
package com.nortafen.listbliss.daodatamodel;

import java.util.Date;

/**
 * Entity for the app's user: device player uuid, account fields and profile.
 */
public class Player {
    /**
     * Null until PlayerDao inserts the row and writes SQLite's row id back through setId.
     */
    private Long id;
    private String uuid;
    private String email;
    private String login;
    private String password;
    private String firstname;
    private String lastname;
    private String gender;
    /**
     * Kept as text, not a number, both here and in the YEAR_BORN column.
     */
    private String yearBorn;
    private String zip;
    /**
     * Float here but REAL in the table: PlayerDao widens latitude and longitude to double on write
     * and narrows them back with getFloat on read.
     */
    private Float latitude;
    private Float longitude;
    private String locale;
    private String timezone;
    /**
     * An Integer rather than a Boolean, stored unchanged in an INTEGER column.
     */
    private Integer optIn;
    private String facebookId;
    private String fbAuthToken;
    /**
     * status and sessionCount go to INTEGER columns, and any int value round-trips unchanged.
     */
    private Integer status;
    private Integer sessionCount;
    private String platform;
    private String appVersion;
    /**
     * PlayerDao stores both dates as getTime() milliseconds and rebuilds them with new Date, so a
     * stored time keeps millisecond precision.
     */
    private Date createDtime;
    private Date modDtime;

    /**
     * Leaves every field null; PlayerDao creates a Player this way before readEntity fills it.
     */
    public Player() {
    }

    /**
     * Sets only the key, and every other field stays null.
     */
    public Player(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * PlayerDao calls this with the row id after an insert.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getYearBorn() {
        return yearBorn;
    }

    public void setYearBorn(String yearBorn) {
        this.yearBorn = yearBorn;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Integer getOptIn() {
        return optIn;
    }

    public void setOptIn(Integer optIn) {
        this.optIn = optIn;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFbAuthToken() {
        return fbAuthToken;
    }

    public void setFbAuthToken(String fbAuthToken) {
        this.fbAuthToken = fbAuthToken;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount(Integer sessionCount) {
        this.sessionCount = sessionCount;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Date getCreateDtime() {
        return createDtime;
    }

    public void setCreateDtime(Date createDtime) {
        this.createDtime = createDtime;
    }

    public Date getModDtime() {
        return modDtime;
    }

    public void setModDtime(Date modDtime) {
        this.modDtime = modDtime;
    }

    /** The birth year under the name the analytics code reads. */
    public String getYear_born() {
        // Returns the same field as getYearBorn, so setYearBorn changes what both return.
        return yearBorn;
    }


}
