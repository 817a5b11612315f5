/*
 * Holds one CATEGORY row as a greenDAO entity: scalar columns that CategoryDao reads and binds,
 * plus a required foreign key to an LBList. Once CategoryDao attaches a DaoSession, getList and
 * getItems resolve relations lazily through that session's DAOs and cache the results; a detached
 * instance throws DaoException from both. The to-one cache is keyed by listId, so changing listId
 * forces a reload, while the to-many list stays cached until resetItems.
 */
package com.nortafen.listbliss.daodatamodel;

import java.util.Date;
import java.util.List;

import de.greenrobot.dao.DaoException;

public class Category {
    private Long id;

    private String catType;

    private String catUuid;

    private Date createDtime;

    private Date modDtime;

    private String name;
    private String parentCatUuid;

    private Float placement;
    private String playerUuid;

    private Integer status;

    private Integer tabColor;

    /**
     * Foreign key to LBList, stored as NOT NULL; it stays 0 for a Category built with the no-arg
     * or id-only constructor.
     */
    private long listId;

    /**
     * Cached result of getList, valid only while cachedListId equals listId.
     */
    private LBList list;

    /**
     * Cached result of getItems; null means not yet loaded, or reset.
     */
    private List<ListItem> items;

    private transient CategoryDao categoryDao;

    /**
     * The listId value that list was loaded for; null until getList or setList runs.
     */
    private Long cachedListId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public void setPlayerUuid(String playerUuid) {
        this.playerUuid = playerUuid;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTabColor(Integer tabColor) {
        this.tabColor = tabColor;
    }

    public Category() {
    }

    /**
     * Full-row constructor used by CategoryDao.readEntity; the arguments follow column order 0 to
     * 11.
     */
    public Category(Long id, String catType, String catUuid,
            Date createDtime, Date modDtime, String name,
            String parentCatUuid, Float placement, String playerUuid,
            Integer status, Integer tabColor, long listId) {
        this.id = id;
        this.catType = catType;
        this.catUuid = catUuid;
        this.createDtime = createDtime;
        this.modDtime = modDtime;
        this.name = name;
        this.parentCatUuid = parentCatUuid;
        this.placement = placement;
        this.playerUuid = playerUuid;
        this.status = status;
        this.tabColor = tabColor;
        this.listId = listId;
    }

    public Category(Long id) {
        this.id = id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void attach(DaoSession session) {
        // Called from CategoryDao.attachEntity. A null session detaches the entity, so the
        // relation getters then throw.
        this.daoSession = session;
        this.categoryDao = (session != null ? session.getCategoryDao() : null);
    }

    public String getCatType() {
        return this.catType;
    }

    public String getCatUuid() {
        return this.catUuid;
    }

    public Date getCreateDtime() {
        return this.createDtime;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public LBList getList() {
        long __key = this.listId;
        // Reloads when nothing was loaded yet or listId has changed since: with 3 cached and
        // listId now 7, list 7 is loaded. Whatever load returns for the key is cached.
        if (cachedListId == null || !cachedListId.equals(__key)) {
            final DaoSession session = daoSession;
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LBListDao targetDao = session.getLBListDao();
            list = (LBList) targetDao.load(__key);
            cachedListId = __key;
        }
        return list;
    }

    public long getListId() {
        return this.listId;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public synchronized List<ListItem> getItems() {
        // Queries once by this category's id. The same list object comes back until resetItems, so
        // rows added later are not seen.
        if (items == null) {
            final DaoSession session = daoSession;
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ListItemDao targetDao = session.getListItemDao();
            items = targetDao
                    .findByCategoryId(id);
        }
        return items;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetItems() {
        items = null;
    }

    public Date getModDtime() {
        return this.modDtime;
    }

    public String getName() {
        return this.name;
    }

    public String getParentCatUuid() {
        return this.parentCatUuid;
    }

    public Float getPlacement() {
        return this.placement;
    }

    public String getPlayerUuid() {
        return this.playerUuid;
    }

    public Integer getStatus() {
        return this.status;
    }

    public Integer getTabColor() {
        return this.tabColor;
    }

    public void setCatType(String catType) {
        this.catType = catType;
    }

    public void setCatUuid(String catUuid) {
        this.catUuid = catUuid;
    }

    public void setCreateDtime(Date createDtime) {
        this.createDtime = createDtime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public void setList(LBList list) {
        // Null is rejected because LIST_ID is NOT NULL. The list must already have an id, since a
        // null id fails when unboxed into listId.
        if (list == null) {
            throw new DaoException(
                    "To-one property 'ListId' has not-null constraint; cannot set to-one to null");
        }
        this.list = list;
        listId = list.getId();
        // Marks the given list as already loaded for this key, so getList does not query again.
        cachedListId = listId;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    public void setModDtime(Date modDtime) {
        this.modDtime = modDtime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentCatUuid(String parentCatUuid) {
        this.parentCatUuid = parentCatUuid;
    }

    public void setPlacement(Float placement) {
        this.placement = placement;
    }
}
