package com.evvolor.pronetcut.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fixed package and vendor lists used by the boost, speed, firewall and device screens, plus the
 * lock page's shown flag.
 */
public final class CachePackageNames {

    /** This app. */
    private static final String SELF = "com.evvolor.pronetcut";

    /**
     * WifiRemoteService sets it to 1 once it has posted the lock page's hide event, so later hide
     * passes do nothing, and back to 0 when the lock page is unlocked.
     */
    public static int lockShown = 0;

    /**
     * Running packages never offered for boosting: this app and the system parts whose stopping
     * breaks the phone (launchers, the keyboard framework, Play services, telephony).
     */
    public static final Set<String> ignoredPackageNames = unmodifiableSet(
            SELF,
            "android",
            "system",
            "com.android.systemui",
            "com.android.phone",
            "com.android.launcher",
            "com.android.launcher3",
            "com.google.android.apps.nexuslauncher",
            "com.sec.android.app.launcher",
            "com.miui.home",
            "com.huawei.android.launcher",
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.android.vending",
            "com.android.inputmethod.latin",
            "com.google.android.inputmethod.latin",
            "com.android.providers.telephony",
            "com.android.bluetooth",
            "com.android.nfc");

    /** Packages left out of the real-time speed list: this app and core system services. */
    public static final Set<String> EXCLUDED_PACKAGES = unmodifiableSet(
            SELF,
            "android",
            "com.android.systemui",
            "com.android.phone",
            "com.android.providers.downloads",
            "com.android.providers.media",
            "com.google.android.gms",
            "com.google.android.gsf");

    /** Packages the firewall list does not show: this app and the store and its services. */
    public static final Set<String> hiddenPackages = unmodifiableSet(
            SELF,
            "com.android.vending",
            "com.google.android.gms",
            "com.google.android.gsf");

    /**
     * Packages the firewall never pre-blocks, however much background data they use: messengers,
     * mail, maps and the store, whose blocking loses messages or updates.
     */
    public static final Set<String> noRecommendPackages = unmodifiableSet(
            "com.android.vending",
            "com.google.android.gms",
            "com.whatsapp",
            "com.facebook.orca",
            "org.telegram.messenger",
            "com.viber.voip",
            "com.skype.raider",
            "jp.naver.line.android",
            "com.tencent.mm",
            "com.kakao.talk",
            "com.google.android.gm",
            "com.google.android.apps.maps",
            "com.google.android.talk",
            "com.google.android.apps.messaging");

    /** Packages the lock page never suggests blocking: the same kind as noRecommendPackages. */
    public static final Set<String> firewallExcludedPkgs = noRecommendPackages;

    /** Stock system packages never put in the network control list. */
    public static final Set<String> nativeSystemPkgs = unmodifiableSet(
            "android",
            "com.android.systemui",
            "com.android.phone",
            "com.android.settings",
            "com.android.vending",
            "com.android.providers.downloads",
            "com.android.providers.telephony",
            "com.android.providers.media",
            "com.android.providers.contacts",
            "com.android.providers.calendar",
            "com.android.bluetooth",
            "com.android.nfc",
            "com.android.shell",
            "com.android.server.telecom",
            "com.google.android.gms",
            "com.google.android.gsf");

    /**
     * Apps whose external cache folder (Android/data/&lt;package&gt;/cache) holds content the user
     * keeps (offline maps, music and downloads); the cache clean leaves these folders alone.
     */
    public static final List<String> packageNames = Collections.unmodifiableList(Arrays.asList(
            "com.google.android.apps.maps",
            "com.google.android.music",
            "com.google.android.apps.youtube.music",
            "com.spotify.music",
            "com.netflix.mediaclient",
            "com.google.android.youtube",
            "com.amazon.mp3",
            "com.google.android.apps.books"));

    /**
     * Company words dropped from a device's vendor name before it is shown; longer forms come
     * first so they are removed whole.
     */
    public static final String[] vendorKeywords = {
            "Co.,Ltd.", "Co., Ltd.", "Co.,Ltd", "Co., Ltd", "CO.,LTD", "CO., LTD", "Co.Ltd",
            "Corporation", "Corporate", "Corp.", "Incorporated", "Inc.", "INC.",
            "Limited", "Ltd.", "LTD.", "Ltd", "LTD", "GmbH", "S.A.", "Technologies", "Technology"};

    /**
     * Vendors (first word of the name, lower case) of home devices that answer without a NetBIOS
     * name: TVs, media players, cameras and printers.
     */
    public static final Map<String, String> noWorkgroupVendors = vendorMap(
            "roku", "Roku",
            "amazon", "Amazon",
            "sonos", "Sonos",
            "vizio", "Vizio",
            "tcl", "TCL",
            "hisense", "Hisense",
            "philips", "Philips",
            "panasonic", "Panasonic",
            "sharp", "Sharp",
            "hikvision", "Hikvision",
            "dahua", "Dahua",
            "canon", "Canon",
            "epson", "Epson",
            "brother", "Brother",
            "nintendo", "Nintendo");

    /** Vendors of network storage and similar boxes that answer with a NetBIOS workgroup name. */
    public static final Map<String, String> workgroupVendors = vendorMap(
            "synology", "Synology",
            "qnap", "QNAP",
            "western", "Western Digital",
            "seagate", "Seagate",
            "buffalo", "Buffalo",
            "netgear", "Netgear",
            "d-link", "D-Link",
            "zyxel", "ZyXEL");

    /** Vendors whose devices on a home network are mostly computers. */
    public static final Map<String, String> pcVendors = vendorMap(
            "dell", "Dell",
            "hewlett", "Hewlett Packard",
            "hp", "HP",
            "lenovo", "Lenovo",
            "asustek", "ASUSTek",
            "acer", "Acer",
            "intel", "Intel",
            "micro-star", "Micro-Star",
            "gigabyte", "Gigabyte",
            "giga-byte", "Giga-Byte",
            "toshiba", "Toshiba",
            "fujitsu", "Fujitsu",
            "microsoft", "Microsoft",
            "realtek", "Realtek",
            "liteon", "Lite-On",
            "azurewave", "AzureWave");

    /** Vendors whose devices on a home network are mostly phones and tablets. */
    public static final Map<String, String> mobileVendors = vendorMap(
            "samsung", "Samsung",
            "huawei", "Huawei",
            "xiaomi", "Xiaomi",
            "oneplus", "OnePlus",
            "oppo", "OPPO",
            "vivo", "vivo",
            "motorola", "Motorola",
            "lg", "LG",
            "htc", "HTC",
            "sony", "Sony",
            "zte", "ZTE",
            "meizu", "Meizu",
            "nokia", "Nokia",
            "google", "Google",
            "honor", "Honor",
            "realme", "realme",
            "tecno", "TECNO",
            "infinix", "Infinix");

    private CachePackageNames() {
    }

    private static Set<String> unmodifiableSet(String... names) {
        return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(names)));
    }

    /** A map from alternating key, name pairs. */
    private static Map<String, String> vendorMap(String... keysAndNames) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < keysAndNames.length; i += 2) {
            map.put(keysAndNames[i], keysAndNames[i + 1]);
        }
        return Collections.unmodifiableMap(map);
    }
}
