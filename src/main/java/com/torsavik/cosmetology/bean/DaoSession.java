/*
 * Sets up a greenDAO session over one database, with DAOs for DeviceDataBean and DevicesBean. The
 * constructor clones each DAO config from the map and gives each clone an identity scope of the
 * requested type. It then creates the DAOs and registers them by entity class, so the session's
 * generic entity calls find the right DAO. clear empties both identity caches without touching
 * stored rows.
 */
package com.torsavik.cosmetology.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DeviceDataBeanDao deviceDataBeanDao;
    private final DaoConfig deviceDataBeanDaoConfig;
    private final DevicesBeanDao devicesBeanDao;
    private final DaoConfig devicesBeanDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold a config for each DAO class, or get returns null and this throws;
        // cloning keeps the identity scope private to this session.
        deviceDataBeanDaoConfig = daoConfigMap.get(DeviceDataBeanDao.class).clone();
        deviceDataBeanDaoConfig.initIdentityScope(type);

        devicesBeanDaoConfig = daoConfigMap.get(DevicesBeanDao.class).clone();
        devicesBeanDaoConfig.initIdentityScope(type);

        deviceDataBeanDao = new DeviceDataBeanDao(deviceDataBeanDaoConfig, this);
        devicesBeanDao = new DevicesBeanDao(devicesBeanDaoConfig, this);

        registerDao(DeviceDataBean.class, deviceDataBeanDao);
        registerDao(DevicesBean.class, devicesBeanDao);
    }

    public void clear() {
        deviceDataBeanDaoConfig.clearIdentityScope();
        devicesBeanDaoConfig.clearIdentityScope();
    }

    public DeviceDataBeanDao getDeviceDataBeanDao() {
        return deviceDataBeanDao;
    }

    public DevicesBeanDao getDevicesBeanDao() {
        return devicesBeanDao;
    }

}
