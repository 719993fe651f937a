/*
 * Chooses the JDBC driver class and URL pattern by the entry's database type, then leaves the
 * connecting to DataSourceMeta. postgresql has its own driver and scheme, while mysql and mariadb
 * share the MariaDB driver and the jdbc:mariadb scheme.
 */
package com.misara.cbb.common.cipher.update;

import com.huawei.bsp.encrypt.cbb.CipherException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Opens a JDBC connection for one data-source entry, with the driver and URL pattern of its type.
 */
public class ConnectionBuilder {
    private static final Map<String, String> DRIVERS = Map.of("postgresql", "org.postgresql.Driver",
            "mysql", "org.mariadb.jdbc.Driver", "mariadb", "org.mariadb.jdbc.Driver");

    /**
     * The braced names are placeholders, and this class fills none of them.
     */
    private static final Map<String, String> URLS = Map.of("postgresql", "jdbc:postgresql://{ip}:{port}/{dbname}",
            "mysql", "jdbc:mariadb://{ip}:{port}/{dbname}", "mariadb", "jdbc:mariadb://{ip}:{port}/{dbname}");

    private final DataSourceMeta dataSourceMeta;

    public ConnectionBuilder(DataSourceMeta dataSourceMeta) {
        this.dataSourceMeta = dataSourceMeta;
    }

    public Connection build() throws SQLException, CipherException, ClassNotFoundException {
        // Each call opens a new connection, and the caller owns it and must close it.
        return dataSourceMeta.getConnection(DRIVERS, URLS);
    }
}
