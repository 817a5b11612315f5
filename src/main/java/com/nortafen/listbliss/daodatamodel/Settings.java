package com.nortafen.listbliss.daodatamodel;

import java.util.Date;

/**
 * Entity for the SETTINGS row. SettingsDao reads and writes it through the column-named accessors;
 * the rest of the app uses the named accessors below them, which stand for the same columns.
 * Sort types, category mode, start screen and measurement system have no column and live only in
 * the loaded object.
 */
public class Settings {
    private Long id;
    private Date last_sync_dtime;
    private Date client_last_sync_dtime;
    private Date mod_dtime;
    private String currency;
    private String device_hash;
    private String last_grocery_list_viewed;
    private String last_pantry_list_viewed;
    private String push_token;
    private String saved_share_token;
    private Long revision_number;
    private Float sales_tax;
    private String session_uuid;
    private Integer ad_init_wait;
    private Integer flags;
    private Integer initialize_count;
    private Integer max_list_count;
    private Integer max_share_count;
    private Integer sync_rate;
    private Integer suggested_search_insert_offset;

    private Integer listSortType;
    private Integer itemSortType;
    private Integer categoryMode;
    private Integer startScreen;
    private Integer measurementSystem;

    public Settings() {
    }

    public Settings(Long id) {
        this.id = id;
    }

