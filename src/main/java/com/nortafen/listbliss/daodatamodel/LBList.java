package com.nortafen.listbliss.daodatamodel;

import java.util.Date;
import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * Entity for one list. It has a single default category through defaultCatId, and categories and
 * items loaded lazily through the attached DaoSession.
 */
public class LBList {
    private Long id;

    private Date createDtime;

    private Date modDtime;

    private String name;

    private String description;

    private String iconKey;

    private String shareCode;

    private Float weight;

    private Integer sortIndex;

    private Integer colorIndex;

    /**
     * Primitive, so never null; setDefaultCat is what keeps it in step with defaultCat.
     */
    private long defaultCatId;

    private boolean archived;

    private Category defaultCat;

    private List<Category> categories;

    private List<ListItem> items;

    private transient LBListDao lbListDao;

    /**
     * Key of the category currently held in defaultCat; null until the first load.
     */
    private Long defaultCat__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public void setColorIndex(Integer colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setIconKey(String iconKey) {
        this.iconKey = iconKey;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public LBList() {
    }

    public LBList(Long id, Date createDtime, Date modDtime, String name,
            String description, String iconKey, String shareCode, Float weight, Integer sortIndex,
            Integer colorIndex, long defaultCatId, boolean archived) {
        this.id = id;
        this.createDtime = createDtime;
        this.modDtime = modDtime;
        this.name = name;
        this.description = description;
        this.iconKey = iconKey;
        this.shareCode = shareCode;
        this.weight = weight;
        this.sortIndex = sortIndex;
        this.colorIndex = colorIndex;
        this.defaultCatId = defaultCatId;
        this.archived = archived;
    }

    public LBList(Long id) {
        this.id = id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void attach(DaoSession session) {
        this.daoSession = session;
        // A null session detaches the list, and the relation getters then throw.
        this.lbListDao = session != null ? session.getLBListDao() : null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public synchronized List<Category> getCategories() {
        // Loaded once until resetCategories. id is unboxed to long here, so a list without an id
        // throws NullPointerException.
        if (categories == null) {
            final DaoSession session = daoSession;
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CategoryDao targetDao = session.getCategoryDao();
            categories = targetDao._queryLBList_Categories(id);
        }
        return categories;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetCategories() {
        categories = null;
    }

    public Date getCreateDtime() {
        return createDtime;
    }

    public long getDefaultCatId() {
        return defaultCatId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Category getDefaultCat() {
        long __key = this.defaultCatId;
        // Reloads whenever defaultCatId differs from the cached key.
        if (defaultCat__resolvedKey == null || !defaultCat__resolvedKey.equals(__key)) {
            final DaoSession session = daoSession;
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CategoryDao targetDao = session.getCategoryDao();
            // A missing row is cached as null under this key and not looked up again until the key
            // changes.
            defaultCat = (Category) targetDao.load(__key);
            defaultCat__resolvedKey = __key;
        }
        return defaultCat;
    }

    public boolean isArchived() {
        return archived;
    }

    public Long getId() {
        return id;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public synchronized List<ListItem> getItems() {
        // Loaded once until resetItems; item changes made elsewhere stay hidden until then.
        if (items == null) {
            final DaoSession session = daoSession;
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ListItemDao targetDao = session.getListItemDao();
            items = targetDao.findByListId(id);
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
        return modDtime;
    }

    public String getName() {
        return name;
    }

    public Float getWeight() {
        return weight;
    }

    public String getDescription() {
        return description;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }


    public Integer getColorIndex() {
        return colorIndex;
    }

    public String getIconKey() {
        return iconKey;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setCreateDtime(Date createDtime) {
        this.createDtime = createDtime;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public void setDefaultCat(Category defaultCat) {
        // Null is rejected because defaultCatId is a primitive that must always hold a key.
        if (defaultCat == null) {
            throw new DaoException(
                    "To-one property 'defaultCatId' has not-null constraint; cannot set to-one to null");
        }
        this.defaultCat = defaultCat;
        // Unboxing throws NullPointerException for a category without an id. Updating the cache
        // key as well lets getDefaultCat return this object without a query.
        defaultCatId = defaultCat.getId();
        defaultCat__resolvedKey = defaultCatId;
    }


    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setModDtime(Date modDtime) {
        this.modDtime = modDtime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }


    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public void setDefaultCatId(long defaultCatId) {
        this.defaultCatId = defaultCatId;
    }

    /*
     * The LBLIST columns under the names that LBListDao and the rest of the app use: player uuid,
     * type, uuid, placement, status, tier and dirty flag are stored in description, iconKey,
     * shareCode, weight, sortIndex, colorIndex and archived.
     */
    public String getPlayerUuid() {
        return description;
    }

    public void setPlayerUuid(String playerUuid) {
        this.description = playerUuid;
    }

    public String getType() {
        return iconKey;
    }

    public void setType(String type) {
        this.iconKey = type;
    }

    public String getUuid() {
        return shareCode;
    }

    public void setUuid(String uuid) {
        this.shareCode = uuid;
    }

    public Float getPlacement() {
        return weight;
    }

    public Integer getStatus() {
        return sortIndex;
    }

    public void setStatus(Integer status) {
        this.sortIndex = status;
    }

    public Integer getTier() {
        return colorIndex;
    }

    public boolean getDirtyFlag() {
        return archived;
    }

    public void setDirtyFlag(boolean dirtyFlag) {
        this.archived = dirtyFlag;
    }
}
