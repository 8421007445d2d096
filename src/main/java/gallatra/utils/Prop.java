package gallatra.utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Texts from the properties file of an object's package: package "work" reads
 * work/work.properties. A missing key gives the key itself.
 */
public class Prop {
  private static HashMap files = new HashMap();

  public static String get(Object o, String key) {
    String pkg = o.getClass().getPackage().getName();
    Properties p = (Properties)files.get(pkg);
    if (p == null) {
      p = new Properties();
      String name = "/" + pkg.replace('.', '/') + "/" + pkg.substring(pkg.lastIndexOf('.')+1) + ".properties";
      try {
        InputStream in = Prop.class.getResourceAsStream(name);
        if (in != null) {
          p.load(in);
          in.close();
        }
      } catch (java.io.IOException e) {
        System.err.println("Can't read " + name);
      }
      files.put(pkg, p);
    }
    return p.getProperty(key, key);
  }
}
