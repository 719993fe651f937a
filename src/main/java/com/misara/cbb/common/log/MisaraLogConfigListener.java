/*
 * Servlet context listener that wraps the Log4j web listener's startup and shutdown with
 * warn-level messages on the run logger. Each override calls the superclass method between its two
 * messages.
 */
package com.misara.cbb.common.log;

import javax.servlet.ServletContextEvent;

import org.apache.logging.log4j.web.Log4jServletContextListener;

public class MisaraLogConfigListener extends Log4jServletContextListener{

    /**
     * Taken from the factory once at class load, so every listener instance shares the run logger.
     */
    private static MisaRaLogger logger = MisaRaLoggerFactory.getLogger();

    /**
     * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
     */
    @Override
    public void contextInitialized(ServletContextEvent event) {
        logger.warn("Start initialize log4j configuration.");
        super.contextInitialized(event);
        logger.warn("End initialize log4j configuration.");
    }

    /**
     * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
     */
    @Override
    public void contextDestroyed(ServletContextEvent event) {
        logger.warn("Start destory log4j configuration.");
        super.contextDestroyed(event);
        logger.warn("End destory log4j configuration.");
    }

}
