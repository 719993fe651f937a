/*
 * Stand-in for platform code: MyBatis mappers per named data source, handing on to MyBatis. The
 * hosting application registers its data sources with addDataSource. A mapper opens a session of
 * its own for each call and commits it at the end; a batch mapper uses a BATCH session, so the
 * statements of a call are sent together on commit. loadMapperFile parses every mapper XML in
 * <appRoot>/etc/<appName>/<subdir> into each registered data source.
 */
package com.huawei.bsp.mybatis.session;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

public class MapperManager {
    private final Map<String, SqlSessionFactory> factories = new ConcurrentHashMap<>();

    public void addDataSource(String name, DataSource dataSource) {
        Configuration configuration = new Configuration(new Environment(name, new JdbcTransactionFactory(), dataSource));
        factories.put(name, new SqlSessionFactoryBuilder().build(configuration));
    }

    public <T> T getMapper(Class<T> type, String dataSource) {
        return mapper(type, dataSource, ExecutorType.SIMPLE);
    }

    public <T> T getMapperBatch(Class<T> type, String dataSource) {
        return mapper(type, dataSource, ExecutorType.BATCH);
    }

    public void loadMapperFile(String appName, List<String> subdirs) {
        for (String subdir : subdirs) {
            File[] files = new File(DefaultEnvUtil.getAppRoot(), "etc" + File.separator + appName + File.separator + subdir)
                    .listFiles((dir, fileName) -> fileName.endsWith(".xml"));
            for (File file : files == null ? new File[0] : files) {
                for (SqlSessionFactory factory : factories.values()) {
                    Configuration configuration = factory.getConfiguration();
                    try (InputStream in = Files.newInputStream(file.toPath())) {
                        new XMLMapperBuilder(in, configuration, file.toString(), configuration.getSqlFragments()).parse();
                    } catch (IOException e) {
                        throw new IllegalArgumentException("cannot read mapper file " + file, e);
                    }
                }
            }
        }
    }

    private <T> T mapper(Class<T> type, String dataSource, ExecutorType executorType) {
        SqlSessionFactory factory = factories.get(dataSource);
        if (factory == null) {
            throw new IllegalArgumentException("no data source named " + dataSource);
        }
        synchronized (factory) {
            if (!factory.getConfiguration().hasMapper(type)) {
                factory.getConfiguration().addMapper(type);
            }
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            try (SqlSession session = factory.openSession(executorType)) {
                Object result = method.invoke(session.getMapper(type), args);
                session.commit();
                return result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }
}
