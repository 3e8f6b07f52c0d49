/*
 * Class setup builds the JSON format from JsonConfig.DEFAULT once, on first use of the class.
 */
package app.boot;

import app.util7.WorkUtils;

public abstract class AppBootstrap {
    public static final int INIT_STATE;

    static {
        INIT_STATE = 0;
        WorkUtils.buildJsonFormat(JsonConfig.DEFAULT);
    }
}
