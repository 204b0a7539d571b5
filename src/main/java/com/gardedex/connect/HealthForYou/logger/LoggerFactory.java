/*
 * Creates a new Logger on each call, tagged with a name or full class name.
 */
package com.gardedex.connect.HealthForYou.logger;

public class LoggerFactory  {

    public static Logger getLogger(Class cls) {

        return getLogger(cls.getName());
    }

    public static Logger getLogger(String s) {

        return  new Logger(s);

    }


}
