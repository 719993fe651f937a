package com.misara.cbb.common.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.bsp.mybatis.session.MapperManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A DAO built on IBaseDao runs its statements through MyBatis against the local PostgreSQL, set up
 * as a hosting application sets the mapper manager up.
 */
class MapperDaoTest {
    /**
     * The database name is appended per connection: postgres to create the database, and
     * mapperdemodb for everything else.
     */
    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/";

    @TempDir
    Path root;

    /** Statements given by annotations. */
    public interface DemoMapper {
        @Insert("insert into mapper_demo (id, name) values (#{id}, #{name})")
        int insert(@Param("id") int id, @Param("name") String name);

        @Select("select name from mapper_demo where id = #{id}")
        String name(int id);
    }

    /** Statements given by a mapper file that loadMapperFile reads. */
    public interface CountMapper {
        int countAll();
    }

    /**
     * add and name use getMapper, while addAll takes one mapper from getMapperBatch for the whole
     * range; the test reads id 3 back right after addAll, so those rows are in the table once
     * addAll returns.
     */
    static class DemoDao extends IBaseDao<DemoMapper> {
        void add(int id, String name) {
            getMapper(DemoMapper.class).insert(id, name);
        }

        void addAll(int from, int to) {
            DemoMapper batch = getMapperBatch(DemoMapper.class);
            for (int id = from; id <= to; id++) {
                batch.insert(id, "batch-" + id);
            }
        }

        String name(int id) {
            return getMapper(DemoMapper.class).name(id);
        }
    }

    @Test
    void daoRunsPlainAndBatchStatements() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL + "postgres", "postgres", "");
             Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("select 1 from pg_database where datname = 'mapperdemodb'")) {
            // PostgreSQL's CREATE DATABASE has no IF NOT EXISTS form, so pg_database is queried
            // first and the database is created only when absent.
            if (!rs.next()) {
                st.execute("create database mapperdemodb");
            }
        }
        try (Connection conn = DriverManager.getConnection(URL + "mapperdemodb", "postgres", "");
             Statement st = conn.createStatement()) {
            // Dropping and recreating the table keeps the final count at 4 on every run.
            st.execute("drop table if exists mapper_demo");
            st.execute("create table mapper_demo (id int primary key, name varchar(32))");
        }
        System.setProperty("appRoot", root.toString());
        // count.xml sits at <appRoot>/etc/demo/mapper, the folder that loadMapperFile("demo",
        // List.of("mapper")) below is given.
        Path mappers = Files.createDirectories(root.resolve("etc/demo/mapper"));
        // The namespace must equal CountMapper's binary name, which holds a $ for the nested type,
        // so that countAll binds to this select.
        Files.writeString(mappers.resolve("count.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE mapper PUBLIC "
                + "\"-//mybatis.org//DTD Mapper 3.0//EN\" \"https://mybatis.org/dtd/mybatis-3-mapper.dtd\">"
                + "<mapper namespace=\"" + CountMapper.class.getName() + "\">"
                + "<select id=\"countAll\" resultType=\"int\">select count(*) from mapper_demo</select></mapper>");

        MapperManager manager = new MapperManager();
        manager.addDataSource("demo", new PooledDataSource("org.postgresql.Driver", URL + "mapperdemodb", "postgres", ""));
        MapperMgrProxy proxy = new MapperMgrProxy();
        proxy.setMapperMgr(manager);
        proxy.setDataSource("demo");
        proxy.loadMapperFile("demo", List.of("mapper"));
        DemoDao dao = new DemoDao();
        dao.setMapperMgrProxy(proxy);

        dao.add(1, "plain");
        assertEquals("plain", dao.name(1));
        dao.addAll(2, 4);
        assertEquals("batch-3", dao.name(3));
        // Four rows: id 1 from add plus ids 2 to 4 from addAll, counted through the mapper-file
        // statement rather than the annotations.
        assertEquals(4, proxy.getMapper(CountMapper.class).countAll());
    }
}
