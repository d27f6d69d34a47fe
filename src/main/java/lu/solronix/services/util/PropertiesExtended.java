/*
 * Loads key/value settings from one file into a single static Properties table shared by all
 * callers, then answers lookups from it. init must run before getString returns anything but null.
 */
package lu.solronix.services.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/** 
 * Classe permettant la lecture d'un fichier properties
 *
 */
public class PropertiesExtended {
	   private static Properties properties = new Properties();
	   private static String propertiesFilePath = "config.properties";
	    
	   /**
	    * A null path keeps the last path set, which starts as config.properties in the working
	    * directory.
	    */
	   public static void init(String filePath)throws Exception{
	      if (filePath!=null){
	         setPropertiesPath(filePath);
	      }
	      File file = new File(propertiesFilePath);
	      FileInputStream fis = new FileInputStream(file);
	      try {
	         // load adds to the table without clearing it, so a second init merges files and later
	         // values replace earlier ones for the same key.
	         properties.load(fis);
	      } finally {
	         fis.close();
	      }
	   }    
	   
	   private static void setPropertiesPath(String filePath){
	      propertiesFilePath = filePath;
	   }
	    
	   public static String getString(String key){
	       return properties.getProperty(key);
	   }
	}
