/*
 * Holds one LIST_ITEM row as plain fields with getters and setters, plus lazily loaded links to
 * its Category and LBList. The stored values are the foreign keys categoryId and listId. The
 * category and list fields are caches, which getCategory and getList refill through the DaoSession
 * whenever the id they were loaded for (categoryKey or listKey) no longer equals the current
 * foreign key. A session must be supplied through attach, which ListItemDao calls for entities it
 * attaches, before any such reload; otherwise the getter throws DaoException.
 */
package com.nortafen.listbliss.daodatamodel;

import java.util.Date;

import de.greenrobot.dao.DaoException;

public class ListItem {

    private Date createDtime;

    private String image;

    private Date modDtime;

    private String notes;

    private Integer numRatings;

    private Float placement;

    private String playerUuid;

    private String popularUuid;

    private Float quantity;

    private Float rating;

    private Float remaining;

    private Integer status;

    private String unit;

    private String upc;
    /**
     * Cached Category for categoryKey; it may be stale until getCategory compares keys.
     */
    private Category category;

    /**
     * Foreign key to LBList; the column is NOT NULL, so the field is a primitive that defaults to
     * 0.
     */
    private long listId;

    private long categoryId;

    private boolean dirtyFlag;
    /**
     * Cached LBList for listKey, refilled by getList.
     */
    private LBList list;

    /**
     * Set by attach; transient, so it is left out of Java serialization.
     */
    private transient ListItemDao myDao;

    private Long id;

    private String name;

    private String uuid;

    private String listUuid;

    private String desc;

    private Float cost;

    private Float avgRating;

    // categoryId the cached category was resolved for
    private Long categoryKey;

    // listId the cached list was resolved for
    private Long listKey;

    /**
     * Needed for lazy loads; it is null until attach runs, and again after attach(null).
     */
    private transient DaoSession daoSession;

    public ListItem() {
    }

