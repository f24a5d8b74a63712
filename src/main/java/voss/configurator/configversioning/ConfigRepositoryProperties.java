/*
 * Loads the repository settings once per process through getInstance from a classpath properties
 * file and copies every entry into the JVM system properties. The file name comes from the system
 * property configrepository.properties.fileName, or configrepository.properties when that is
 * unset.
 */
package voss.configurator.configversioning;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class ConfigRepositoryProperties extends Properties {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_FILE_NAME = "configrepository.properties";
    
    private static ConfigRepositoryProperties instance = null;
    
    /**
     * Creates the shared instance lazily under the class lock; if loading throws, instance stays
     * null and the next call tries again.
     */
    public static synchronized ConfigRepositoryProperties getInstance() throws IOException {
        if (instance == null) {
            instance = new ConfigRepositoryProperties();
        }
        return instance;
    }

    public ConfigRepositoryProperties() throws IOException {
        InputStream in = ConfigRepositoryProperties.class.getClassLoader().getResourceAsStream(getPropertiesFileName());
        if (in == null) {
            throw new FileNotFoundException("Not found '" + getPropertiesFileName() + "' in the classpath");
        }
        try {
            load(in);
        } finally {
            in.close();
        }
        for (Map.Entry<Object, Object> e : entrySet()) {
            System.setProperty(e.getKey().toString(), e.getValue().toString());
        }
    }

    private String getPropertiesFileName() {
        String result = System.getProperty("configrepository.properties.fileName");
        if (result == null) {
            result = DEFAULT_FILE_NAME;
        }
        return result;
    }
}
