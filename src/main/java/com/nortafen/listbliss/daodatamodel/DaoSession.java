/*
 * Bundles one DAO per entity for a single unit of work over a shared SQLiteDatabase. The
 * constructor clones each DaoConfig from the DaoMaster's map and gives each clone its own identity
 * scope of the requested type, so entity caches are never shared between sessions. It then builds
 * each DAO with this session, which the DAOs pass on to the entities they attach, and registers
 * each DAO under its entity class.
 */
package com.nortafen.listbliss.daodatamodel;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig playerDaoConfig;
    private final DaoConfig lbListDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig listItemDaoConfig;
    private final DaoConfig settingsDaoConfig;
    private final DaoConfig modificationsDaoConfig;

    private final PlayerDao playerDao;
    private final LBListDao lbListDao;
    private final CategoryDao categoryDao;
    private final ListItemDao listItemDao;
    private final SettingsDao settingsDao;
    private final ModificationsDao modificationsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope leaves the master's config untouched. A class missing
        // from the map makes get return null, and the clone call then throws.
        playerDaoConfig = ((DaoConfig) daoConfigMap.get(PlayerDao.class)).clone();
        playerDaoConfig.initIdentityScope(type);

        lbListDaoConfig = ((DaoConfig) daoConfigMap.get(LBListDao.class)).clone();
        lbListDaoConfig.initIdentityScope(type);

        categoryDaoConfig = ((DaoConfig) daoConfigMap.get(CategoryDao.class)).clone();
        categoryDaoConfig.initIdentityScope(type);

        listItemDaoConfig = ((DaoConfig) daoConfigMap.get(ListItemDao.class)).clone();
        listItemDaoConfig.initIdentityScope(type);

        settingsDaoConfig = ((DaoConfig) daoConfigMap.get(SettingsDao.class)).clone();
        settingsDaoConfig.initIdentityScope(type);

        modificationsDaoConfig = ((DaoConfig) daoConfigMap.get(ModificationsDao.class)).clone();
        modificationsDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs exist. Passing this lets entities reach sibling
        // DAOs when loading relations.
        playerDao = new PlayerDao(playerDaoConfig, this);
        lbListDao = new LBListDao(lbListDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        listItemDao = new ListItemDao(listItemDaoConfig, this);
        settingsDao = new SettingsDao(settingsDaoConfig, this);
        modificationsDao = new ModificationsDao(modificationsDaoConfig, this);

        // Registering by entity class lets the session's generic entity methods find the right DAO
        // for a given object.
        registerDao(Player.class, playerDao);
        registerDao(LBList.class, lbListDao);
        registerDao(Category.class, categoryDao);
        registerDao(ListItem.class, listItemDao);
        registerDao(Settings.class, settingsDao);
        registerDao(Modifications.class, modificationsDao);
    }

    public PlayerDao getPlayerDao() {
        return playerDao;
    }

    public LBListDao getLBListDao() {
        return lbListDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public ListItemDao getListItemDao() {
        return listItemDao;
    }

    public SettingsDao getSettingsDao() {
        return settingsDao;
    }

    public ModificationsDao getModificationsDao() {
        return modificationsDao;
    }

}
