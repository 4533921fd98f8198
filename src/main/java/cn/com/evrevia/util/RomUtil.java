package cn.com.evrevia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Check rom type.
 * 
 */
@SuppressWarnings("WeakerAccess")
public class RomUtil {
    /**
     * Command output keyed by the exact command string. An empty result triggers another run on
     * the next call.
     */
    private static Map<String, String> cmdCache = new HashMap<String, String>();

    /**
     * Check whether the rom is Miui, Oppo, Coolpad or Huawei.
     *
     * @return true if true
     */
    @SuppressWarnings("unused")
	public static boolean isRestrictedRom() {
        return isMiui() || isOppo() || isCoolpad() || isHuawei();
    }

    /**
     * Check whether the rom is Miui V6+, Oppo or Coolpad.
     *
     * @return true if true
     */
    @SuppressWarnings("unused")
	public static boolean isMiuiCompatible() {
        return isMiuiV6Plus() || isOppo() || isCoolpad();
    }

    /**
     * Check whether the rom is Miui, Oppo or Huawei.
     *
     * @return true if true
     */
    @SuppressWarnings("unused")
	public static boolean isLegacyRom() {
        return isMiui() || isOppo() || isHuawei();
    }

    /**
     * Check Miui rom.
     *
     * @return true if true
     */
    public static boolean isMiui() {
        // Any non-empty version name counts as this ROM.
        return !EmptyUtils.isEmpty(getMiuiVersion());
    }

    /**
     * Check Miui 5 version.
     *
     * @return true if true
     */
    @SuppressWarnings("unused")
	public static boolean isMiuiV5() {
        return "V5".equalsIgnoreCase(getMiuiVersion());
    }

    /**
     * Check Miui 6 version.
     *
     * @return true if true
     */
    public static boolean isMiuiV6Plus() {
        String version = getMiuiVersion();

        // "V6" is compared ignoring case and "V7" exactly. Any other version returns false.
        return "V6".equalsIgnoreCase(version) || "V7".equals(version);
    }

    /**
     * Check Samsung rom.
     *
     * @return true if true
     */
    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(getBrand());
    }

    /**
     * Check Huawei rom.
     *
     * @return true if true
     */
    public static boolean isHuawei() {
        // Any non-empty value of this property counts as this ROM.
        return !EmptyUtils.isEmpty(execCommand("getprop ro.confg.hw_systemversion"));
    }

    /**
     * Check Oppo rom.
     *
     * @return true if true
     */
    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(execCommand("getprop ro.product.brand"));
    }

    /**
     * Check Coolpad rom.
     *
     * @return true if true
     */
    public static boolean isCoolpad() {
        return "Coolpad".equalsIgnoreCase(execCommand("getprop ro.product.brand"));
    }

    /**
     * Check VIVO rom.
     *
     * @return true if true
     */
    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(execCommand("getprop ro.product.brand"));
    }

    /**
     * Check ZTE rom.
     *
     * @return true if true
     */
    public static boolean isZte() {
        return "ZTE".equalsIgnoreCase(execCommand("getprop ro.product.brand"));
    }

    /**
     * Check Redmi rom.
     *
     * @return true if true
     */
    public static boolean isRedmi() {
        // Compares a single device code rather than the brand.
        return "HM2014011".equalsIgnoreCase(execCommand("getprop ro.product.device"));
    }

    /**
     * Check Yusun rom.
     *
     * @return true if true
     */
    public static boolean isYusun() {
        return "YUSUN".equalsIgnoreCase(execCommand("getprop ro.product.brand"));
    }

    /**
     * Return Miui version name if it is.
     */
    public static String getMiuiVersion() {
        return execCommand("getprop ro.miui.ui.version.name");
    }

    /**
     * Return rom brand.
     *
     * @return Rom brand
     */
    public static String getBrand() {
        return execCommand("getprop ro.product.brand");
    }

    /**
     * Execute the shell command.
     *
     * @param command The shell command
     * @return The result of execution
     */
    public static String execCommand(String command) {
        // A cached non-empty value is reused without starting another process.
        String result = cmdCache.get(command);

        if (EmptyUtils.isEmpty(result)) {
            BufferedReader bufferedReader = null;
            Process p = null;
            try  {
                // Runs the command as a separate process. Only the first output line is read.
                p = Runtime.getRuntime().exec(command);
                bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                // readLine returns null when the command prints nothing.
                String line = bufferedReader.readLine();
                Logger2.getInstance().debug("getSystemProperty:" + line);

                result = line;
                cmdCache.put(command, result);
            } catch (IOException ex) {
                ex.printStackTrace();
                // On an IOException, callers get an empty string, and nothing is cached.
                result = "";
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (p != null) {
                    p.destroy();
                }
            }
        }

        return result;
    }
}