    public Settings(Long id, Date last_sync_dtime, Date client_last_sync_dtime, Date mod_dtime, String currency, String device_hash, String last_grocery_list_viewed, String last_pantry_list_viewed, String push_token, String saved_share_token, Long revision_number, Float sales_tax, String session_uuid, Integer ad_init_wait, Integer flags, Integer initialize_count, Integer max_list_count, Integer max_share_count, Integer sync_rate, Integer suggested_search_insert_offset) {
        this.id = id;
        this.last_sync_dtime = last_sync_dtime;
        this.client_last_sync_dtime = client_last_sync_dtime;
        this.mod_dtime = mod_dtime;
        this.currency = currency;
        this.device_hash = device_hash;
        this.last_grocery_list_viewed = last_grocery_list_viewed;
        this.last_pantry_list_viewed = last_pantry_list_viewed;
        this.push_token = push_token;
        this.saved_share_token = saved_share_token;
        this.revision_number = revision_number;
        this.sales_tax = sales_tax;
        this.session_uuid = session_uuid;
        this.ad_init_wait = ad_init_wait;
        this.flags = flags;
        this.initialize_count = initialize_count;
        this.max_list_count = max_list_count;
        this.max_share_count = max_share_count;
        this.sync_rate = sync_rate;
        this.suggested_search_insert_offset = suggested_search_insert_offset;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getLast_sync_dtime() {
        return last_sync_dtime;
    }

    public void setLast_sync_dtime(Date last_sync_dtime) {
        this.last_sync_dtime = last_sync_dtime;
    }

    public Date getClient_last_sync_dtime() {
        return client_last_sync_dtime;
    }

    public void setClient_last_sync_dtime(Date client_last_sync_dtime) {
        this.client_last_sync_dtime = client_last_sync_dtime;
    }

    public Date getMod_dtime() {
        return mod_dtime;
    }

    public void setMod_dtime(Date mod_dtime) {
        this.mod_dtime = mod_dtime;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDevice_hash() {
        return device_hash;
    }

    public void setDevice_hash(String device_hash) {
        this.device_hash = device_hash;
    }

    public String getLast_grocery_list_viewed() {
        return last_grocery_list_viewed;
    }

    public void setLast_grocery_list_viewed(String last_grocery_list_viewed) {
        this.last_grocery_list_viewed = last_grocery_list_viewed;
    }

    public String getLast_pantry_list_viewed() {
        return last_pantry_list_viewed;
    }

    public void setLast_pantry_list_viewed(String last_pantry_list_viewed) {
        this.last_pantry_list_viewed = last_pantry_list_viewed;
    }

    public String getPush_token() {
        return push_token;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public String getSaved_share_token() {
        return saved_share_token;
    }

    public void setSaved_share_token(String saved_share_token) {
        this.saved_share_token = saved_share_token;
    }

    public Long getRevision_number() {
        return revision_number;
    }

    public void setRevision_number(Long revision_number) {
        this.revision_number = revision_number;
    }

    public Float getSales_tax() {
        return sales_tax;
    }

    public void setSales_tax(Float sales_tax) {
        this.sales_tax = sales_tax;
    }

    public String getSession_uuid() {
        return session_uuid;
    }

    public void setSession_uuid(String session_uuid) {
        this.session_uuid = session_uuid;
    }

    public Integer getAd_init_wait() {
        return ad_init_wait;
    }

    public void setAd_init_wait(Integer ad_init_wait) {
        this.ad_init_wait = ad_init_wait;
    }

    public Integer getFlags() {
        return flags;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    public Integer getInitialize_count() {
        return initialize_count;
    }

    public void setInitialize_count(Integer initialize_count) {
        this.initialize_count = initialize_count;
    }

    public Integer getMax_list_count() {
        return max_list_count;
    }

    public void setMax_list_count(Integer max_list_count) {
        this.max_list_count = max_list_count;
    }

    public Integer getMax_share_count() {
        return max_share_count;
    }

    public void setMax_share_count(Integer max_share_count) {
        this.max_share_count = max_share_count;
    }

    public Integer getSync_rate() {
        return sync_rate;
    }

    public void setSync_rate(Integer sync_rate) {
        this.sync_rate = sync_rate;
    }

    public Integer getSuggested_search_insert_offset() {
        return suggested_search_insert_offset;
    }

    public void setSuggested_search_insert_offset(Integer suggested_search_insert_offset) {
        this.suggested_search_insert_offset = suggested_search_insert_offset;
    }

    public void setDeviceId(String value) {
        this.device_hash = value;
    }

    public String getValueString() {
        return device_hash;
    }

    public String getLabel() {
        return push_token;
    }

    public String getCurrencySymbol() {
        return currency;
    }

    public void setCurrencySymbol(String value) {
        this.currency = value;
    }

    public String getKeyName() {
        return currency;
    }

    public void setKeyName(String value) {
        this.currency = value;
    }

    public Float getTaxRate() {
        return sales_tax;
    }

    public void setTaxRate(Float value) {
        this.sales_tax = value;
    }

    public Float getScale() {
        return sales_tax;
    }

    public void setScale(Float value) {
        this.sales_tax = value;
    }

    public String getFormat() {
        return session_uuid;
    }

    public void setFormat(String value) {
        this.session_uuid = value;
    }

    public String getUuid() {
        return session_uuid;
    }

    public void setLastSyncDtime(Date value) {
        this.last_sync_dtime = value;
    }

    public Date getStartTime() {
        return last_sync_dtime;
    }

    public void setStartTime(Date value) {
        this.last_sync_dtime = value;
    }

    public void setClientLastSyncDtime(Date value) {
        this.client_last_sync_dtime = value;
    }

    public Date getEndTime() {
        return client_last_sync_dtime;
    }

    public void setEndTime(Date value) {
        this.client_last_sync_dtime = value;
    }

    public void setRevisionNumber(Long value) {
        this.revision_number = value;
    }

    public Long getUserId() {
        return revision_number;
    }

    public void setUserId(Long value) {
        this.revision_number = value;
    }

    public void setPageIndex(Integer value) {
        this.initialize_count = value;
    }

    public Integer getSortOrder() {
        return max_list_count;
    }

    public void setSortOrder(Integer value) {
        this.max_list_count = value;
    }

    public void setRevision(Integer value) {
        this.suggested_search_insert_offset = value;
    }

    /** The sync rate in seconds; 60 until the server sets one. */
    public Integer getVersion() {
        return sync_rate == null ? 60 : sync_rate;
    }

    public void setToken(String value) {
        this.saved_share_token = value;
    }

    public void setLastUpdateTime(Date value) {
        this.mod_dtime = value;
    }

    public String getCurrentGroceryListUuid() {
        return last_grocery_list_viewed;
    }

    public void setCurrentGroceryListUuid(String value) {
        this.last_grocery_list_viewed = value;
    }

    public String getCurrentPantryListUuid() {
        return last_pantry_list_viewed;
    }

    public void setCurrentPantryListUuid(String value) {
        this.last_pantry_list_viewed = value;
    }

    public void setListSortType(Integer value) {
        this.listSortType = value;
    }

    public void setItemSortType(Integer value) {
        this.itemSortType = value;
    }

    public void setCategoryMode(Integer value) {
        this.categoryMode = value;
    }

    public void setStartScreen(Integer value) {
        this.startScreen = value;
    }

    public void setMeasurementSystem(Integer value) {
        this.measurementSystem = value;
    }

    /** The count of init answers; 0 before the first. */
    public Integer getPageIndex() {
        return initialize_count == null ? 0 : initialize_count;
    }
}
