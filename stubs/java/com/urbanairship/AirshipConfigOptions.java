// Stand-in for the Urban Airship push library's settings (the library is not served by any
// registry): the app's keys and options, read from assets/airshipconfig.properties.
package com.urbanairship;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AirshipConfigOptions {

    public static final String DEFAULT_PROPERTIES_FILE = "airshipconfig.properties";

    public String developmentAppKey;
    public String developmentAppSecret;
    public String productionAppKey;
    public String productionAppSecret;
    public boolean inProduction = false;
    /** How pushes reach the device, e.g. "c2dm". */
    public String transport;
    public String c2dmSender;
    public boolean iapEnabled = true;

    /**
     * The options in the app's assets/airshipconfig.properties. A missing or unreadable file
     * leaves the defaults, with the error logged.
     */
    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        AirshipConfigOptions options = new AirshipConfigOptions();
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(DEFAULT_PROPERTIES_FILE);
            properties.load(in);
        } catch (IOException e) {
            Logger.error("AirshipConfigOptions: can't read " + DEFAULT_PROPERTIES_FILE + ": " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
        options.developmentAppKey = properties.getProperty("developmentAppKey");
        options.developmentAppSecret = properties.getProperty("developmentAppSecret");
        options.productionAppKey = properties.getProperty("productionAppKey");
        options.productionAppSecret = properties.getProperty("productionAppSecret");
        options.inProduction = Boolean.parseBoolean(properties.getProperty("inProduction", "false"));
        options.transport = properties.getProperty("transport");
        options.c2dmSender = properties.getProperty("c2dmSender");
        options.iapEnabled = Boolean.parseBoolean(properties.getProperty("iapEnabled", "true"));
        return options;
    }

    /** The key of the mode in use (production or development). */
    public String getAppKey() {
        return inProduction ? productionAppKey : developmentAppKey;
    }
}
