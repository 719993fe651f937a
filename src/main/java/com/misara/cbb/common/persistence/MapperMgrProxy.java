/*
 * Binds a MapperManager to one data source name, so callers fetch mappers without passing the data
 * source each time. getMapper and getMapperBatch forward the interface and the stored dataSource
 * to the manager and cast the result to T. loadMapperFile forwards its arguments unchanged.
 * mapperMgr must be set before any of these calls.
 */
package com.misara.cbb.common.persistence;

import com.huawei.bsp.mybatis.session.MapperManager;

import java.util.List;

public class MapperMgrProxy {
    private MapperManager mapperMgr;

    private String dataSource;

    public <T> T getMapper(Class<T> mapInf) {
        // Because of erasure, this cast to T is not checked here; a type mismatch surfaces only
        // where the caller uses the mapper.
        return (T) mapperMgr.getMapper(mapInf, dataSource);
    }

    public <T> T getMapperBatch(Class<T> mapInf) {
        return (T) mapperMgr.getMapperBatch(mapInf, dataSource);
    }

    public void loadMapperFile(String appName, List<String> subdirs) {
        mapperMgr.loadMapperFile(appName, subdirs);
    }

    public MapperManager getMapperMgr() {
        return mapperMgr;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setMapperMgr(MapperManager mapperMgr) {
        this.mapperMgr = mapperMgr;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