    public ListItem(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order that ListItemDao.readEntity passes; the cache
     * keys start null, so the first getCategory or getList loads from the session.
     */
    public ListItem(Long id, String name, String uuid, String listUuid, String desc, Float cost, Float avgRating, Date createDtime, String image, Date modDtime, String notes, Integer numRatings, Float placement, String playerUuid, String popularUuid, Float quantity, Float rating, Float remaining, Integer status, String unit, String upc, long listId, long categoryId, boolean dirtyFlag) {
        this.id = id;
        this.name = name;
        this.uuid = uuid;
        this.listUuid = listUuid;
        this.desc = desc;
        this.cost = cost;
        this.avgRating = avgRating;
        this.createDtime = createDtime;
        this.image = image;
        this.modDtime = modDtime;
        this.notes = notes;
        this.numRatings = numRatings;
        this.placement = placement;
        this.playerUuid = playerUuid;
        this.popularUuid = popularUuid;
        this.quantity = quantity;
        this.rating = rating;
        this.remaining = remaining;
        this.status = status;
        this.unit = unit;
        this.upc = upc;
        this.listId = listId;
        this.categoryId = categoryId;
        this.dirtyFlag = dirtyFlag;
    }

    public void attach(DaoSession session) {
        this.daoSession = session;
        this.myDao = session != null ? session.getListItemDao() : null;
    }

    public Float getAvgRating() {
        return this.avgRating;
    }

    public Category getCategory() {
        Long key = this.categoryKey;
        // Reloads on the first call or after categoryId changes. For example, with categoryKey 5,
        // setCategoryId(7) makes 5 unequal to 7, so category 7 is loaded and the key becomes 7.
        if (key == null || !key.equals(Long.valueOf(this.categoryId))) {
            DaoSession session = this.daoSession;
            if (session != null) {
                // Whatever load returns, including null for a missing row, stays cached until
                // categoryId changes again.
                this.category = (Category) session.getCategoryDao().load(Long.valueOf(this.categoryId));
                this.categoryKey = Long.valueOf(this.categoryId);
            } else {
                // Thrown only on a cache miss; a cached category is still returned after
                // attach(null).
                throw new DaoException("Entity is detached from DAO context");
            }
        }
        return this.category;
    }

    public long getCategoryId() {
        return this.categoryId;
    }

    public Float getCost() {
        return this.cost;
    }

    public Date getCreateDtime() {
        return this.createDtime;
    }

    public String getDesc() {
        return this.desc;
    }

    public boolean isDirtyFlag() {
        return this.dirtyFlag;
    }

    public Long getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public LBList getList() {
        Long key = this.listKey;
        // Uses the same key check as getCategory, against listId.
        if (key == null || !key.equals(Long.valueOf(this.listId))) {
            DaoSession session = this.daoSession;
            if (session != null) {
                this.list = (LBList) session.getLBListDao().load(Long.valueOf(this.listId));
                this.listKey = Long.valueOf(this.listId);
            } else {
                throw new DaoException("Entity is detached from DAO context");
            }
        }
        return this.list;
    }

    public long getListId() {
        return this.listId;
    }

    public String getListUuid() {
        return this.listUuid;
    }

    public Date getModDtime() {
        return this.modDtime;
    }

    public String getName() {
        return this.name;
    }

    public String getNotes() {
        return this.notes;
    }

    public Integer getNumRatings() {
        return this.numRatings;
    }

    public Float getPlacement() {
        return this.placement;
    }

    public String getPlayerUuid() {
        return this.playerUuid;
    }

    public String getPopularUuid() {
        return this.popularUuid;
    }

    public Float getQuantity() {
        return this.quantity;
    }

    public Float getRating() {
        return this.rating;
    }

    public Float getRemaining() {
        return this.remaining;
    }

    public Integer getStatus() {
        return this.status;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getUpc() {
        return this.upc;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setAvgRating(Float avgRating) {
        this.avgRating = avgRating;
    }

    /**
     * Sets the cache, foreign key and cache key together, so the next getCategory returns this
     * object without a load.
     */
    public void setCategory(Category category) {
        if (category != null) {
            this.category = category;
            long newCategoryId = category.getId();
            this.categoryId = newCategoryId;
            this.categoryKey = Long.valueOf(newCategoryId);
            return;
        }
        // categoryId cannot hold null, so clearing the relation is refused.
        throw new DaoException("To-one property 'categoryId' has not-null constraint; cannot set to-one to null");
    }

    /**
     * Leaves the cache in place; getCategory notices the new id by comparing keys.
     */
    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Only the id changes; getList reloads on its next call.
     */
    public void setListId(long listId) {
        this.listId = listId;
    }

    public void setCost(Float cost) {
        this.cost = cost;
    }

    public void setCreateDtime(Date date) {
        this.createDtime = date;
    }

    public void setDesc(String str) {
        this.desc = str;
    }

    public void setDirtyFlag(boolean dirtyFlag) {
        this.dirtyFlag = dirtyFlag;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImage(String str) {
        this.image = str;
    }

    /**
     * Like setCategory, this updates the cache, listId and listKey together, and refuses null
     * because LIST_ID is NOT NULL.
     */
    public void setList(LBList lbList) {
        if (lbList != null) {
            this.list = lbList;
            long newListId = lbList.getId();
            this.listId = newListId;
            this.listKey = Long.valueOf(newListId);
            return;
        }
        throw new DaoException("To-one property 'ListId' has not-null constraint; cannot set to-one to null");
    }

    public void setListUuid(String str) {
        this.listUuid = str;
    }

    public void setModDtime(Date date) {
        this.modDtime = date;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setNotes(String str) {
        this.notes = str;
    }

    public void setNumRatings(Integer num) {
        this.numRatings = num;
    }

    public void setPlacement(Float placement) {
        this.placement = placement;
    }

    public void setPlayerUuid(String str) {
        this.playerUuid = str;
    }

    public void setPopularUuid(String str) {
        this.popularUuid = str;
    }

    public void setQuantity(Float quantity) {
        this.quantity = quantity;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public void setRemaining(Float remaining) {
        this.remaining = remaining;
    }

    public void setStatus(Integer num) {
        this.status = num;
    }

    public void setUnit(String str) {
        this.unit = str;
    }

    public void setUpc(String str) {
        this.upc = str;
    }

    public void setUuid(String str) {
        this.uuid = str;
    }
}
