/*
 * Wraps the platform WifiManager in a process-wide singleton that builds network configurations,
 * joins a named access point and later returns to whatever network was active before.
 * createConfiguration fills a WifiConfiguration with WPA-PSK or open security and, through
 * reflection on hidden platform classes, a static IPv4 address, prefix, gateway and DNS server,
 * with a different reflection path on each side of Lollipop. connectToAp adds that configuration
 * and enables it, keeping the id in connectedNetworkId for reconnectSaved. A typical sequence is
 * saveCurrentNetworkId before switching, then restoreConnection, which removes the current network
 * and re-enables the saved id. startScan must run before getConfiguredNetworks, getScanResults or
 * findConfigBySsid return anything but null.
 */
package com.torsano.accesscontrol2.bluetooth;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.torsano.accesscontrol2.model.DeviceConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "rawtypes"})
public class WifiHelper {

    // Single shared instance, created lazily by getInstance; the WifiManager is static too, so
    // every method reads the same manager.
    private static WifiHelper instance;
    private static WifiManager wifiManager;
    private List<WifiConfiguration> configuredNetworks;
    private List<ScanResult> scanResults;
    // Network id from the last connectToAp call; -1 means none yet, which makes reconnectSaved do
    // nothing.
    private int connectedNetworkId = -1;
    // Network id that restoreConnection returns to, set by saveCurrentNetworkId; -1 means nothing
    // to restore, and it holds 0 until first set.
    private int savedNetworkId;
    private WifiManager.WifiLock wifiLock;
    // Last connection snapshot, refreshed by getConnectedNetworkId and getCurrentSsid rather than
    // kept live.
    private WifiInfo connectionInfo;


