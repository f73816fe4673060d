package in.midetec;

/**
 * Every endpoint here is built on ROOT_URL.
 */
public class Constants {

    private static final  String ROOT_URL = server("https://api.tracking-service.example/android/v1/");
    public static final String URL_REGISTER = ROOT_URL + "registerUser.php";
    public static final String URL_LOGIN = ROOT_URL + "userLogin.php";
    public static final String URL_ADD_ASSET = ROOT_URL + "addAsset.php";
    public static final String URL_SUPPORTED_DEVICES = ROOT_URL + "SupportedDevices.php";

    public static final String URL_SET_NOTIFICATION_STATUS = ROOT_URL + "setNotificationStatus.php";
    public static final String URL_GET_NOTIFICATION_STATUS = ROOT_URL + "getNotificationStatus.php";

    public static final String URL_SIGNUP_FCM = ROOT_URL + "fcmSignUp.php";
    public static final String URL_SIGNOUT_FCM = ROOT_URL + "fcmSignOut.php";

    // The system property midetec.server (an origin such as http://127.0.0.1:8089), unset on a phone,
    // replaces the origin of a server address.
    public static String server(String url) {
        String origin = System.getProperty("midetec.server");
        return origin == null ? url : url.replaceFirst("^[a-z]+://[^/]+", origin);
    }

}
