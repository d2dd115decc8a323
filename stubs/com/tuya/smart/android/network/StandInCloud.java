// Stand-in for the smart-home cloud: one in-memory server behind the SDK stand-ins. It keeps
// accounts, sessions, verification and quick login codes, homes, pairing tokens, devices with their
// schemas, dps, uploaded records and online state, messages and push settings. Pairable devices
// come from devices.json beside this file.
package com.tuya.smart.android.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.interior.event.DeviceUpdateEventModel;
import com.tuya.smart.sdk.api.IDeviceListener;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.api.ISubDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.message.MessageBean;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class StandInCloud {

    /** A refused call: the error code and message that the SDK hands its callback. */
    public static final class CloudError extends RuntimeException {
        public final String code;

        public CloudError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Receives each verification code, as the phone would by SMS. */
    public interface SmsListener {
        void onSms(String countryCode, String phoneNumber, String code);
    }

    /** Receives each new message of a user. */
    public interface MessageListener {
        void onMessage(Account account, MessageBean message);
    }

    public static final class Account {
        public final String uid;
        public final String countryCode;
        public final String mobile;
        public final String username;
        String password;
        String nickName;
        /** 1 for °C, 2 for °F. */
        int tempUnit = 1;
        String timezoneId;
        public final List<MessageBean> messages = new ArrayList<>();
        public String pushAlias;
        public boolean pushOn = true;
        public final Map<Integer, Boolean> pushByType = new HashMap<>();

        Account(String uid, String countryCode, String mobile, String username, String password) {
            this.uid = uid;
            this.countryCode = countryCode;
            this.mobile = mobile;
            this.username = username;
            this.password = password;
        }
    }

    static final class Home {
        final long id;
        final String name;
        final Account owner;

        Home(long id, String name, Account owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }
    }

    public static final class Device {
        public final DeviceBean bean;
        public final String kind;
        final JSONArray schema;
        final List<String> groups;
        public Long homeId;
        final List<IDeviceListener> listeners = new CopyOnWriteArrayList<>();
        /** For a BLE device: its uuid and the auth key it was made with. */
        public String uuid;
        public String authKey;
        boolean registered;
        /** The records uploaded in batches, each {"time": seconds, "dps": {...}}, oldest first. */
        public final List<JSONObject> records = new ArrayList<>();
        String softVer;
        String mcuVer;

        Device(DeviceBean bean, String kind, JSONArray schema, List<String> groups) {
            this.bean = bean;
            this.kind = kind;
            this.schema = schema;
            this.groups = groups;
        }
    }

    public static final int MSG_REPORT = 1;
    public static final int MSG_FAMILY = 2;
    public static final int MSG_NOTIFY = 3;

    private static StandInCloud instance = new StandInCloud();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** The quick login codes handed out, each good for one login of its account. */
    private final Map<String, Account> quickCodes = new HashMap<>();
    private final Map<Long, Home> homes = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, List<String>> tokenDevices = new HashMap<>();
    private final Map<Long, List<String>> groups = new HashMap<>();
    private final Map<Long, Long> groupHomes = new HashMap<>();
    private long nextGroupId = 5001;
    /** The paired SIG mesh devices subscribed to each local group address. */
    private final Map<String, Set<String>> meshGroups = new HashMap<>();
    /** What apps uploaded: analytics events and diagnostic records, each as "api json". */
    public final List<String> uploads = new CopyOnWriteArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, ISubDevListener> subDevListeners = new HashMap<>();
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    /**
     * One session is shared by every caller here, so a login from any client replaces whoever was
     * logged in before, unlike a real cloud, which keeps each client's session apart.
     */
    private Account session;
    private String sid;
    private long nextHomeId = 1001;
    private int nextMessageId = 1;
    private INeedLoginListener needLoginListener;
    private SmsListener smsListener;

    private StandInCloud() {
        loadDevices();
    }

    /** Runs a cloud call and hands its result, or its error code and message, to the callback. */
    public static <T> void answer(Supplier<T> call, Consumer<T> success, BiConsumer<String, String> error) {
        T result;
        try {
            result = call.get();
        } catch (CloudError e) {
            error.accept(e.code, e.getMessage());
            return;
        }
        success.accept(result);
    }

    public static StandInCloud get() {
        return instance;
    }

    /** Starts over with no accounts and every device of the data file unpaired. */
    public static void reset() {
        instance = new StandInCloud();
    }

    public void setSmsListener(SmsListener smsListener) {
        this.smsListener = smsListener;
    }

    public void setNeedLoginListener(INeedLoginListener needLoginListener) {
        this.needLoginListener = needLoginListener;
    }

    public void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    // ---- accounts ----

    private static String phoneKey(String countryCode, String phone) {
        return "phone:" + countryCode + ":" + phone;
    }

    private static String uidKey(String countryCode, String uid) {
        return "uid:" + countryCode + ":" + uid;
    }

    private static void require(boolean ok, String code, String message) {
        if (!ok) {
            throw new CloudError(code, message);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    public synchronized void sendCode(String countryCode, String phone) {
        require(!empty(countryCode) && !empty(phone), "PARAM_ERROR", "country code and phone number are required");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phoneKey(countryCode, phone), code);
        if (smsListener != null) {
            smsListener.onSms(countryCode, phone, code);
        }
    }

    /** The last code sent to the phone and not yet used, or null. */
    public synchronized String codeSentTo(String countryCode, String phone) {
        return codes.get(phoneKey(countryCode, phone));
    }

    private void useCode(String countryCode, String phone, String code) {
        require(!empty(code), "ILLEGAL_VERIFY_CODE", "verification code is required");
        String key = phoneKey(countryCode, phone);
        require(code.equals(codes.get(key)), "ILLEGAL_VERIFY_CODE", "verification code is wrong or expired");
        codes.remove(key);
    }

    private Account newAccount(String key, String countryCode, String mobile, String username, String password) {
        require(!empty(password), "PARAM_ERROR", "password is required");
        require(!accounts.containsKey(key), "USER_NAME_IS_EXIST", "the account is already registered");
        Account account = new Account("ay" + Long.toHexString(random.nextLong() & Long.MAX_VALUE),
                countryCode, mobile, username, password);
        accounts.put(key, account);
        return account;
    }

    /** An account by phone or uid, in the country or in any when none is given; null when none. */
    private Account findAccount(String countryCode, String account) {
        for (Account candidate : accounts.values()) {
            if ((account != null && (account.equals(candidate.mobile) || account.equals(candidate.username)))
                    && (countryCode == null || countryCode.equals(candidate.countryCode))) {
                return candidate;
            }
        }
        return null;
    }

    private Account find(String key) {
        Account account = accounts.get(key);
        require(account != null, "USER_NOT_EXISTS", "the account does not exist");
        return account;
    }

    private User login(Account account) {
        session = account;
        sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        return currentUser();
    }

    public synchronized User registerWithPhone(String countryCode, String phone, String password, String code) {
        require(!empty(countryCode) && !empty(phone), "PARAM_ERROR", "country code and phone number are required");
        require(!accounts.containsKey(phoneKey(countryCode, phone)), "USER_NAME_IS_EXIST", "the account is already registered");
        useCode(countryCode, phone, code);
        return login(newAccount(phoneKey(countryCode, phone), countryCode, phone, phone, password));
    }

    public synchronized User loginWithCode(String countryCode, String phone, String code) {
        require(!empty(phone), "PARAM_ERROR", "phone number is required");
        Account account = find(phoneKey(countryCode, phone));
        useCode(countryCode, phone, code);
        return login(account);
    }

    public synchronized User loginWithPhonePassword(String countryCode, String phone, String password) {
        require(!empty(phone), "PARAM_ERROR", "phone number is required");
        Account account = find(phoneKey(countryCode, phone));
        require(account.password.equals(password), "USER_PASSWD_WRONG", "the password is wrong");
        return login(account);
    }

    public synchronized void resetPhonePassword(String countryCode, String phone, String code, String newPassword) {
        require(!empty(phone), "PARAM_ERROR", "phone number is required");
        Account account = find(phoneKey(countryCode, phone));
        require(!empty(newPassword), "PARAM_ERROR", "the new password is required");
        useCode(countryCode, phone, code);
        account.password = newPassword;
    }

    public synchronized User registerWithUid(String countryCode, String uid, String password) {
        require(!empty(uid), "PARAM_ERROR", "uid is required");
        return login(newAccount(uidKey(countryCode, uid), countryCode, null, uid, password));
    }

    public synchronized User loginWithUid(String countryCode, String uid, String password) {
        require(!empty(uid), "PARAM_ERROR", "uid is required");
        Account account = find(uidKey(countryCode, uid));
        require(account.password.equals(password), "USER_PASSWD_WRONG", "the password is wrong");
        return login(account);
    }

    public synchronized User loginOrRegisterWithUid(String countryCode, String uid, String password) {
        require(!empty(uid), "PARAM_ERROR", "uid is required");
        return accounts.containsKey(uidKey(countryCode, uid))
                ? loginWithUid(countryCode, uid, password) : registerWithUid(countryCode, uid, password);
    }

    /** A new home of the logged-in user; its id. */
    public synchronized long createHome(String name) {
        Account owner = requireSession();
        Home home = new Home(nextHomeId++, name, owner);
        homes.put(home.id, home);
        addMessage(owner, home.id + "", MSG_FAMILY, "Home", "Home \"" + name + "\" was created");
        return home.id;
    }

    public synchronized void logout() {
        requireSession();
        session = null;
        sid = null;
    }

    /** The logged-in user, or null. */
    public synchronized User currentUser() {
        if (session == null) {
            return null;
        }
        User user = new User();
        user.setUid(session.uid);
        user.setSid(sid);
        user.setPhoneCode(session.countryCode);
        user.setMobile(session.mobile);
        user.setUsername(session.username);
        user.setNickName(session.nickName != null ? session.nickName : session.username);
        user.setTempUnit(session.tempUnit);
        user.setTimezoneId(session.timezoneId);
        user.setEcode(session.uid + "@" + session.countryCode);
        return user;
    }

    /**
     * A one-time quick login code for the logged-in account, as the phone already logged in shows
     * it to another one.
     */
    public synchronized String newQuickCode() {
        Account account = requireSession();
        String code = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        quickCodes.put(code, account);
        return code;
    }

    /** The logged-in account; with none, the need-login listener hears of it and the call fails. */
    public synchronized Account requireSession() {
        if (session == null) {
            if (needLoginListener != null) {
                needLoginListener.onNeedLogin(null);
            }
            throw new CloudError("USER_SESSION_LOSS", "session expired, please log in again");
        }
        return session;
    }

    // ---- homes and tokens ----

    private Home ownHome(long homeId) {
        Account account = requireSession();
        Home home = homes.get(homeId);
        require(home != null && home.owner == account, "HOME_NOT_EXIST", "home " + homeId + " does not exist");
        return home;
    }

    public synchronized List<Long> homeIds() {
        Account account = requireSession();
        List<Long> ids = new ArrayList<>();
        for (Home home : homes.values()) {
            if (home.owner == account) {
                ids.add(home.id);
            }
        }
        return ids;
    }

    public synchronized HomeBean homeDetail(long homeId) {
        Home home = ownHome(homeId);
        List<DeviceBean> list = new ArrayList<>();
        for (Device device : devices.values()) {
            if (Long.valueOf(home.id).equals(device.homeId)) {
                list.add(device.bean);
            }
        }
        return new HomeBean(home.id, home.name, "", true, list);
    }

    public synchronized String newToken(Long homeId) {
        require(homeId != null, "PARAM_ERROR", "home id is required");
        ownHome(homeId);
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, homeId);
        return token;
    }

    /** A device that joined the Wi-Fi with a pairing token binds itself to the token's home. */
    public synchronized DeviceBean activateWithToken(String token, String devId) {
        Device device = devices.get(devId);
        require(device != null, "NOT_EXISTS", "no device " + devId);
        DeviceBean bean = bind(device, homeOfToken(token), null);
        tokenDevices.computeIfAbsent(token, t -> new ArrayList<>()).add(devId);
        return bean;
    }

    /** The home a pairing token was issued for. */
    public synchronized long homeOfToken(String token) {
        Long homeId = token == null ? null : tokens.get(token);
        require(homeId != null, "TOKEN_INVALID", "the pairing token is not valid");
        return homeId;
    }

    // ---- devices ----

    private void loadDevices() {
        JSONArray list;
        try (InputStream in = StandInCloud.class.getResourceAsStream("devices.json")) {
            list = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("devices.json can't be read", e);
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            DeviceBean bean = new DeviceBean();
            bean.devId = o.getString("devId");
            bean.name = o.getString("name");
            bean.productId = o.getString("productId");
            bean.category = o.getString("category");
            bean.nodeId = o.getString("nodeId");
            bean.pv = o.getDoubleValue("pv");
            bean.bv = o.getDoubleValue("bv");
            // Icon URLs here point into the reserved .invalid top-level domain, which never
            // resolves, so no device icon ever loads, unlike the real cloud's icons, which are
            // images that can be fetched.
            bean.iconUrl = "https://images.invalid/" + bean.category + ".png";
            bean.timezoneId = "Europe/Berlin";
            bean.isShare = false;
            bean.supportGroup = "sub".equals(o.getString("kind"));
            JSONArray schema = o.getJSONArray("schema");
            bean.schema = schema.toJSONString();
            bean.schemaMap = new LinkedHashMap<>();
            for (int j = 0; j < schema.size(); j++) {
                JSONObject dp = schema.getJSONObject(j);
                SchemaBean schemaBean = new SchemaBean();
                schemaBean.id = dp.getString("id");
                schemaBean.code = dp.getString("code");
                schemaBean.name = dp.getString("name");
                schemaBean.mode = dp.getString("mode");
                schemaBean.type = dp.getString("type");
                schemaBean.property = dp.getJSONObject("property").toJSONString();
                schemaBean.schemaType = dp.getJSONObject("property").getString("type");
                bean.schemaMap.put(schemaBean.id, schemaBean);
            }
            bean.dps = new LinkedHashMap<>(o.getJSONObject("dps"));
            bean.isOnline = false;
            bean.isLocalOnline = false;
            JSONArray groups = o.getJSONArray("groups");
            String kind = o.getString("kind");
            bean.productBean = new com.tuya.smart.sdk.bean.ProductBean(bean.productId, !"ble".equals(kind) && !"sub".equals(kind) && !"sigmesh".equals(kind),
                    "ble".equals(kind) || "blewifi".equals(kind) || "sigmesh".equals(kind));
            bean.uuid = o.getString("uuid");
            bean.meshId = o.getString("meshId");
            bean.devKey = o.getString("devKey");
            Device device = new Device(bean, o.getString("kind"),
                    schema, groups == null ? new ArrayList<>() : groups.toJavaList(String.class));
            device.uuid = o.getString("uuid");
            device.authKey = o.getString("authKey");
            devices.put(bean.devId, device);
        }
    }

    /** Devices of a group: all in the home and of one product. */
    private List<String> groupDevices(Home home, String devIdsJson) {
        List<String> devIds = JSON.parseArray(devIdsJson, String.class);
        require(devIds != null && !devIds.isEmpty(), "PARAM_ERROR", "a group needs devices");
        String productId = null;
        for (String devId : devIds) {
            Device device = ownDevice(devId);
            require(Long.valueOf(home.id).equals(device.homeId), "DEVICE_NOT_EXIST", devId + " is not in the home");
            require(productId == null || productId.equals(device.bean.productId), "GROUP_PRODUCT_MISMATCH", "the devices of a group share one product");
            productId = device.bean.productId;
        }
        return devIds;
    }

    /** A BLE device of the data file by its uuid. */
    private Device bleDevice(String uuid) {
        for (Device device : devices.values()) {
            if (device.authKey != null && device.uuid.equals(uuid)) {
                return device;
            }
        }
        throw new CloudError("NOT_EXISTS", "no device with uuid " + uuid);
    }

    /** The key the cloud seals a BLE device's first session with: MD5 of its auth key and uuid. */
    public String serverAuthKey(Device device) {
        return hex(md5((device.authKey + device.uuid).getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] md5(byte[] data) {
        try {
            return java.security.MessageDigest.getInstance("MD5").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Base64For16(String text) {
        return java.util.Base64.getEncoder().encodeToString(md5(text.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /** A device of the data file by its id, paired or not, or null. */
    public synchronized Device device(String devId) {
        return devices.get(devId);
    }

    /** The next device of that kind that no home has, or null. */
    public synchronized Device nextUnpaired(String kind) {
        for (Device device : devices.values()) {
            if (device.kind.equals(kind) && device.homeId == null) {
                return device;
            }
        }
        return null;
    }

    /** Binds a found device to the home; a sub-device also to its gateway. */
    public synchronized DeviceBean bind(Device device, long homeId, String gatewayId) {
        Home home = homes.get(homeId);
        require(home != null, "HOME_NOT_EXIST", "home " + homeId + " does not exist");
        require(device.homeId == null, "DEVICE_ALREADY_BIND", "the device is already paired");
        device.homeId = homeId;
        device.bean.parentId = gatewayId;
        device.bean.meshId = gatewayId != null ? gatewayId : device.bean.meshId;
        device.bean.isOnline = true;
        device.bean.isLocalOnline = true;
        device.bean.time = System.currentTimeMillis() / 1000;
        device.bean.localKey = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
        addMessage(home.owner, device.bean.devId, MSG_NOTIFY, "Device", "\"" + device.bean.name + "\" was added");
        if (gatewayId != null) {
            ISubDevListener listener = subDevListeners.get(gatewayId);
            if (listener != null) {
                listener.onSubDevAdded(device.bean.devId);
                List<String> onlines = new ArrayList<>();
                onlines.add(device.bean.devId);
                listener.onSubDevStatusChanged(onlines, new ArrayList<>());
            }
        }
        return device.bean;
    }

    /** A device in one of the logged-in user's homes. */
    public synchronized Device ownDevice(String devId) {
        Account account = requireSession();
        Device device = devId == null ? null : devices.get(devId);
        require(device != null && device.homeId != null && homes.get(device.homeId).owner == account,
                "DEVICE_NOT_EXIST", "device " + devId + " does not exist");
        return device;
    }

    /** The cloud's current bean of a paired device, or null. */
    public synchronized DeviceBean deviceBean(String devId) {
        Device device = devId == null ? null : devices.get(devId);
        return device == null || device.homeId == null ? null : device.bean;
    }

    public synchronized void addDeviceListener(String devId, IDeviceListener listener) {
        ownDevice(devId).listeners.add(listener);
    }

    public synchronized void removeDeviceListener(String devId, IDeviceListener listener) {
        Device device = devices.get(devId);
        if (device != null) {
            device.listeners.remove(listener);
        }
    }

    /** Checks each dp against the device's schema; the dps keyed by id, values as given. */
    public Map<String, Object> checkDps(Device device, Map<String, Object> dps, boolean byCode) {
        require(dps != null && !dps.isEmpty(), "PARAM_ERROR", "no dps given");
        Map<String, Object> checked = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : dps.entrySet()) {
            JSONObject dp = null;
            for (int i = 0; i < device.schema.size(); i++) {
                JSONObject candidate = device.schema.getJSONObject(i);
                if (e.getKey().equals(candidate.getString(byCode ? "code" : "id"))) {
                    dp = candidate;
                }
            }
            require(dp != null, "DPS_NOT_EXIST", "dp " + e.getKey() + " is not in the device's schema");
            require(!"ro".equals(dp.getString("mode")), "DP_READ_ONLY", "dp " + e.getKey() + " can't be written");
            require(valueFits(dp.getJSONObject("property"), e.getValue()), "DP_TYPE_ERROR",
                    "dp " + e.getKey() + " does not take " + e.getValue());
            checked.put(dp.getString("id"), e.getValue());
        }
        return checked;
    }

    private static boolean valueFits(JSONObject property, Object value) {
        switch (property.getString("type")) {
            case "bool":
                return value instanceof Boolean;
            case "value":
                return (value instanceof Integer || value instanceof Long)
                        && (!property.containsKey("min") || ((Number) value).longValue() >= property.getLongValue("min"))
                        && (!property.containsKey("max") || ((Number) value).longValue() <= property.getLongValue("max"));
            case "enum":
                return value instanceof String && property.getJSONArray("range").contains(value);
            case "string":
                return value instanceof String
                        && (!property.containsKey("maxlen") || ((String) value).length() <= property.getIntValue("maxlen"));
            case "bitmap":
                return value instanceof Integer || value instanceof Long;
            case "raw":
                return value instanceof String && ((String) value).matches("([0-9a-fA-F]{2})*");
            default:
                return false;
        }
    }

    /** Stores checked dps and reports them as the device would. */
    public void report(Device device, Map<String, Object> dps) {
        ISubDevListener subDevListener;
        synchronized (this) {
            device.bean.dps.putAll(dps);
            subDevListener = device.bean.parentId == null ? null : subDevListeners.get(device.bean.parentId);
        }
        for (IDeviceListener listener : device.listeners) {
            listener.onDpUpdate(device.bean.devId, new LinkedHashMap<>(dps));
        }
        if (subDevListener != null) {
            subDevListener.onSubDevDpUpdate(device.bean.devId, JSON.toJSONString(dps));
        }
    }

    /**
     * The paired device goes on or off line, as the cloud sees it: its listeners hear it, and the
     * SDK's event bus carries the change of its info (mode 2).
     */
    public void setOnline(String devId, boolean online) {
        Device device;
        synchronized (this) {
            device = devices.get(devId);
            require(device != null && device.homeId != null, "DEVICE_NOT_EXIST", "device " + devId + " does not exist");
            device.bean.isOnline = online;
        }
        for (IDeviceListener listener : device.listeners) {
            listener.onStatusChanged(devId, online);
            listener.onNetworkStatusChanged(devId, online);
        }
        TuyaSmartSdk.getEventBus().post(new DeviceUpdateEventModel(devId, 2));
    }

    public void rename(String devId, String name) {
        require(!empty(name), "PARAM_ERROR", "the name is required");
        Device device = ownDevice(devId);
        device.bean.name = name;
        for (IDeviceListener listener : device.listeners) {
            listener.onDevInfoUpdate(devId);
        }
        ISubDevListener subDevListener = device.bean.parentId == null ? null : subDevListeners.get(device.bean.parentId);
        if (subDevListener != null) {
            subDevListener.onSubDevInfoUpdate(devId);
        }
    }

    public void remove(String devId) {
        Device device;
        ISubDevListener subDevListener;
        synchronized (this) {
            device = ownDevice(devId);
            addMessage(homes.get(device.homeId).owner, devId, MSG_REPORT, "Device", "\"" + device.bean.name + "\" was removed");
            subDevListener = device.bean.parentId == null ? null : subDevListeners.get(device.bean.parentId);
            Device unpaired = new Device(device.bean, device.kind, device.schema, device.groups);
            unpaired.uuid = device.uuid;
            unpaired.authKey = device.authKey;
            devices.put(devId, unpaired);
            device.bean.parentId = null;
            device.bean.meshId = null;
            device.bean.isOnline = false;
            device.bean.isLocalOnline = false;
        }
        for (IDeviceListener listener : device.listeners) {
            listener.onRemoved(devId);
        }
        if (subDevListener != null) {
            subDevListener.onSubDevRemoved(devId);
        }
    }

    /** The sub-devices of a gateway of the logged-in user. */
    public synchronized List<Device> subDevices(String gatewayId) {
        ownDevice(gatewayId);
        List<Device> list = new ArrayList<>();
        for (Device device : devices.values()) {
            if (gatewayId.equals(device.bean.parentId)) {
                list.add(device);
            }
        }
        return list;
    }

    /** The sub-devices of a gateway in a local group. */
    public synchronized List<Device> subDevicesInGroup(String gatewayId, String groupId) {
        List<Device> list = new ArrayList<>();
        for (Device device : subDevices(gatewayId)) {
            if (device.groups.contains(groupId)) {
                list.add(device);
            }
        }
        return list;
    }

    public synchronized void setSubDevListener(String gatewayId, ISubDevListener listener) {
        if (listener == null) {
            subDevListeners.remove(gatewayId);
        } else {
            subDevListeners.put(gatewayId, listener);
        }
    }

    // ---- messages ----

    private void addMessage(Account account, String srcId, int type, String typeContent, String content) {
        MessageBean message = new MessageBean(String.valueOf(nextMessageId++), System.currentTimeMillis() / 1000,
                srcId, typeContent, content, type, "https://images.invalid/message" + type + ".png");
        account.messages.add(0, message);
        for (MessageListener listener : messageListeners) {
            listener.onMessage(account, message);
        }
    }

    public synchronized List<MessageBean> messages(Integer type, String srcId) {
        List<MessageBean> list = new ArrayList<>();
        for (MessageBean message : requireSession().messages) {
            if ((type == null || message.getMsgType() == type) && (srcId == null || srcId.equals(message.getMsgSrcId()))) {
                list.add(message);
            }
        }
        return list;
    }

    public synchronized void deleteMessages(List<String> ids) {
        Account account = requireSession();
        require(ids != null && !ids.isEmpty(), "PARAM_ERROR", "no message ids given");
        List<MessageBean> gone = new ArrayList<>();
        for (String id : ids) {
            MessageBean found = null;
            for (MessageBean message : account.messages) {
                if (message.getId().equals(id)) {
                    found = message;
                }
            }
            require(found != null, "MESSAGE_NOT_EXIST", "message " + id + " does not exist");
            gone.add(found);
        }
        account.messages.removeAll(gone);
    }

    // ---- requests by API name ----

    /** Answers a request by API name as the cloud's JSON result. */
    public synchronized Object request(String apiName, String version, Map<String, Object> postData, boolean withSession) {
        Map<String, Object> data = postData == null ? new HashMap<>() : postData;
        if (apiName != null && apiName.startsWith("tuya.m.")) {
            require(withSession, "USER_SESSION_LOSS", apiName + " needs a session");
            requireSession();
        }
        switch (apiName == null ? "" : apiName) {
            case "atop.public.gettime":
                return System.currentTimeMillis() / 1000;
            case "tuya.m.location.list":
                return JSON.toJSON(homeIds());
            case "tuya.m.device.get":
                return JSON.toJSON(ownDevice((String) data.get("devId")).bean);
            case "tuya.m.device.auth.key.get": {
                Device device = bleDevice((String) data.get("uuid"));
                JSONObject result = new JSONObject();
                result.put("encryptedAuthKey", serverAuthKey(device));
                byte[] nonce = new byte[16];
                random.nextBytes(nonce);
                result.put("random", hex(nonce));
                return result;
            }
            case "tuya.m.device.register": {
                Device device = bleDevice((String) data.get("uuid"));
                require(md5Base64For16(device.authKey).equals(data.get("encryptedAuthKey")), "AUTH_KEY_ERROR", "the auth key is wrong");
                require(device.bean.productId.equals(data.get("productKey")), "PRODUCT_NOT_MATCH", "the product does not match");
                device.registered = true;
                JSONObject result = new JSONObject();
                result.put("devId", device.bean.devId);
                return result;
            }
            case "tuya.m.device.active": {
                Account account = requireSession();
                Device device = devices.get((String) data.get("devId"));
                require(device != null && device.registered, "NOT_EXISTS", "the device is not registered");
                require(md5Base64For16(device.authKey).equals(data.get("encryptedAuthKey")), "AUTH_KEY_ERROR", "the auth key is wrong");
                JSONObject result = new JSONObject();
                result.put("devId", device.bean.devId);
                result.put("name", device.bean.name);
                result.put("iconUrl", device.bean.iconUrl);
                if (device.homeId != null && homes.get(device.homeId).owner != account) {
                    result.put("errorCode", "DEVICE_ALREADY_BIND");
                    result.put("errorMsg", "the device is bound to another account");
                    return result;
                }
                if (device.homeId == null) {
                    bind(device, ((Number) data.get("gid")).longValue(), null);
                }
                device.bean.pv = Double.parseDouble(String.valueOf(data.get("pv")));
                result.put("localKey", device.bean.localKey);
                return result;
            }
            case "tuya.m.device.dp.report": {
                Device device = ownDevice((String) data.get("devId"));
                Map<String, Object> dps = JSON.parseObject((String) data.get("dps"));
                require(dps != null && !dps.isEmpty(), "PARAM_ERROR", "no dps reported");
                report(device, dps);
                return true;
            }
            case "tuya.m.device.dp.batchreport": {
                Device device = ownDevice((String) data.get("devId"));
                require(data.get("batchDps") != null, "PARAM_ERROR", "no dps reported");
                List<JSONObject> records = JSON.parseArray((String) data.get("batchDps"), JSONObject.class);
                records.sort(Comparator.comparingLong(record -> record.getLongValue("time")));
                Map<String, Object> newest = new LinkedHashMap<>();
                for (JSONObject record : records) {
                    require(record.getJSONObject("dps") != null, "PARAM_ERROR", "a record has no dps");
                    newest.putAll(record.getJSONObject("dps"));
                }
                require(!newest.isEmpty(), "PARAM_ERROR", "no dps reported");
                device.records.addAll(records);
                report(device, newest);
                return true;
            }
            case "tuya.m.device.update": {
                Device device = ownDevice((String) data.get("devId"));
                device.softVer = (String) data.get("softVer");
                device.mcuVer = (String) data.get("mcuVer");
                return true;
            }
            case "tuya.m.device.list.token": {
                String given = (String) data.get("token");
                String token = null;
                for (String known : tokens.keySet()) {
                    if (known.equals(given) || known.length() >= 10 && known.substring(2, 10).equals(given)) {
                        token = known;
                    }
                }
                require(token != null, "EXPIRE", "the pairing token expired");
                JSONArray list = new JSONArray();
                for (String devId : tokenDevices.getOrDefault(token, new ArrayList<>())) {
                    JSONObject item = new JSONObject();
                    item.put("id", devId);
                    item.put("isOnline", devices.get(devId).bean.isOnline);
                    list.add(item);
                }
                JSONObject result = new JSONObject();
                result.put("successDevices", list);
                return result;
            }
            case "tuya.m.group.add": {
                Home home = ownHome(((Number) data.get("gid")).longValue());
                List<String> devIds = groupDevices(home, (String) data.get("devIds"));
                require(!empty((String) data.get("name")), "PARAM_ERROR", "the group name is required");
                long id = nextGroupId++;
                groups.put(id, new ArrayList<>(devIds));
                groupHomes.put(id, home.id);
                return id;
            }
            case "tuya.m.group.device.save": {
                Home home = ownHome(((Number) data.get("gid")).longValue());
                long id = ((Number) data.get("groupId")).longValue();
                require(Long.valueOf(home.id).equals(groupHomes.get(id)), "GROUP_NOT_EXIST", "group " + id + " does not exist");
                groups.put(id, new ArrayList<>(groupDevices(home, (String) data.get("devIds"))));
                return true;
            }
            case "tuya.m.group.device.list": {
                Home home = ownHome(((Number) data.get("gid")).longValue());
                Device base = ownDevice((String) data.get("devId"));
                long id = ((Number) data.get("groupId")).longValue();
                List<String> members = groups.getOrDefault(id, new ArrayList<>());
                JSONArray list = new JSONArray();
                for (Device device : devices.values()) {
                    if (Long.valueOf(home.id).equals(device.homeId) && device.bean.productId.equals(base.bean.productId)) {
                        JSONObject item = new JSONObject();
                        item.put("deviceBean", JSON.toJSON(device.bean));
                        item.put("checked", members.contains(device.bean.devId));
                        list.add(item);
                    }
                }
                return list;
            }
            case "tuya.m.sig.mesh.group.update": {
                // The confirmed Config Model Subscription Add (801b) or Delete (801c) access
                // payload, in hex: opcode, element address and group address little-endian, model.
                String command = (String) data.get("command");
                require(command != null && command.length() >= 12, "PARAM_ERROR", "no subscription command");
                Device node = null;
                for (Device device : devices.values()) {
                    if ("sigmesh".equals(device.kind) && device.homeId != null && device.bean.nodeId.equals(data.get("nodeId"))) {
                        node = ownDevice(device.bean.devId);
                    }
                }
                require(node != null, "DEVICE_NOT_EXIST", "no mesh node " + data.get("nodeId"));
                String opcode = command.substring(0, 4).toLowerCase();
                require(opcode.equals("801b") || opcode.equals("801c"), "PARAM_ERROR", "not a subscription command");
                String group = (command.substring(10, 12) + command.substring(8, 10)).toLowerCase();
                Set<String> members = meshGroups.computeIfAbsent(group, g -> new LinkedHashSet<>());
                if (opcode.equals("801b")) {
                    members.add(node.bean.devId);
                } else {
                    members.remove(node.bean.devId);
                }
                return true;
            }
            case "tuya.m.sig.mesh.group.list": {
                String group = String.valueOf(data.get("group")).toLowerCase();
                JSONArray list = new JSONArray();
                for (String devId : meshGroups.getOrDefault(group, new LinkedHashSet<>())) {
                    if (deviceBean(devId) != null) {
                        list.add(ownDevice(devId).bean.devId);
                    }
                }
                return list;
            }
            case "user.account.check": {
                Account account = findAccount((String) data.get("countryCode"), (String) data.get("account"));
                return account != null && (data.get("passwd") == null || account.password.equals(data.get("passwd")));
            }
            case "user.login.password": {
                Account account = findAccount((String) data.get("countryCode"), (String) data.get("account"));
                require(account != null, "USER_NOT_EXISTS", "the account does not exist");
                require(account.password.equals(data.get("passwd")), "USER_PASSWD_WRONG", "the password is wrong");
                return JSON.toJSON(login(account));
            }
            case "user.login.code": {
                if (data.get("quickCode") != null) {
                    Account account = quickCodes.remove(data.get("quickCode"));
                    require(account != null, "QUICK_CODE_INVALID", "the quick code is not valid");
                    return JSON.toJSON(login(account));
                }
                return JSON.toJSON(loginWithCode((String) data.get("countryCode"), (String) data.get("account"), (String) data.get("code")));
            }
            case "user.code.send": {
                String countryCode = (String) data.get("countryCode");
                if (countryCode == null) {
                    Account account = findAccount(null, (String) data.get("account"));
                    require(account != null, "USER_NOT_EXISTS", "the account does not exist");
                    countryCode = account.countryCode;
                }
                sendCode(countryCode, (String) data.get("account"));
                return true;
            }
            case "user.update": {
                Account account = requireSession();
                if (data.containsKey("nickName")) {
                    require(!empty((String) data.get("nickName")), "PARAM_ERROR", "the nickname is required");
                    account.nickName = (String) data.get("nickName");
                }
                if (data.containsKey("tempUnit")) {
                    Object unit = data.get("tempUnit");
                    require(Integer.valueOf(1).equals(unit) || Integer.valueOf(2).equals(unit), "PARAM_ERROR",
                            "the temperature unit is 1 (°C) or 2 (°F)");
                    account.tempUnit = (Integer) unit;
                }
                if (data.containsKey("timezoneId")) {
                    String zone = (String) data.get("timezoneId");
                    require(zone != null && ZoneId.getAvailableZoneIds().contains(zone), "PARAM_ERROR", "no time zone " + zone);
                    account.timezoneId = zone;
                }
                return true;
            }
            case "app.event.report":
            case "app.record.upload":
                require(!data.isEmpty(), "PARAM_ERROR", "nothing to upload");
                uploads.add(apiName + " " + JSON.toJSONString(data, com.alibaba.fastjson.serializer.SerializerFeature.MapSortField));
                return true;
            case "tuya.m.device.bind.status.get":
                return bleDevice((String) data.get("uuid")).homeId != null;
            default:
                throw new CloudError("API_NOT_EXIST", "the API " + apiName + " " + version + " does not exist");
        }
    }
}