    private WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectionInfo = wifiManager.getConnectionInfo();
        // 初始化锁
        createWifiLock();
    }

    // The context passed on the first call supplies the WifiManager; contexts passed later are
    // ignored.
    public static WifiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    // getField also searches superclasses, so inherited public fields are found; a platform class
    // without the field throws NoSuchFieldException.
    private static Object getPublicField(Object target, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        Object value;
        Class<?> clazz = target.getClass();
        Field field = clazz.getField(fieldName);
        value = field.get(target);
        return value;
    }

    // Reads a field declared on the target's own class and casts it to clay; it does not call
    // setAccessible, unlike getPrivateField.
    private static <T> T getDeclaredField2(Object target, String fieldName, Class<T> clay)
            throws IllegalAccessException, NoSuchFieldException {
        Class<?> clazz = target.getClass();
        Field field = clazz.getDeclaredField(fieldName);
        return clay.cast(field.get(target));
    }

    // Resolves an enum constant from a class name, such as a nested type written with a $
    // separator, and a constant name; Enum.valueOf throws IllegalArgumentException for an unknown
    // constant.
    private static Object getEnumValue(String name, String value) throws ClassNotFoundException {
        Class<?> cls = Class.forName(name);
        Object o = Enum.valueOf((Class<Enum>) cls, value);

        return o;
    }

    // Uses the public constructor whose parameter types match argTypes exactly; an exception
    // thrown by that constructor surfaces as InvocationTargetException.
    private static Object newInstanceWith(String classOrInterfaceName, Class<?>[] argTypes, Object[] args)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> cls = Class.forName(classOrInterfaceName);
        Constructor<?> constructor = cls.getConstructor(argTypes);
        Object inst = constructor.newInstance(args);
        return inst;
    }

    // Lollipop-and-later static IP path: marks the configuration as STATIC, builds a
    // StaticIpConfiguration holding address with prefix length, gateway and DNS list, and hands it
    // over through setStaticIpConfiguration.
    private static void configureStaticIp(WifiConfiguration config, InetAddress ip, int bitCount,
                                          InetAddress gateway, InetAddress[] dns)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Object enumVal = getEnumValue("android.net.IpConfiguration$IpAssignment", "STATIC");
        invokeDeclaredMethod(config, "setIpAssignment",
                             new String[]{"android.net.IpConfiguration$IpAssignment"},
                             new Object[]{enumVal});
        Object staticIpConf = createInstance("android.net.StaticIpConfiguration");
        Object linkAddress = newInstanceWith("android.net.LinkAddress",
                                             new Class[]{InetAddress.class, int.class},
                                             new Object[]{ip, bitCount});

        setDeclaredField(staticIpConf, "ipAddress", linkAddress);
        setDeclaredField(staticIpConf, "gateway", gateway);
        // Empties dnsServers before appending, so only the given servers remain, in the order
        // given.
        getDeclaredField2(staticIpConf, "dnsServers", ArrayList.class).clear();
        for (int i = 0; i < dns.length; i++) {
            getDeclaredField2(staticIpConf, "dnsServers", ArrayList.class).add(dns[i]);
        }
        invokeDeclaredMethod(config, "setStaticIpConfiguration",
                             new String[]{"android.net.StaticIpConfiguration"},
                             new Object[]{staticIpConf});
    }

    private static void setDeclaredField(Object target, String fieldname, Object value)
            throws IllegalAccessException, NoSuchFieldException {
        Class<?> clazz = target.getClass();
        Field field = clazz.getDeclaredField(fieldname);
        field.set(target, value);
    }

    // Sets a public enum-typed field by constant name, taking the enum class from the field's
    // declared type.
    private static void setEnumField(Object target, String value, String name)
            throws IllegalAccessException, NoSuchFieldException {
        Field f = target.getClass().getField(name);
        f.set(target, Enum.valueOf((Class<Enum>) f.getType(), value));
    }

    // Looks up a method declared on the target's own class, not its superclasses, by parameter
    // type names; each name is loaded with Class.forName, so primitive types cannot be named here.
    private static void invokeDeclaredMethod(Object target, String methodName, String[] paramTypes, Object[] params)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?>[] argTypes = new Class<?>[paramTypes.length];

        for (int i = 0; i < paramTypes.length; i++) {
            argTypes[i] = Class.forName(paramTypes[i]);
        }
        Class<?> cls = target.getClass();
        Method method = cls.getDeclaredMethod(methodName, argTypes);
        method.invoke(target, params);
    }

    private static void setIpAssignment(String assign, WifiConfiguration wifiConf)
            throws IllegalAccessException, NoSuchFieldException {
        setEnumField(wifiConf, assign, "ipAssignment");
    }

    // Pre-Lollipop path: replaces the address list inside the configuration's public
    // linkProperties with a single LinkAddress, and returns without change when linkProperties is
    // null.
    private static void setLinkAddress(InetAddress ip, int prefixLength, WifiConfiguration wifiConf)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {

        Object linkProperties = getPublicField(wifiConf, "linkProperties");
        if (linkProperties == null)
            return;

        Object laddr = Class.forName("android.net.LinkAddress")
                .getConstructor(InetAddress.class, int.class)
                .newInstance(ip, prefixLength);

        ArrayList mLinkAddresses = (ArrayList) getPrivateField(linkProperties, "mLinkAddresses");
        mLinkAddresses.clear();
        mLinkAddresses.add(laddr);
    }

    private static void setGateway(InetAddress gateway, WifiConfiguration wifiConf)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        String gatewayFieldName;
        Object routeInfo = gateway;

        Object linkProperties = getPublicField(wifiConf, "linkProperties");
        if (linkProperties == null)
            return;

        // From API 14 the gateway is stored as a RouteInfo in mRoutes; older versions keep the
        // bare InetAddress in mGateways, so routeInfo starts as the address and is only wrapped on
        // the newer branch.
        if (Build.VERSION.SDK_INT >= 14) {
            gatewayFieldName = "mRoutes";
            routeInfo = Class.forName("android.net.RouteInfo")
                    .getConstructor(InetAddress.class)
                    .newInstance(gateway);
        } else {
            gatewayFieldName = "mGateways";
        }

        ArrayList mGateways = (ArrayList) getPrivateField(linkProperties, gatewayFieldName);
        // Clearing first leaves exactly one gateway entry.
        mGateways.clear();
        mGateways.add(routeInfo);
    }

    // Forces access with setAccessible so private fields of the platform class can be read; only
    // the target's own class is searched.
    private static Object getPrivateField(Object target, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        Object value = null;
        Field field;
        Class<?> clazz = target.getClass();
        field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        value = field.get(target);
        return value;
    }

    // Removes one pair of surrounding double quotes, as SSIDs are often reported quoted: "lab" in
    // quotes becomes lab, while a single quote character or unbalanced quotes come back unchanged.
    // Null becomes an empty string, so callers can use equals without a null check.
    public static String stripQuotes(String s) {
        String result;
        if (s == null) {
            result = "";
        } else {
            int l = s.length();
            if (l > 1 && s.charAt(0) == '"' && s.charAt(l - 1) == '"') {
                result = s.substring(1, l - 1);
            } else {
                result = s;
            }
        }
        return result;
    }

    // Replaces the DNS list in linkProperties with the single given server; null linkProperties
    // leaves the configuration unchanged.
    private static void setDnsServers(InetAddress dns, WifiConfiguration wifiConf)
            throws IllegalAccessException, NoSuchFieldException {
        Object linkProperties = getPublicField(wifiConf, "linkProperties");
        if (linkProperties == null)
            return;

        ArrayList mDnses = (ArrayList) getPrivateField(linkProperties, "mDnses");
        mDnses.clear();
        mDnses.add(dns);
    }

    // Adds quotes without escaping; a null argument yields the word null between quotes.
    public static String quote(String str) {
        return "\"" + str + "\"";
    }

    // Shortcut for the public no-argument constructor.
    private static Object createInstance(String classOrInterfaceName)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        Class<?>[] argTypes = new Class<?>[0];
        Object[] args = new Object[0];
        return newInstanceWith(classOrInterfaceName, argTypes, args);
    }

    // Builds, but does not add, a configuration for wifiSsid with the password from deviceConfig,
    // then tries to give it a static address with a random last octet, prefix 24, deviceConfig's
    // IP as gateway and a fixed DNS server. A reflection failure is logged and the configuration
    // is still returned with whatever was set before the failure.
    public WifiConfiguration createConfiguration(DeviceConfig deviceConfig, String wifiSsid, boolean ssidInQuotes) {
        String password = deviceConfig.getWifiPassword();
        WifiConfiguration conf = new WifiConfiguration();
        // Before Lollipop the SSID is always quoted; from Lollipop on it is quoted only when
        // ssidInQuotes is set, which lets connectToAp retry with the raw form.
        conf.SSID = ((ssidInQuotes || Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) ? quote(
                wifiSsid) : wifiSsid);
        // A large priority ranks this network above other saved networks.
        conf.priority = 1000 * 1000;
        // Passwords shorter than 8 characters, the WPA-PSK minimum, fall back to an open network
        // with no key management.
        if (!TextUtils.isEmpty(password) && password.length() >= 8) {
            conf.preSharedKey = quote(password);
            conf.hiddenSSID = true;
            conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            conf.status = WifiConfiguration.Status.CURRENT;
        } else {
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        // 在50到195之间随机取一个数作为静态IP的末段
        int[] ip = randomDistinctInts(50, 195, 1);
        // Each branch returns from finally, so even after a caught exception the configuration is
        // logged and returned.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                configureStaticIp(conf,
                                  InetAddress.getByName("192.168.1." + ip[0]),
                                  24,
                                  InetAddress.getByName(deviceConfig.getIp()),
                                  new InetAddress[]{InetAddress.getByName("192.168.1.200")});
            } catch (Exception e1) {
                android.util.Log.e("AccessControl", "配置静态IP失败.");
            } finally {
                Log.d("AccessControl", "\n添加配置:\n" + conf.toString());
                return conf;
            }
        } else if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                setIpAssignment("STATIC", conf); //"STATIC" or "DHCP"
                setLinkAddress(InetAddress.getByName("192.168.1." + ip[0]), 24, conf);
                setGateway(InetAddress.getByName(deviceConfig.getIp()), conf);
                setDnsServers(InetAddress.getByName("192.168.1.200"), conf);
            } catch (Exception e1) {
                android.util.Log.e("AccessControl", "配置静态IP失败.");
            } finally {
                Log.d("AccessControl", "\n添加配置:\n" + conf.toString());
                return conf;
            }
        }
        return conf;
    }

    // Compares unquoted stored SSIDs with ssid exactly and returns the first match, or null when
    // nothing matches or startScan has not yet filled the cached list.
    public WifiConfiguration findConfigBySsid(String ssid) {
        List<WifiConfiguration> configedList = getConfiguredNetworks();
        if (null != configedList && !configedList.isEmpty()) {
            for (WifiConfiguration conf : configedList) {
                String str = stripQuotes(conf.SSID);
                if (str.equals(ssid)) {
                    return conf;
                }
            }
        }
        return null;
    }

    public WifiConfiguration findConfiguration(String str) {
        return null;
    }

    // Returns the current connection only when its unquoted SSID equals str, or starts with str
    // when prefixMatch is set; e.g. str Gate with prefixMatch matches Gate-02. No connection info
    // or an empty SSID gives null.
    public WifiInfo findConnectedInfo(Context context, String str, boolean prefixMatch) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        WifiInfo wifiInfo;
        if (null == wi || TextUtils.isEmpty(wi.getSSID())) {
            wifiInfo = null;
        } else {
            String ss = stripQuotes(wi.getSSID());
            if (!prefixMatch && !ss.equals(str)) {
                wifiInfo = null;
            } else {
                if (prefixMatch && !ss.startsWith(str)) {
                    wifiInfo = null;
                } else {
                    wifiInfo = wi;
                }
            }
        }
        return wifiInfo;
    }

    // Refreshes both caches right after requesting the scan; because the platform scan completes
    // asynchronously, the results read here are those it already holds.
    public boolean startScan() {
        boolean b = wifiManager.startScan();
        scanResults = wifiManager.getScanResults();
        configuredNetworks = wifiManager.getConfiguredNetworks();
        return b;
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        return configuredNetworks;
    }

    public List<ScanResult> getScanResults() {
        return scanResults;
    }

    // Reads fresh connection info and caches it; -1 when there is none.
    public int getConnectedNetworkId() {
        connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo == null) {
            return -1;
        }
        return connectionInfo.getNetworkId();
    }

    // Adds the network with a quoted SSID first and, if addNetwork returns a negative id, retries
    // with the raw SSID. The resulting id is stored for reconnectSaved and enabled with the other
    // networks disabled.
    public boolean connectToAp(DeviceConfig deviceConfig, String ssid) {
        boolean b;

        WifiConfiguration config = findConfiguration(ssid);

        int id;

        if (config == null) {
            config = createConfiguration(deviceConfig, ssid, true);
            id = wifiManager.addNetwork(config);
            if (id < 0) {
                config = createConfiguration(deviceConfig, ssid, false);
                id = wifiManager.addNetwork(config);
            }
        } else {
            id = config.networkId;
        }

        connectedNetworkId = id;

        b = wifiManager.enableNetwork(id, true);

        return b;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public WifiInfo getConnectionInfo2() {
        return wifiManager.getConnectionInfo();
    }

    // Unlike getCurrentSsid, strips the quotes and does not update the cached connection info.
    public String getUnquotedSsid() {
        return stripQuotes(wifiManager.getConnectionInfo().getSSID());
    }

    // Returns the SSID as the platform reports it, usually quoted, or the placeholder <unknown
    // ssid> when there is no connection info.
    public String getCurrentSsid() {
        connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo == null) {
            return "<unknown ssid>";
        }
        return connectionInfo.getSSID();
    }

    // Re-enables the network added by the last connectToAp; false when none was added.
    public boolean reconnectSaved() {
        boolean b = false;
        int id = connectedNetworkId;
        if (connectedNetworkId != -1) {
            b = wifiManager.enableNetwork(id, true);
        }
        return b;
    }

    public boolean enableNetwork(int id) {
        return wifiManager.enableNetwork(id, true);
    }

    // DhcpInfo holds the gateway as an int, which formatIpAddress turns into dotted form.
    public String getGatewayAddress() {
        DhcpInfo di = wifiManager.getDhcpInfo();
        return Formatter.formatIpAddress(di.gateway);
    }

    public int getSavedNetworkId() {
        return savedNetworkId;
    }

    // Removes the currently connected network from the saved list, then after a 500 ms pause
    // re-enables the id stored by saveCurrentNetworkId. With a saved id of -1 only the removal
    // happens.
    public void restoreConnection() {

        int currentId = getConnectedNetworkId();
        forgetNetwork(currentId);

        int savedId = getSavedNetworkId();

        if (savedId != -1) {
            SystemClock.sleep(500);
            Log.d("AccessControl", "恢复连接->" + savedId);
            enableNetwork(savedId);
        }
    }

    // Picks count distinct ints by rejection: draw, discard if already present, repeat. Returns
    // null when the range is reversed or too small for count. For min 50, max 195 and a draw of
    // 0.5, value is (int)(0.5 * 145) + 50 = 122.
    public int[] randomDistinctInts(int minValue, int maxValue, int count) {
        if (maxValue - minValue + 1 < count || maxValue < minValue) {
            return null;
        }
        int[] result = new int[count];
        int i = 0;
        while (i < count) {
            final double random = Math.random();
            int value = (int) (random * (maxValue - minValue)) + minValue;
            boolean flag = true;
            for (int j = 0; j < count; j++) {
                if (value == result[j]) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                result[i] = value;
                i++;
            }
        }
        return result;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    // Disables first, then removes the saved configuration; the result reports only whether the
    // removal succeeded.
    public boolean forgetNetwork(int netId) {
        wifiManager.disableNetwork(netId);
        return wifiManager.removeNetwork(netId);
    }

    public void createWifiLock() {
        wifiLock = wifiManager.createWifiLock("TALLENO");
    }

    // Returns this so the call can be chained.
    public WifiHelper setSavedNetworkId(int netId) {
        this.savedNetworkId = netId;
        return this;
    }


    // Calls the hidden WifiManager.getCurrentNetwork by reflection; any failure, such as the
    // method not existing on this platform version, is printed and yields null.
    public Network getCurrentNetwork(Context context) {
        Network network = null;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method method = wifi.getClass().getDeclaredMethod("getCurrentNetwork");
            method.setAccessible(true);
            network = (Network) method.invoke(wifi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return network;
    }

    // Records the current network as the one to restore, unless the current SSID is the target
    // ssid itself, a placeholder value, or matches one of the fixed names or name prefixes below.
    // In those cases, and when there is no connection info, -1 is stored, so restoreConnection
    // then only removes the current network.
    public void saveCurrentNetworkId(String ssid) {
        WifiInfo currentInfo = getConnectionInfo2();
        int netId = -1;
        if (currentInfo != null) {
            String currentSsid = stripQuotes(currentInfo.getSSID());
            if (currentSsid.equals(ssid) || currentSsid.equals("<unknown ssid>") || currentSsid.equals("0x") ||
                    currentSsid.startsWith("TallenoACS") || currentSsid.startsWith("TallenoLIFT") || currentSsid
                    .equals("park")) {
                netId = -1;
            } else {
                netId = currentInfo.getNetworkId();
            }
        }
        setSavedNetworkId(netId);
    }
}
