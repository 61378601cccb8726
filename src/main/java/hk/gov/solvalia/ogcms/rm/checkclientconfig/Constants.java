package hk.gov.solvalia.ogcms.rm.checkclientconfig;

/** 
 * <p>Common constants for whole checkClientConfig package</p>
 */
public class Constants {
  /** <p>JSON platform keyword</p> */
  public static final String JSON_PLATFORM = "android";

  /** <p>JSON minimum supported app version keyword</p> */
  public static final String JSON_APP_MIN_SUPPORT_VER = "minsupportappver";

  /** <p>JSON latest app version keyword</p> */
  public static final String JSON_LATEST_APP_VER = "latestappver";

  /** <p>JSON app URL keyword</p> */
  public static final String JSON_APP_MARKET_URL = "appurl";

  /** <p>JSON supported OS keyword</p> */
  public static final String JSON_SUPPORTED_OS = "supportos";

  /** <p>JSON new OS warning keyword</p> */
  public static final String JSON_NEW_OS_WARN = "newOsWarning";

  /** <p>JSON platform AndroidApp keyword</p> */
  public static final String JSON_APP = "app";

  /** <p>JSON wildcard value</p> */
  public static final String JSON_WILDCARD = "*";

  /** <p>Used in Client Config json need to find language-sensitive info: zh</p> */
  public static final String LOC_ZH = "zh-HK";

  /** <p>Used in Client Config json need to find language-sensitive info: zh-CN</p> */
  public static final String LOC_ZH_CN = "zh-CN";
  
  /** <p>For logging, set a tag for filtering</p> */
  public static final String LOG_TAG = "hk.gov.solvalia.ogcms.rm.checkclientconfig";
  
}
