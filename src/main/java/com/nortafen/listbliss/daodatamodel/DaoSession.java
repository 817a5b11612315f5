package com.nortafen.listbliss.daodatamodel;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import lc.c_2;
import lc.e_2;
import lc.l_2;

/**
 * Holds one DAO per entity table for one session, each built from that DAO's registered config.
 */
public class DaoSession extends c_2 {

    private final e_2 playerDaoConfig;
    private final e_2 lbListDaoConfig;
    private final e_2 categoryDaoConfig;
    private final e_2 listItemDaoConfig;
    private final e_2 settingsDaoConfig;
    private final e_2 modificationsDaoConfig;

    private final PlayerDao playerDao;
    private final LBListDao lbListDao;
    private final CategoryDao categoryDao;
    private final ListItemDao listItemDao;
    private final SettingsDao settingsDao;
    private final ModificationsDao modificationsDao;

    public DaoSession(SQLiteDatabase db, l_2 type, Map
            daoConfigMap) {
        super(db);

        // The config is looked up by DAO class; a class not registered in DaoMaster yields null,
        // and the clone call throws NullPointerException.
        playerDaoConfig = ((e_2) daoConfigMap.get(PlayerDao.class)).clone();
        playerDaoConfig.d(type);

        lbListDaoConfig = ((e_2) daoConfigMap.get(LBListDao.class)).clone();
        lbListDaoConfig.d(type);

        categoryDaoConfig = ((e_2) daoConfigMap.get(CategoryDao.class)).clone();
        categoryDaoConfig.d(type);

        listItemDaoConfig = ((e_2) daoConfigMap.get(ListItemDao.class)).clone();
        listItemDaoConfig.d(type);

        settingsDaoConfig = ((e_2) daoConfigMap.get(SettingsDao.class)).clone();
        settingsDaoConfig.d(type);

        modificationsDaoConfig = ((e_2) daoConfigMap.get(ModificationsDao.class)).clone();
        modificationsDaoConfig.d(type);

        // The DAOs are built after every config is ready. Each receives this session so the
        // entities it loads can resolve their relations.
        playerDao = new PlayerDao(playerDaoConfig, this);
        lbListDao = new LBListDao(lbListDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        listItemDao = new ListItemDao(listItemDaoConfig, this);
        settingsDao = new SettingsDao(settingsDaoConfig, this);
        modificationsDao = new ModificationsDao(modificationsDaoConfig, this);

        // Registers each entity class with its DAO.
        a(Player.class, playerDao);
        a(LBList.class, lbListDao);
        a(Category.class, categoryDao);
        a(ListItem.class, listItemDao);
        a(Settings.class, settingsDao);
        a(Modifications.class, modificationsDao);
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
