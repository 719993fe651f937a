/*
 * Abstract DAO base that holds a MapperMgrProxy and gives subclasses typed mapper lookups through
 * it. The proxy must be set before getMapper or getMapperBatch is called, or those calls throw
 * NullPointerException.
 */
package com.misara.cbb.common.persistence;

/**
 * dao的基类
 *
 */
public abstract class IBaseDao<T> {
    private MapperMgrProxy mapperMgrProxy;

    public MapperMgrProxy getMapperMgrProxy() {
        return mapperMgrProxy;
    }

    public void setMapperMgrProxy(MapperMgrProxy mapperMgrProxy) {
        this.mapperMgrProxy = mapperMgrProxy;
    }

    protected T getMapper(Class<T> type) {
        return mapperMgrProxy.getMapper(type);
    }

    protected T getMapperBatch(Class<T> type) {
        return mapperMgrProxy.getMapperBatch(type);
    }
}
